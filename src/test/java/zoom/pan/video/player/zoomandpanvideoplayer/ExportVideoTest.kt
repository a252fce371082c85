/*
 * Drives Save video end to end: a real H.264 clip is written with jcodec, the gallery uri is
 * mapped to that file through a MediaStore cursor, and the user zooms, pans and taps Save video.
 * Each test opens the player through pickVideo, so storage is granted and the pick result reaches
 * MainActivity. The export runs off the main thread, so the tests pump the main looper with
 * waitUntil until a dialog, a toast or a MediaStore insert shows it has ended. They then read the
 * output back with jcodec and check its pixels, name, gallery row and scanner broadcast.
 */
package zoom.pan.video.player.zoomandpanvideoplayer

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.TextView

import com.otaliastudios.zoom.ZoomSurfaceView

import org.jcodec.api.FrameGrab
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.common.model.Rational
import org.jcodec.scale.ColorUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

import java.io.File
import kotlin.math.abs

import zoom.pan.video.player.zoomandpanvideoplayer.SaveUtils.FileUtils

@RunWith(RobolectricTestRunner::class)
class ExportVideoTest {

    /**
     * The same row id serves galleryHasVideo, for playback, and galleryRow, for FileUtils.getPath,
     * so both must use this uri.
     */
    private val uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")
    private val app get() = RuntimeEnvironment.getApplication()
    private val movies get() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)

    /** The gallery's row for [uri] names [path] in its _data column. */
    private fun galleryRow(path: String) {
        // One column and one row: FileUtils.getPath moves to the first row and reads DATA by name,
        // so this cursor makes it return path.
        val cursor = RoboCursor()
        cursor.setColumnNames(listOf(MediaStore.MediaColumns.DATA))
        cursor.setResults(arrayOf(arrayOf<Any>(path)))
        shadowOf(app.contentResolver).setCursor(uri, cursor)
    }

    /** Opens the player on a 64x48 gallery video whose file is [path]. */
    private fun openPlayer(path: String): MainActivity {
        galleryHasVideo(uri, 64, 48)
        galleryRow(path)
        // listFiles() gives null for a directory that does not exist, and the asserts below unwrap
        // it with !!.
        movies.mkdirs()
        return pickVideo(uri)
    }

    /** Three 64x48 frames of four coloured quarters. */
    private fun makeClip(): File {
        val clip = File.createTempFile("clip", ".mp4")
        val picture = Picture.create(64, 48, ColorSpace.RGB)
        for (y in 0 until 48) for (x in 0 until 64) {
            // The index is 0 for the top or 2 for the bottom, plus 1 for the right half: x=40,
            // y=30 gives 2+1, the bottom-right yellow.
            val colour = QUARTERS[(if (y < 24) 0 else 2) + (if (x < 32) 0 else 1)]
            // Plane 0 holds interleaved R, G, B, and jcodec stores each sample minus 128 as a
            // signed byte: 255 becomes 127 and 0 becomes -128.
            for (c in 0..2) picture.getPlaneData(0)[3 * (y * 64 + x) + c] = (colour[c] - 128).toByte()
        }
        NIOUtils.writableChannel(clip).use {
            val encoder = SequenceEncoder.createWithFps(it, Rational.R(25, 1))
            // The same picture is encoded three times at 25 fps, so every frame of the clip shows
            // the quarters.
            repeat(3) { encoder.encodeNativeFrame(picture) }
            encoder.finish()
        }
        return clip
    }

    private fun firstFrame(video: File): Picture = NIOUtils.readableChannel(video).use {
        // The decoded frame is in the codec's colour space; cropped keeps only its visible area
        // before it is converted to RGB.
        val frame = FrameGrab.createFrameGrab(it).nativeFrame.cropped()
        Picture.create(frame.width, frame.height, ColorSpace.RGB).also { rgb ->
            ColorUtil.getTransform(frame.color, ColorSpace.RGB).transform(frame, rgb)
        }
    }

    private fun assertColour(expected: IntArray, frame: Picture, x: Int, y: Int) {
        val at = 3 * (y * frame.width + x)
        // Adds back the 128 removed when writing; the margin of 48 per channel absorbs the loss
        // from H.264 and the YUV round trip.
        val actual = IntArray(3) { frame.getPlaneData(0)[at + it] + 128 }
        assertTrue("${actual.toList()} at $x,$y", (0..2).all { abs(actual[it] - expected[it]) < 48 })
    }

    // Zoomed 2x and panned to the top left, the export shows the left half, top first.
    @Test
    fun saveVideoExportsTheZoomedRegionIntoMovies() {
        val activity = openPlayer(makeClip().path)
        val engine = activity.findViewById<ZoomSurfaceView>(R.id.surface_view).engine
        engine.zoomTo(2f, false)
        engine.panTo(10000f, 10000f, false)

        activity.click(R.id.btn_save_video)
        // Taken before waiting: the export is still running, and its result dialog later replaces
        // this one as the latest.
        val progress = ShadowDialog.getLatestDialog()
        assertTrue(progress is ProgressDialog && progress.isShowing)
        waitUntil { ShadowDialog.getLatestDialog() !== progress }

        val video = movies.listFiles()!!.single()
        // Eight digits, a dash and six digits, then .mp4.
        assertTrue(video.name.matches(Regex("\\d{8}-\\d{6}\\.mp4")))
        assertFalse(progress.isShowing)
        // The result dialog's message ends with the saved file's full path.
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text
        assertTrue(message.endsWith(video.absolutePath))
        val row = shadowOf(app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row.uri)
        assertEquals(video.absolutePath, row.contentValues.getAsString(MediaStore.Video.Media.DATA))
        val scan = shadowOf(app).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(Uri.fromFile(video), scan.data)

        // The sample points sit well inside the quarters. Red at both x=100 and x=620 means the
        // green right half is out of the frame, and blue low down means the top row comes first.
        val frame = firstFrame(video)
        assertEquals(720, frame.width)
        assertEquals(1280, frame.height)
        assertColour(RED, frame, 100, 700)
        assertColour(RED, frame, 620, 700)
        assertColour(BLUE, frame, 360, 1200)
    }

    @Test
    fun saveVideoOfAMissingFileFailsAndSavesNothing() {
        // The gallery row names a file that was never written, so reading the source fails.
        val activity = openPlayer(File(app.cacheDir, "missing.mp4").path)

        activity.click(R.id.btn_save_video)
        val progress = ShadowDialog.getLatestDialog()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Video could not be saved" }
        // Movies stays empty: a failed export leaves no output file behind.
        assertEquals(0, movies.listFiles()!!.size)
        assertTrue(progress is ProgressDialog && !progress.isShowing)
    }

    @Test
    fun saveVideoReachesTheGalleryAfterTheUserLeaves() {
        val activity = openPlayer(makeClip().path)

        activity.click(R.id.btn_save_video)
        // Back is pressed before the export ends, so the gallery insert checked below must still
        // happen after the screen is gone.
        activity.onBackPressed()
        idle()
        val rows = shadowOf(app.contentResolver).insertStatements
        waitUntil { rows.isNotEmpty() }
        assertEquals(movies.listFiles()!!.single().absolutePath, rows.single().contentValues.getAsString(MediaStore.Video.Media.DATA))
    }

    @Test
    fun getPathReadsFileAndContentUris() {
        // A file uri gives its own path, with no query.
        assertEquals("/sdcard/Movies/a.mp4", FileUtils.getPath(app, Uri.parse("file:///sdcard/Movies/a.mp4")))
        galleryRow("/sdcard/DCIM/b.mp4")
        assertEquals("/sdcard/DCIM/b.mp4", FileUtils.getPath(app, uri))
    }

    companion object {
        val RED = intArrayOf(255, 0, 0)
        val BLUE = intArrayOf(0, 0, 255)
        /**
         * Ordered top left, top right, bottom left, bottom right, matching the index that makeClip
         * computes.
         */
        val QUARTERS = arrayOf(RED, intArrayOf(0, 255, 0), BLUE, intArrayOf(255, 255, 0))
    }
}
