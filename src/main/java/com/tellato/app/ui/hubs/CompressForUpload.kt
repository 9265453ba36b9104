package com.tellato.app.ui.hubs

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

/** The photo as a JPEG for upload. */
internal fun compressForUpload(photo: Bitmap): ByteArray =
    ByteArrayOutputStream().also { photo.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
