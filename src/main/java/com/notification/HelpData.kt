/*
 * A marker interface whose implementers must be Parcelable; it adds no members.
 */
package com.notification

import android.os.Parcelable

interface HelpData : Parcelable
