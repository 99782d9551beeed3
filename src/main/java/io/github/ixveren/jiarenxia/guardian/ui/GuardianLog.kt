/*
 * Shows a full-screen log page: a top bar whose back and refresh buttons only call the caller's
 * onBack and onRefresh lambdas, above a scrollable column holding one card of log lines. The
 * function holds no state of its own except the remembered scroll position, so the page shows
 * whatever list the caller passes on each recomposition.
 */
package io.github.ixveren.jiarenxia.guardian.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** 守护日志页主入口 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GuardianLog(
    lines: List<String>,
    onRefresh: () -> Unit,
    onBack: () -> Unit
) {
    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text("守护日志") },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    logBackButton()
                }
            },
            actions = {
                IconButton(onClick = onRefresh) {
                    logRefreshButton()
                }
            }
        )

        // verticalScroll comes before padding, so the 16dp side padding sits inside the scrolled
        // content, and rememberScrollState keeps the offset across recompositions.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            JrxCard(Modifier.fillMaxWidth().padding(vertical = 6.dp)) {
                // An empty list shows one centered placeholder line in place of any log lines.
                if (lines.isEmpty()) {
                    Text(
                        "暂无日志",
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp)
                    )
                } else {
                    // 最新的日志在最上面
                    for (l in lines.asReversed()) {
                        // asReversed is a reversed view of the list, not a copy, so the last
                        // element is drawn first: for lines [a, b, c] the card shows c, b, a;
                        // monospace keeps characters in fixed-width columns.
                        Text(
                            l,
                            style = MaterialTheme.typography.bodySmall,
                            fontFamily = FontFamily.Monospace,
                            modifier = Modifier.padding(vertical = 1.dp)
                        )
                    }
                }
            }

            // Adds 96dp of blank space after the card at the end of the scrollable area.
            Spacer(Modifier.height(96.dp))
        }
    }
}
