/*
 * Home screen that builds a PickUtils on the host activity once its view exists, which may prompt
 * for storage permission right away. The button starts a video pick, a permission grant relayed
 * here repeats that pick, and a successful video result becomes a string argument named uri for
 * navigating to the next screen.
 */
package zoom.pan.video.player.zoomandpanvideoplayer.fragments

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import zoom.pan.video.player.zoomandpanvideoplayer.R
import zoom.pan.video.player.zoomandpanvideoplayer.SaveUtils.PickUtils

/**
 * Home screen: picks a video from the gallery and passes its uri on through navigation.
 */
class HomeFragment  : Fragment() {

    /**
     * Both are set outside construction, pickUtils in onViewCreated and uri in onActivityResult;
     * reading either before then throws.
     */
    lateinit var pickUtils:PickUtils
    lateinit var uri: Uri

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Created here rather than earlier because PickUtils needs the host activity, and its
        // constructor may trigger the permission prompt.
        pickUtils= PickUtils(requireActivity())
        view.findViewById<Button>(R.id.button_video).setOnClickListener {
            pickUtils.pickVideoFromGallery(PickUtils.VIDEO)
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A grant launches the video picker, whose result onActivityResult below navigates with.
        if (requestCode == PickUtils.PERMISSION_CODE){
            // Only the first result is checked, which is READ_EXTERNAL_STORAGE, the first
            // permission PickUtils asks for; an empty array counts as denied.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                //permission granted from popup
                pickUtils.pickVideoFromGallery(PickUtils.VIDEO)
                Log.e(TAG, "onRequestPermissionsResult: permissionn ")
            }else{
                //permission denied from popup
                Toast.makeText(context, "Permission denied", Toast.LENGTH_SHORT).show()
                Log.e(TAG, "onRequestPermissionsResult: permissionn denied")
            }
        }
    }

    override fun onActivityResult(requestCode:Int, resultCode:Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.e(TAG,"onActivityResult: got here fine")

        // Stops when no uri came back, so uri stays unset and nothing navigates.
        if(data?.data==null)
            return
        uri=data?.data!!
        // uri is stored for any request code, but only an OK result for VIDEO_PICK_CODE (3000)
        // navigates; an image pick with code 1000 ends here.
        if(resultCode== Activity.RESULT_OK && requestCode==PickUtils.VIDEO_PICK_CODE){
            val bundle = Bundle()
            bundle.putString("uri", uri.toString())

            findNavController()
                .navigate(R.id.action_FirstFragment_to_SecondFragment,bundle)

        }

    }

    companion object{
        private const val TAG = "HomeFragment"
    }
}
