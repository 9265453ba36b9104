package com.tellato.app.data.cloud

data class PdfOutlineEntry(
    val label: String,
    val pageNumber: kotlin.Int?,
    val depth: kotlin.Int,
)
