package zoom.pan.video.player.zoomandpanvideoplayer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import android.widget.Button

import androidx.fragment.app.Fragment

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

// What the tests set up on the device, and how they drive the app through MainActivity.

val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

fun launch(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun MainActivity.shownFragment(): Fragment =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.single()

fun MainActivity.click(id: Int) = findViewById<Button>(id).performClick()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done], while the app's own threads work. */
fun waitUntil(done: () -> Boolean) {
    repeat(1000) {
        idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/** The gallery knows a video at [uri]: the player can open it, and its size and rotation (none) can be read. */
fun galleryHasVideo(uri: Uri, width: Int = 32, height: Int = 64) {
    val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri)
    ShadowMediaPlayer.addMediaInfo(source, ShadowMediaPlayer.MediaInfo(1000, 0))
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "$width")
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "$height")
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0")
}

/** With storage granted: taps the video button and gives the picker's answer to the activity. */
fun pickVideo(uri: Uri?, resultCode: Int = Activity.RESULT_OK): MainActivity {
    grant(*STORAGE)
    val activity = launch()
    activity.click(R.id.button_video)
    val pick = shadowOf(activity).nextStartedActivityForResult.intent
    shadowOf(activity).receiveResult(pick, resultCode, uri?.let { Intent().setData(it) })
    idle()
    return activity
}
