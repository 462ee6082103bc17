// Replacement for the Android DDP client (im.delight.android.ddp), written for this project from the app's calls.
package im.delight.android.ddp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import im.delight.android.ddp.db.memory.InMemoryDatabase;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * DDP client (protocol version 1) over an OkHttp WebSocket. Callbacks and listeners run on the
 * Android main thread, where the in-memory store is also updated (before the callbacks).
 * Messages sent while not connected are queued and sent once the server answers "connected".
 * A connection lost without disconnect() is retried every RECONNECT_DELAY_MS.
 */
public class Meteor {
    private static final String TAG = "Meteor";
    private static final long RECONNECT_DELAY_MS = 5000;
    private static final String ID_CHARS = "23456789ABCDEFGHJKLMNPQRSTWXYZabcdefghijkmnopqrstuvwxyz";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static volatile boolean sLogging = true;

    private final String mServerUri;
    private final InMemoryDatabase mDatabase;
    private final OkHttpClient mClient = new OkHttpClient();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final SecureRandom mRandom = new SecureRandom();
    private final List<MeteorCallback> mCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, ResultListener> mPending = new ConcurrentHashMap<>();
    private final List<Object[]> mQueue = new ArrayList<>(); // {json, method id or null, listener or null}; guarded by this
    private final Runnable mReconnect = this::connect;
    private WebSocket mSocket;           // current socket, open or opening; guarded by this
    private volatile boolean mConnected; // DDP "connected" received on mSocket
    private boolean mWanted;             // connect() called and disconnect() not since; guarded by this

    public Meteor(Context context, String serverUri, InMemoryDatabase database) {
        mServerUri = serverUri;
        mDatabase = database;
    }

    public static void setLoggingEnabled(boolean enabled) { sLogging = enabled; }

    public void addCallback(MeteorCallback callback) { mCallbacks.add(callback); }

    public InMemoryDatabase getDatabase() { return mDatabase; }

    public boolean isConnected() { return mConnected; }

    /** Opens the connection; does nothing while connected or connecting. */
    public synchronized void connect() {
        mWanted = true;
        mMain.removeCallbacks(mReconnect);
        if (mSocket != null) return;
        log("connecting to " + mServerUri);
        mSocket = mClient.newWebSocket(new Request.Builder().url(mServerUri).build(), new Observer());
    }

    public void disconnect() {
        boolean wasConnected;
        List<ResultListener> failed;
        synchronized (this) {
            mWanted = false;
            mMain.removeCallbacks(mReconnect);
            if (mSocket == null) return;
            mSocket.close(1000, null);
            mSocket = null;
            wasConnected = mConnected;
            mConnected = false;
            failed = takePending();
        }
        lost(wasConnected, failed, null);
    }

    public String subscribe(String name) { return subscribe(name, null); }

    public String subscribe(String name, Object[] params) {
        String id = UUID.randomUUID().toString();
        Map<String, Object> m = message("sub");
        m.put("id", id);
        m.put("name", name);
        m.put("params", params == null ? new Object[0] : params);
        send(m, null, null);
        return id;
    }

    public void call(String methodName, Object[] params) { call(methodName, params, null); }

    public void call(String methodName, Object[] params, ResultListener listener) {
        String id = UUID.randomUUID().toString();
        Map<String, Object> m = message("method");
        m.put("method", methodName);
        m.put("params", params == null ? new Object[0] : params);
        m.put("id", id);
        send(m, id, listener);
    }

    /** Wire method "/collection/insert"; the document gets a random "_id" when it has none. */
    public void insert(String collectionName, Map<String, Object> values, ResultListener listener) {
        Map<String, Object> doc = new LinkedHashMap<>(values);
        if (doc.get("_id") == null) doc.put("_id", randomId());
        call("/" + collectionName + "/insert", new Object[]{doc}, listener);
    }

    /** Wire method "/collection/remove" with selector {"_id": documentId}. */
    public void remove(String collectionName, String documentId) {
        call("/" + collectionName + "/remove", new Object[]{Collections.singletonMap("_id", documentId)}, null);
    }

