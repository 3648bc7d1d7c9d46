/*
 * Exercises SCAN_QR. The page's post opens ScanQrActivity, whose BarcodeReaderFragment in
 * fm_container shows a SurfaceView preview. The test plays the window system and the barcode
 * decoder by firing the surface callbacks and feeding in Detector results. The first non-empty
 * decoded value goes back to the page once and the scanner closes. A missing permission, the
 * timeout, back, and a missing camera each end with their own error code. ShadowCamera's camera
 * list is cleared before each test, and only the flash test adds a camera.
 */
package `in`.braderel.sdk

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.util.SparseArray
import android.view.SurfaceView
import android.widget.CompoundButton
import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.sdk.camera.ScanQrActivity
import `in`.braderel.sdk.camera.libs.BarcodeReaderFragment
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

/** SCAN_QR {timeout} through ScanQrActivity and BarcodeReaderFragment (camera and decoder played by the host). */
@RunWith(RobolectricTestRunner::class)
class ScanQrTest {

    @Before
    fun noCamera() = ShadowCamera.clearCameraInfo() // ShadowCamera keeps its cameras across tests

    /**
     * Returns the last recorded message of the type, or null if there is none.
     */
    private fun reply(type: String): JSONObject? = RecordingWebView.scripts.map {
        JSONObject(it.removePrefix("window.onReceiveMessage(").removeSuffix(");true;"))
    }.lastOrNull { it.getString("message") == type }

    /**
     * Reads the error code of the latest SCAN_QR reply and fails if that reply carries data
     * instead.
     */
    private fun errorCode() = reply("SCAN_QR")!!.getJSONObject("error").getInt("code")

    /**
     * Posts SCAN_QR and returns the scanner's fragment; the cast fails if the scanner did not
     * open, as happens without permission.
     */
    private fun scan(host: AppHost, timeout: Int): BarcodeReaderFragment {
        host.post("""{"message":"SCAN_QR","data":{"timeout":$timeout}}""")
        val scanner = host.top as ScanQrActivity
        return scanner.supportFragmentManager.findFragmentById(R.id.fm_container) as BarcodeReaderFragment
    }

    /** The preview's surface becomes ready, as the device's window system reports it. */
    private fun surfaceReady(host: AppHost, fragment: BarcodeReaderFragment) {
        val preview = fragment.requireView().findViewById<SurfaceView>(R.id.preview)
        // Calls surfaceCreated on every registered callback; after that the fragment tries the
        // camera and answers 502 when there is none.
        shadowOf(preview).fakeSurfaceHolder.callbacks.forEach { it.surfaceCreated(preview.holder) }
        host.settle()
    }

    /** Hands the fragment a frame's results, as the barcode decoder does. */
    private fun decode(fragment: BarcodeReaderFragment, vararg values: String) {
        val items = SparseArray<Barcode>()
        // Each value becomes a Barcode keyed by its index, so the SparseArray follows the argument
        // order.
        values.forEachIndexed { index, value -> items.put(index, Barcode().apply { rawValue = value }) }
        // The frame metadata is empty, and true marks the detector as operational.
        fragment.receiveDetections(Detector.Detections(items, Frame.Metadata(), true))
    }

    @Test
    fun decodedCodeReachesThePage() {
        val host = AppHost().launch()
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        val fragment = scan(host, 30)
        // The empty first value is passed over and VOGO-STATION-17 is sent; the later frame
        // holding 18 adds no reply, so exactly one script mentions SCAN_QR.
        decode(fragment, "", "VOGO-STATION-17")
        decode(fragment, "VOGO-STATION-18")
        host.settle()
        assertEquals("VOGO-STATION-17", reply("SCAN_QR")!!.getJSONObject("data").getString("text"))
        assertEquals(1, RecordingWebView.scripts.count { "SCAN_QR" in it })
        assertTrue(host.top is HomeActivity)
    }

    @Test
    fun noPermissionTimeoutBackAndNoCamera() {
        val host = AppHost().launch()
        host.post("""{"message":"SCAN_QR","data":{"timeout":5}}""")
        assertEquals(403, errorCode())
        assertTrue(host.top is HomeActivity)
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)

        // The timeout is in seconds.
        scan(host, 5)
        // With a 5-second timeout the scanner is still open after 4900 ms of idle main-looper
        // time, and it replies 408 after 200 ms more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900))
        host.settle()
        assertTrue(host.top is ScanQrActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        host.settle()
        assertEquals(408, errorCode())
        assertTrue(host.top is HomeActivity)

        scan(host, 30)
        // Back during a scan reports 308 and returns to HomeActivity.
        host.back()
        assertEquals(308, errorCode())
        assertTrue(host.top is HomeActivity)

        // The preview is ready but the device has no camera to read a code with.
        surfaceReady(host, scan(host, 30))
        assertEquals(502, errorCode())
        assertTrue(host.top is HomeActivity)
    }

    @Test
    fun flashToggleSwitchesTheTorchWhereTheDeviceHasAFlash() {
        // One back-facing camera is added. Camera 0 is opened and released only to get its
        // Parameters, whose flash mode the assertions read; the supported modes are off and torch.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        val parameters = Camera.open(0).run { parameters.also { release() } }
        shadowOf(parameters).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH)
        val host = AppHost().launch()
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        val fragment = scan(host, 30)
        surfaceReady(host, fragment)
        val toggle = host.top.findViewById<CompoundButton>(R.id.flashLightButton)

        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.flashMode)
        toggle.isChecked = true // no flash on this device: nothing changes
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.flashMode)

        // Once FEATURE_CAMERA_FLASH is declared, the toggle is cycled off and then on so the
        // checked change fires again. Checking sets torch mode and unchecking sets off.
        shadowOf(host.app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        toggle.isChecked = false
        toggle.isChecked = true
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, parameters.flashMode)
        toggle.isChecked = false
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, parameters.flashMode)
        // Toggling the flash leaves the scanner open; back then closes it with 308.
        assertTrue(host.top is ScanQrActivity)
        host.back()
        assertEquals(308, errorCode())
    }
}
