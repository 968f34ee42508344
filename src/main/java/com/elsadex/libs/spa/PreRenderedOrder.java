/*
 * Serializable order made of Line entries, which Gson maps to and from the JSON field Lines.
 */
package com.elsadex.libs.spa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreRenderedOrder implements Serializable {
    @SerializedName("Lines")
    @Expose(serialize = true, deserialize = true)
    Line[] lines;

    public void setLines(Line[] lines) {

        // Shallow copy: empty input keeps the old lines, and null input throws
        // NullPointerException.
        int length = lines.length;
        if (length > 0) {
            this.lines = new Line[length];
            System.arraycopy(lines, 0, this.lines, 0, length);
        }
    }

    public Line[] getLines() {
        return lines;
    }
}
