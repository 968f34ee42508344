/*
 * Converts GenericResponse to and from JSON, reading the keys status and message through String
 * adapters taken from the given Moshi. Both adapters are for the same String type and differ only
 * in nullability, which this class enforces itself. Reading skips unknown keys and accepts a null
 * or missing message. It throws if status is null or absent.
 */
package com.seltemex.picturekeeperlibrary.network.pkcApi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GenericResponseJsonAdapter(moshi: Moshi) : JsonAdapter<GenericResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("status", "message")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "status")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "message")

  override fun toString(): String = buildString(37) {
      append("GeneratedJsonAdapter(").append("GenericResponse").append(')') }

  override fun fromJson(reader: JsonReader): GenericResponse {
    var status: String? = null
    var message: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // status uses the non-null adapter, so a JSON null throws unexpectedNull here, naming the
        // field and the reader path.
        0 -> status = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("status", "status",
            reader)
        1 -> message = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"message":"ok"} leaves status null and throws missingProperty, while
    // {"status":"ok"} returns a response whose message is null.
    return GenericResponse(
        status = status ?: throw Util.missingProperty("status", "status", reader),
        message = message
    )
  }

  override fun toJson(writer: JsonWriter, value_: GenericResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("status")
    stringAdapter.toJson(writer, value_.status)
    writer.name("message")
    nullableStringAdapter.toJson(writer, value_.message)
    writer.endObject()
  }
}
