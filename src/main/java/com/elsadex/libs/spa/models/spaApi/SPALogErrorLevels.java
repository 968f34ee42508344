/*
 * Defines integer log levels kept only in source, where a larger value means more severe and 99
 * turns logging off.
 */
package com.elsadex.libs.spa.models.spaApi;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SPALogErrorLevels {

    public static final int FATAL = 6;
    public static final int ERROR = 5;
    public static final int WARN = 4;
    /**
     * DEBUG ranks below INFO, so the values are not in declaration order.
     */
    public static final int DEBUG = 2;
    public static final int INFO = 3;
    public static final int TRACE = 1;
    public static final int DISABLED = 99;

}
