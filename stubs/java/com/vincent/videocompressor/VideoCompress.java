// Stand-in for the video compressor (com.vincent.videocompressor), written for this project from the app's calls; it copies instead of re-encoding.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** No encoder here: "compressing" copies srcPath to destPath on a background thread. */
public class VideoCompress {
    /** Called on the main thread: onStart, then onProgress (0..100), then onSuccess or onFail. */
    public interface CompressListener {
        void onStart();
        void onSuccess();
        void onFail();
        void onProgress(float percent);
    }

    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(listener::onStart);
        new Thread(() -> {
            boolean ok;
            try (FileInputStream in = new FileInputStream(srcPath); OutputStream out = new FileOutputStream(destPath)) {
                long total = Math.max(1, in.getChannel().size()), done = 0;
                byte[] buf = new byte[64 * 1024];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                    final float percent = 100f * (done += n) / total;
                    main.post(() -> listener.onProgress(percent));
                }
                ok = true;
            } catch (Exception e) { // e.g. destPath is a directory or unwritable
                ok = false;
            }
            final boolean success = ok;
            main.post(() -> { if (success) listener.onSuccess(); else listener.onFail(); });
        }, "VideoCompress").start();
    }
}
