/*
 * Holds an asset's type and high-resolution image reference, which Gson maps to and from the
 * "Type" and "HiResImage" JSON keys.
 */
package com.elsadex.libs.spa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The HiResImage and its Type
 */

public class Asset implements Serializable {

    @SerializedName("Type")
    @Expose
    private final String type;

    @SerializedName("HiResImage")
    @Expose
    private String hiResImage;

    public Asset(String type, String hiResImage) {
        this.type = type;
        this.hiResImage = hiResImage;
    }

    public String getType() {
        return this.type;
    }

    public String getHiResImage() {
        return this.hiResImage;
    }
}
