/*
 * Serializable order line that Gson maps to and from the JSON fields Pages and ProductCode; it
 * holds the line's pages and its product code.
 */
package com.elsadex.libs.spa;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Line implements Serializable {

    @SerializedName("Pages")
    @Expose
    private Page[] pages;

    public Page[] getPages() {
        return pages;
    }

    public void setPages(Page[] pages) {
        // Copies into a fresh array that shares the Page objects. An empty array keeps the old
        // value, and a null argument throws NullPointerException.
        int length = pages.length;
        if (length > 0) {
            this.pages = new Page[length];
            System.arraycopy(pages, 0, this.pages, 0, length);
        }
    }

    @SerializedName("ProductCode")
    @Expose
    private String productCode;

    public void setProductCode(String productCode){
        this.productCode = productCode;
    }

    public String getProductCode(){
        return productCode;
    }
}
