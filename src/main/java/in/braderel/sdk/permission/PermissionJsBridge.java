package in.braderel.sdk.permission;

import in.braderel.sdk.base.JsBaseBridge;

/**
 * Native calls the web layer can make to ask for, check or manage runtime permissions.
 */
public interface PermissionJsBridge extends JsBaseBridge {
    /**
     * To request OR check permission
     * @param permissionString permission name
     * @param showDialogOnDismiss flag passed along with the permission request
     * */
    void requestOrCheckPermission(String permissionString, boolean showDialogOnDismiss);

    void openAppSettings();
}
