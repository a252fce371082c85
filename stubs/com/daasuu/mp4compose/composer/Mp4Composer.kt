// Working replacement for Mp4Composer, which no registry here serves: only what PlayVideoFragment
// calls. It decodes the source's video frames with jcodec, draws each into a frame of the given
// size by the custom fill mode and encodes them as H.264 into an MP4. Sound is not carried.
package com.daasuu.mp4compose.composer

import com.daasuu.mp4compose.FillMode
import com.daasuu.mp4compose.FillModeCustomItem

import org.jcodec.api.FrameGrab
import org.jcodec.api.SequenceEncoder
import org.jcodec.common.io.NIOUtils
import org.jcodec.common.model.ColorSpace
import org.jcodec.common.model.Picture
import org.jcodec.common.model.Rational
import org.jcodec.scale.ColorUtil

import java.io.File
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

class Mp4Composer(private val srcPath: String, private val destPath: String) {

    interface Listener {
        fun onProgress(progress: Double)
        fun onCompleted()
        fun onCanceled()
        fun onFailed(exception: Exception)
        fun onCurrentWrittenVideoTime(timeUs: Long)
    }

    private var width = 0
    private var height = 0
    private var customFillMode: FillModeCustomItem? = null
    private var listener: Listener? = null

    fun size(width: Int, height: Int): Mp4Composer = apply {
        this.width = width
        this.height = height
    }

    // CUSTOM is the only fill mode here: the frame is drawn by customFillMode.
    fun fillMode(fillMode: FillMode): Mp4Composer = this

    fun customFillMode(customFillMode: FillModeCustomItem): Mp4Composer = apply {
        this.customFillMode = customFillMode
    }

    fun listener(listener: Listener): Mp4Composer = apply {
        this.listener = listener
    }

    /** Returns at once; the work runs on its own thread and ends in onCompleted or onFailed. */
    fun start(): Mp4Composer = apply {
        Thread {
            try {
                compose()
            } catch (e: Exception) {
                listener?.onFailed(e)
                return@Thread
            }
            listener?.onCompleted()
        }.start()
    }

    private fun compose() {
        val item = customFillMode!!
        val source = NIOUtils.readableChannel(File(srcPath))
        try {
            val grab = FrameGrab.createFrameGrab(source)
            val meta = grab.videoTrack.meta
            val fps = meta.totalFrames / meta.totalDuration
            val output = NIOUtils.writableChannel(File(destPath))
            try {
                val encoder = SequenceEncoder.createWithFps(output, Rational.R((fps * 1000).roundToInt(), 1000))
                val frame = Picture.create(width, height, ColorSpace.RGB)
                var written = 0
                while (true) {
                    val decoded = grab.nativeFrameWithMetadata ?: break
                    val picture = decoded.picture.cropped()
                    val rgb = Picture.create(picture.width, picture.height, ColorSpace.RGB)
                    ColorUtil.getTransform(picture.color, ColorSpace.RGB).transform(picture, rgb)
                    draw(rgb, frame, item)
                    encoder.encodeNativeFrame(frame)
                    written++
                    listener?.onProgress(written.toDouble() / meta.totalFrames)
                    listener?.onCurrentWrittenVideoTime((decoded.timestamp * 1_000_000).toLong())
                }
                encoder.finish()
            } finally {
                output.close()
            }
        } finally {
            source.close()
        }
    }

    /** Fills [frame] with [picture] as [item] places it; black where the picture isn't. */
    private fun draw(picture: Picture, frame: Picture, item: FillModeCustomItem) {
        val src = picture.getPlaneData(0)
        val dst = frame.getPlaneData(0)
        // output pixels per picture unit, and where the picture's centre lands
        val scale = min(width / item.videoWidth, height / item.videoHeight) * item.scale
        val centreX = width / 2f * (1 + item.translateX)
        val centreY = height / 2f * (1 + item.translateY)
        val angle = Math.toRadians(item.rotate.toDouble())
        val cos = cos(angle).toFloat()
        val sin = sin(angle).toFloat()
        for (y in 0 until height) {
            val dy = y + 0.5f - centreY
            for (x in 0 until width) {
                val dx = x + 0.5f - centreX
                // undo the rotation and the scale: a point of the picture, from its top left
                val u = (cos * dx + sin * dy) / scale + item.videoWidth / 2
                val v = (-sin * dx + cos * dy) / scale + item.videoHeight / 2
                val to = 3 * (y * width + x)
                if (u < 0 || v < 0 || u >= item.videoWidth || v >= item.videoHeight) {
                    dst.fill(-128, to, to + 3)
                } else {
                    val from = 3 * ((v * picture.height / item.videoHeight).toInt() * picture.width +
                        (u * picture.width / item.videoWidth).toInt())
                    System.arraycopy(src, from, dst, to, 3)
                }
            }
        }
    }
}
