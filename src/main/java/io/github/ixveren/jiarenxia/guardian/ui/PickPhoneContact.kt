package io.github.ixveren.jiarenxia.guardian.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.activity.result.contract.ActivityResultContract
import io.github.ixveren.jiarenxia.guardian.sys.ServiceLocator

/** 系统通讯录选择 [Intent.ACTION_PICK]，返回单个号码 */
class PickPhoneContact : ActivityResultContract<Unit, PickedContact?>() {
    /**
     * Captured in createIntent so parseResult can reach a ContentResolver. If createIntent never
     * ran on this instance (the activity was recreated while the picker was open), parseResult
     * uses the application context instead.
     */
    private var resolverContext: Context? = null

    override fun createIntent(context: Context, input: Unit): Intent {
        resolverContext = context
        return Intent(Intent.ACTION_PICK)
            .setType(Phone.CONTENT_TYPE)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): PickedContact? {
        if (resultCode != Activity.RESULT_OK || intent == null) return null
        val data = intent.data ?: return null
        val context = resolverContext ?: ServiceLocator.app
        val resolver = context.contentResolver ?: return null
        // 查询失败时按未选择处理
        return runCatching {
            // The projection order fixes the indexes: 0 is the number, 1 is the display name.
            resolver.query(data, arrayOf(Phone.NUMBER, Phone.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val number = cursor.getString(0)?.trim()
                    // A blank number counts as no selection, just like a cancelled pick.
                    if (number.isNullOrBlank()) null
                    else PickedContact(cursor.getString(1), number)
                } else {
                    null
                }
            }
        }.getOrNull()
    }
}
