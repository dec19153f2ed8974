/*
 * Each enqueue runs one OkHttp GET on the calling thread and returns only after the callback has
 * had onSuccess or onFail. The GET asks for bytes from the start offset and writes them to the
 * file named by the key, and the callback gets onProgress after each buffer written.
 */
package com.qiyukf.basesdk.net.http.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the Qiyu base SDK's download support (not served by any registry): runs one fetch
 * on the calling thread: an HTTP GET from the start offset, appended to the file named by the key.
 * Each instance holds one fetch, so cancel stops that fetch only.
 */
public final class FetchQueue {
    private static final OkHttpClient client = new OkHttpClient();
    private volatile boolean canceled;
    private volatile Call call;

    public static FetchQueue getInstance() {
        return new FetchQueue();
    }

    public void cancel() {
        canceled = true;
        Call running = call;
        if (running != null) {
            running.cancel();
        }
    }

    public void enqueue(FetchRequest request) {
        File file = new File(request.key);
        Request.Builder http = new Request.Builder().url(request.url);
        if (request.startOffset > 0) {
            http.header("Range", "bytes=" + request.startOffset + "-");
        }
        call = client.newCall(http.build());
        try {
            if (canceled) {
                throw new IOException("Canceled");
            }
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code());
                }
                // A server that ignores Range sends the whole file, which then replaces the part.
                boolean resume = response.code() == 206;
                long done = resume ? request.startOffset : 0;
                long total = done + response.body().contentLength();
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, resume)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        if (canceled) {
                            throw new IOException("Canceled");
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        request.callback.onProgress(done, total);
                    }
                }
            }
            request.callback.onSuccess(file);
        } catch (IOException e) {
            request.callback.onFail(e);
        }
    }

    public static final class FetchRequest {
        final String key;
        final String url;
        final FetchCallback callback;
        final long startOffset;

        private FetchRequest(Builder builder) {
            key = builder.key;
            url = builder.url;
            callback = builder.callback;
            startOffset = builder.startOffset;
        }

        public static final class Builder {
            private final String key;
            private final String url;
            private FetchCallback callback;
            private long startOffset;

            public Builder(String key, String url) {
                this.key = key;
                this.url = url;
            }

            public Builder callback(FetchCallback callback) {
                this.callback = callback;
                return this;
            }

            public Builder startOffset(long startOffset) {
                this.startOffset = startOffset;
                return this;
            }

            public FetchRequest build() {
                return new FetchRequest(this);
            }
        }
    }
}
