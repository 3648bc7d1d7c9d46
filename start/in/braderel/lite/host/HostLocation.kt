package `in`.braderel.lite.host

import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import org.robolectric.Shadows.shadowOf

/** The device's GPS gets a fix at [latitude], [longitude], as the location hardware reports it, and settles. */
fun AppHost.locationFix(latitude: Double, longitude: Double) {
    val fix = Location(LocationManager.GPS_PROVIDER).also {
        it.latitude = latitude
        it.longitude = longitude
        it.accuracy = 5f
        it.time = System.currentTimeMillis()
        it.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
    settle()
}
