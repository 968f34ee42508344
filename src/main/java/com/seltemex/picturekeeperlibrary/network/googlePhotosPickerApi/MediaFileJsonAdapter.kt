/*
 * Converts MediaFile objects to and from JSON objects with four required keys, using a Moshi
 * reader and writer. fromJson walks the object's keys once, matches each one against options by
 * index and hands its value to either the string adapter or the metadata adapter. It builds the
 * MediaFile only after the object closes, so the keys may come in any order. toJson writes the
 * same four keys in a fixed order.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

/**
 * JsonAdapter for reading and writing MediaFile objects as Json
 */
class MediaFileJsonAdapter(moshi: Moshi) : JsonAdapter<MediaFile>() {
    /**
     * selectName returns indices in this order, and the when branches in fromJson depend on it:
     * baseUrl is 0 and mediaFileMetadata is 3. Reordering this list without renumbering those
     * branches would put values into the wrong fields.
     */
    private val options = JsonReader.Options.of(
        "baseUrl", "mimeType", "filename", "mediaFileMetadata"
    )

    /**
     * One adapter is shared by all three string keys: baseUrl, mimeType and filename.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "baseUrl")

    private val mediaFileMetadataAdapter: JsonAdapter<MediaFileMetadata> =
        moshi.adapter(MediaFileMetadata::class.java, emptySet(), "mediaFileMetadata")

    override fun toString(): String = "GeneratedJsonAdapter(MediaFile)"

    override fun fromJson(reader: JsonReader): MediaFile {
        var baseUrl: String? = null
        var mimeType: String? = null
        var filename: String? = null
        var mediaFileMetadata: MediaFileMetadata? = null

        reader.beginObject()
        // If a key appears twice, the later value replaces the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys not listed in options are dropped by skipping the name and then its
                    // whole value, nested objects included, so extra keys do not break parsing.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    baseUrl = stringAdapter.fromJson(reader)
                    // An explicit JSON null for a required key fails here at once, with the key
                    // named, instead of later as a missing property.
                    if (baseUrl == null) throw unexpectedNull("baseUrl", "baseUrl", reader)
                }
                1 -> {
                    mimeType = stringAdapter.fromJson(reader)
                    if (mimeType == null) throw unexpectedNull("mimeType", "mimeType", reader)
                }
                2 -> {
                    filename = stringAdapter.fromJson(reader)
                    if (filename == null) throw unexpectedNull("filename", "filename", reader)
                }
                3 -> mediaFileMetadata = mediaFileMetadataAdapter.fromJson(reader)
                    ?: throw unexpectedNull("mediaFileMetadata", "mediaFileMetadata", reader)
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, so every required key is checked here
        // after endObject. For example, an object with only baseUrl and mimeType fails on filename
        // with a missing-property error.
        return MediaFile(
            baseUrl = baseUrl ?: throw missingProperty("baseUrl", "baseUrl", reader),
            mimeType = mimeType ?: throw missingProperty("mimeType", "mimeType", reader),
            filename = filename ?: throw missingProperty("filename", "filename", reader),
            mediaFileMetadata = mediaFileMetadata ?: throw missingProperty(
                "mediaFileMetadata",
                "mediaFileMetadata",
                reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: MediaFile?) {
        // A null MediaFile cannot be written; callers that need null must wrap this adapter in
        // nullSafe.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("baseUrl")
        stringAdapter.toJson(writer, value_.baseUrl)
        writer.name("mimeType")
        stringAdapter.toJson(writer, value_.mimeType)
        writer.name("filename")
        stringAdapter.toJson(writer, value_.filename)
        writer.name("mediaFileMetadata")
        mediaFileMetadataAdapter.toJson(writer, value_.mediaFileMetadata)
        writer.endObject()
    }
}
