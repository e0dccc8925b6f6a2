/*
 * Reports transfer progress by putting counting wrappers around OkHttp bodies. For responses, a
 * network interceptor swaps each body for one whose source counts bytes as the caller reads them.
 * For requests, the wrapped body counts bytes as OkHttp writes them. Both wrappers pass the
 * content type and length through unchanged and call the listener on the thread doing the I/O.
 */
package com.galvanor.wrongnote.mode.helper;

import com.galvanor.wrongnote.mode.listener.ProgressListener;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps OkHttp so that bodies report their progress to a ProgressListener.
 */
public class ProgressHelper {

    /**
     * A client like the given one whose response bodies report the bytes read.
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client, final ProgressListener listener) {
        // Built through newBuilder, so the given client is left unchanged.
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                return response.newBuilder().body(new ProgressResponseBody(response.body(), listener)).build();
            }
        }).build();
    }

    /**
     * A request body like the given one that reports the bytes written.
     */
    public static RequestBody addProgressRequestListener(RequestBody body, ProgressListener listener) {
        return new ProgressRequestBody(body, listener);
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            // Created once and reused, so repeated source() calls keep one running total instead
            // of starting again at zero.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long total;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read = super.read(sink, byteCount);
                        // The final read returns -1, which adds nothing but reports done. For
                        // example, 1000 bytes read as 600 then 400 report (600, 1000, false),
                        // (1000, 1000, false) and then (1000, 1000, true).
                        total += read != -1 ? read : 0;
                        listener.onProgress(total, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }

    private static class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Read once before writing; with a length of -1 the total never equals it, so done is
            // never reported.
            final long length = contentLength();
            // Each call builds a fresh sink with a total of zero, so a body written twice reports
            // from zero again.
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long total;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    total += byteCount;
                    listener.onProgress(total, length, total == length);
                }
            });
            body.writeTo(counting);
            // Bytes sit in the buffer of counting until it is flushed; without this, the tail
            // would neither reach sink nor be counted.
            counting.flush();
        }
    }
}
