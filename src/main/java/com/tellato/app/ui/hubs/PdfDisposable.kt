/*
 * Closes a PDF renderer and its file descriptor when a Compose disposable effect ends.
 */
package com.tellato.app.ui.hubs

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope

class PdfDisposable(
    private val scope: DisposableEffectScope,
    private val renderer: PdfRenderer,
    private val descriptor: ParcelFileDescriptor,
) : DisposableEffectResult {
    override fun dispose() {
        // Each close is wrapped separately, so a failure closing the renderer still lets the
        // descriptor close.
        runCatching { renderer.close() }
        runCatching { descriptor.close() }
    }
}
