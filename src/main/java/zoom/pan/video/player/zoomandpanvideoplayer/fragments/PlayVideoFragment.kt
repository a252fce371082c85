/*
 * Plays a video, given as a "uri" argument, inside a zoomable surface, and lets the user save
 * either a still of the current frame or a re-encoded MP4 framed by the current zoom and pan.
 * onCreateView sets up the uri, the ads and the player first, so that onViewCreated can wire the
 * two save buttons to the surface's zoom engine. Both save paths start work on background threads
 * and hop back to the UI thread to update dialogs and toasts. Each successful save ends in a
 * completion dialog, and dismissing it offers an interstitial ad, which reloads itself after it is
 * closed.
 */
package zoom.pan.video.player.zoomandpanvideoplayer.fragments

import android.Manifest
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.daasuu.mp4compose.FillMode
import com.daasuu.mp4compose.FillModeCustomItem
import com.daasuu.mp4compose.composer.Mp4Composer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.otaliastudios.zoom.ZoomSurfaceView

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random

import zoom.pan.video.player.zoomandpanvideoplayer.R
import zoom.pan.video.player.zoomandpanvideoplayer.SaveUtils.FileUtils

/**
 * The player, uri, surface and ad are shared by the playback, snapshot, export and ad code.
 */
class PlayVideoFragment : Fragment() {

