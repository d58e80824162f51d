/*
 * Shared screen helpers: a Long extension that formats whole rupee amounts with US-style thousands
 * grouping, and StatusPill, which maps a booking status string to a label and colour and draws it
 * through Pill.
 */
package com.welvetec.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.welvetec.app.model.BookingStatus
import com.welvetec.app.ui.common.Pill
import java.text.NumberFormat
import java.util.Locale

/** Rupees with thousands separators, e.g. 25000 -> "रू 25,000". */
fun Long.money(): String = "रू " + NumberFormat.getIntegerInstance(Locale.US).format(this)

@Composable
fun StatusPill(status: String) {
    // Any status that matches none of the four constants, including an unknown string, falls
    // through to the Completed label.
    val (label, color) = when (status) {
        BookingStatus.Requested -> "Pending" to Color(0xFFF5A623)
        BookingStatus.Accepted -> "Approved" to Color(0xFF2E7D32)
        BookingStatus.Rejected -> "Declined" to MaterialTheme.colorScheme.error
        BookingStatus.Cancelled -> "Cancelled" to MaterialTheme.colorScheme.outline
        else -> "Completed" to MaterialTheme.colorScheme.primary
    }
    // Pill gets the colour twice: first at 15% alpha, then at full strength.
    Pill(label, color.copy(alpha = 0.15f), color)
}
