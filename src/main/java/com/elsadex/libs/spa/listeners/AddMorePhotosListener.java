/*
 * Callback run when the add-more-photos tile is clicked.
 */
package com.elsadex.libs.spa.listeners;

public interface AddMorePhotosListener {

    void onAddMorePhotosTapped();
}
