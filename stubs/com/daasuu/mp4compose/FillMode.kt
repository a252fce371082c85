// Part of the Mp4Composer replacement (not served here; see composer/Mp4Composer.kt).
package com.daasuu.mp4compose

enum class FillMode {
    CUSTOM
}

/**
 * How the source picture (videoWidth x videoHeight) lies in the output frame: fitted inside it at
 * scale 1, then scaled about the frame's centre, rotated by [rotate] degrees and moved by
 * [translateX] / [translateY] in half-frame units (+x right, +y down).
 */
class FillModeCustomItem(
    val scale: Float,
    val rotate: Float,
    val translateX: Float,
    val translateY: Float,
    val videoWidth: Float,
    val videoHeight: Float
)
