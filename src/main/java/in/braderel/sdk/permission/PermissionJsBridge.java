package in.braderel.sdk.permission;

import in.braderel.sdk.base.JsBaseBridge;

/**
 * Native calls the web layer can make to ask for, check or manage runtime permissions.
 */
public interface PermissionJsBridge extends JsBaseBridge {
    /**
     * To request OR check permission
     * @param permissionString permission name
     * @param shouldRequest true to ask the user for it, false only to check it
     * */
    void requestOrCheckPermission(String permissionString, boolean shouldRequest);

    void openAppSettings();
}
