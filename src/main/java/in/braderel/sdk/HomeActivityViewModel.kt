/*
 * Connects a PWA to native services: BLE commands go to a Ble instance, string keys are read from
 * and written to a Preferences DataStore, and tokens are read from a JSON key-value store. Ble is
 * given this view model as its PwaUpdateListener, and those callbacks post messages and errors to
 * LiveData on the main thread for observers. Key reads and writes are answered asynchronously as
 * READ_STRING_KEY or WRITE_STRING_KEY messages on the same LiveData, not as return values. The Ble
 * instance is built on first use and released in onCleared.
 */
package `in`.braderel.sdk

import android.app.Application
import android.content.Context
import android.bluetooth.BluetoothAdapter
import android.util.Log
import android.util.Pair
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.braderel.kvstore.JsonKVStore
import `in`.braderel.sdk.ble.Ble
import `in`.braderel.sdk.model.PlainMessage
import `in`.braderel.sdk.model.RequestMessageNtoPWA
import `in`.braderel.sdk.webViewClient.PwaUpdateListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * The PWA's string store (READ_STRING_KEY / WRITE_STRING_KEY), one file for the app.
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "VogoSDK")

class HomeActivityViewModel(application: Application) : AndroidViewModel(application),
    PwaUpdateListener {

    var base64String: Pair<String, String>? = null

    val dataStore: DataStore<Preferences> by lazy {
        application.dataStore
    }
    val pwaMessageData: MutableLiveData<RequestMessageNtoPWA<*>> by lazy {
        MutableLiveData()
    }
    // Holds the title together with the code and text pair passed to sendErrorMessageToPwa;
    // outside code only sees it read-only through pwaErrorLiveData.
    private val pwaErrorData: MutableLiveData<Pair<String, Pair<Int, String>>> by lazy {
        MutableLiveData()
    }

    private val store = JsonKVStore(application.applicationContext, "tokens")


    private val ble: Ble by lazy {
        Ble(application, BluetoothAdapter.getDefaultAdapter(), this)
    }

    val pwaMessageLiveData: LiveData<RequestMessageNtoPWA<*>>
        get() = pwaMessageData

    val pwaErrorLiveData: LiveData<Pair<String, Pair<Int, String>>>
        get() = pwaErrorData

    // Each BLE call starts its own coroutine on Dispatchers.IO, so two calls made back to back are
    // not ordered against each other; a caller that needs connect before discovery must join the
    // returned Job first.
    fun connectBle(
        peripheral: String,
        doScan: Boolean,
        connectTimeOut: Long,
    ): Job =
        viewModelScope.launch(Dispatchers.IO) {
            ble.connectBle(peripheral, doScan, connectTimeOut)
        }

    fun turnOnBluetooth(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            ble.turnOnBluetooth()
        }

    fun turnOffBluetooth(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            ble.turnOffBluetooth()
        }

    fun startDiscoverService(serviceUUid: String, characteristicUUID: String): Job =
        viewModelScope.launch(Dispatchers.IO) {
            ble.startDiscoverService(serviceUUid, characteristicUUID)
        }

    fun startEnableNotification(): Job =
        viewModelScope.launch(Dispatchers.IO) {
            ble.startEnableNotification()
        }

    fun startWritingCommandWithResponse(commandToWrite: String): Job =
        viewModelScope.launch(Dispatchers.IO) {
            ble.startWritingCommandWithResponse(commandToWrite)
        }

    // Ble may call back from an IO thread, but LiveData.value may only be set on the main thread,
    // hence the switch to Dispatchers.Main.
    override fun sendMessageToPWA(requestMessageNtoPWA: RequestMessageNtoPWA<*>) {
        viewModelScope.launch(Dispatchers.Main) {
            pwaMessageData.value = requestMessageNtoPWA
        }
    }

    override fun sendErrorMessageToPwa(
        titleMessage: String,
        errorMessagePair: Pair<Int, String>
    ) {
        viewModelScope.launch(Dispatchers.Main) {
            pwaErrorData.value = Pair(titleMessage, errorMessagePair)
        }
    }

    // Only the first snapshot of the DataStore is read. A missing key, or a flow that ends without
    // emitting, yields "N/A": a key that was never written is answered with PlainMessage("N/A"),
    // the same reply as a stored "N/A".
    fun readKey(key: String) {
        // viewModelScope defaults to the main dispatcher, so pwaMessageData can be set directly
        // below.
        viewModelScope.launch {
            val dataStoreValue = dataStore.data.firstOrNull()
            val retValue = dataStoreValue?.get(stringPreferencesKey(key)) ?: "N/A"
            // Stored values may be tokens, so only the key is logged
            Log.d("HomeActivity", "readKey3:${key}")
            Log.d("exchangeToken", "readKey:${key}")
            pwaMessageData.value = RequestMessageNtoPWA(
                "READ_STRING_KEY",
                PlainMessage(retValue),
            )
        }
    }

    // Runs synchronously on the caller's thread, unlike readKey, and returns "N/A" when the store
    // has no value for the key.
    fun readTokens(key: String): String {
        var retValue = store.getString(key) ?: "N/A"
        // Token values are not logged
        Log.d("HomeActivity", "readTokens:${key}")
        return retValue
    }

    fun writeKey(key: String, value: String) {
        viewModelScope.launch {
            Log.d("HomeActivity", "writeKey2${key}")
            // edit suspends until the change is persisted, so the WRITE_STRING_KEY acknowledgment
            // below, which carries the key, is only sent after the value is stored; if edit
            // throws, no acknowledgment is sent.
            dataStore.edit {
                it += stringPreferencesKey(key) to value
            }
            Log.d("HomeActivity", "writeKey3${key}")
            pwaMessageData.value = RequestMessageNtoPWA(
                "WRITE_STRING_KEY",
                PlainMessage(key),
            )
        }
    }

    // Lets Ble release its resources when the view model is discarded.
    override fun onCleared() {
        super.onCleared()
        ble.clearMemory()
    }

}
