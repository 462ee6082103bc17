// Replacement for the Android DDP client (im.delight.android.ddp), written for this project from the app's calls.
package im.delight.android.ddp.db.memory;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import im.delight.android.ddp.db.Document;
import java.util.LinkedHashMap;
import java.util.Map;

/** Documents of one collection, in arrival order. Changed only by Meteor on the main thread. */
public class InMemoryCollection {
    private final Map<String, Document> mDocuments = new LinkedHashMap<>();

    public Document[] find() {
        return mDocuments.values().toArray(new Document[0]);
    }

    public void added(String id, JsonObject fields) {
        mDocuments.put(id, new Document(id, fields.deepCopy()));
    }

    public void changed(String id, JsonObject fields, Iterable<JsonElement> cleared) {
        Document doc = mDocuments.get(id);
        if (doc == null) mDocuments.put(id, doc = new Document(id, new JsonObject()));
        for (Map.Entry<String, JsonElement> e : fields.entrySet()) doc.getFields().add(e.getKey(), e.getValue().deepCopy());
        for (JsonElement key : cleared) doc.getFields().remove(key.getAsString());
    }

    public void removed(String id) {
        mDocuments.remove(id);
    }
}
