package zoom.pan.video.player.zoomandpanvideoplayer.SaveUtils

import android.content.Context
import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore

object FileUtils {

    /**
     * The file path behind [uri]: a file:// uri's own path, or a content:// row's DATA column.
     */
    fun getPath(context: Context?, uri: Uri): String {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path!!
        context!!.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!.use {
            it.moveToFirst()
            return it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
        }
    }
}
