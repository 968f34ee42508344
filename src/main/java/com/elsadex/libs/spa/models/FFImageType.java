package com.elsadex.libs.spa.models;

/**
 * Where an FFImage comes from: a local file path or a URL. Written to the web app by name (Gson),
 * where a cart entry's "imageType" is read back case-insensitively ("local").
 */
public enum FFImageType {
    LOCAL,
    URL
}
