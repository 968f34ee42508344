// Stand-in for the external image-picker module (com.example.ffimagepicker), which no registry
// serves: only what the print SDK uses. The albums screen's user confirms the selection it was
// opened with (Done), so the SDK gets the same images back.
package com.example.ffimagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class FFAlbumsViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent selected = new Intent("ALBUMS_ACTION_PHOTOS_SELECTED");
        selected.putExtra("ImagesToUpload", getIntent().getSerializableExtra("ImagesToUpload"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(selected);
        finish();
    }
}
