@file:JvmName("Utils")
@file:JvmMultifileClass

package com.braderel.ktx

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Patterns
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

fun String.isValidEmail(): Boolean {
    // matches() needs the whole string to be an address, so surrounding spaces fail.
    return Patterns.EMAIL_ADDRESS.matcher(this).matches()

}

fun String.toHtml(): Spanned {
    // API 24 and up take the mode flag; older versions only have the deprecated one-argument call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else {
        @Suppress("DEPRECATION")
        Html.fromHtml(this)
    }
}

fun Context.copyToClipboard(label:String = "",text:String){
    // as? leaves clipboard null if the service is missing, and the copy is then skipped silently.
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    clipboard?.setPrimaryClip(ClipData.newPlainText(label, text))
}

fun Context.showToast(message:String,duration:Int = Toast.LENGTH_SHORT){
    Toast.makeText(this, message, duration).show()
}

fun Context.dpToPixel(dp: Float): Int {
    // toInt truncates: 1.5 dp at density 2.625 is 3.9375 px, returned as 3.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics).toInt()
}

fun Context.inflate(layoutId:Int,parent: ViewGroup):View{
    // With attachToRoot false, parent only supplies layout params; the caller adds the view.
    return  LayoutInflater.from(this).inflate(layoutId,parent,false)
}

fun PackageManager.hasBLE(): Boolean {
    return this.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
}
