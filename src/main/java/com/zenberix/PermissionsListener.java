/*
 * Receives the outcome of a permission request, tagged with the module name that the caller
 * supplied.
 */
package com.zenberix;

import java.util.List;

public interface PermissionsListener {
    void onPermissionGranted(String moduleName);

    void onRequestPermissionRationale(String moduleName, List<String> permissions,
                                      boolean shouldShowRationale);
}
