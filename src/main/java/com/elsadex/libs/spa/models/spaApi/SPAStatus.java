package com.elsadex.libs.spa.models.spaApi;

/**
 * The response status.
 */
@SuppressWarnings("all")
public class SPAStatus {

    /**
     * Holds the result code together with its message. Neither value is checked.
     */
    public SPAStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Get the code from the result
     * @return The code of the result
     */
    public int getCode () {
        return code;
    }

    /**
     * Get the response message from the result
     * @return the message string
     */
    public String getMessage () {
        return message;
    }

    private int code;
    private String message;
}