    private static Map<String, Object> message(String type) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msg", type);
        return m;
    }

    private String randomId() {
        StringBuilder sb = new StringBuilder(17);
        for (int i = 0; i < 17; i++) sb.append(ID_CHARS.charAt(mRandom.nextInt(ID_CHARS.length())));
        return sb.toString();
    }

    /** Sends now when connected, else queues until the next "connected". A listener waits for the result only once sent. */
    private synchronized void send(Map<String, Object> m, String id, ResultListener listener) {
        Object[] out = {GSON.toJson(m), id, listener};
        if (!mConnected || mSocket == null || !transmit(mSocket, out)) mQueue.add(out);
    }

    private boolean transmit(WebSocket ws, Object[] out) {
        if (out[2] != null) mPending.put((String) out[1], (ResultListener) out[2]);
        if (ws.send((String) out[0])) { log("sent " + out[0]); return true; }
        if (out[2] != null) mPending.remove((String) out[1]);
        return false;
    }

    private static void log(String s) { if (sLogging) Log.d(TAG, s); }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** Runs after the socket that was current has gone: fails calls sent on it, reports, maybe retries. */
    private void lost(boolean wasConnected, List<ResultListener> failed, Throwable t) {
        mMain.post(() -> {
            if (t != null) for (MeteorCallback c : mCallbacks) c.onException(t instanceof Exception ? (Exception) t : new Exception(t));
            if (wasConnected) for (MeteorCallback c : mCallbacks) c.onDisconnect();
            for (ResultListener l : failed) l.onError("disconnected", "Connection closed before the result arrived", null);
        });
        synchronized (this) {
            if (mWanted) mMain.postDelayed(mReconnect, RECONNECT_DELAY_MS);
        }
    }

    private synchronized List<ResultListener> takePending() {
        List<ResultListener> l = new ArrayList<>(mPending.values());
        mPending.clear();
        return l;
    }

    private void closed(WebSocket ws, Throwable t) {
        boolean wasConnected;
        List<ResultListener> failed;
        synchronized (this) {
            if (ws != mSocket) return;
            mSocket = null;
            wasConnected = mConnected;
            mConnected = false;
            failed = takePending();
        }
        log("connection closed" + (t == null ? "" : ": " + t));
        lost(wasConnected, failed, t);
    }

    private void received(WebSocket ws, String text) {
        synchronized (this) {
            if (ws != mSocket) return;
        }
        log("received " + text);
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            mMain.post(() -> { for (MeteorCallback c : mCallbacks) c.onException(e); });
            return;
        }
        try {
            dispatch(ws, m);
        } catch (RuntimeException e) { // a message of unexpected shape
            mMain.post(() -> { for (MeteorCallback c : mCallbacks) c.onException(e); });
        }
    }

    private void dispatch(WebSocket ws, JsonObject m) {
        String type = text(m, "msg");
        if (type == null) return; // e.g. the initial {"server_id": ...}
        final String collection = text(m, "collection"), id = text(m, "id");
        switch (type) {
            case "connected":
                synchronized (this) {
                    if (ws != mSocket) return;
                    mConnected = true;
                    List<Object[]> queued = new ArrayList<>(mQueue);
                    mQueue.clear();
                    for (Object[] out : queued) if (!transmit(ws, out)) mQueue.add(out);
                }
                mMain.post(() -> { for (MeteorCallback c : mCallbacks) c.onConnect(false); });
                break;
            case "failed":
                mMain.post(() -> { for (MeteorCallback c : mCallbacks) c.onException(new Exception("DDP version refused by server, it proposes " + text(m, "version"))); });
                ws.close(1000, null);
                closed(ws, null);
                break;
            case "ping": {
                Map<String, Object> pong = message("pong");
                if (id != null) pong.put("id", id);
                ws.send(GSON.toJson(pong));
                break;
            }
            case "added": {
                final JsonObject fields = m.has("fields") ? m.getAsJsonObject("fields") : new JsonObject();
                mMain.post(() -> {
                    mDatabase.getCollection(collection).added(id, fields);
                    for (MeteorCallback c : mCallbacks) c.onDataAdded(collection, id, fields.toString());
                });
                break;
            }
            case "changed": {
                final JsonObject fields = m.has("fields") ? m.getAsJsonObject("fields") : new JsonObject();
                final JsonArray cleared = m.has("cleared") ? m.getAsJsonArray("cleared") : new JsonArray();
                mMain.post(() -> {
                    mDatabase.getCollection(collection).changed(id, fields, cleared);
                    for (MeteorCallback c : mCallbacks) c.onDataChanged(collection, id, fields.toString(), cleared.toString());
                });
                break;
            }
            case "removed":
                mMain.post(() -> {
                    mDatabase.getCollection(collection).removed(id);
                    for (MeteorCallback c : mCallbacks) c.onDataRemoved(collection, id);
                });
                break;
            case "result": {
                final ResultListener l = id == null ? null : mPending.remove(id);
                if (l == null) break;
                if (m.has("error") && m.get("error").isJsonObject()) {
                    JsonObject e = m.getAsJsonObject("error");
                    mMain.post(() -> l.onError(text(e, "error"), text(e, "reason"), text(e, "details")));
                } else {
                    final JsonElement r = m.get("result");
                    mMain.post(() -> l.onSuccess(r == null ? null : r.toString()));
                }
                break;
            }
            case "error":
                mMain.post(() -> { for (MeteorCallback c : mCallbacks) c.onException(new Exception("DDP error: " + text(m, "reason"))); });
                break;
            default: // pong, ready, nosub, updated: nothing the app listens for
                break;
        }
    }

    private class Observer extends WebSocketListener {
        @Override public void onOpen(WebSocket ws, Response response) {
            Map<String, Object> m = message("connect");
            m.put("version", "1");
            m.put("support", new String[]{"1"});
            ws.send(GSON.toJson(m));
        }
        @Override public void onMessage(WebSocket ws, String text) { received(ws, text); }
        @Override public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            closed(ws, null);
        }
        @Override public void onClosed(WebSocket ws, int code, String reason) { closed(ws, null); }
        @Override public void onFailure(WebSocket ws, Throwable t, Response response) { closed(ws, t); }
    }
}
