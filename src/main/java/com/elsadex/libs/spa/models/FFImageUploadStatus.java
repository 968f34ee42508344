/*
 * Upload states of an image, each holding a numeric code and a label that toString returns instead
 * of the constant name.
 */
package com.elsadex.libs.spa.models;

public enum FFImageUploadStatus {
    IN_PROGRESS("IN_PROGRESS", 0), NOT_STARTED("NOT_STARTED", 1), FAILED("FAILED", 2), SKIPPED("NOT_STARTED", 3), FINISHED("FINISHED", 4);

    private String label;
    private int code;

    FFImageUploadStatus(String label, int code){
        this.label = label;
        this.code = code;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
