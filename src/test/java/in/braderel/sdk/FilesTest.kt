/*
 * Covers the chunked file-read messages and file picking. READ_FILE_INITIATE opens a path and
 * reports its size and type. READ_FILE_CHUNK returns slices of the file's base64 text by character
 * range, and after READ_FILE_TERMINATE chunks fail with 522. SELECT_FILE starts an
 * ACTION_GET_CONTENT picker and answers with a copy in cacheDir/vogo, or with 308 on cancel. The
 * helpers clear the recorded scripts and demand exactly one reply per step.
 */
package `in`.braderel.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import `in`.braderel.sdk.utils.FileUtils
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** READ_FILE_INITIATE / READ_FILE_CHUNK / READ_FILE_TERMINATE and SELECT_FILE. */
@RunWith(RobolectricTestRunner::class)
class FilesTest {

    /** The one message the page gets after [act], as JSON. */
    private fun replyTo(act: () -> Unit): JSONObject {
        // Clearing first lets single() fail if act sends no reply or more than one.
        RecordingWebView.scripts.clear()
        act()
        return JSONObject(RecordingWebView.scripts.single().removePrefix("window.onReceiveMessage(").removeSuffix(");true;"))
    }

    private fun ask(host: AppHost, message: String) = replyTo { host.post(message) }

    private fun initiate(host: AppHost, path: String) =
        ask(host, """{"message":"READ_FILE_INITIATE","data":{"path":"$path"}}""")

    /**
     * startByte and endByte index into the base64 text, not into the file's raw bytes.
     */
    private fun chunk(host: AppHost, path: String, start: Int, end: Int) =
        ask(host, """{"message":"READ_FILE_CHUNK","data":{"path":"$path","startByte":$start,"endByte":$end}}""")

    private fun JSONObject.errorCode() = getJSONObject("error").getInt("code")

    @Test
    fun readsAFileInChunksUntilTerminated() {
        val host = AppHost().launch()
        val path = File(host.app.filesDir, "ticket.txt").apply { writeText("ride ticket 42") }.path

        val info = initiate(host, path).getJSONObject("data")
        assertEquals(path, info.getString("path"))
        // The text ride ticket 42 is 14 ASCII characters, so 14 bytes.
        assertEquals(14, info.getInt("sizeInBytes"))
        assertEquals("text/plain", info.getString("mimeType"))

        // The page reads the base64 text in slices [startByte, endByte) and joins them.
        val base64 = listOf(0 to 8, 8 to 20).joinToString("") { (start, end) ->
            chunk(host, path, start, end).getJSONObject("data").getString("base64")
        }
        // Fourteen bytes encode to 20 base64 characters (5 groups of 4), so the slices [0,8) and
        // [8,20) cover them all and leave out any trailing line break.
        assertEquals("ride ticket 42", String(Base64.decode(base64, Base64.DEFAULT)))

        // Terminate answers under its own name with empty data; afterwards even a valid range on
        // the same path gets 522.
        val done = ask(host, """{"message":"READ_FILE_TERMINATE"}""")
        assertEquals("READ_FILE_TERMINATE", done.getString("message"))
        assertEquals("{}", done.getJSONObject("data").toString())
        assertEquals(522, chunk(host, path, 0, 4).errorCode())
    }

    @Test
    fun fileReadErrors() {
        val host = AppHost().launch()
        // Codes by case: an empty path gives 421 and a missing file gives 422. getBase64String
        // returns null for a missing file instead of throwing.
        assertEquals(421, initiate(host, "").errorCode())
        assertEquals(422, initiate(host, File(host.app.filesDir, "missing.txt").path).errorCode())
        assertNull(FileUtils.getBase64String(Uri.fromFile(File(host.app.filesDir, "missing.txt"))))
        // A folder exists but cannot be read as a file.
        val folder = File(host.app.filesDir, "folder").apply { mkdirs(); File(this, "inside.txt").writeText("x") }
        // A folder gives 521 on initiate and 522 for a chunk.
        assertEquals(521, initiate(host, folder.path).errorCode())
        assertEquals(522, chunk(host, folder.path, 0, 4).errorCode())

        val bytes = ByteArray(30) { it.toByte() }
        val path = File(host.app.filesDir, "a.bin").apply { writeBytes(bytes) }.path
        initiate(host, path)
        // A chunk for b.bin, which was never written, gives 422 even though a.bin was initiated.
        assertEquals(422, chunk(host, File(host.app.filesDir, "b.bin").path, 0, 4).errorCode())
        val base64 = Base64.encodeToString(bytes, Base64.DEFAULT) // 40 characters and a line break
        // Each range gets 423: a negative start, a start past the end (10 to 5), and an end of 42,
        // one past the 41-character text.
        for ((start, end) in listOf(-1 to 4, 10 to 5, 0 to base64.length + 1)) {
            assertEquals("$start..$end", 423, chunk(host, path, start, end).errorCode())
        }
        // An end equal to the length is allowed, so [36,41) returns the last four characters plus
        // the line break.
        assertEquals(base64.substring(36), chunk(host, path, 36, base64.length).getJSONObject("data").getString("base64"))
    }

    @Test
    fun selectFileCopiesThePickedContentOrReportsCancel() {
        val host = AppHost().launch()
        // The requested mimeType becomes the picker intent's type.
        host.post("""{"message":"SELECT_FILE","data":{"mimeType":"application/pdf"}}""")
        val picker = host.pendingExternal!!.second.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("application/pdf", picker.type)
        val picked = File(host.app.filesDir, "licence.pdf").apply { writeText("%PDF-1.4 licence") }

        // The chosen Uri comes back as the result Intent's data; the reply reports the copy with
        // 16 bytes (the length of the written text) and the requested type.
        val data = replyTo { host.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked))) }.getJSONObject("data")
        val copy = File(data.getString("path"))
        assertEquals(File(host.app.cacheDir, "vogo"), copy.parentFile)
        assertEquals("%PDF-1.4 licence", copy.readText())
        assertEquals(16, data.getInt("sizeInBytes"))
        assertEquals("application/pdf", data.getString("mimeType"))

        host.post("""{"message":"SELECT_FILE","data":{"mimeType":"image/*"}}""")
        // Cancelling the picker replies under SELECT_FILE with error 308 and leaves no request
        // pending.
        val cancelled = replyTo { host.answer(Activity.RESULT_CANCELED, null) }
        assertEquals("SELECT_FILE", cancelled.getString("message"))
        assertEquals(308, cancelled.errorCode())
        assertNull(host.pendingExternal)
    }
}
