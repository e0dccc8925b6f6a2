package com.galvanor.wrongnote.mode.listener.impl;

import android.os.Handler;
import android.os.Looper;

import com.galvanor.wrongnote.mode.listener.ProgressListener;

/**
 * Hands each progress report to the main thread: c once at the start, b for every report and d
 * when done.
 */
public abstract class UIProgressListener implements ProgressListener {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    @Override
    public void a(final long bytes, final long contentLength, final boolean done) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    started = true;
                    c(bytes, contentLength, done);
                }
                b(bytes, contentLength, done);
                if (done) {
                    d(bytes, contentLength, done);
                }
            }
        });
    }

    public abstract void b(long bytes, long contentLength, boolean done);

    public void c(long bytes, long contentLength, boolean done) {
    }

    public void d(long bytes, long contentLength, boolean done) {
    }
}
