// Stand-in for ExoPlayer 2, which no registry here serves: only what PlayVideoFragment calls. The
// playback itself is handed on to the platform's android.media.MediaPlayer.
package com.google.android.exoplayer2

import android.content.Context
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.Surface

import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.video.VideoListener

object ExoPlayerFactory {
    fun newSimpleInstance(context: Context?): SimpleExoPlayer = SimpleExoPlayer(context!!)
}

class SimpleExoPlayer(private val context: Context) {

    private val mediaPlayer = MediaPlayer()
    private val videoListeners = mutableListOf<VideoListener>()
    private var prepared = false

    var playWhenReady = false
        set(value) {
            field = value
            if (prepared) {
                if (value) mediaPlayer.start() else mediaPlayer.pause()
            }
        }

    fun addVideoListener(listener: VideoListener) {
        videoListeners.add(listener)
    }

    fun setVideoSurface(surface: Surface?) {
        mediaPlayer.setSurface(surface)
    }

    fun release() {
        mediaPlayer.release()
    }

    fun prepare(mediaSource: MediaSource) {
        mediaPlayer.setDataSource(context, mediaSource.uri)
        mediaPlayer.setOnPreparedListener {
            prepared = true
            if (playWhenReady) it.start()
        }
        mediaPlayer.prepareAsync()

        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(context, mediaSource.uri)
        val width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt()
        val height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt()
        retriever.release()
        if (width != null && height != null) {
            Handler(Looper.getMainLooper()).post {
                // This stub always reports rotation 0 and pixel ratio 1, with the size read from
                // file metadata before playback; ExoPlayer reports the values of the decoded video
                // format.
                videoListeners.forEach { it.onVideoSizeChanged(width, height, 0, 1f) }
            }
        }
    }
}
