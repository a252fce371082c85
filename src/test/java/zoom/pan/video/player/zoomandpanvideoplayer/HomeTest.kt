/*
 * Checks the home screen's way into the player: what launch shows and asks for, and what the video
 * button does with and without storage permission. It also covers how the permission answer and
 * the picker's result are handled; MainActivity passes both on to the fragments in the nav host.
 */
package zoom.pan.video.player.zoomandpanvideoplayer

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.widget.Button

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import zoom.pan.video.player.zoomandpanvideoplayer.SaveUtils.PickUtils
import zoom.pan.video.player.zoomandpanvideoplayer.fragments.HomeFragment
import zoom.pan.video.player.zoomandpanvideoplayer.fragments.PlayVideoFragment

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    // The README's start command: prints the screen that the launcher shows.
    @Test
    fun startShowsHomeAndAsksForStorage() {
        val activity = launch()
        val fragment = activity.shownFragment()
        val button = activity.findViewById<Button>(R.id.button_video)
        println("Screen: ${fragment.javaClass.simpleName}, buttons: [${button.text}]")
        assertEquals(HomeFragment::class.java, fragment.javaClass)
        // With nothing granted, launch alone asks for storage under PickUtils.PERMISSION_CODE.
        assertEquals(PickUtils.PERMISSION_CODE, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun videoButtonOpensPickerWhenReadIsHeld() {
        grant(*STORAGE)
        val activity = launch()
        activity.click(R.id.button_video)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The picker is ACTION_PICK for any video type, answered under VIDEO_PICK_CODE.
        assertEquals(Intent.ACTION_PICK, started.intent.action)
        assertEquals("video/*", started.intent.type)
        assertEquals(PickUtils.VIDEO_PICK_CODE, started.requestCode)
    }

    @Test
    fun videoButtonWithoutPermissionToastsAndOpensNoPicker() {
        val activity = launch()
        activity.click(R.id.button_video)
        assertEquals("Permission is needed", ShadowToast.getTextOfLatestToast())
        // only the permission request, no picker
        val started = generateSequence { shadowOf(activity).nextStartedActivityForResult }.map { it.requestCode }
        assertEquals(listOf(PickUtils.PERMISSION_CODE), started.toList())
    }

    @Test
    fun permissionAnswerOpensPickerOrToastsDenied() {
        val activity = launch()
        // Sent to the activity as the system would send it; MainActivity forwards it to the shown
        // HomeFragment.
        activity.onRequestPermissionsResult(PickUtils.PERMISSION_CODE, STORAGE, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast())

        // The grant is made on the device as well as in the answer's results.
        grant(*STORAGE)
        activity.onRequestPermissionsResult(PickUtils.PERMISSION_CODE, STORAGE, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals("video/*", started.intent.type)
        assertEquals(PickUtils.VIDEO_PICK_CODE, started.requestCode)
    }

    @Test
    fun pickedVideoOpensPlayerWithItsUri() {
        val uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "7")
        // Without this media info, the player could not open the uri after the pick.
        galleryHasVideo(uri)
        val fragment = pickVideo(uri).shownFragment()
        assertEquals(PlayVideoFragment::class.java, fragment.javaClass)
        // The fragment gets the picked uri as a string under the "uri" argument.
        assertEquals(uri.toString(), fragment.requireArguments().getString("uri"))
    }

    @Test
    fun cancelledPickStaysHome() {
        // A cancelled pick delivers no data intent.
        val activity = pickVideo(null, Activity.RESULT_CANCELED)
        assertEquals(HomeFragment::class.java, activity.shownFragment().javaClass)
    }
}
