/*
 * Takes one photo through the device's capture app and hands it back to the caller as an activity
 * result. The caller builds the intent with getLaunchIntent. onCreate then makes a temporary image
 * file, and clickFromCamera launches the capture app with a content Uri for that file.
 * onActivityResult either returns the file path, size and Uri or reports cancellation. The file
 * path and front-camera flag go into the saved state, so a recreated activity keeps waiting
 * instead of launching again, and callers read the result with the static getters.
 */
package in.braderel.sdk.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import in.braderel.sdk.base.BaseActivity;
import in.braderel.sdk.utils.FileUtils;

import java.io.File;
import java.util.List;

public class CameraActivity extends BaseActivity {
    private static final String TAG = "CameraActivity";

    public static final int REQ_CODE_CLICK_PICTURE = 1102;
    private static final String AUTHORITY = "in.braderel.sdk.provider";

    private static final String STORAGE_FOLDER_NAME = "vogo";

    public static final String ARG_IS_FRONT_CAMERA = "ARG_IS_FRONT_CAMERA";
    public static final String ARG_IMAGE_CONTENT_FILE_URL = "ARG_IMAGE_CONTENT_FILE_URL";
    public static final String ARG_IMAGE_CONTENT_FILE_SIZE = "ARG_IMAGE_CONTENT_FILE_SIZE";
    public static final String KEY_IMAGE_CONTENT_FILE_URI = "KEY_IMAGE_CONTENT_FILE_URL";

    /**
     * Front-camera request, read from the launch intent or the saved state and used only when
     * building the capture intent.
     */
    private Boolean isFrontCamera = false;

    /**
     * File the capture app writes into; if FileUtils returns null, clickFromCamera logs and starts
     * no capture.
     */
    private File imageFile;

    public static Uri getImageContentUri(Intent intent) {
        return intent.getParcelableExtra(KEY_IMAGE_CONTENT_FILE_URI);
    }

    public static String getImageContentUrl(Intent intent) {
        return intent.getStringExtra(ARG_IMAGE_CONTENT_FILE_URL);
    }

    public static long getImageFileSize(Intent intent) {
        // Defaults to 0 when the extra is absent, as in a cancelled result, which carries an empty
        // intent.
        return intent.getLongExtra(ARG_IMAGE_CONTENT_FILE_SIZE, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            isFrontCamera = savedInstanceState.getBoolean(ARG_IS_FRONT_CAMERA);
        } else {
            isFrontCamera = getIntent().getExtras().getBoolean(ARG_IS_FRONT_CAMERA);
        }

        // A recreated activity keeps its file and waits for the camera app it already started.
        if (savedInstanceState != null && savedInstanceState.getString(ARG_IMAGE_CONTENT_FILE_URL) != null) {
            imageFile = new File(savedInstanceState.getString(ARG_IMAGE_CONTENT_FILE_URL));
            return;
        }
        imageFile = FileUtils.getTemporaryImageFile(context, STORAGE_FOLDER_NAME);

        clickFromCamera();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_IS_FRONT_CAMERA, isFrontCamera);
        if (imageFile != null) {
            outState.putString(ARG_IMAGE_CONTENT_FILE_URL, imageFile.getPath());
        }
    }

    public static Intent getLaunchIntent(Context from, Boolean isFrontCamera) {
        Intent intent = new Intent(from, CameraActivity.class);
        intent.putExtra(ARG_IS_FRONT_CAMERA, isFrontCamera);

        return intent;
    }

    private void clickFromCamera() {
        Log.d(TAG, "imageFile : " + imageFile);
        if(imageFile == null) {
            Log.d(TAG, "imageFile is null");
            return;
        }
        // The file is shared through a content Uri under this authority rather than a file path,
        // and each activity that can handle ACTION_IMAGE_CAPTURE gets read and write access, since
        // whichever one runs must write the photo into it.
        Uri mCaptureImageUri = FileUtils.getContentUri(this, AUTHORITY, imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        List<ResolveInfo> resInfoList = getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, mCaptureImageUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureImageUri);

        // Only the front-camera case adds these string-keyed extras; without them the capture app
        // uses its own default camera.
        if (isFrontCamera) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }

        startActivityForResult(intent, REQ_CODE_CLICK_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes other than OK or CANCELED are ignored and leave this activity open.
        if (requestCode == REQ_CODE_CLICK_PICTURE) {
            if (resultCode == RESULT_OK) {
                Log.d(TAG, "Image captured");
                handleCapturedImage();
            } else if (resultCode == RESULT_CANCELED) {
                Log.d(TAG, "RESULT_CANCELED");
                //Cancel due to user action.
                cancelRequest(true);
            }
        }
    }

    private void handleCapturedImage() {
        // The Uri is rebuilt from imageFile rather than kept from clickFromCamera, so it still
        // works after the activity was recreated while the capture app ran.
        Uri mCaptureImageUri = FileUtils.getContentUri(this, AUTHORITY, imageFile);
        Log.d(TAG, "handleCapturedImage content Uri : " + mCaptureImageUri);

        setImageResult(mCaptureImageUri);
    }

    @Override
    public void onBackPressed() {
        cancelRequest(true);
    }

    private void setImageResult(Uri content) {
        Log.d(TAG, "setImageResult");
        Intent i = new Intent();
        // File.length gives the size in bytes of what the capture app wrote, or 0 if the file does
        // not exist.
        i.putExtra(ARG_IMAGE_CONTENT_FILE_URL, imageFile.toString());
        i.putExtra(ARG_IMAGE_CONTENT_FILE_SIZE, imageFile.length());
        i.putExtra(KEY_IMAGE_CONTENT_FILE_URI, content);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * Every caller passes true, giving RESULT_CANCELED with an empty intent; false would report
     * RESULT_OK without any image extras.
     */
    private void cancelRequest(Boolean isCancelled) {
        Log.d(TAG, "cancelRequest");
        Intent i = new Intent();
        if (isCancelled) {
            setResult(Activity.RESULT_CANCELED, i);
        } else {
            setResult(Activity.RESULT_OK, i);
        }
        finish();
    }
}
