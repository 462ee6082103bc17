// Replacement for the Android DDP client (im.delight.android.ddp), written for this project from the app's calls.
package im.delight.android.ddp.db.memory;

import java.util.HashMap;
import java.util.Map;

/** Client-side copy of the documents the server has published. */
public class InMemoryDatabase {
    private final Map<String, InMemoryCollection> mCollections = new HashMap<>();

    /** Never null: an unknown collection is created empty. */
    public InMemoryCollection getCollection(String name) {
        InMemoryCollection c = mCollections.get(name);
        if (c == null) mCollections.put(name, c = new InMemoryCollection());
        return c;
    }
}
