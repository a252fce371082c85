// Stand-in for ExoPlayer 2's VideoListener (not served here).
package com.google.android.exoplayer2.video

interface VideoListener {
    fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float)
}
