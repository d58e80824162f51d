/*
 * Holds a country's name, flag and dial code as an immutable value with generated equality and
 * copy.
 */
package com.welvetec.app.ui.screens

internal data class Country(
    val name: String,
    val flag: String,
    val dial: String,
)
