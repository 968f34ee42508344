/*
 * Converts PickedMediaItem to and from a JSON object with the keys id, createTime, type and
 * mediaFile. The adapter fetches one delegate adapter per value type from the Moshi instance at
 * construction and reuses it. fromJson collects values into locals in any key order and then
 * builds the object, while toJson writes the four keys in a fixed order. All four properties are
 * mandatory in both directions.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class PickedMediaItemJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PickedMediaItem>() {
    /**
     * The order of keys here fixes the indexes matched in fromJson's when branches, so reordering
     * the keys without renumbering the branches puts values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "createTime", "type",
        "mediaFile")

    /**
     * The id and createTime values share this adapter.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "id")

    private val typeAdapter: JsonAdapter<Type> = moshi.adapter(Type::class.java, emptySet(),
        "type")

    private val mediaFileAdapter: JsonAdapter<MediaFile> = moshi.adapter(MediaFile::class.java,
        emptySet(), "mediaFile")

    override fun toString(): String = "GeneratedJsonAdapter(PickedMediaItem)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): PickedMediaItem {
        reader.beginObject()
        var id: String? = null
        var createTime: String? = null
        var type: Type? = null
        var mediaFile: MediaFile? = null
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any other key. An unknown key
            // such as "extra" is skipped along with its value. If a key appears twice, the later
            // value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null fails here at once, whereas an absent key is caught only
                // after the object ends.
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                1 -> createTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "createTime", "createTime", reader)
                2 -> type = typeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "type", reader)
                3 -> mediaFile = mediaFileAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("mediaFile", "mediaFile", reader)
            }
        }
        reader.endObject()
        return PickedMediaItem(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            createTime = createTime ?: throw Util.missingProperty("createTime", "createTime", reader),
            type = type ?: throw Util.missingProperty("type", "type", reader),
            mediaFile = mediaFile ?: throw Util.missingProperty("mediaFile", "mediaFile", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: PickedMediaItem?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("createTime")
        stringAdapter.toJson(writer, value_.createTime)
        writer.name("type")
        typeAdapter.toJson(writer, value_.type)
        writer.name("mediaFile")
        mediaFileAdapter.toJson(writer, value_.mediaFile)
        writer.endObject()
    }
}
