// Stand-in for TensorFlow Lite Task Vision on Play services
// (org.tensorflow:tensorflow-lite-task-vision-play-services), which the registry does not serve:
// initialization succeeds at once, with no runtime to load.
package org.tensorflow.lite.task.gms.vision

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.tflite.client.TfLiteInitializationOptions

object TfLiteVision {
    @Volatile private var initialized = false

    /**
     * Ignores both arguments; in the library this task can fail.
     */
    @JvmStatic fun initialize(context: Context, options: TfLiteInitializationOptions): Task<Void> {
        initialized = true
        return Tasks.forResult(null)
    }

    @JvmStatic fun isInitialized() = initialized
}
