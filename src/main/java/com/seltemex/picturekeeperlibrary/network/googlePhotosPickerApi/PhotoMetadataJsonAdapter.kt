/*
 * Reads and writes PhotoMetadata JSON objects whose four keys are all optional. fromJson stores
 * each recognised key's value by its index in options and skips unknown keys. It builds the result
 * with null for any key it did not see, so a missing key never causes a failure. toJson writes all
 * four keys in a fixed order, whatever their values.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * JsonAdapter for photo Metadata
 */
class PhotoMetadataJsonAdapter(moshi: Moshi) : JsonAdapter<PhotoMetadata>() {
    private val options = JsonReader.Options.of(
        "focalLength", "apertureFNumber", "isoEquivalent",
        "exposureTime"
    )

    /**
     * javaObjectType requests the boxed Double class rather than the primitive one. This single
     * adapter serves both focalLength and apertureFNumber.
     */
    private val nullableDoubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.javaObjectType, emptySet(), "focalLength")

    /**
     * The boxed Integer class is used here, matching the nullable isoEquivalent field.
     */
    private val nullableIntAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "isoEquivalent")

    private val nullableStringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "exposureTime")

    override fun toString(): String = "GeneratedJsonAdapter(PhotoMetadata)"

    override fun fromJson(reader: JsonReader): PhotoMetadata {
        var focalLength: Double? = null
        var apertureFNumber: Double? = null
        var isoEquivalent: Int? = null
        var exposureTime: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 if the key is not listed.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Values are stored exactly as returned, and a repeated key overwrites the earlier
                // value. For example, {"isoEquivalent":100,"isoEquivalent":null} ends with
                // isoEquivalent set to null.
                0 -> focalLength = nullableDoubleAdapter.fromJson(reader)
                1 -> apertureFNumber = nullableDoubleAdapter.fromJson(reader)
                2 -> isoEquivalent = nullableIntAdapter.fromJson(reader)
                3 -> exposureTime = nullableStringAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        // Keys that were never seen stay null. For example, {} gives a PhotoMetadata with all four
        // fields null.
        return PhotoMetadata(
            focalLength = focalLength,
            apertureFNumber = apertureFNumber,
            isoEquivalent = isoEquivalent,
            exposureTime = exposureTime
        )
    }

    override fun toJson(writer: JsonWriter, value_: PhotoMetadata?) {
        // A null PhotoMetadata cannot be written here; callers must wrap the adapter in nullSafe
        // to allow it.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("focalLength")
        nullableDoubleAdapter.toJson(writer, value_.focalLength)
        writer.name("apertureFNumber")
        nullableDoubleAdapter.toJson(writer, value_.apertureFNumber)
        writer.name("isoEquivalent")
        nullableIntAdapter.toJson(writer, value_.isoEquivalent)
        writer.name("exposureTime")
        nullableStringAdapter.toJson(writer, value_.exposureTime)
        writer.endObject()
    }
}
