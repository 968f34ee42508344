/*
 * Converts PickingSession to and from a JSON object with five keys. Each delegate adapter comes
 * from the Moshi instance once, at construction. fromJson reads keys in any order into nullable
 * locals and checks the required ones only after the object closes, and toJson writes the keys in
 * a fixed order. id, expireTime and mediaItemsSet are required, while pickerUri and pollingConfig
 * may be missing or null.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class PickingSessionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PickingSession>() {
    /**
     * Indexes 0 to 4 from this list drive the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "pickerUri",
        "pollingConfig", "expireTime", "mediaItemsSet")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "id")

    /**
     * This is kept separate from stringAdapter so that a null passes through instead of raising an
     * error.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "pickerUri")

    private val nullablePollingConfigAdapter: JsonAdapter<PollingConfig?> = moshi.adapter(
        PollingConfig::class.java, emptySet(), "pollingConfig")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "mediaItemsSet")

    override fun toString(): String = "GeneratedJsonAdapter(PickingSession)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): PickingSession {
        reader.beginObject()
        var id: String? = null
        var pickerUri: String? = null
        var pollingConfig: PollingConfig? = null
        var expireTime: String? = null
        var mediaItemsSet: Boolean? = null
        while (reader.hasNext()) {
            // Unmatched keys yield -1 and are skipped, and a key seen twice keeps its last value.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                        reader)
                // There is no null check here, so {"pickerUri": null} and a missing pickerUri both
                // leave the field null.
                1 -> pickerUri = nullableStringAdapter.fromJson(reader)
                2 -> pollingConfig = nullablePollingConfigAdapter.fromJson(reader)
                3 -> expireTime = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "expireTime", "expireTime", reader)
                // A JSON null fails immediately via unexpectedNull, and a missing key fails later
                // via missingProperty; both errors name the property and the reader path.
                4 -> mediaItemsSet = booleanAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("mediaItemsSet", "mediaItemsSet", reader)
            }
        }
        reader.endObject()
        return PickingSession(
            id = id ?: throw Util.missingProperty("id", "id", reader),
            pickerUri = pickerUri,
            pollingConfig = pollingConfig,
            expireTime = expireTime ?: throw Util.missingProperty("expireTime", "expireTime",
                reader),
            mediaItemsSet = mediaItemsSet ?: throw Util.missingProperty("mediaItemsSet",
                "mediaItemsSet", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: PickingSession?) {
        // Only the top-level value must be non-null; wrapping this adapter with nullSafe lets null
        // be written.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("pickerUri")
        // A null pickerUri goes to the writer as a JSON null, and whether the key stays in the
        // output depends on the writer's serializeNulls setting.
        nullableStringAdapter.toJson(writer, value_.pickerUri)
        writer.name("pollingConfig")
        nullablePollingConfigAdapter.toJson(writer, value_.pollingConfig)
        writer.name("expireTime")
        stringAdapter.toJson(writer, value_.expireTime)
        writer.name("mediaItemsSet")
        booleanAdapter.toJson(writer, value_.mediaItemsSet)
        writer.endObject()
    }
}
