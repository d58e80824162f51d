/*
 * Applies pinch zoom and panning to the photo on one pager page through mutable scale and offset
 * states. Each gesture loops over pointer events until every pointer has lifted, and it adds up
 * the drag so it can be compared with the touch slop. An event is skipped when this page is not
 * the current one. It is also skipped for a single finger at 1x or still within the slop.
 * Otherwise the zoom is clamped to 1x–4x, and moved pointers are consumed so the pager does not
 * scroll.
 */
package com.welvetec.app.ui.screens

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculatePan
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.positionChanged

internal class PhotoViewerTransformHandler(
    private val page: Int,
    private val pagerState: PagerState,
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) {
    suspend operator fun invoke(scope: PointerInputScope) {
        scope.awaitEachGesture {
            awaitFirstDown(requireUnconsumed = false)
            var drag = Offset.Zero
            do {
                val event = awaitPointerEvent()
                val pan = event.calculatePan()
                drag += pan
                // A one-finger drag at 1x is left to the pager, and one within the touch slop to the double-tap.
                val pinch = event.changes.size > 1
                if (page != pagerState.currentPage || !pinch && (scale.value <= 1f || drag.getDistance() < viewConfiguration.touchSlop)) continue
                // For example, a scale of 3.5 with a zoom of 1.2 gives 4.2, which is clamped to 4.
                scale.value = (scale.value * event.calculateZoom()).coerceIn(1f, 4f)
                offset.value = if (scale.value > 1f) {
                    offset.value + pan
                } else {
                    Offset.Zero
                }
                event.changes.forEach { if (it.positionChanged()) it.consume() }
            } while (event.changes.any { it.pressed })
        }
    }
}
