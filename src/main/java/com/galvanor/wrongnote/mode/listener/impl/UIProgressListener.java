/*
 * Moves progress reports from the I/O thread to the main thread, where the three callbacks run in
 * the order the reports were posted.
 */
package com.galvanor.wrongnote.mode.listener.impl;

import android.os.Handler;
import android.os.Looper;

import com.galvanor.wrongnote.mode.listener.ProgressListener;

/**
 * Hands each progress report to the main thread: onUIStart once at the start, onUIProgress for
 * every report and onUIFinish when done.
 */
public abstract class UIProgressListener implements ProgressListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read and written only inside the posted runnable, so only on the main thread. It is never
     * reset, so a reused listener calls onUIStart only for its first transfer.
     */
    private boolean started;

    @Override
    public void onProgress(final long bytes, final long contentLength, final boolean done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    started = true;
                    onUIStart(bytes, contentLength, done);
                }
                onUIProgress(bytes, contentLength, done);
                // onUIFinish follows the onUIProgress call of the same done report.
                if (done) {
                    onUIFinish(bytes, contentLength, done);
                }
            }
        });
    }

    public abstract void onUIProgress(long bytes, long contentLength, boolean done);

    public void onUIStart(long bytes, long contentLength, boolean done) {
    }

    public void onUIFinish(long bytes, long contentLength, boolean done) {
    }
}
