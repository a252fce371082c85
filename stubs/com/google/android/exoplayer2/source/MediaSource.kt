// Stand-in for ExoPlayer 2's media sources (not served here): a source is the uri it plays.
package com.google.android.exoplayer2.source

import android.net.Uri

import com.google.android.exoplayer2.upstream.DataSource

interface MediaSource {
    val uri: Uri
}

class ExtractorMediaSource(override val uri: Uri) : MediaSource {

    class Factory(private val dataSourceFactory: DataSource.Factory) {
        fun createMediaSource(uri: Uri): ExtractorMediaSource = ExtractorMediaSource(uri)
    }
}
