package `in`.braderel.sdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** P1: READ_FILE_INITIATE / READ_FILE_CHUNK / READ_FILE_TERMINATE and SELECT_FILE. */
@RunWith(RobolectricTestRunner::class)
class FilesTest {

    /** The last message of [type] sent to the page, as JSON. */
    private fun reply(type: String): JSONObject? = RecordingWebView.scripts.map {
        JSONObject(it.removePrefix("window.onReceiveMessage(").removeSuffix(");true;"))
    }.lastOrNull { it.getString("message") == type }

    private fun errorCode(type: String) = reply(type)!!.getJSONObject("error").getInt("code")

    private fun chunk(path: String, start: Int, end: Int) =
        """{"message":"READ_FILE_CHUNK","data":{"path":"$path","startByte":$start,"endByte":$end}}"""

    @Test
    fun readsAFileInChunksUntilTerminated() {
        val host = AppHost().launch()
        val file = File(host.app.filesDir, "ticket.txt").apply { writeText("ride ticket 42") }
        val path = file.path

        host.post("""{"message":"READ_FILE_INITIATE","data":{"path":"$path"}}""")
        val info = reply("READ_FILE_INITIATE")!!.getJSONObject("data")
        assertEquals(path, info.getString("path"))
        assertEquals(14, info.getInt("sizeInBytes"))
        assertEquals("text/plain", info.getString("mimeType"))

        // The page reads the base64 text in slices [startByte, endByte) and joins them.
        val base64 = listOf(0 to 8, 8 to 20).joinToString("") { (start, end) ->
            host.post(chunk(path, start, end))
            reply("READ_FILE_CHUNK")!!.getJSONObject("data").getString("base64")
        }
        assertEquals("ride ticket 42", String(Base64.decode(base64, Base64.DEFAULT)))

        host.post("""{"message":"READ_FILE_TERMINATE"}""")
        assertEquals("{}", reply("READ_FILE_TERMINATE")!!.getJSONObject("data").toString())
        host.post(chunk(path, 0, 4))
        assertEquals(522, errorCode("READ_FILE_CHUNK"))
    }

    @Test
    fun fileReadErrors() {
        val host = AppHost().launch()
        fun initiate(path: String): Int {
            host.post("""{"message":"READ_FILE_INITIATE","data":{"path":"$path"}}""")
            return errorCode("READ_FILE_INITIATE")
        }
        assertEquals(421, initiate(""))
        assertEquals(422, initiate(File(host.app.filesDir, "missing.txt").path))
        // A folder exists but cannot be read as a file.
        val folder = File(host.app.filesDir, "folder").apply { mkdirs(); File(this, "inside.txt").writeText("x") }
        assertEquals(521, initiate(folder.path))

        host.post(chunk("/any", 0, 4))
        assertEquals(522, errorCode("READ_FILE_CHUNK"))

        val file = File(host.app.filesDir, "a.bin").apply { writeBytes(ByteArray(30) { it.toByte() }) }
        host.post("""{"message":"READ_FILE_INITIATE","data":{"path":"${file.path}"}}""")
        val length = 41 // 40 base64 characters and the line break Base64.DEFAULT ends with
        host.post(chunk(File(host.app.filesDir, "b.bin").path, 0, 4))
        assertEquals(422, errorCode("READ_FILE_CHUNK"))
        for ((start, end) in listOf(-1 to 4, 10 to 5, 0 to length + 1)) {
            host.post(chunk(file.path, start, end))
            assertEquals("$start..$end", 423, errorCode("READ_FILE_CHUNK"))
        }
        host.post(chunk(file.path, 36, length))
        assertEquals(Base64.encodeToString(ByteArray(30) { it.toByte() }, Base64.DEFAULT).substring(36),
            reply("READ_FILE_CHUNK")!!.getJSONObject("data").getString("base64"))
    }

    @Test
    fun selectFileCopiesThePickedContentOrReportsCancel() {
        val host = AppHost().launch()
        host.post("""{"message":"SELECT_FILE","data":{"mimeType":"application/pdf"}}""")
        val picker = host.pendingExternal!!.second.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("application/pdf", picker.type)
        val picked = File(host.app.filesDir, "licence.pdf").apply { writeText("%PDF-1.4 licence") }
        host.answer(Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))

        val data = reply("SELECT_FILE")!!.getJSONObject("data")
        val copy = File(data.getString("path"))
        assertEquals(File(host.app.cacheDir, "vogo"), copy.parentFile)
        assertEquals("%PDF-1.4 licence", copy.readText())
        assertEquals(16, data.getInt("sizeInBytes"))
        assertEquals("application/pdf", data.getString("mimeType"))

        host.post("""{"message":"SELECT_FILE","data":{"mimeType":"image/*"}}""")
        host.answer(Activity.RESULT_CANCELED, null)
        assertEquals(308, errorCode("SELECT_FILE"))
        assertNull(host.pendingExternal)
    }
}
