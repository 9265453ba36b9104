package com.tellato.app.ui.hubs

import android.graphics.Bitmap
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Compress each attached photo for upload off the UI thread.
 */
internal suspend fun compressPhotos(photos: SnapshotStateList<Bitmap>): List<ByteArray> =
    withContext(Dispatchers.Default) { photos.map { compressForUpload(it) } }
