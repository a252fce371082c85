// Stand-in for ExoPlayer 2's PlayerControlView (not served here): one plain control whose tap
// plays or pauses the player.
package com.google.android.exoplayer2.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

import com.google.android.exoplayer2.SimpleExoPlayer

class PlayerControlView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var player: SimpleExoPlayer? = null
    private var showTimeoutMs = 5000

    init {
        text = "Play / Pause"
        gravity = Gravity.CENTER
        setOnClickListener { player?.let { it.playWhenReady = !it.playWhenReady } }
    }

    fun setPlayer(player: SimpleExoPlayer?) {
        this.player = player
    }

    fun setShowTimeoutMs(showTimeoutMs: Int) {
        this.showTimeoutMs = showTimeoutMs
    }

    /** Shows the control; a timeout of 0 or less keeps it shown. */
    fun show() {
        visibility = VISIBLE
        if (showTimeoutMs > 0) postDelayed({ visibility = GONE }, showTimeoutMs.toLong())
    }
}
