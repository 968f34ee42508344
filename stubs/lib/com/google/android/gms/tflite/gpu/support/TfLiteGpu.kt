// Stand-in for Play services' TensorFlow Lite GPU support (com.google.android.gms:play-services-tflite-gpu),
// which the registry does not serve: there is no GPU delegate here, so it always answers false.
package com.google.android.gms.tflite.gpu.support

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object TfLiteGpu {
    @JvmStatic fun isGpuDelegateAvailable(context: Context): Task<Boolean> = Tasks.forResult(false)
}
