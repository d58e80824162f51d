/*
 * Maps an index to the key computed from that item.
 */
package com.welvetec.app.ui.screens

class ItemKeyProvider(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
