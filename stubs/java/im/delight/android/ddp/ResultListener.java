// Replacement for the Android DDP client (im.delight.android.ddp), written for this project from the app's calls.
package im.delight.android.ddp;

/** Outcome of a DDP method call; called on the Android main thread. */
public interface ResultListener {
    /** @param result JSON text of the method's result (a string id arrives quoted), or null when the method returned nothing */
    void onSuccess(String result);
    void onError(String error, String reason, String details);
}
