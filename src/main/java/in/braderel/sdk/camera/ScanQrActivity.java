/*
 * Shows a barcode reader fragment, waits for one QR code and returns it as an activity result,
 * with a timer that gives up after the requested number of seconds. onCreate reads the timeout,
 * initViews adds the fragment and starts the timer, and the fragment reports back through the
 * BarcodeReaderListener callbacks. A scanned code, a timeout, a scan error and back press each end
 * the activity with a different result, and isQrScanComplete keeps a late timer from replacing a
 * successful one.
 */
package in.braderel.sdk.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.vision.barcode.Barcode;

import in.braderel.sdk.R;
import in.braderel.sdk.base.BaseActivity;
import in.braderel.sdk.camera.libs.BarcodeReaderFragment;
import in.braderel.sdk.utils.StringUtils;

public class ScanQrActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, BarcodeReaderFragment.BarcodeReaderListener {
    private final static String TAG = "ScanQrActivity";

    private BarcodeReaderFragment readerFragment;
    private CompoundButton flashLightButton;

    private static final String ARG_QR_CODE = "ARG_QR_CODE";
    public static final String ARG_SCAN_TIMEOUT = "ARG_SCAN_TIMEOUT";
    private Boolean isQrScanComplete = false;
    private int scanTimeOut;
    private final Handler handler = new Handler();

    public static Intent getLaunchIntent(Context from, int timeOut) {
        Intent intent = new Intent(from, ScanQrActivity.class);
        intent.putExtra(ARG_SCAN_TIMEOUT, timeOut);

        return intent;
    }

    public static String getQRCode(Intent intent) {
        return intent.getStringExtra(ARG_QR_CODE);
    }

    /**
     * The result reuses the launch key for a boolean: true only when the timer fired, false on
     * back press, errors and empty scans, and false by default.
     */
    public static Boolean isScanTimedOut(Intent intent) {
        return intent.getBooleanExtra(ARG_SCAN_TIMEOUT, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_qr);
        this.scanTimeOut = getIntent().getExtras().getInt(ARG_SCAN_TIMEOUT);

        initViews();
    }

    private void initViews() {
        addBarcodeReaderFragment();
        flashLightButton = findViewById(R.id.flashLightButton);
        flashLightButton.setOnCheckedChangeListener(this);
    }

    private void addBarcodeReaderFragment() {
        readerFragment = BarcodeReaderFragment.newInstance(false, false, View.VISIBLE);
        readerFragment.setListener(this);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.fm_container, readerFragment);
        // Allowing state loss lets the replace go through even after state was saved, though the
        // transaction may then be lost on restore.
        transaction.commitAllowingStateLoss();
        startScanQrTimer();
    }

    private void startScanQrTimer() {
        Log.d(TAG, "startScanQrTimer scanTime: " + scanTimeOut);
        Runnable scanQrRunnable = new Runnable() {
            @Override
            public void run() {
                if(isQrScanComplete == false) {
                    Log.d(TAG, "startScanQrTimer inside run: ");
                    cancelRequest(true, false);
                }
            }
        };
        // The delay is in milliseconds, so a timeout of 30 waits 30000 ms; a missing extra reads
        // as 0 and the timer runs on the next pass of the message loop.
        handler.postDelayed(scanQrRunnable, (scanTimeOut * 1000));
    }

    @Override
    protected void onDestroy() {
        // Removing all pending callbacks stops the timer from calling cancelRequest after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        cancelRequest(false, true);
    }

    private void setQrResult(String data) {
        Intent i = new Intent();
        i.putExtra(ARG_QR_CODE, data);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    /**
     * A timeout reports RESULT_OK with the timeout flag set and no QR code, while back press
     * reports RESULT_CANCELED, so callers tell them apart by result code and isScanTimedOut.
     */
    private void cancelRequest(Boolean isTimeOut, Boolean isCancelled) {
        Log.d(TAG, "cancelRequest");
        Intent i = new Intent();
        i.putExtra(ARG_SCAN_TIMEOUT, isTimeOut);
        if (isCancelled) {
            setResult(Activity.RESULT_CANCELED, i);
        } else {
            setResult(Activity.RESULT_OK, i);
        }
        finish();
    }

    @Override
    public void onScanned(String qrCode) {
        Log.d(TAG, "onScanned QR : " + qrCode);
        // A null or empty code ends the scan as RESULT_OK with neither a code nor the timeout flag
        // set.
        if (StringUtils.isNullOrEmpty(qrCode) == false) {
            isQrScanComplete = true;
            setQrResult(qrCode);
        } else {
            cancelRequest(false, false);
        }
    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {
        Log.d(TAG, "onBitmapScanned ");

    }

    @Override
    public void onScanError(String errorMessage) {
        cancelRequest(false, false);
        Log.d(TAG, "onScanError errorMessage : " + errorMessage);
    }

    @Override
    public void onCameraPermissionDenied() {
        Log.d(TAG, "onCameraPermissionDenied ");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The toggle is ignored on devices without a flash, so the button can show checked while
        // the light stays off.
        if (readerFragment.deviceSupportsFlash()) {
            readerFragment.setUseFlash(isChecked);
        }
    }
}
