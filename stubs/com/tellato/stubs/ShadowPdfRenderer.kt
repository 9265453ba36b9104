// Stand-in for Android's PdfRenderer, which Robolectric does not provide: Robolectric shadows of the
// renderer and its Page that read the page count and page sizes from the real PDF file behind the
// descriptor with PDFBox. They render nothing. Use with @Config(shadows = [...]).
package com.tellato.stubs

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import org.apache.pdfbox.Loader
import org.robolectric.annotation.*
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject private lateinit var renderer: PdfRenderer
    internal lateinit var sizes: List<Pair<Int, Int>>
    private var closed = false

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        val bytes = FileInputStream(input.fileDescriptor).readBytes()
        sizes = Loader.loadPDF(bytes).use { pdf -> pdf.pages.map { it.mediaBox.width.toInt() to it.mediaBox.height.toInt() } }
    }

    @Implementation
    protected fun getPageCount(): Int = sizes.size

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java,
        ClassParameter.from(PdfRenderer::class.java, renderer),
        ClassParameter.from(Int::class.javaPrimitiveType, index),
    )

    /** Like the real renderer, a second close throws. */
    @Implementation
    protected fun close() {
        check(!closed) { "Already closed" }
        closed = true
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    private lateinit var size: Pair<Int, Int>

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        size = Shadow.extract<ShadowPdfRenderer>(renderer).sizes[index]
    }

    @Implementation
    protected fun getWidth(): Int = size.first

    @Implementation
    protected fun getHeight(): Int = size.second

    /**
     * Closing a page does nothing here, and openPage never checks for an already open page, unlike
     * Android, whose renderer throws IllegalStateException when a second page is opened.
     */
    @Implementation
    protected fun close() = Unit
}
