// Stand-in for Play services' TensorFlow Lite runtime (com.google.android.gms:play-services-tflite-java),
// which the registry does not serve: only the members the scanner calls.
package com.google.android.gms.tflite.client

class TfLiteInitializationOptions private constructor(val isGpuDelegateSupportEnabled: Boolean) {
    class Builder internal constructor() {
        private var gpu = false
        fun setEnableGpuDelegateSupport(enable: Boolean) = apply { gpu = enable }
        fun build() = TfLiteInitializationOptions(gpu)
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}
