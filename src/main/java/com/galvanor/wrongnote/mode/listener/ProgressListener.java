package com.galvanor.wrongnote.mode.listener;

/**
 * Told the bytes moved so far of a request or response body, its length (-1 when unknown) and
 * whether it is done.
 */
public interface ProgressListener {
    void onProgress(long bytes, long contentLength, boolean done);
}
