/*
 * Each constant carries its label, a numeric status and a string resource for its default text.
 * fromStatusCode maps a number back to a constant, and getStatusMessage picks the text handed to
 * the host app.
 */
package com.elsadex.libs.spa;

import android.content.Context;
import android.text.TextUtils;

/**
 * The SDK's result statuses. The status code is the position in this list, which is also the web
 * app's numbering: the page reports errors by number (handleError takes values()[code]), 0 being
 * the fatal error. The host app receives the code as STATUS_CODE and a text as STATUS_MESSAGE.
 */
public enum ErrorCode {
    FATAL_ERROR("FATAL_ERROR", 0, R.string.handle_fatal_error),
    NO_INTERNET("NO_INTERNET", 1, R.string.no_internet_upload_failure),
    INVALID_API_KEY("INVALID_API_KEY", 2, R.string.status_invalid_api_key),
    SERVER_UNAVAILABLE("SERVER_UNAVAILABLE", 3, R.string.server_failed),
    NO_VALID_IMAGES("NO_VALID_IMAGES", 4, R.string.status_no_valid_images),
    USERID_INVALID_FORMAT("USERID_INVALID_FORMAT", 5, R.string.status_userid_invalid_format),
    PROMOCODE_INVALID_FORMAT("PROMOCODE_INVALID_FORMAT", 6, R.string.status_promocode_invalid_format),
    USER_CANCELED("USER_CANCELED", 7, R.string.status_user_canceled),
    ORDER_COMPLETE("ORDER_COMPLETE", 8, R.string.status_order_complete);

    private final String label;
    /**
     * Set equal to each constant's position, 0 for FATAL_ERROR through 8 for ORDER_COMPLETE.
     * Inserting a constant mid-list means renumbering every constant after it.
     */
    private final int statusCode;
    private final int messageId;

    ErrorCode(String label, int statusCode, int messageId) {
        this.label = label;
        this.statusCode = statusCode;
        this.messageId = messageId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** The status with the given code; an unknown code counts as FATAL_ERROR. */
    public static ErrorCode fromStatusCode(int statusCode) {
        // A linear scan over the nine constants: 4 gives NO_VALID_IMAGES, while -1 or 9 falls
        // through to FATAL_ERROR.
        for (ErrorCode code : values()) {
            if (code.statusCode == statusCode)
                return code;
        }
        return FATAL_ERROR;
    }

    /** The given message (an order's data, for ORDER_COMPLETE) or else the status's own text. */
    public static String getStatusMessage(ErrorCode errorCode, Context context, String message) {
        // Null and "" both fall back to the resource text.
        if (!TextUtils.isEmpty(message))
            return message;
        return context.getString(errorCode.messageId);
    }

    @Override
    public String toString() {
        // Each label equals its constant's name, so toString gives the same text as name().
        return label;
    }
}
