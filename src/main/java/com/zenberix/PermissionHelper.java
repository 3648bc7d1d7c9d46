/*
 * Checks and requests Android runtime permissions for a ComponentActivity and reports the outcome
 * to a PermissionsListener under a module name given by the caller. The helper observes the
 * activity's lifecycle and, on ON_CREATE, registers two result launchers: one for a single
 * permission and one for several. A request call stores the module name, listener and missing
 * permissions in fields, and the launcher callbacks read those fields later. Each call therefore
 * replaces the state of any earlier request that is still pending.
 */
package com.zenberix;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PermissionHelper implements LifecycleEventObserver {

    /**
     * Holds the permissions that were still missing at the last request; the single-permission
     * callback reads its first entry.
     */
    private List<String> permissions;
    private PermissionsListener listener;
    private String moduleName;
    private final ComponentActivity componentActivity;
    private ActivityResultLauncher<String> singlePermissionLauncher;
    private ActivityResultLauncher<String[]> multiplePermissionsLauncher;


    /**
     * Registers as an observer so that ON_CREATE can create the launchers; a request made before
     * that event finds the launcher fields null.
     */
    public PermissionHelper(ComponentActivity componentActivity) {
        componentActivity.getLifecycle().addObserver(this);
        this.componentActivity = componentActivity;
    }

    public Boolean isPermissionGranted(List<String> permissions) {
        // Below API 23 permissions are granted at install time, so the check is skipped and true
        // is returned; an empty list also yields true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission: permissions) {
                if (ContextCompat.checkSelfPermission(componentActivity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }

    public void requestPermissionsIfNotGranted(String moduleName,@NonNull List<String> permissions, PermissionsListener listener) {
        // Below API 23 the listener is told at once, and no launcher is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onPermissionGranted(moduleName);
            return;
        }

        boolean havePermissions = true;
        List<String> notGrantedPermissions = new ArrayList<>();
        for (String permission: permissions) {
            if (ContextCompat.checkSelfPermission(componentActivity, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                notGrantedPermissions.add(permission);
                havePermissions = false;
            }
        }

        if (havePermissions) {
            listener.onPermissionGranted(moduleName);
        } else {
            // Stored for the launcher callbacks, which run later and have no other access to this
            // request.
            this.moduleName = moduleName;
            this.listener = listener;
            this.permissions = notGrantedPermissions;

            // For example, asking for two permissions with one already granted leaves one missing,
            // so the single launcher gets just that name.
            if (notGrantedPermissions.size() == 1) {
                singlePermissionLauncher.launch(notGrantedPermissions.get(0));
            } else {
                multiplePermissionsLauncher.launch(PermissionConstants.listToArray(notGrantedPermissions));
            }
        }
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event.equals(Lifecycle.Event.ON_CREATE)) {
            singlePermissionLauncher = componentActivity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        listener.onPermissionGranted(moduleName);
                    } else {
                        // The single launcher only ever carries one permission, so index 0 is the
                        // one that was just denied.
                        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(componentActivity, permissions.get(0));
                        listener.onRequestPermissionRationale(moduleName, permissions, shouldShowRationale);
                    }
                }
            );

            multiplePermissionsLauncher = componentActivity.registerForActivityResult(
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    results -> {
                        // Denials are taken from the result map rather than from the stored field,
                        // which this local name shadows.
                        Set<String> permissions = results.keySet();
                        List<String> notGranted = new ArrayList<>();

                        // Overwritten on each denial, so it ends with the flag of the last denied
                        // permission visited in key-set order.
                        boolean shouldShowRationale = false;
                        for (String permission: permissions) {
                            if (!results.get(permission)) {
                                shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(componentActivity, permission);
                                notGranted.add(permission);
                            }
                        }

                        // Any denial sends every denied name to the rationale callback; success is
                        // reported only when all were granted.
                        if (notGranted.size() > 0) {
                            listener.onRequestPermissionRationale(moduleName, notGranted, shouldShowRationale);
                        } else {
                            listener.onPermissionGranted(moduleName);
                        }
                    }
            );
        }
    }
}
