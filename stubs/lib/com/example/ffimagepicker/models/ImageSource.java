// Stand-in for the external image-picker module (com.example.ffimagepicker), which no registry
// serves: where a picked image comes from.
package com.example.ffimagepicker.models;

public enum ImageSource {
    UNDEFINED,
    LOCAL,
    PRETAG,
    MULTIPLE
}
