/*
 * Puts a photo viewer back in its unzoomed, centered state by writing 1x scale and a zero offset
 * to the shared states.
 */
package com.welvetec.app.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

internal class PhotoViewerReset(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scale.value = 1f
        offset.value = Offset.Zero
    }
}
