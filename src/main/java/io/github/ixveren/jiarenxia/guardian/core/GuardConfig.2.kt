package io.github.ixveren.jiarenxia.guardian.core

/** 手机号默认脱敏：保留前 3 后 4（核心层，不依赖 Android）。 */
fun maskNumber(n: String): String {
    val v = n.trim()
    return when {
        // Numbers of 3 to 7 characters keep only the last 2, e.g. "12345" becomes "***45".
        v.length <= 2 -> v
        v.length <= 7 -> "*".repeat(v.length - 2) + v.takeLast(2)
        else -> v.take(3) + "****" + v.takeLast(4)
    }
}