    /**
     * Created in setUpVideoPlayer and set back to null in onDestroyView, so callbacks reach it
     * through ?. after the view is gone.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Read by the player's media source and by both metadata lookups that size the export.
     */
    lateinit var uri: Uri
    /**
     * Its engine supplies the zoom and scroll values that the MP4 export turns into scale and
     * translation.
     */
    private lateinit var surface: ZoomSurfaceView
    /**
     * Replaced by a fresh instance each time initializeAds runs, including after every closed ad.
     */
    private lateinit var mInterstitialAd: InterstitialAd

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_play_video, container, false)
        // Expects the caller to pass the video as a "uri" string in the fragment arguments.
        uri = Uri.parse(arguments?.getString("uri"))

        initializeAds()

        setUpVideoPlayer(view)
        // The player only exists once setUpVideoPlayer has run just above, and it starts playing
        // as soon as the prepared source is ready.
        player!!.playWhenReady = true
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player is made with the view in onCreateView, so it goes with it.
        player?.release()
        player = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // requireView works here because onCreateView has already returned the view.
        val btnSaveImage = requireView().findViewById<Button>(R.id.btn_save)
        btnSaveImage.setOnClickListener(object : View.OnClickListener {
            override
            fun onClick(v: View) {
                if (isStoragePermissionGranted()) {
                    // The still gets a 10-character random name, for example "k3f9a0qz7m", which
                    // becomes "k3f9a0qz7m.jpg".
                    saveImageToStorage(getRandomString(10))
                } else {
                    // When permission is missing, this tap only asks for it, and the image is
                    // saved on a later tap once permission is granted.
                    Log.e("TAG", "onViewCreated: permission not granted")
                }
            }

        })


        fun getMoviesDirectory(): File {
            // Exported videos go to the shared public Movies directory.
            return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)
        }

        fun createNewFilePath(): String {
            // The name is the local time to the second, in the form yyyyMMdd-HHmmss, plus ".mp4".
            return getMoviesDirectory().absolutePath + "/" + SimpleDateFormat("yyyyMMdd-HHmmss").format(
                Date()
            ) + ".mp4"
        }

        fun getOrientation(path: String): Int {
            val retriever = MediaMetadataRetriever()
            // The rotation is read from the fragment's uri, and the path argument plays no part.
            retriever.setDataSource(activity, uri)
            return Integer.valueOf(
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
            ).also { retriever.release() }
        }

        // Reports the video's displayed size. A 1920x1080 stream stored with rotation 90 comes
        // back as 1080x1920, and with rotation 0 it stays 1920x1080.
        fun getVideoResolution(path: String): Size? {
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(activity, uri)
            val width =
                Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH))
            val height =
                Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT))
            retriever.release()

            // A second retriever is opened here for the rotation after the first one is released.
            val orientation = getOrientation(path)

            return if (orientation == 90 || orientation == 270) {
                Size(height, width)
            } else {
                Size(width, height)
            }
        }



        val btnSave = view.findViewById<Button>(R.id.btn_save_video)
        btnSave.setOnClickListener(object : View.OnClickListener {


            override
            fun onClick(v: View) {

                // The container is the on-screen view size, and the content is the video size set
                // in onVideoSizeChanged.
                val width = surface.engine.containerWidth
                val height = surface.engine.containerHeight
                val contentWidth = surface.engine.contentWidth
                val contentHeight = surface.engine.contentHeight
                val offsetX = surface.engine.computeHorizontalScrollOffset()
                val rangeX = surface.engine.computeHorizontalScrollRange()
                val offsetY = surface.engine.computeVerticalScrollOffset()
                val rangeY = surface.engine.computeVerticalScrollRange()
                // Maps the scroll position to a translation of about -1 to 1 relative to the view.
                // With rangeX 2000, offsetX 500 and width 1000, the center is 2000-500-1000 = 500,
                // and myTransX is 500*2/1000-1 = 0. With offsetX 0, the center is 1000 and
                // myTransX is 1. The Y axis below follows the same steps using the container
                // height.
                val videoCenterPosition = rangeX - offsetX - rangeX / 2
                Log.e("TAG", "onViewCreated: videoCenterPosition = " + videoCenterPosition)
                val myTransX = videoCenterPosition * 2 / width - 1f
                Log.e("TAG", "onViewCreated: mytransx = " + myTransX)

                //subtract offsetY
                val videoCenterPositionY = rangeY - offsetY - rangeY / 2
                Log.e("TAG", "onViewCreated: vVideoCenterPosition = " + videoCenterPositionY)
                val myTransY = videoCenterPositionY * 2 / height - 1f
                Log.e("TAG", "onViewCreated: mytransy = " + myTransY)

                val newFilePath = createNewFilePath()

                // Mp4Composer is given a file path here, so the content uri is first turned into
                // one by FileUtils.
                val filePath = FileUtils.getPath(activity, uri)

                Log.e("TAG", "onViewCreated: filePath = " + filePath)

                // The rotation-aware size tells the composer the source dimensions that the scale
                // and translation refer to.
                val resolution = getVideoResolution(filePath)

                // In the mp4compose order, these are scale (the surface zoom), rotation (none), x
                // and y translation, and the source video width and height.
                val fillModeCustomItem = FillModeCustomItem(
                    surface.zoom,
                    0.0f,
                    myTransX,
                    myTransY,
                    resolution!!.width.toFloat(),
                    resolution.height.toFloat()
                )

                // The maximum of 100 matches the percentage computed in onProgress.
                val progressDialog: ProgressDialog = ProgressDialog(activity)
                progressDialog.setMax(100);
                progressDialog.setTitle("Processing.....");
                progressDialog.setCanceledOnTouchOutside(false)
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)



                progressDialog.show()
                // The application context is captured now because onCompleted runs later on the
                // composer's thread, when the fragment may no longer be attached.
                val appContext = requireContext().applicationContext



                // The output is always 720x1280, whatever the source size, and the custom fill
                // item decides which part of the frame fills it.
                Mp4Composer(
                    filePath, newFilePath
                ).size(720, 1280)
                    .fillMode(FillMode.CUSTOM)
                    .customFillMode(fillModeCustomItem)
                    .listener(object : Mp4Composer.Listener {
                        override fun onProgress(progress: Double) {
                            Log.e("TAG", "onProgress = " + progress)
                            // progress is a fraction, so 0.37 becomes 37 on the bar.
                            val value = (100 * progress)
                            Log.e("TAG", "onProgress: value = " + value)

                            // The dialog must be touched on the UI thread, and the update is
                            // skipped if the activity is gone.
                            getActivity()?.runOnUiThread(object : Runnable {

                                override
                                fun run() {
                                    progressDialog.setProgress(value.toInt())
                                }
                            })
                        }

                        override fun onCompleted() {

                            Log.e("TAG", "onCompleted()")
                            // This runs on the composer thread before the dialog is dismissed, with
                            // the application's context, as the user may have left the screen.
                            exportMp4ToGallery(appContext, newFilePath)


                            // The dialog is dismissed and the completion dialog shown only while
                            // the activity still exists.
                            getActivity()?.runOnUiThread(object : Runnable {

                                override
                                fun run() {

                                    progressDialog.dismiss()
                                    showVideoDownloadCompleteDialog(newFilePath)
                                }
                            })
                        }

                        override fun onCanceled() {

                        }

                        // On failure the dialog closes and a toast uses the dialog's own context,
                        // so it does not depend on the fragment.
                        override fun onFailed(exception: Exception) {
                            Log.d("TAG", "onFailed()" + exception.message)
                            getActivity()?.runOnUiThread(object : Runnable {

                                override
                                fun run() {
                                    progressDialog.dismiss()
                                    Toast.makeText(progressDialog.context, "Video could not be saved", Toast.LENGTH_LONG).show()
                                }
                            })
                        }

                        // Per-frame write times are not used, because progress comes from
                        // onProgress.
                        override fun onCurrentWrittenVideoTime(timeUs: Long) {}
                    })
                    .start()

            }

        })


        // The usage guide appears each time the view is created.
        showGuideDialog()
    }

    fun exportMp4ToGallery(context: Context, filePath: String) {
        val values = ContentValues(2)
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        values.put(MediaStore.Video.Media.DATA, filePath)
        context.contentResolver.insert(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values
        )

        // send broadcast to scan the file
        context.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$filePath")
            )
        )
    }


    // inside this method we are
    // creating an alert dialog builder.
    private fun showGuideDialog() {
        // Inflates the guide layout against the activity's content root for layout parameters
        // only, since attachToRoot is false, and lets the dialog's own button close it.
        val builder = AlertDialog.Builder(requireActivity())

        val viewGroup: ViewGroup = requireActivity().findViewById(android.R.id.content)

        val dialogView = LayoutInflater.from(activity)
            .inflate(R.layout.dialog_guide, viewGroup, false)

        builder.setView(dialogView)
        val alertDialog = builder.create()

        val btnDismiss = dialogView.findViewById<Button>(R.id.btn_dismiss)
        btnDismiss.setOnClickListener { alertDialog.dismiss() }

        alertDialog.show()
    }


    /**
     * Wires the pieces in order: the player is created, its video size is fed to the zoom surface,
     * its output is attached when the surface exists, the controls are bound, and finally the
     * uri's source is prepared.
     */
    private fun setUpVideoPlayer(view: View) {
        player = ExoPlayerFactory.newSimpleInstance(activity)
        val playerControlView = view.findViewById<PlayerControlView>(R.id.ppp)
        surface = view.findViewById(R.id.surface_view)
        player?.addVideoListener(object : VideoListener {
            override fun onVideoSizeChanged(
                width: Int,
                height: Int,
                unappliedRotationDegrees: Int,
                pixelWidthHeightRatio: Float
            ) {
                // The video's pixel size, for example 1920x1080, becomes the zoom content size, so
                // zoom and scroll values are measured against the real frame.
                surface.setContentSize(width.toFloat(), height.toFloat())
                Log.e("TAG", "onVideoSizeChanged: zoom  " + surface.zoom)
                Log.e("TAG", "onVideoSizeChanged: real zoom  " + surface.realZoom)

            }
        })

        surface.setBackgroundColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.background
            )
        )

        surface.addCallback(object : ZoomSurfaceView.Callback {
            override fun onZoomSurfaceCreated(view: ZoomSurfaceView) {
                // The surface may be created after prepare, so frames are routed to it only once
                // it exists.
                player?.setVideoSurface(view.surface)
            }

            override fun onZoomSurfaceDestroyed(view: ZoomSurfaceView) {

            }
        })


        playerControlView.setPlayer(player)
        // A timeout of 0 keeps the controls visible instead of hiding them automatically.
        playerControlView.setShowTimeoutMs(0)
        playerControlView.show()
       // The default factory reads local and content uris and sends the given user agent for
       // network requests.
       val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(
            activity, Util.getUserAgent(
                activity,
                "ZoomLayoutLib"
            )
        )
        val videoSource: MediaSource =
            ExtractorMediaSource.Factory( dataSourceFactory).createMediaSource(uri)
        player?.prepare(videoSource)
    }




    /**
     * Opens an output stream first, through the media store on Android Q and above or through a
     * file in public Pictures below Q. It then copies the surface's frame on API 24 and above and
     * writes it as JPEG.
     */
    private  fun saveImageToStorage(displayName: String?) {

        Log.e("TAG", "onVideoSizeChanged:a  zoom  " + surface.zoom)
        Log.e("TAG", "onVideoSizeChanged:a  real zoom  " + surface.realZoom)


        // Android Q and above use a media store row under Pictures instead of a direct file path.
        val stream = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "$displayName" + ".jpg")
                put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
            val imageUri = activity?.getContentResolver()
                ?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)!!
            activity?.contentResolver?.openOutputStream(imageUri)
        } else {
            val imagesDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ).toString()
            val image = File(imagesDir, "$displayName" + ".jpg")

            // Makes sure the Pictures directory and the image file exist before the stream opens
            // them.
            val file = File(imagesDir)
            if (!file.exists()) {
                file.mkdir()
            }


            val parentFile = image.parentFile
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            if (!image.exists()) {
                image.createNewFile()
            }
            FileOutputStream(image)
        }


        // PixelCopy exists only from API 24, so below that this method only logs the version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // This is the same surface the player draws into, so the copy holds the current video
            // frame at the current zoom.
            val view = requireView().findViewById<ZoomSurfaceView>(R.id.surface_view)

            getBitMapFromSurfaceView(view, { bitmap ->

                requireActivity().runOnUiThread(object : Runnable {


                    override
                    fun run() {

                        // This runs on the UI thread because the copy callback arrives on the
                        // PixelCopier thread. The stream is closed after the JPEG is written at
                        // quality 100, or at once when the copy failed.
                        if (bitmap == null) {
                            stream?.close()
                            Toast.makeText(activity, "Image could not be saved", Toast.LENGTH_LONG).show()
                            return
                        }
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                        stream?.close()
                        Toast.makeText(
                            activity, "Image Saved Successfully ", Toast.LENGTH_LONG
                        ).show()
                        // The completion dialog is shown only after a successful write, and
                        // dismissing it leads to the interstitial ad.
                        showDownloadCompleteDialog()

                    }
                })
            })

        } else {
            Log.e("TAG", "getBitMapFromSurfaceView: Version is " + Build.VERSION.RELEASE);
        }

    }


    /**
     * Captures the whole window through the drawing cache, copying the bitmap before the cache is
     * turned off again.
     */
    private fun captureScreen(): Bitmap {
        // create bitmap screen capture
        val rootView = requireActivity().window.decorView.rootView
        rootView.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(rootView.drawingCache)
        rootView.isDrawingCacheEnabled = false

        return bitmap
    }


    /**
     * Renders a view into a new ARGB bitmap of its current size, drawing its background first, or
     * white if it has none.
     */
    private fun getViewScreenshot(view: View): Bitmap {

        // Create a bitmap with the view's width and height
        val bitmap = Bitmap.createBitmap(
            view.width, view.height, Bitmap.Config.ARGB_8888
        )

        // Create a Canvas object and pass the bitmap into it
        val canvas = Canvas(bitmap)

        // Draw the view's background onto the canvas
        val background = view.background
        if (background != null) {
            background.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }


        // Draw the view onto the canvas
        view.draw(canvas)

        // Return the bitmap
        return bitmap
    }

    /**
     * Confirms an image save, and its DISMISS button goes on to the interstitial ad.
     */
    fun showDownloadCompleteDialog() {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("Download Successful!!")
        builder.setMessage("Picture was successfully saved to your Picture directory (Gallery/Pictures)")
        builder.setPositiveButton(
            "DISMISS", object : DialogInterface.OnClickListener {


                override
                fun onClick(dialog: DialogInterface, which: Int) {
                    // below line is used
                    // to dismiss our dialog box.
                    dialog.dismiss()
                    showInterstitialAd()

                }
            }
        )

        // below line is used to
        // display our dialog box.
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    /**
     * Confirms a video export and shows the output path, and its DISMISS button also leads to the
     * interstitial ad.
     */
    fun showVideoDownloadCompleteDialog(path: String) {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setTitle("Download Successful!!")
        builder.setMessage("Video was successfully saved to your Video directory (Gallery/Movies) \n - $path")


        builder.setPositiveButton(
            "DISMISS", object : DialogInterface.OnClickListener {


                override
                fun onClick(dialog: DialogInterface, which: Int) {
                    // below line is used
                    // to dismiss our dialog box.
                    dialog.dismiss()
                    showInterstitialAd()

                }
            }
        )

        // below line is used to
        // display our dialog box.
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()
    }

    companion object {
        /**
         * 36 characters: ten digits and the 26 lowercase letters.
         */
        private val ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm"
    }

    /**
     * Draws each character independently with a new Random, so a size of 10 gives 36^10 possible
     * names.
     */
    private fun getRandomString(sizeOfRandomString: Int): String {
        val random = Random()
        val sb = StringBuilder(sizeOfRandomString)
        for (i in 0 until sizeOfRandomString) sb.append(
            ALLOWED_CHARACTERS[random.nextInt(ALLOWED_CHARACTERS.length)]
        )
        return sb.toString()
    }


    /**
     * Returns true only if WRITE_EXTERNAL_STORAGE is already granted. Otherwise it starts the
     * permission request with code 103 and returns false right away, without waiting for the
     * user's answer.
     */
    private fun isStoragePermissionGranted(): Boolean {
        if (ContextCompat.checkSelfPermission(
                requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            return true
        } else {
            this.requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 103
            )
            return false
        }
    }

    /**
     * Copies the surface's current frame into a bitmap the size of the view, so the view must be
     * laid out with nonzero size. The callback gets the bitmap on SUCCESS, and null on any other
     * copy result or on IllegalArgumentException.
     */
    fun getBitMapFromSurfaceView(videoView: SurfaceView, callback: (Bitmap?) -> Unit) {
        //Create a bitmap with the same width and height as the video view
        val bitmap = Bitmap.createBitmap(
            videoView.width, videoView.height, Bitmap.Config.ARGB_8888
        )
        //Create a new HandlerThread
        val handlerThread = HandlerThread("PixelCopier")
        // A new thread is started for each request and quit from the copy listener, or from the
        // catch when the request throws.
        handlerThread.start()
        // The bitmap and thread are created before this try, so a request that throws still quits
        // the thread in the catch.
        try {
            //API Level 24
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //Pixel Copy: Copying a surface's content
                PixelCopy.request(
                    videoView,
                    bitmap,
                    PixelCopy.OnPixelCopyFinishedListener { copyResult ->
                        if (copyResult == PixelCopy.SUCCESS) {
                            //Successfully copied the pixels to the given bitmap
                            callback(bitmap)
                        } else {
                            callback(null)
                        }
                        //Release the handler thread
                        handlerThread.quitSafely()
                    },
                    //The handler on which this request and its callback will be executed
                    Handler(handlerThread.getLooper())
                )
                // This logs as soon as the request is queued, before the copy result is known.
                Log.e("TAG", "getBitMapFromSurfaceView: SUCCESS " + Build.VERSION.RELEASE);
            } else {

                Log.e("TAG", "getBitMapFromSurfaceView: Version is " + Build.VERSION.RELEASE);
            }
        } catch (e: IllegalArgumentException) {
            // The thread is quit before the callback, and saveImageToStorage's callback then
            // closes the stream and shows the failure toast on the UI thread.
            handlerThread.quitSafely()
            callback(null)
            // PixelCopy may throw IllegalArgumentException, make sure to handle it
            e.printStackTrace()
            Log.e(
                "TAG", "getBitMapFromSurfaceView: FAILED CATCH" + Build.VERSION.RELEASE + e.message
            );
        }
    }



    // we are initializing our ad variable
    // with interstitial ad and adding ad unit id to it
    // and calling a method to load ads.
    private fun initializeAds() {
        // Initializes the ads SDK, creates a new interstitial and starts loading it, and the
        // listener is attached afterwards.
        MobileAds.initialize(activity)
        mInterstitialAd = InterstitialAd(activity)
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        mInterstitialAd.loadAd(AdRequest.Builder().build());
        mInterstitialAd.setAdListener(object : AdListener() {

            override
            fun onAdLoaded() {
                Log.e("TAG", "interstitial ads loaded initialize.")
            }

            override
            fun onAdClicked() {

            }

            override
            fun onAdOpened() {

            }

            override
            fun onAdClosed() {
                // Closing an ad runs this method again, so a new interstitial is loaded for the
                // next save.
                initializeAds()
                Log.e("TAG", "interstitial ads initializing again.")
            }

            override
            fun onAdLeftApplication() {

            }
        })
    }

    // we are checking if
    // our interstitial ad is loaded or not and
    // if our ad is loaded we are displaying our ad.
    private fun showInterstitialAd() {
        // on below line we are checking if ad is loaded or not.
        if (mInterstitialAd.isLoaded()) {
            // if ad loaded then we are displaying interstitial ad.
            mInterstitialAd.show();
            // The ad is shown only if it has finished loading, and otherwise the save flow simply
            // ends after the dialog.
            Log.e("TAG", "interstitial ads loaded.")
        } else {
            // on below line we are logging that the ad is not loaded yet.
            Log.e("TAG", "The interstitial wasn't loaded yet.")
        }
    }
}
