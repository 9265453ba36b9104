/*
 * Closed set of states: idle, downloading, cached, or an error carrying its message.
 */
package com.tellato.app.ui.hubs

private sealed class DownloadState {
    object Idle : DownloadState()
    object Downloading : DownloadState()
    object Cached : DownloadState()
    data class Error(val message: String) : DownloadState()
}
