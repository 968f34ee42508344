/*
 * Describes the outcome of a checkout as a success flag, a message, a status code, a raw error
 * response and a list of BraintreeFieldError entries. The shorter constructors fill in defaults.
 * toJSON writes all five values and serializes each field error through
 * BraintreeFieldError.makeJSON.
 */
package com.elsadex.libs.spa.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraintreeStatus {
    private final boolean isSuccess;
    private final String message;
    private final int statusCode;
    private final String errorResponse;
    private final ArrayList<BraintreeFieldError> fieldErrors;

    public BraintreeStatus(boolean isSuccess) {
        // Equivalent to a status with an empty message, status code -1, an empty error response
        // and no field errors.
        this(isSuccess, "");
    }

    public BraintreeStatus(boolean isSuccess, String message) {
        // Defaults: status code -1, an empty error response and an empty field-error list.
        this(isSuccess, message, -1, "", new ArrayList());
    }

    public BraintreeStatus(boolean isSuccess, String message, int statusCode, String errorResponse, List<BraintreeFieldError> fieldErrors){
        this.isSuccess = isSuccess;
        this.message = message;
        this.statusCode = statusCode;
        this.errorResponse = errorResponse;
        // Copied, so addFieldError changes only this status's own list, never the caller's.
        this.fieldErrors = new ArrayList<BraintreeFieldError>(fieldErrors);
    }

    public void addFieldError(BraintreeFieldError fieldError){
        this.fieldErrors.add(fieldError);
    }

    public boolean getIsSuccess(){
        return isSuccess;
    }

    public String getMessage(){
        return message;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonBraintreeStatus = new JSONObject();
        jsonBraintreeStatus.put("isSuccess", isSuccess);
        // A null message or errorResponse leaves that key out of the JSON, since JSONObject.put
        // with null removes the key.
        jsonBraintreeStatus.put("message", message);
        jsonBraintreeStatus.put("statusCode", statusCode);
        jsonBraintreeStatus.put("errorResponse", errorResponse);
        // fieldErrors is always written, as an empty array when there are no errors.
        JSONArray jsonFieldErrorArray = new JSONArray();
        for (BraintreeFieldError fieldError : fieldErrors) {
            jsonFieldErrorArray.put(fieldError.makeJSON());
        }
        jsonBraintreeStatus.put("fieldErrors", jsonFieldErrorArray);
        return jsonBraintreeStatus;
    }

}
