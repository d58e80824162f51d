package com.welvetec.app.ui.screens

/**
 * Maps a list position to its item's content type; index must be in range.
 */
private class ItemContentTypeAt(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType(items[index])
}
