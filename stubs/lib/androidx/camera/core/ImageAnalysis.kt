// Device stand-in for CameraX's ImageAnalysis (androidx.camera:camera-core): while bound, it hands the
// analyzer frames of the stand-in camera's picture (com.seltemex.standins.StandInCamera) on the
// analyzer's executor, one at a time (the latest only): the next comes FRAME_MS after the analyzer
// closes the last, timed on the main looper.
package androidx.camera.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

class ImageAnalysis private constructor() : UseCase() {
    private var analyzer: Analyzer? = null
    private var executor: Executor? = null
    private val handler = Handler(Looper.getMainLooper())
    /** Counts the frame loops started; a loop ends when another starts or the use case is unbound. */
    private var loop = 0

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {
        this.executor = executor
        this.analyzer = analyzer
        if (isBound) startFrames()
    }

    override fun onBound(bound: Boolean) {
        super.onBound(bound)
        if (bound) startFrames() else loop++
    }

    private fun startFrames() {
        val current = ++loop
        handler.post { frame(current) }
    }

    private fun frame(current: Int) {
        if (current != loop || !isBound) return
        val next: () -> Unit = { handler.postDelayed({ frame(current) }, FRAME_MS) }
        val analyzer = analyzer ?: return
        val picture = sensorPicture()
        if (picture == null) {
            next()
            return
        }
        try {
            executor?.execute { analyzer.analyze(Frame(picture, next)) }
        } catch (e: RejectedExecutionException) {
            // the analyzer's executor is shut down: no more frames
        }
    }

    class Builder {
        /**
         * In this stub the setters ignore their arguments. In CameraX they set the target aspect
         * ratio, the rotation and the backpressure strategy of the analysis stream.
         */
        fun setTargetAspectRatio(aspectRatio: Int) = this
        fun setTargetRotation(rotation: Int) = this
        fun setBackpressureStrategy(strategy: Int) = this
        fun build() = ImageAnalysis()
    }

    companion object {
        const val STRATEGY_KEEP_ONLY_LATEST = 0
        private const val FRAME_MS = 100L
    }
}
