package com.elsadex.libs.spa.models.spaApi;

import java.lang.reflect.Field;

/**
 * This class handles the request object for logs
 */
@SuppressWarnings("all")
public class SPALogRequest {

    public String errorLevel;
    public String stackTrace;
    public String message;
    public int lineNumber;
    public int columnNumber;
    public String fileName;


    /**
     * Constructor to create the log request object
     * @param errorLevel error level name
     * @param stackTrace error stracktrace
     * @param message error message
     * @param columnNumber column number
     * @param fileName file or class name
     */
    public SPALogRequest(String errorLevel, String stackTrace, String message, int columnNumber, String fileName) {
        this.errorLevel = errorLevel;
        this.stackTrace = stackTrace;
        this.message = message;
        // Index 2 of the stack is the method that called this constructor. Index 0 is
        // getStackTrace itself and index 1 is this constructor. So the line number recorded is the
        // caller's line, not a parameter.
        lineNumber = Thread.currentThread().getStackTrace()[2].getLineNumber();
        this.columnNumber =  columnNumber;
        this.fileName = fileName;
    }

    /**
     * Get The error level as an integer
     * @return int the log level
     */
    @SPALogErrorLevels
    public static int getLogLevel(String errorLevel) {

        // Null, and any name not listed below, maps to DISABLED and never throws. The match
        // ignores case, so "warn" gives 4.
        if (errorLevel == null) return SPALogErrorLevels.DISABLED;

        switch (errorLevel.toUpperCase()) {

            case "FATAL":
                return SPALogErrorLevels.FATAL;

            case "ERROR":
                return SPALogErrorLevels.ERROR;

            case "WARN":
                return SPALogErrorLevels.WARN;

            case "DEBUG":
                return SPALogErrorLevels.DEBUG;

            case "INFO":
                return SPALogErrorLevels.INFO;

            case "TRACE":
                return SPALogErrorLevels.TRACE;

            default:
                return SPALogErrorLevels.DISABLED;
        }
    }

    public String getErrorLevel () {
        return errorLevel;
    }

    /**
     * This maps a Java field name to the capitalised key written for it. An unknown field keeps
     * its own name, so a new field needs a case here to get a capitalised key.
     */
    public static String translateName(Field field) {
        switch (field.getName()) {
            case "errorLevel":
                return "ErrorLevel";

            case "stackTrace":
                return "StackTrace";

            case "message":
                return "Message";

            case "lineNumber":
                return "LineNumber";

            case "columnNumber":
                return "ColumnNumber";

            case "fileName":
                return "FileName";

            default:
                return field.getName();
        }
    }
}
