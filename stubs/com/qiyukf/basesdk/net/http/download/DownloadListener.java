package com.qiyukf.basesdk.net.http.download;

import java.io.File;

/**
 * Stand-in for the Qiyu base SDK's download support (not served by any registry): what a caller
 * hands to HttpDownloadManager.addCallback. The key is the target file; the start offset is the
 * size already there, so a second download resumes.
 */
public abstract class DownloadListener {
    private final String key;
    private final String url;
    private final long startOffset;
    private volatile boolean canceled;

    public DownloadListener(String url, String path) {
        this.url = url;
        this.key = path;
        this.startOffset = new File(path).length();
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public long getStartOffset() {
        return startOffset;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void onProgress(long done, long total) {
    }

    public abstract void onSuccess(File file);

    public abstract void onFail(Throwable error);
}
