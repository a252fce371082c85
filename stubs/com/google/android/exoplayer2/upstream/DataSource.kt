// Stand-in for ExoPlayer 2's data sources (not served here): the MediaPlayer behind the
// SimpleExoPlayer stand-in reads the uri itself.
package com.google.android.exoplayer2.upstream

import android.content.Context

interface DataSource {
    interface Factory
}

class DefaultDataSourceFactory(context: Context?, userAgent: String) : DataSource.Factory
