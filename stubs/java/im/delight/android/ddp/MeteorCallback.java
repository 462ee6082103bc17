// Replacement for the Android DDP client (im.delight.android.ddp), written for this project from the app's calls.
package im.delight.android.ddp;

/** Receives connection events and collection changes; called on the Android main thread. */
public interface MeteorCallback {
    void onConnect(boolean signedInAutomatically);
    void onDisconnect();
    void onException(Exception e);
    void onDataAdded(String collectionName, String documentID, String newValuesJson);
    void onDataChanged(String collectionName, String documentID, String updatedValuesJson, String removedValuesJson);
    void onDataRemoved(String collectionName, String documentID);
}
