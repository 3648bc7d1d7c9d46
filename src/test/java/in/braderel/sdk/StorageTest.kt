/*
 * Checks the string-key store end to end: a written key reads back its value, and a key never
 * written reads as N/A.
 */
package `in`.braderel.sdk

import `in`.braderel.lite.host.AppHost
import `in`.braderel.lite.host.RecordingWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** WRITE_STRING_KEY / READ_STRING_KEY through the DataStore. */
@RunWith(RobolectricTestRunner::class)
class StorageTest {

    @Test
    fun writtenKeyIsReadBackAndOthersStayUnset() {
        val host = AppHost().launch()
        // Posts one message, then waits up to await's default 10 s for the newest recorded script
        // to equal the reply wrapped as the app sends it.
        fun ask(message: String, reply: String) {
            host.post(message)
            val expected = "window.onReceiveMessage($reply);true;"
            assertTrue(reply, host.await { RecordingWebView.scripts.lastOrNull() == expected })
        }
        ask("""{"message":"WRITE_STRING_KEY","data":{"stringKey":"city","value":"Pune"}}""",
            """{"message":"WRITE_STRING_KEY","data":{"text":"city"}}""")
        ask("""{"message":"READ_STRING_KEY","data":{"stringKey":"city"}}""",
            """{"message":"READ_STRING_KEY","data":{"text":"Pune"}}""")
        ask("""{"message":"READ_STRING_KEY","data":{"stringKey":"town"}}""",
            """{"message":"READ_STRING_KEY","data":{"text":"N\/A"}}""")
        // Three messages gave three replies, so none was answered twice.
        assertEquals(3, RecordingWebView.scripts.count { "STRING_KEY" in it })
    }
}
