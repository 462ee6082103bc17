// Replacement for the Android DDP client (im.delight.android.ddp), written for this project from the app's calls.
package im.delight.android.ddp.db;

import com.google.gson.JsonObject;

/**
 * One document received over DDP. The app serializes it with Gson and reads the "mFields" member,
 * so the field names mId and mFields are part of the contract.
 */
public class Document {
    private final String mId;
    private final JsonObject mFields;

    public Document(String id, JsonObject fields) {
        mId = id;
        mFields = fields;
    }

    public JsonObject getFields() { return mFields; }
}
