/*
 * Checks and requests the READ_CONTACTS runtime permission for an activity.
 * requestContactPermission first asks whether a rationale should be shown. If so, it shows a
 * dialog whose only button dismisses it and then makes the system request; otherwise it requests
 * straight away. Both paths use request code 100, so the activity's permission result callback
 * must match that code. launchPermissionSettings opens this app's system settings page, where the
 * permission can still be granted once the request dialog no longer appears.
 */
package com.elsadex.libs.spa.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.elsadex.libs.spa.R;

public class ContactPermissionHelper {

    public static boolean hasContactPermission(Activity ctx)
    {
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        return true;
    }

    public static void requestContactPermission (final Activity ctx, Resources resource) {
        if (shouldShowRequestPermissionRationale(ctx)) {

            final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
            dialog.setMessage(resource.getString(R.string.contacts_permissions_denied_body));
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, resource.getString(R.string.close_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int buttonID) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(ctx,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            100);
                }
            });
            // Not cancelable, so back or outside taps cannot close the dialog and skip the request
            // that follows the button press.
            dialog.setCancelable(false);
            dialog.show();
        }
        else {
            ActivityCompat.requestPermissions(ctx,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    100);
        }
    }

    public static boolean shouldShowRequestPermissionRationale(Activity ctx)
    {
        return ActivityCompat.shouldShowRequestPermissionRationale(ctx, Manifest.permission.READ_CONTACTS);
    }

    @SuppressWarnings("all")
    public static void launchPermissionSettings (Activity ctx) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package scheme with the app's own package name targets this app's details page.
        Uri uri = Uri.fromParts("package", ctx.getPackageName(), null);
        intent.setData(uri);
        ctx.startActivity(intent);
    }



}
