package com.elsadex.libs.spa.listeners;

/**
* interface for receiving drag events
* */
public interface ImageTrayDragListener {
    /**
     * Position is -1 when the tag could not be parsed as an integer.
     */
    void onDragComplete(float x, float y, int position);
}
