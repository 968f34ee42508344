/*
 * Reasons a location fix could not be obtained, each with a code from 0 to 4 and a label that
 * toString returns.
 */
package com.elsadex.libs.spa.models;

public enum LocationFixFailReason {
    SERVICES_DISABLED("SERVICES_DISABLED", 0),
    PERMISSION_DENIED("PERMISSION_DENIED", 1),
    PERMISSION_DENIED_NEVER_ASK_AGAIN("PERMISSION_DENIED_NEVER_ASK_AGAIN", 2),
    ERROR("ERROR", 3),
    GPS_ONLY("GPS_ONLY", 4);

    private final String label;
    private final int code;

    LocationFixFailReason(String label, int code){
        this.label = label;
        this.code = code;
    }

    public String toString() {
        return this.label;
    }

}
