/*
 * Converts PollingConfig to and from a JSON object with the keys pollInterval and timeoutIn. A
 * single string adapter, taken from the Moshi instance at construction, serves both values.
 * fromJson reads the keys in any order and checks that both are present after the object ends, and
 * toJson writes them in a fixed order.
 */
package com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException

class PollingConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<PollingConfig>() {
    private val options: JsonReader.Options = JsonReader.Options.of("pollInterval", "timeoutIn")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "pollInterval")

    override fun toString(): String = "GeneratedJsonAdapter(PollingConfig)"

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): PollingConfig {
        reader.beginObject()
        var pollInterval: String? = null
        var timeoutIn: String? = null
        while (reader.hasNext()) {
            // Index 0 is pollInterval, 1 is timeoutIn, and -1 is any other key, which is skipped
            // with its value. For example, {"timeoutIn":"x","pollInterval":"y","other":1} fills
            // both fields and ignores "other".
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> pollInterval = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("pollInterval", "pollInterval", reader)
                1 -> timeoutIn = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("timeoutIn", "timeoutIn", reader)
            }
        }
        reader.endObject()
        // Both values stay as raw strings; nothing here parses them into numbers or durations.
        return PollingConfig(
            pollInterval = pollInterval ?: throw Util.missingProperty("pollInterval",
                "pollInterval", reader),
            timeoutIn = timeoutIn ?: throw Util.missingProperty("timeoutIn", "timeoutIn", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: PollingConfig?) {
        // Throws on null rather than writing JSON null; callers that need null output use
        // nullSafe.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pollInterval")
        stringAdapter.toJson(writer, value_.pollInterval)
        writer.name("timeoutIn")
        stringAdapter.toJson(writer, value_.timeoutIn)
        writer.endObject()
    }
}
