package com.qiyukf.basesdk.net.http.download;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Qiyu base SDK's download support (not served by any registry): hands each
 * result of a fetch to the listeners that HttpDownloadManager holds for its key.
 */
final class ResultDispatcher implements FetchCallback {
    private final String key;
    private final String url;

    ResultDispatcher(String key, String url) {
        this.key = key;
        this.url = url;
    }

    private List<DownloadListener> listeners() {
        List<DownloadListener> callbacks = HttpDownloadManager.getInstance().getCallbacks(key);
        List<DownloadListener> live = new ArrayList<>();
        if (callbacks != null) {
            for (DownloadListener listener : callbacks.toArray(new DownloadListener[0])) {
                if (!listener.isCanceled() && url.equals(listener.getUrl())) {
                    live.add(listener);
                }
            }
        }
        return live;
    }

    @Override
    public void onProgress(long done, long total) {
        for (DownloadListener listener : listeners()) {
            listener.onProgress(done, total);
        }
    }

    @Override
    public void onSuccess(File file) {
        for (DownloadListener listener : listeners()) {
            listener.onSuccess(file);
        }
    }

    @Override
    public void onFail(Throwable error) {
        for (DownloadListener listener : listeners()) {
            listener.onFail(error);
        }
    }
}
