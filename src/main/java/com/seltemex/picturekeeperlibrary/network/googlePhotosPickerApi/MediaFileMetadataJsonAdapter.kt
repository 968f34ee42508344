/*
 * Reads and writes MediaFileMetadata JSON objects in which width and height are required, while
 * the camera fields and the photo and video sub-objects may be absent. fromJson stores each key in
 * a local according to its index in options and skips unknown keys. It checks the two required
 * ints only after the object ends, and passes the optional values through as read. toJson writes
 * all six keys in a fixed order, and the nested metadata goes through the PhotoMetadata and
 * VideoMetadata adapters resolved from the same Moshi instance.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * JsonAdapter for MediaFileMetadata class
 */
class MediaFileMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<MediaFileMetadata>() {
    /**
     * The when branches in fromJson rely on this order: width is 0, height is 1, and videoMetadata
     * is 5.
     */
    private val options = JsonReader.Options.of(
        "width", "height", "cameraMake",
        "cameraModel", "photoMetadata", "videoMetadata"
    )

    /**
     * Int::class.java is the primitive int class, and this adapter is shared by width and height.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "width")

    /**
     * Shared by cameraMake and cameraModel. Whatever it returns is stored without a null check.
     */
    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "cameraMake")

    private val nullablePhotoMetadataAdapter: JsonAdapter<PhotoMetadata> =
        moshi.adapter(PhotoMetadata::class.java, emptySet(), "photoMetadata")

    private val nullableVideoMetadataAdapter: JsonAdapter<VideoMetadata> =
        moshi.adapter(VideoMetadata::class.java, emptySet(), "videoMetadata")

    override fun toString(): String = "GeneratedJsonAdapter(MediaFileMetadata)"

    override fun fromJson(reader: JsonReader): MediaFileMetadata {
        // Each local starts as null, meaning the key has not been seen yet; the boxed Int? type
        // lets width and height carry that state.
        var width: Int? = null
        var height: Int? = null
        var cameraMake: String? = null
        var cameraModel: String? = null
        var photoMetadata: PhotoMetadata? = null
        var videoMetadata: VideoMetadata? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown keys are skipped together with their full values.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    width = intAdapter.fromJson(reader)
                    // A JSON null for width or height is rejected immediately, with the field
                    // named in the error.
                    if (width == null) throw unexpectedNull("width", "width", reader)
                }
                1 -> {
                    height = intAdapter.fromJson(reader)
                    if (height == null) throw unexpectedNull("height", "height", reader)
                }
                2 -> {
                    // Optional fields accept the adapter's result unchecked, so a repeated key
                    // overwrites the earlier value, even with null.
                    cameraMake = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    cameraModel = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    photoMetadata = nullablePhotoMetadataAdapter.fromJson(reader)
                }
                5 -> {
                    videoMetadata = nullableVideoMetadataAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        // Only width and height are checked for absence. For example, {"width":640} fails here on
        // height, while {"width":640,"height":480} gives a metadata object whose four optional
        // fields are null.
        return MediaFileMetadata(
            width = width ?: throw missingProperty("width", "width", reader),
            height = height ?: throw missingProperty("height", "height", reader),
            cameraMake = cameraMake,
            cameraModel = cameraModel,
            photoMetadata = photoMetadata,
            videoMetadata = videoMetadata
        )
    }

    override fun toJson(writer: JsonWriter, value_: MediaFileMetadata?) {
        // A null MediaFileMetadata cannot be written directly; a nullSafe wrapper is needed for
        // that.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("width")
        intAdapter.toJson(writer, value_.width)
        writer.name("height")
        intAdapter.toJson(writer, value_.height)
        // The keys for optional fields are always written, and how a null value appears is left to
        // each field's adapter.
        writer.name("cameraMake")
        nullableStringAdapter.toJson(writer, value_.cameraMake)
        writer.name("cameraModel")
        nullableStringAdapter.toJson(writer, value_.cameraModel)
        writer.name("photoMetadata")
        nullablePhotoMetadataAdapter.toJson(writer, value_.photoMetadata)
        writer.name("videoMetadata")
        nullableVideoMetadataAdapter.toJson(writer, value_.videoMetadata)
        writer.endObject()
    }
}
