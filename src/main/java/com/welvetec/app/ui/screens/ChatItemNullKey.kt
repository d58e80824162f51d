/*
 * A function that ignores its argument and always returns null.
 */
package com.welvetec.app.ui.screens

internal object ChatItemNullKey : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = null
}
