/*
 * Wraps one SharedPreferences file for string and boolean values. Each public put opens its own
 * editor and applies it, and each read returns a default when the key is absent.
 */
package in.braderel.sdk.sharedPref;

import android.content.Context;
import android.content.SharedPreferences;

public class JsonKVStoreLocal {
    public static final String STORE = "VogoSDK";

    private SharedPreferences store;

    /**
     * name is the preferences file name, such as STORE. MODE_PRIVATE limits the file to this app.
     */
    public JsonKVStoreLocal(Context context, String name) {
        this.store = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String mKey, String mValue) {
        SharedPreferences.Editor storeEditor = store.edit();
        putString(storeEditor, mKey, mValue, true);
    }

    /**
     * With shouldCommit false, the value stays pending in the editor until a caller applies it.
     * apply updates memory at once and writes to disk in the background.
     */
    private void putString(SharedPreferences.Editor storeEditor, String mKey, String mValue, boolean shouldCommit) {
        storeEditor.putString(mKey, mValue);
        if (shouldCommit) {
            storeEditor.apply();
        }
    }

    public String getString(String mKey) {
        return store.getString(mKey, null);
    }


    /**
     * A null mValue throws NullPointerException when it is unboxed for the editor.
     */
    public void putBoolean(String mKey, Boolean mValue) {
        SharedPreferences.Editor storeEditor = store.edit();
        putBoolean(storeEditor, mKey, mValue, true);
    }

    private void putBoolean(SharedPreferences.Editor storeEditor, String mKey, Boolean mValue, boolean shouldCommit) {
        storeEditor.putBoolean(mKey, mValue);
        if (shouldCommit) {
            storeEditor.apply();
        }
    }

    public void clearAll() {
        store.edit().clear().apply();
    }

    public Boolean getBoolean(String mKey) {
        // Missing keys read as false, so an absent key and a stored false look the same.
        return store.getBoolean(mKey, false);
    }
}
