/*
 * Toggles zoom on a double tap: above 1x it goes back to 1x and clears the pan offset, otherwise
 * it jumps to 2.5x and keeps the current offset.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PhotoViewerTapHandler(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        // Only double taps are handled here; single taps and long presses are left alone.
        scope.detectTapGestures(
            onDoubleTap = {
                if (scale.value > 1f) {
                    scale.value = 1f
                    offset.value = Offset.Zero
                } else {
                    scale.value = 2.5f
                }
            },
        )
    }
}
