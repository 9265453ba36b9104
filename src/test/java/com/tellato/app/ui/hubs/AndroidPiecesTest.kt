/*
 * Runs under Robolectric, with the PdfRenderer shadows from the stubs. One test saves a squawk
 * with two photos and converts it to a task. The other checks page aspect ratios read from a real
 * PDF and that disposal still closes the descriptor when closing the renderer throws.
 */
package com.tellato.app.ui.hubs

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import androidx.compose.runtime.*
import com.tellato.app.*
import com.tellato.app.data.*
import com.tellato.app.data.model.HFTask
import com.tellato.stubs.*
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import org.apache.pdfbox.pdmodel.*
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.*

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfRenderer::class, ShadowPdfPage::class])
class AndroidPiecesTest {
    @Test
    fun squawkWithTwoPhotosUploadsJpegsThenConvertsToTask() = runBlocking {
        // There is no @Before here, so this test signs in itself.
        StandIn.signIn()
        SharedStore.pullSnapshot("org-1")
        val photos = mutableStateListOf(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888))
        var dismissed = false
        // The second callback fails the test with the error message it receives, and the first
        // records the dismissal asserted below.
        saveSquawk(
            SharedStore.cloud, "org-1", SharedStore.state.value.planes[0], mutableStateOf("Cracked fairing"), mutableStateOf(""),
            photos, mutableStateOf(SharedStore.state.value), mutableStateOf(false), mutableStateOf(""), mutableStateOf("normal"),
            { dismissed = true }, { fail(it) }, {},
        )
        assertTrue(dismissed)
        val squawk = StandIn.rows("squawks").single()
        val paths = squawk["photo_paths"]!!.jsonArray.map { it.jsonPrimitive.content }
        assertEquals(2, paths.size)
        // Each photo path must exist under squawk-photos/ in the server's files, or !! throws.
        // Only its first two bytes are compared.
        paths.forEach { assertArrayEquals(byteArrayOf(-1, -40), StandIn.server.files["squawk-photos/$it"]!!.copyOf(2)) }

        // The shared state is filled asynchronously, so the test polls until the squawk appears.
        eventually { SharedStore.state.value.squawks.isNotEmpty() }
        val open = SharedStore.state.value.squawks.single()
        val task = HFTask("task-9", "org-1", open.planeId, open.tailNumber, open.title, squawkId = open.id)
        // The squawk row is expected to end as convertedToTask, and the new task row to point back
        // to it through squawk_id.
        SharedStore.convertSquawkToTaskSave(task, open, "org-1", open.status)
        assertEquals("convertedToTask", StandIn.rows("squawks").single().str("status"))
        assertEquals(open.id, StandIn.rows("tasks").single { it.str("id") == "task-9" }.str("squawk_id"))
    }

    @Test
    fun pageAspectsComeFromThePdfAndDisposeClosesDescriptorAfterFailedRendererClose() = runBlocking {
        val file = File.createTempFile("manual", ".pdf")
        PDDocument().use { pdf ->
            listOf(PDRectangle(600f, 400f), PDRectangle(300f, 0f)).forEach { pdf.addPage(PDPage(it)) }
            pdf.save(file)
        }
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        val renderer = PdfRenderer(descriptor)
        val aspects = mutableStateMapOf<Int, Float>()
        loadPageAspects(renderer, aspects)
        assertEquals(mapOf(0 to 1.5f, 1 to 0.75f), aspects.toMap())
        // Closing the renderer here makes the close inside dispose throw through the shadow's
        // second-close check. The descriptor must still end up invalid.
        renderer.close()
        PdfDisposable(DisposableEffectScope(), renderer, descriptor).dispose()
        assertFalse(descriptor.fileDescriptor.valid())
    }
}
