package com.qiyukf.basesdk.net.http.download;

/**
 * Stand-in for the Qiyu base SDK's download support (not served by any registry): the queue of a
 * running download, kept so that it can be cancelled.
 */
final class ActiveFetch {
    final FetchQueue queue;

    ActiveFetch(FetchQueue queue) {
        this.queue = queue;
    }
}
