/*
 * Outline entry with a label, an optional page number and a nesting depth.
 */
package com.tellato.app.data.cloud

data class PdfOutlineEntry(
    val label: String,
    val pageNumber: Int?,
    val depth: Int,
)
