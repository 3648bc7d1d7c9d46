package com.notification.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Const values are inlined at each use, so changing one needs dependent code recompiled.
 */
const val INSIDE_STATION = "inside_station"

const val OUTSIDE_STATION = "outside_station"

const val Key = "key"

const val V2 = "v2"

/**
 * The booking a Bluetooth notification belongs to.
 */
@Parcelize
class Booking : Parcelable
