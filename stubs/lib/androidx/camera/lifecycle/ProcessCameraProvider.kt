// Device stand-in for CameraX's ProcessCameraProvider (androidx.camera:camera-lifecycle), whose camera
// cannot run under Robolectric: it binds use cases to the stand-in camera
// (com.seltemex.standins.StandInCamera), a back camera with a flash unit, until they are unbound or
// their lifecycle owner is destroyed. Only the members the scanner calls.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val bound = LinkedHashSet<UseCase>()
    private val camera = object : Camera {
        override val cameraInfo = object : CameraInfo {
            override fun hasFlashUnit() = true
        }
    }

    /**
     * The selector is ignored here, and the use cases start at once whatever the lifecycle's
     * state. CameraX chooses the camera by the selector and runs the use cases only while the
     * lifecycle is started.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera {
        val added = useCases.filterNotNull().filter { bound.add(it) }
        lifecycleOwner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) unbind(*added.toTypedArray())
        })
        added.forEach { it.onBound(true) }
        return camera
    }

    fun isBound(useCase: UseCase) = useCase in bound

    fun unbind(vararg useCases: UseCase?) {
        useCases.filterNotNull().filter { bound.remove(it) }.forEach { it.onBound(false) }
    }

    fun unbindAll() = unbind(*bound.toTypedArray())

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            CallbackToFutureAdapter.getFuture { it.set(instance); "camera provider" }
    }
}
