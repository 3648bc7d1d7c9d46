/*
 * Maps string permission keys to Android manifest permission lists and request codes, and maps
 * manifest permissions back to readable labels. The list from getPermissions can be passed through
 * listToArray, and getPermissionsRequestCode gives a code for the same key. The two lookups do not
 * accept the same set of keys. The object keeps one lazily built label map that every call to
 * getNameFromPermission shares.
 */
package com.zenberix

import android.Manifest
import android.os.Build

object PermissionConstants {
    const val PWA_LOCATION_KEY = "LOCATION_KEY"
    private const val PWA_FILE_STORAGE_KEY = "WRITE_EXTERNAL_STORAGE"
    private const val PWA_READ_PHONE_STATE_KEY = "READ_PHONE_STATE"
    const val PWA_CAMERA_KEY = "CAMERA"
    const val PWA_BLUETOOTH_KEY = "BLUETOOTH"
    private const val PWA_ACCESS_FINE_LOCATION = "ACCESS_FINE_LOCATION"
    private const val PWA_ACCESS_COARSE_LOCATION = "ACCESS_COARSE_LOCATION"
    private const val LOCATION_PERMISSION_REQUEST_CODE = 101
    private const val BLUETOOTH_PERMISSION_REQUEST_CODE = 102
    private const val CAMERA_PERMISSION_REQUEST_CODE = 103
    private const val WRITE_EXTERNAL_PERMISSION_REQUEST_CODE = 104
    private const val READ_EXTERNAL_PERMISSION_REQUEST_CODE = 105
    private const val READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 106
    private const val CAMERA: String = Manifest.permission.CAMERA
    private const val ACCESS_FINE_LOCATION: String = Manifest.permission.ACCESS_FINE_LOCATION
    private const val ACCESS_COARSE_LOCATION: String = Manifest.permission.ACCESS_COARSE_LOCATION
    private const val BLUETOOTH: String = Manifest.permission.BLUETOOTH
    private const val BLUETOOTH_ADMIN: String = Manifest.permission.BLUETOOTH_ADMIN
    private const val BLUETOOTH_SCAN: String = Manifest.permission.BLUETOOTH_SCAN
    private const val BLUETOOTH_CONNECT: String = Manifest.permission.BLUETOOTH_CONNECT
    private const val WRITE_EXTERNAL_STORAGE: String = Manifest.permission.WRITE_EXTERNAL_STORAGE
    private const val READ_EXTERNAL_STORAGE: String = Manifest.permission.READ_EXTERNAL_STORAGE
    /**
     * Stays null until the first getNameFromPermission call, and is rebuilt whenever it is null or
     * empty.
     */
    private var labelsMap: HashMap<String, String>? = null

    @JvmStatic
    fun listToArray(permissionList: List<String>): Array<String> {
        return permissionList.toTypedArray()
    }

    /**
     * Builds a new list on each call for a known key, and returns null for any other key,
     * PWA_READ_PHONE_STATE_KEY included.
     */
    fun getPermissions(permissionName: String): List<String>? {
        val permissions: MutableList<String> = ArrayList()
        when (permissionName) {
            PWA_BLUETOOTH_KEY -> {
                // From Android 12 (API 31) Bluetooth uses the SCAN and CONNECT runtime
                // permissions, while older versions get BLUETOOTH and BLUETOOTH_ADMIN.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissions.add(BLUETOOTH_SCAN)
                    permissions.add(BLUETOOTH_CONNECT)
                } else {
                    permissions.add(BLUETOOTH)
                    permissions.add(BLUETOOTH_ADMIN)
                }
                return permissions
            }
            PWA_CAMERA_KEY -> {
                permissions.add(CAMERA)
                return permissions
            }
            PWA_FILE_STORAGE_KEY -> {
                permissions.add(WRITE_EXTERNAL_STORAGE)
                return permissions
            }
            // All three location keys give the same two permissions, fine first and then coarse.
            PWA_LOCATION_KEY, PWA_ACCESS_COARSE_LOCATION, PWA_ACCESS_FINE_LOCATION -> {
                permissions.add(ACCESS_FINE_LOCATION)
                permissions.add(ACCESS_COARSE_LOCATION)
                return permissions
            }
            else -> return null
        }
    }

    /**
     * Five keys map to codes, and any other key yields -1, including the coarse and fine location
     * keys that getPermissions accepts.
     */
    fun getPermissionsRequestCode(permissionName: String): Int {
        return when (permissionName) {
            PWA_BLUETOOTH_KEY -> BLUETOOTH_PERMISSION_REQUEST_CODE
            PWA_CAMERA_KEY -> CAMERA_PERMISSION_REQUEST_CODE
            PWA_LOCATION_KEY -> LOCATION_PERMISSION_REQUEST_CODE
            PWA_FILE_STORAGE_KEY -> WRITE_EXTERNAL_PERMISSION_REQUEST_CODE
            PWA_READ_PHONE_STATE_KEY -> READ_PHONE_STATE_PERMISSION_REQUEST_CODE
            else -> -1
        }
    }

    fun getNameFromPermission(permission: String): String {
        // The map is filled once, and later calls reuse it.
        if (labelsMap == null || labelsMap!!.isEmpty()) {
            labelsMap = HashMap()
            labelsMap!![READ_EXTERNAL_STORAGE] = "Read Storage"
            labelsMap!![WRITE_EXTERNAL_STORAGE] = "Write Storage"
            labelsMap!![CAMERA] = "Camera"
            labelsMap!![ACCESS_FINE_LOCATION] = "Exact Location"
            labelsMap!![ACCESS_COARSE_LOCATION] = "Close Location"
            labelsMap!![BLUETOOTH] = "Bluetooth"
            labelsMap!![BLUETOOTH_ADMIN] = "Bluetooth Admin"
            labelsMap!![BLUETOOTH_SCAN] = "Bluetooth Scan"
            labelsMap!![BLUETOOTH_CONNECT] = "Bluetooth connect"
        }
        // Unknown permissions fall back to the last dotted segment with underscores as spaces
        return labelsMap?.get(permission) ?: permission.split(".").let {
            // For example, "android.permission.READ_PHONE_STATE" is not in the map, so it splits
            // on dots and yields "READ PHONE STATE". An input with no dot comes back whole, with
            // underscores turned into spaces.
            it[it.size - 1].replace(Regex("_"), " ")
        }
    }
}
