package com.qiyukf.basesdk.net.http.download;

import java.io.File;

/**
 * Stand-in for the Qiyu base SDK's download support (not served by any registry): how a fetch
 * reports its progress and its end.
 */
public interface FetchCallback {
    void onProgress(long done, long total);

    void onSuccess(File file);

    void onFail(Throwable error);
}
