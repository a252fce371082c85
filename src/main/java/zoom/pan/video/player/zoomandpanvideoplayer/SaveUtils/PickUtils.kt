/*
 * Launches gallery pickers for images or videos from a host Activity, gating each launch on
 * storage permission. Construction already asks for permission, and each pick call checks again,
 * so a denied state both raises the system prompt and shows a toast. Results come back through the
 * Activity's callbacks, told apart by the request codes in the companion object.
 */
package zoom.pan.video.player.zoomandpanvideoplayer.SaveUtils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.MediaStore
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PickUtils(val context : Activity) {


    /**
     * The request codes are distinct (1000, 1001, 3000) so permission, image and video results can
     * be told apart; IMAGE and VIDEO are the only keys getItemType maps to MIME types.
     */
    companion object {
        val IMAGE_PICK_CODE = 1000
        val PERMISSION_CODE = 1001
        val VIDEO_PICK_CODE=3000
        val IMAGE="IMAGE"
        val VIDEO="VIDEO"
    }

    init {
        requestPermission();
    }

    /**
     * Returns true when reading storage is already allowed or the OS is below Marshmallow;
     * otherwise it starts an asynchronous request for read and write access and returns false at
     * once, so the user's answer arrives later through onRequestPermissionsResult with
     * PERMISSION_CODE.
     */
    private fun requestPermission():Boolean{
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var permission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
            if (permission == PackageManager.PERMISSION_DENIED) {
                //permission denied
                val permissions =
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                ActivityCompat.requestPermissions(context, permissions, PERMISSION_CODE)
                return false
            } else {
                //permission already granted
                return true
            }
        } else {
            //system OS is < Marshmallow
            return true
        }
    }

    /**
     * A false result means the prompt was just requested, so the picker is not opened on this
     * call.
     */
    fun pickImageFromGallery(itemType:String) {
        if (requestPermission()) {
            val intent = Intent(Intent.ACTION_PICK)
            intent.type = getItemType(itemType)
            context.startActivityForResult(intent, IMAGE_PICK_CODE)
        } else {
//        pop up message
            Toast.makeText(context, "Permission is needed", Toast.LENGTH_LONG).show()
        }
    }

    fun pickVideoFromGallery(itemType:String) {
        if (requestPermission()) {
            val intent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            )
            intent.type = getItemType(itemType)

            context.startActivityForResult(intent, VIDEO_PICK_CODE)
        } else {
//        pop up message
            Toast.makeText(context, "Permission is needed", Toast.LENGTH_LONG).show()
        }
    }
    private fun getItemType(itemType:String):String{
       return when(itemType){
            IMAGE->{
                "image/*"
            }
            VIDEO->{
                "video/*"
            }
            else ->{""}
        }
    }
}
