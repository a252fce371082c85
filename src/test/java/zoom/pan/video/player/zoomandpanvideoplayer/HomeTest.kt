package zoom.pan.video.player.zoomandpanvideoplayer

import android.widget.Button

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import zoom.pan.video.player.zoomandpanvideoplayer.fragments.HomeFragment

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @Test
    fun startShowsHomeAndAsksForStorage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
            .childFragmentManager.fragments.single()
        val button = activity.findViewById<Button>(R.id.button_video)
        println("Screen: ${fragment.javaClass.simpleName}, buttons: [${button.text}]")
        assertEquals(HomeFragment::class.java, fragment.javaClass)
        assertEquals(1001, shadowOf(activity).lastRequestedPermission.requestCode)
    }
}
