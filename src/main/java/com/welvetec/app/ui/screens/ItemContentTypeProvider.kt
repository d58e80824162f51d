/*
 * Turns a per-item content-type function into an index-based lookup over items.
 */
package com.welvetec.app.ui.screens

class ItemContentTypeProvider(
    private val contentType: (String) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
