// Stand-in for TensorFlow Lite Task Vision on Play services
// (org.tensorflow:tensorflow-lite-task-vision-play-services), which the registry does not serve:
// one object found in a picture.
package org.tensorflow.lite.task.gms.vision.detector

import android.graphics.RectF

/**
 * Has no categories, unlike the library's Detection.
 */
class Detection(val boundingBox: RectF)
