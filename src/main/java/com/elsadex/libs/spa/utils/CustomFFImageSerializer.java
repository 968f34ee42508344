/*
 * Gson serializer for FFImage that writes only fields marked @Expose, then forces the thumbnail to
 * an empty string unless it starts with http, so local paths do not reach the JSON.
 */
package com.elsadex.libs.spa.utils;

import com.elsadex.libs.spa.FFImage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Custom serializer that writes only exposed fields and blanks the thumbnail unless it is an http URL
 */
public class CustomFFImageSerializer implements JsonSerializer<FFImage> {

    private static final Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .create();


    @Override
    public JsonElement serialize(FFImage src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = (JsonObject) gson.toJsonTree(src);
        String thumbnail = src.getThumbnail();
        // Gson omits null fields by default, so a null thumbnail is added back as an empty string.
        if (thumbnail == null) {
            json.add("thumbnail", new JsonPrimitive(""));
        } else if (!thumbnail.startsWith("http")) {
            json.remove("thumbnail");
            json.add("thumbnail", new JsonPrimitive(""));
        }
        return json;
    }
}
