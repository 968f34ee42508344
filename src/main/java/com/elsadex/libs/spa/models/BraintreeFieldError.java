/*
 * Holds one field error, made of a message, a field name and nested child errors, so the errors
 * form a tree. makeJSON turns the tree into a JSONObject recursively: each child writes itself
 * through its own makeJSON into the fieldErrors array. addFieldError grows the tree after
 * construction.
 */
package com.elsadex.libs.spa.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraintreeFieldError{
    private final String message;
    private final String field;
    private final ArrayList<BraintreeFieldError> fieldErrors;

    public BraintreeFieldError(String message, String field, List<BraintreeFieldError> fieldErrors){
        this.message = message;
        this.field = field;
        // Copies the list, so later changes to the caller's list do not reach this error; a null
        // list throws NullPointerException.
        this.fieldErrors = new ArrayList<BraintreeFieldError>(fieldErrors);
    }

    public BraintreeFieldError(String message, String field){
        this(message, field, new ArrayList<BraintreeFieldError>());
    }

    public void addFieldError(BraintreeFieldError fieldError){
        this.fieldErrors.add(fieldError);
    }

    public String getField(){
        return this.field;
    }

    public String getMessage(){
        return message;
    }

    public JSONObject makeJSON() throws JSONException {
        JSONObject jsonFieldError = new JSONObject();
        // A null message or field leaves that key out, because JSONObject.put with a null value
        // removes the key.
        jsonFieldError.put("message", this.message);
        jsonFieldError.put("field", this.field);
        JSONArray jsonFieldErrorArray = new JSONArray();
        // Recursion goes as deep as the nesting, and a leaf gives an empty array, e.g.
        // {"message":…,"field":…,"fieldErrors":[]}.
        for (BraintreeFieldError fieldError : fieldErrors) {
            jsonFieldErrorArray.put(fieldError.makeJSON());
        }
        jsonFieldError.put("fieldErrors", jsonFieldErrorArray);
        return jsonFieldError;
    }
}
