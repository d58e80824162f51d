/*
 * Picks one of four Material 3 colour schemes from two flags, dark mode and sale mode, and wraps
 * the content in MaterialTheme with it. Only the primary, primaryContainer and onPrimaryContainer
 * roles are set, so every other role keeps the library's light or dark defaults.
 */
package com.welvetec.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Rent browses in teal; Buy switches to the amber sale palette.
private val RentLight = lightColorScheme(primary = Color(0xFF00696B), primaryContainer = Color(0xFFB2EBEC), onPrimaryContainer = Color(0xFF002021))
private val RentDark = darkColorScheme(primary = Color(0xFF80D4D6), primaryContainer = Color(0xFF004F51), onPrimaryContainer = Color(0xFFB2EBEC))
private val SaleLight = lightColorScheme(primary = Color(0xFF8B5000), primaryContainer = Color(0xFFFFDCBE), onPrimaryContainer = Color(0xFF2C1600))
private val SaleDark = darkColorScheme(primary = Color(0xFFFFB870), primaryContainer = Color(0xFF6A3C00), onPrimaryContainer = Color(0xFFFFDCBE))

@Composable
fun SpaciousTheme(useDarkTheme: Boolean, sale: Boolean, content: @Composable () -> Unit) {
    // Sale is tested before dark alone. For example, sale=true with dark=false lands on SaleLight,
    // never on RentLight.
    val colors = when {
        sale && useDarkTheme -> SaleDark
        sale -> SaleLight
        useDarkTheme -> RentDark
        else -> RentLight
    }
    MaterialTheme(colorScheme = colors, content = content)
}
