/*
 * Describes a file by path, size in bytes and MIME type, and serializes those three values into a
 * JSON object for use as a message payload.
 */
package in.braderel.sdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class FileMessage extends BaseMessageData {

    private final String path;
    private final String mimeType;
    private final int sizeInBytes;

    /**
     * Argument order is path, size, MIME type, which differs from the field order; all three are
     * stored as given.
     */
    public FileMessage(final String path,
                       final int sizeInBytes,
                       final String mimeType) {
        this.path = path;
        this.mimeType=mimeType;
        this.sizeInBytes = sizeInBytes;
    }

    public String getPath() {
        return path;
    }

    /**
     * Size is stored as an int and widened to long here, so the values it can hold are limited to
     * the int range.
     */
    public long getSizeInBytes() {
        return sizeInBytes;
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject jsObject = new JSONObject();

            jsObject.put("path", path);
            jsObject.put("sizeInBytes", sizeInBytes);
            jsObject.put("mimeType",mimeType);

            return jsObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when put throws JSONException, so the caller receives null instead of an
        // object.
        return null;
    }


    /**
     * Only path and size are shown; mimeType is left out of this text.
     */
    @Override
    public String toString() {
        return "FileMessage{" +
                "path='" + path + '\'' +
                ", sizeInBytes=" + sizeInBytes +
                '}';
    }
}
