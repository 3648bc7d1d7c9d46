/*
 * Declares bridge calls, extending JsBaseBridge, for reading files in byte-range chunks, choosing
 * files by MIME type, and reading or writing keyed values.
 */
package in.braderel.sdk;

import in.braderel.sdk.base.JsBaseBridge;

public interface ReadFileJsBridge extends JsBaseBridge {
    void onReadFileChunk(int startByte, int endByte, String path);

    void onReadFileInitiate(String filePath);

    void onReadFileTerminate();

    void onSelectFile(String mimeType);

    void readKey(String key);

    void writeKey(String key, String value);
}
