/*
 * Wraps content in the default Material 3 theme with no custom colours.
 */
package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** 守护模块的 Material 3 主题。 */
@Composable
fun GuardianTheme(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
