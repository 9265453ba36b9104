package com.tellato.app.ui.hubs

import android.graphics.pdf.PdfRenderer

import androidx.compose.runtime.snapshots.SnapshotStateMap

import kotlinx.coroutines.CoroutineScope

/**
 * Reads the aspect ratio (width / height) of every page into [pageAspects].
 * Pages reporting no height get 0.75; pages that fail to open are skipped.
 */
internal suspend fun CoroutineScope.loadPageAspects(
    renderer: PdfRenderer,
    pageAspects: SnapshotStateMap<Int, Float>,
) {
    // Held across the whole loop so no other caller opens a page meanwhile, since PdfRenderer
    // allows only one open page at a time.
    synchronized(renderer) {
        for (i in 0 until renderer.pageCount) {
            // A page that fails gets no map entry.
            runCatching {
                val page = renderer.openPage(i)
                pageAspects[i] = if (page.height > 0) {
                    page.width.toFloat() / page.height.toFloat()
                } else {
                    0.75f
                }
                page.close()
            }
        }
    }
}
