package com.welvetec.app.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal class PhotoViewerTransformHandler(
    private val page: Int,
    private val pagerState: PagerState,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.detectTransformGestures { _, pan, zoom, _ ->
            if (page != pagerState.currentPage) return@detectTransformGestures
            // Zoom is clamped to 1x–4x; e.g. 3x pinched by 2 stays at 4x.
            scale.value = (scale.value * zoom).coerceIn(1f, 4f)
            // At 1x the pan is dropped so an unzoomed photo cannot drift.
            offset.value = if (scale.value > 1f) {
                offset.value + pan
            } else {
                Offset.Zero
            }
        }
    }
}
