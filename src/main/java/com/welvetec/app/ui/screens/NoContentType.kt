/*
 * A content-type function that returns null for every item string.
 */
package com.welvetec.app.ui.screens

object NoContentType : (String) -> Nothing? {
    override fun invoke(item: String): Nothing? = null
}
