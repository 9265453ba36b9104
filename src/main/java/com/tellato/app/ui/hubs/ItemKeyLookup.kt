package com.tellato.app.ui.hubs

// Maps a lazy list index to the key of the item at that index.
private class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * An index outside items throws; key receives the item, not the index.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
