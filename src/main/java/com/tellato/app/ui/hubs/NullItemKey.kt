package com.tellato.app.ui.hubs

// Default item function for the lazy list: yields null for every item.
internal val NullItemKey: (Any?) -> Nothing? = { _ -> null }
