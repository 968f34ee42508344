/*
 * Converts VideoMetadata to and from a JSON object with the keys fps and processingStatus, passing
 * each value to an adapter taken from the supplied Moshi instance. Reading skips unknown keys and
 * accepts a missing or null fps. It fails when processingStatus is null or absent. Writing names
 * both keys in a fixed order.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.google.photos.types.proto.VideoProcessingStatus
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VideoMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<VideoMetadata>() {
  /**
   * selectName returns the position in this list: 0 for fps, 1 for processingStatus, and -1 for
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("fps", "processingStatus")

  private val nullableDoubleAdapter: JsonAdapter<Double?> = moshi.adapter(Double::class.javaObjectType, emptySet(),
      "fps")

  private val videoProcessingStatusAdapter: JsonAdapter<VideoProcessingStatus> =
      moshi.adapter(VideoProcessingStatus::class.java, emptySet(), "processingStatus")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("VideoMetadata").append(')') }

  override fun fromJson(reader: JsonReader): VideoMetadata {
    var fps: Double? = null
    var processingStatus: VideoProcessingStatus? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> fps = nullableDoubleAdapter.fromJson(reader)
        // An explicit JSON null throws here at once, while a missing key is only caught after the
        // loop.
        1 -> processingStatus = videoProcessingStatusAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("processingStatus", "processingStatus", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"fps":30.0} on its own gets here with processingStatus still null and throws
    // missingProperty.
    return VideoMetadata(
        fps = fps,
        processingStatus = processingStatus ?: throw Util.missingProperty("processingStatus",
            "processingStatus", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: VideoMetadata?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("fps")
    nullableDoubleAdapter.toJson(writer, value_.fps)
    writer.name("processingStatus")
    videoProcessingStatusAdapter.toJson(writer, value_.processingStatus)
    writer.endObject()
  }
}
