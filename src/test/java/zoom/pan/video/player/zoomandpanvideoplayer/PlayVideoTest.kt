/*
 * Checks the player screen opened on a 640x360 gallery video: playback in the zoom view and
 * release on leaving, and the MediaStore row, JPEG stream and dialog of Save image. It also covers
 * the failure and permission paths of Save image and the interstitial ad around the save dialog.
 * Each test opens the player through pickVideo, so storage is granted and the looper has run.
 * Saving goes through a PixelCopy capture, so the tests wait on the toast or idle the looper
 * before asserting.
 */
package zoom.pan.video.player.zoomandpanvideoplayer

import android.Manifest
import android.app.Dialog
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.gms.ads.InterstitialAd
import com.otaliastudios.zoom.ZoomSurfaceView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

import java.io.ByteArrayOutputStream

import zoom.pan.video.player.zoomandpanvideoplayer.fragments.PlayVideoFragment

@RunWith(RobolectricTestRunner::class)
class PlayVideoTest {

    private val uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")
    private val resolver get() = shadowOf(RuntimeEnvironment.getApplication().contentResolver)

    private fun openPlayer(): MainActivity {
        galleryHasVideo(uri, 640, 360)
        return pickVideo(uri)
    }

    @Test
    fun playsTheVideoInTheZoomView() {
        var player: MediaPlayer? = null
        // The listener sees each MediaPlayer the app creates; it is kept so its state can be
        // checked after the screen closes.
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        val activity = openPlayer()

        // pickVideo idled the looper, so the player's asynchronous prepare has finished and
        // playback has started.
        assertTrue(player!!.isPlaying)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ppp).visibility)
        // Opening the player shows a guide dialog, which is the latest dialog at this point.
        val guide = ShadowDialog.getLatestDialog()
        guide.findViewById<View>(R.id.btn_dismiss).performClick()
        assertFalse(guide.isShowing)

        val engine = activity.findViewById<ZoomSurfaceView>(R.id.surface_view).engine
        // The content size comes from the 640x360 reported in onVideoSizeChanged, which was posted
        // to the main looper and has already run.
        assertEquals(640f, engine.contentWidth)
        assertEquals(360f, engine.contentHeight)
        engine.zoomTo(2f, false)
        // At zoom 1 the content fills the container's width, so zoom 2 makes the horizontal scroll
        // range twice that width.
        assertEquals(2 * engine.containerWidth.toInt(), engine.computeHorizontalScrollRange())

        activity.onBackPressed()
        idle()
        // END is the state a MediaPlayer reaches on release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
    }

    /** Taps Save image, with MediaStore's first image row written into the returned stream. */
    private fun saveImage(activity: MainActivity): ByteArrayOutputStream {
        val jpeg = ByteArrayOutputStream()
        // registerOutputStream binds this uri, so the bytes the app writes to that row land in
        // jpeg.
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), jpeg)
        activity.click(R.id.btn_save)
        // The toast text ends with a space and must match exactly.
        waitUntil { ShadowToast.getTextOfLatestToast() == "Image Saved Successfully " }
        return jpeg
    }

    private fun Dialog.title() = findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString()

    @Test
    fun saveImageWritesTheFrameIntoPictures() {
        val jpeg = saveImage(openPlayer())

        val row = resolver.insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.uri)
        // Ten lowercase letters or digits, then .jpg.
        assertTrue(row.contentValues.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches(Regex("[0-9a-z]{10}\\.jpg")))
        assertEquals("image/jpeg", row.contentValues.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Pictures", row.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the stream holds a JPEG.
        assertEquals(listOf(0xFF.toByte(), 0xD8.toByte()), jpeg.toByteArray().take(2))
        assertEquals("Download Successful!!", ShadowDialog.getLatestDialog().title())
    }

    /** As on a device whose surface is not valid yet. */
    @Implements(PixelCopy::class)
    class InvalidSurfacePixelCopy {
        companion object {
            @Implementation
            @JvmStatic
            fun request(source: SurfaceView, dest: Bitmap, listener: PixelCopy.OnPixelCopyFinishedListener, handler: Handler) {
                // PixelCopy.request throws IllegalArgumentException for a surface that is not
                // valid; this shadow always throws, so every capture fails.
                throw IllegalArgumentException("Surface isn't valid")
            }
        }
    }

    @Test
    @Config(shadows = [InvalidSurfacePixelCopy::class])
    fun saveImageOfAnInvalidSurfaceClosesTheStreamAndSaysSo() {
        val activity = openPlayer()
        var closed = false
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"),
            object : ByteArrayOutputStream() { override fun close() { closed = true } })
        activity.click(R.id.btn_save)
        idle()
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast())
        assertTrue(closed)
    }

    @Test
    fun saveImageWithoutWritePermissionAsksAndSavesNothing() {
        val activity = openPlayer()
        // Denied only after opening, because opening the player needs storage granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity.click(R.id.btn_save)
        idle()
        // Only WRITE is asked for, and no image row is inserted.
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertTrue(resolver.insertStatements.isEmpty())
    }

    @Test
    fun dismissingTheSaveDialogShowsTheAdAndLoadsAnother() {
        val activity = openPlayer()
        // The ad is held in a private field, read by reflection before and after the save so the
        // replacement can be seen.
        val field = PlayVideoFragment::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }
        val ad = field.get(activity.shownFragment()) as InterstitialAd
        assertTrue(ad.isLoaded())

        saveImage(activity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // isLoaded turns false only through show, so this proves the ad was shown.
        assertFalse(ad.isLoaded())
        val next = field.get(activity.shownFragment()) as InterstitialAd
        // The field now holds a new ad object, and it is already loaded.
        assertNotSame(ad, next)
        assertTrue(next.isLoaded())
    }
}
