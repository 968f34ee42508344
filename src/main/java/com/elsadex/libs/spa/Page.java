/*
 * Serializable page holding an array of assets, which Gson maps to and from the JSON field Assets.
 */
package com.elsadex.libs.spa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Page implements Serializable {

    @SerializedName("Assets")
    @Expose(serialize = true, deserialize = true)
    Asset[] assets;

    public void setAssets(Asset[] assets) {
        // Takes a shallow copy. An empty array keeps the previous assets, and null throws
        // NullPointerException.
        int length = assets.length;
        if (length > 0) {
            this.assets = new Asset[length];
            System.arraycopy(assets, 0, this.assets, 0, length);
        }
    }

    public Asset[] getAssets() {
        return assets;
    }
}
