/*
 * Checks and requests the WRITE_EXTERNAL_STORAGE runtime permission for one activity, which also
 * serves as the context.
 */
package org.bramerel.gallery.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

public class StoragePermissionHelper {

    Activity activity;
    Context context;

    public StoragePermissionHelper(Activity activity) {
        this.activity = activity;
        context = activity;
    }

    // Check for Storage Permission
    public boolean hasStoragePermission(){
        boolean isGranted = false;
        int permission = ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        isGranted = (permission == PackageManager.PERMISSION_GRANTED);
        return isGranted;
    }

    // Request for Permission
    public void requestStoragePermission(int requestCode){
        // When Android says a rationale should be shown, typically after an earlier denial, only a
        // toast appears and no request is made. Otherwise the system dialog opens, and its result
        // returns to the activity's onRequestPermissionsResult with requestCode.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            Toast.makeText(context.getApplicationContext(), "External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        }
        else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }
}
