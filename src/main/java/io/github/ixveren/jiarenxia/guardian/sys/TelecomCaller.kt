package io.github.ixveren.jiarenxia.guardian.sys

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telecom.TelecomManager
import android.util.Log
import androidx.core.content.ContextCompat
import io.github.ixveren.jiarenxia.guardian.core.maskNumber

/** 经 [TelecomManager.placeCall] 直接拨号（不弹拨号界面）。 */
class TelecomCaller(private val context: Context) {

    /** 已交给系统拨出返回 true；无 CALL_PHONE 或出错返回 false。 */
    @SuppressLint("MissingPermission")
    fun placeCall(number: String): Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            Log.w(TAG, "CALL_PHONE 未授权")
            return false
        }
        return try {
            val telecom = context.getSystemService(TelecomManager::class.java) ?: return false
            telecom.placeCall(Uri.fromParts("tel", number, null), Bundle())
            true
        } catch (t: Throwable) {
            Log.e(TAG, "拨号失败 ${maskNumber(number)}", t)
            false
        }
    }

    companion object { const val TAG = "GuardCall" }
}
