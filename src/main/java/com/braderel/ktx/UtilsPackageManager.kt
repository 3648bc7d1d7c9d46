/*
 * Checks whether the device reports Bluetooth Low Energy support.
 */
@file:JvmName("Utils")
@file:JvmMultifileClass

package com.braderel.ktx

import android.content.pm.PackageManager

fun PackageManager.hasBLE() = hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
