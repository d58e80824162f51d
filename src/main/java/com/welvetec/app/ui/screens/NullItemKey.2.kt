package com.welvetec.app.ui.screens

/**
 * Yields null for every index, so callers get no per-item key.
 */
private object NullItemKey : (Any?) -> Any? {
    override fun invoke(index: Any?): Any? = null
}
