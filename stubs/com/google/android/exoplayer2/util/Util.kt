// Stand-in for ExoPlayer 2's Util (not served here).
package com.google.android.exoplayer2.util

import android.content.Context
import android.os.Build

object Util {
    fun getUserAgent(context: Context?, applicationName: String): String =
        "$applicationName (Linux;Android ${Build.VERSION.RELEASE})"
}
