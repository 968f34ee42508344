// Stand-in for TensorFlow Lite Task Vision on Play services
// (org.tensorflow:tensorflow-lite-task-vision-play-services), which the registry does not serve, and
// for the scanner's photo-detection model, which cannot run here. Instead of the model it finds the
// photos in the picture with OpenCV: light areas on a darker background (Otsu threshold), scored by
// how well each fills its smallest enclosing rectangle. The OpenCV native library must be loaded.
package org.tensorflow.lite.task.gms.vision.detector

import android.content.Context
import android.graphics.RectF
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.imgproc.Imgproc
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.task.core.BaseOptions

class ObjectDetector private constructor(private val options: ObjectDetectorOptions) {

    fun detect(image: TensorImage): MutableList<Detection> {
        val bitmap = image.bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // luminance of each pixel
        val gray = Mat(bitmap.height, bitmap.width, CvType.CV_8UC1)
        gray.put(0, 0, ByteArray(pixels.size) { i ->
            val p = pixels[i]
            ((299 * (p shr 16 and 0xff) + 587 * (p shr 8 and 0xff) + 114 * (p and 0xff)) / 1000).toByte()
        })
        Imgproc.threshold(gray, gray, 0.0, 255.0, Imgproc.THRESH_BINARY or Imgproc.THRESH_OTSU)

        val contours = ArrayList<MatOfPoint>()
        Imgproc.findContours(gray, contours, Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE)
        return contours
            .map { contour ->
                val enclosing = Imgproc.minAreaRect(MatOfPoint2f(*contour.toArray())).size.area()
                val score = if (enclosing > 0) Imgproc.contourArea(contour) / enclosing else 0.0
                contour to score.toFloat()
            }
            .filter { (_, score) -> score >= options.scoreThreshold }
            .sortedByDescending { (_, score) -> score }
            .take(options.maxResults)
            .map { (contour, _) ->
                val r = Imgproc.boundingRect(contour)
                Detection(RectF(r.x.toFloat(), r.y.toFloat(), (r.x + r.width).toFloat(), (r.y + r.height).toFloat()))
            }
            .toMutableList()
    }

    class ObjectDetectorOptions private constructor(val scoreThreshold: Float, val maxResults: Int) {
        class Builder internal constructor() {
            private var scoreThreshold = 0f
            private var maxResults = Int.MAX_VALUE
            fun setScoreThreshold(threshold: Float) = apply { scoreThreshold = threshold }
            fun setMaxResults(max: Int) = apply { maxResults = max }
            /**
             * The base options are dropped here; the library applies them, such as thread count or
             * a GPU delegate, to the model interpreter.
             */
            fun setBaseOptions(baseOptions: BaseOptions) = this
            fun build() = ObjectDetectorOptions(scoreThreshold, maxResults)
        }

        companion object {
            @JvmStatic fun builder() = Builder()
        }
    }

    companion object {
        /** [modelPath] names the model asset; this stand-in has no model and does not read it. */
        @JvmStatic
        fun createFromFileAndOptions(context: Context, modelPath: String, options: ObjectDetectorOptions) =
            ObjectDetector(options)
    }
}
