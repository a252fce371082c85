package zoom.pan.video.player.zoomandpanvideoplayer

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Launcher: shows the navigation graph, Home first.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    // PickUtils starts the picker and asks for permissions on the activity, and FragmentActivity
    // hands neither answer on: pass them to the screens shown in the nav host.
    private fun shownFragments(): List<Fragment> =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shownFragments().forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        shownFragments().forEach { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
    }
}
