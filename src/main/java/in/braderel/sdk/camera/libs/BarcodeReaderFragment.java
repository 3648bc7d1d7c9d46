/*
 * Shows a back-camera preview in a SurfaceView and decodes QR codes from it with a
 * BarcodeDetector. onViewCreated builds the detector and CameraSource; the camera starts once the
 * surface exists and the fragment is resumed, stops on pause or surface loss, and is released with
 * the view. A missing camera permission or a failed start is reported to the listener and nothing
 * is thrown. Flash control reaches the Camera inside CameraSource by reflection, since
 * CameraSource offers no flash setting.
 */
package in.braderel.sdk.camera.libs;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import in.braderel.sdk.R;

/**
 * Shows the back camera preview and reads QR codes with play-services-vision. The fragment is the
 * detector's processor: the first non-empty value is handed to the listener once, on the main thread.
 */
public class BarcodeReaderFragment extends Fragment implements Detector.Processor<Barcode> {
    private static final String TAG = "BarcodeReaderFragment";

    /**
     * Argument keys, written by newInstance and read back in onCreate, so the values survive
     * re-creation.
     */
    private static final String ARG_AUTO_FOCUS = "auto_focus";
    private static final String ARG_USE_FLASH = "use_flash";
    private static final String ARG_SCAN_OVERLAY_VISIBILITY = "scan_overlay_visibility";

    /**
     * This fragment calls onScanned, onScanError and onCameraPermissionDenied; onScanned always
     * arrives on the main thread.
     */
    public interface BarcodeReaderListener {
        void onScanned(String qrCode);

        void onBitmapScanned(SparseArray<Barcode> barcodes);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set once and never reset, so a fragment instance reports at most one code, even across pause
     * and resume.
     */
    private final AtomicBoolean delivered = new AtomicBoolean(false);

    private BarcodeReaderListener listener;
    private boolean autoFocus;
    private boolean useFlash;
    // A View visibility constant for a scan overlay; kept as given, this fragment draws no overlay.
    private int scanOverlayVisibility;

    private SurfaceView preview;
    private CameraSource cameraSource;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume starts the camera only then,
     * since starting needs a live surface holder.
     */
    private boolean surfaceReady;

    public static BarcodeReaderFragment newInstance(boolean autoFocus, boolean useFlash, int scanOverlayVisibility) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_AUTO_FOCUS, autoFocus);
        args.putBoolean(ARG_USE_FLASH, useFlash);
        args.putInt(ARG_SCAN_OVERLAY_VISIBILITY, scanOverlayVisibility);
        BarcodeReaderFragment fragment = new BarcodeReaderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(BarcodeReaderListener listener) {
        this.listener = listener;
    }

    public boolean deviceSupportsFlash() {
        Context context = getContext();
        // False while the fragment is detached and has no context.
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /** Keeps the flag and switches the torch now if the camera is running (otherwise when it starts). */
    public void setUseFlash(boolean useFlash) {
        this.useFlash = useFlash;
        applyFlash();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // After a re-creation the listener set by the host is gone; fall back to the host itself.
        if (listener == null && context instanceof BarcodeReaderListener) {
            listener = (BarcodeReaderListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            autoFocus = args.getBoolean(ARG_AUTO_FOCUS, false);
            useFlash = args.getBoolean(ARG_USE_FLASH, false);
            // A missing overlay value defaults to View.VISIBLE.
            scanOverlayVisibility = args.getInt(ARG_SCAN_OVERLAY_VISIBILITY, View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_barcode_reader, container, false);
        preview = view.findViewById(R.id.preview);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Context context = requireContext();

        // Only QR codes are decoded; other formats are ignored by the detector.
        BarcodeDetector detector = new BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE)
                .build();
        detector.setProcessor(this);
        if (!detector.isOperational()) {
            // The native decoder is not (yet) available on this device: Play services fetches it on
            // first use and frames are decoded once it is; the caller's timeout bounds the wait.
            Log.w(TAG, "Barcode detector is not operational yet");
        }

        // Built but not started; startCameraSource starts it once the surface exists.
        cameraSource = new CameraSource.Builder(context, detector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(autoFocus)
                .build();

        preview.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                surfaceReady = true;
                startCameraSource();
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                // Preview cannot continue without its surface, so the camera stops here and
                // restarts on the next surfaceCreated.
                surfaceReady = false;
                if (cameraSource != null) {
                    cameraSource.stop();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause the surface may still exist and fire no new surfaceCreated, so the restart
        // happens here.
        if (surfaceReady) {
            startCameraSource();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // stop keeps the CameraSource for a restart; only onDestroyView releases it.
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cameraSource != null) {
            // Also releases the detector.
            cameraSource.release();
            // Nulled so that later calls to startCameraSource and applyFlash return early.
            cameraSource = null;
        }
        surfaceReady = false;
        preview = null;
    }

    private void startCameraSource() {
        // Returns without effect once the view is gone or the fragment is detached.
        if (cameraSource == null || preview == null || getContext() == null) {
            return;
        }
        // The permission is only checked here; asking for it is left to the listener.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (listener != null) {
                listener.onCameraPermissionDenied();
            }
            return;
        }
        try {
            cameraSource.start(preview.getHolder());
            // The torch is set only after start, because the Camera exists only once CameraSource
            // has opened it.
            applyFlash();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Unable to start camera source", e);
            // After a failed start the source is released and nulled, so later resumes do not
            // retry and the scan cannot restart in this view.
            cameraSource.release();
            cameraSource = null;
            if (listener != null) {
                listener.onScanError(getString(R.string.barcode_error));
            }
        }
    }

    // CameraSource has no flash API; switch the torch on the camera it has opened, if any.
    @SuppressWarnings("deprecation")
    private void applyFlash() {
        Camera camera = openedCamera(cameraSource);
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            String mode = useFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> supported = parameters.getSupportedFlashModes();
            // A mode is applied only if the device lists it: with no supported flash modes nothing
            // changes.
            if (supported != null && supported.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "Unable to set flash mode", e);
        }
    }

    @SuppressWarnings("deprecation")
    private static Camera openedCamera(CameraSource source) {
        if (source == null) {
            return null;
        }
        // Takes the first declared field of type Camera; with none, or none readable, it returns
        // null and the flash request is ignored.
        for (Field field : CameraSource.class.getDeclaredFields()) {
            if (field.getType() == Camera.class) {
                try {
                    field.setAccessible(true);
                    return (Camera) field.get(source);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /** Called by the detector (on its frame thread) with each frame's results. */
    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        // Frames after the first delivery, and null results, are dropped at once.
        if (delivered.get() || detections == null) {
            return;
        }
        SparseArray<Barcode> items = detections.getDetectedItems();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            Barcode barcode = items.valueAt(i);
            if (barcode == null || barcode.rawValue == null || barcode.rawValue.isEmpty()) {
                continue;
            }
            // compareAndSet lets only one frame thread callback win, even if two find a code at
            // the same time.
            if (delivered.compareAndSet(false, true)) {
                final String value = barcode.rawValue;
                mainHandler.post(() -> {
                    if (listener != null) {
                        listener.onScanned(value);
                    }
                });
            }
            // Stops at the first non-empty value, whether or not this call won the delivery.
            return;
        }
    }

    @Override
    public void release() {
        // Nothing held here; the detector owns no state of ours.
    }
}
