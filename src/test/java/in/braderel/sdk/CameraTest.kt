/*
 * Runs the CAMERA message from end to end under Robolectric. The page posts through AppHost, and
 * CameraActivity starts an image-capture intent. The test stands in for the camera app by writing
 * bytes to the content Uri it was given and then answering. The page's reply is read back from the
 * scripts that RecordingWebView recorded. The CAMERA permission must be granted before posting;
 * otherwise the request ends with a 403 reply and nothing external starts. The last test calls
 * ImageUtils.compressImage directly to check scaling, format and removal of the source file.
 */
package `in`.braderel.sdk

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.sdk.camera.CameraActivity
import `in`.braderel.sdk.utils.ImageUtils
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** CAMERA {isSelfie} through CameraActivity and the device's camera app (played by the host). */
@RunWith(RobolectricTestRunner::class)
class CameraTest {

    /**
     * Parses every recorded script after stripping the window.onReceiveMessage( ... );true;
     * wrapper. It returns the last message of the given type, or null if there is none, so a later
     * reply of the same type hides an earlier one.
     */
    private fun reply(type: String): JSONObject? = RecordingWebView.scripts.map {
        JSONObject(it.removePrefix("window.onReceiveMessage(").removeSuffix(");true;"))
    }.lastOrNull { it.getString("message") == type }

    @Test
    fun selfieTakenByTheCameraAppReachesThePage() {
        val host = AppHost().launch()
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        host.post("""{"message":"CAMERA","data":{"isSelfie":true}}""")

        // pendingExternal pairs the activity that started the external request with the request
        // itself; it is non-null only while an outside app's answer is awaited.
        val (caller, request) = host.pendingExternal!!
        assertTrue(caller is CameraActivity)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // isSelfie true reaches the capture intent as the front-camera extra; with isSelfie false
        // the next test finds the extra absent.
        assertEquals(true, request.intent.getBooleanExtra("android.intent.extra.USE_FRONT_CAMERA", false))
        // From API 24 on another app may only be handed a content Uri (FileUriExposedException otherwise).
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals(ContentResolver.SCHEME_CONTENT, output.scheme)
        assertEquals("in.braderel.sdk.provider", output.authority)

        // The camera app writes its picture where it was told and answers OK with no data.
        val picture = ByteArray(2048) { (it % 251).toByte() }
        // Writing through the app's own ContentResolver takes the camera app's place; the 2048
        // bytes follow a varied pattern so that a truncated or reordered copy fails contentEquals.
        host.app.contentResolver.openOutputStream(output)!!.use { it.write(picture) }
        // RESULT_OK with null data means the picture can only be taken from the output Uri, not
        // from the result Intent.
        host.answer(Activity.RESULT_OK, null)

        val data = reply("CAMERA")!!.getJSONObject("data")
        val file = File(data.getString("path"))
        // The reply points at a copy in cacheDir/vogo whose bytes must equal the 2048 that were
        // written.
        assertEquals(File(host.app.cacheDir, "vogo"), file.parentFile)
        assertTrue(picture.contentEquals(file.readBytes()))
        assertEquals(2048, data.getInt("sizeInBytes"))
        // The bytes are no real JPEG, so image/jpeg is not read from the picture's content.
        assertEquals("image/jpeg", data.getString("mimeType"))
        assertTrue(host.top is HomeActivity)
    }

    @Test
    fun noPermissionCancelAndBackAreReported() {
        val host = AppHost().launch()
        // Without the CAMERA permission the reply is 403 at once, and no external request is
        // started.
        host.post("""{"message":"CAMERA","data":{"isSelfie":false}}""")
        assertEquals(403, reply("CAMERA")!!.getJSONObject("error").getInt("code"))
        assertNull(host.pendingExternal)
        assertTrue(host.top is HomeActivity)

        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        host.post("""{"message":"CAMERA","data":{"isSelfie":false}}""")
        // With isSelfie false the front-camera extra is left out entirely rather than set to
        // false.
        assertEquals(false, host.pendingExternal!!.second.intent.hasExtra("android.intent.extra.USE_FRONT_CAMERA"))
        host.answer(Activity.RESULT_CANCELED, null)
        assertEquals(308, reply("CAMERA")!!.getJSONObject("error").getInt("code"))
        assertTrue(host.top is HomeActivity)

        // Clearing the recording makes sure the 308 read below comes from the back press and not
        // from the earlier cancel.
        RecordingWebView.scripts.clear()
        host.post("""{"message":"CAMERA","data":{"isSelfie":false}}""")
        host.back()
        assertEquals(308, reply("CAMERA")!!.getJSONObject("error").getInt("code"))
        assertTrue(host.top is HomeActivity)
    }

    @Test
    fun photoTakenWhileTheActivityIsRecreatedReachesThePage() {
        val host = AppHost().launch()
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        host.post("""{"message":"CAMERA","data":{"isSelfie":false}}""")
        val output = host.pendingExternal!!.second.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!

        // Android destroys the activity behind the camera app and recreates it when the camera app answers.
        host.stack.last().first.recreate()
        // settle lets the recreated activity run its lifecycle; the count below shows that
        // recreation did not start the camera app a second time.
        host.settle()
        assertEquals(1, host.started.count { it.action == MediaStore.ACTION_IMAGE_CAPTURE })
        host.app.contentResolver.openOutputStream(output)!!.use { it.write(ByteArray(1000) { 7 }) }
        // The answer is delivered straight to the recreated instance, so whatever it needs to find
        // the output Uri must survive recreation: 1000 bytes written give sizeInBytes 1000 and a
        // 1000-byte file.
        shadowOf(host.top).callOnActivityResult(CameraActivity.REQ_CODE_CLICK_PICTURE, Activity.RESULT_OK, null)
        host.settle()

        val data = reply("CAMERA")!!.getJSONObject("data")
        assertEquals(1000, data.getInt("sizeInBytes"))
        assertEquals(1000L, File(data.getString("path")).length())
    }

    @Test
    fun compressedPhotoIsWrittenInTheRequestedFormatAndSize() {
        val app = AppHost().app
        val raw = File(app.cacheDir, "raw.jpeg")
        // A blank 1000x500 JPEG serves as the raw picture.
        raw.outputStream().use { Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        // Arguments: source file, an 800-wide by 200-high box, PNG format and quality 100; the
        // returned Uri string's path is the compressed file.
        val uri = Uri.parse(ImageUtils.compressImage(app, raw, 800, 200, Bitmap.CompressFormat.PNG, 100))
        val end = System.currentTimeMillis() + 10_000
        // The raw file may be removed only after compressImage returns, so the test polls every 10
        // ms for up to 10 seconds before asserting it is gone.
        while (raw.exists() && System.currentTimeMillis() < end) Thread.sleep(10)
        assertFalse(raw.exists())
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(uri.path, options)
        // A 1000x500 picture fits an 800x200 box at 400x200.
        assertEquals(listOf(400, 200), listOf(options.outWidth, options.outHeight))
        // Bytes 1 to 3 of a PNG signature spell PNG, which shows the requested format was used
        // instead of the source's JPEG.
        assertEquals("PNG", String(File(uri.path!!).readBytes(), 1, 3))
    }
}
