/*
 * Runs downloads once per key and shares each one among many listeners. addCallback files a
 * listener under its key and, when no fetch is active, submits a DownloadTask to a background
 * executor. The task records an ActiveFetch, enqueues the request on the shared FetchQueue, and
 * afterwards removes its entries and wakes any threads waiting on that ActiveFetch. removeCallback
 * and cancelAll cancel listeners and, once a key has no listeners left, cancel its fetch. Both
 * maps are read and changed only while holding lock.
 */
package com.qiyukf.basesdk.net.http.download;

import com.qiyukf.basesdk.log.Logger;
import com.qiyukf.basesdk.task.TaskExecutor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 模块：资源下载 (支持断点续传)
 */
public class HttpDownloadManager {

    /**
     * 单例
     */
    private static volatile HttpDownloadManager instance;



    /**
     * 保护回调表和下载队列的锁
     */
    private final Object lock = new Object();

    /**
     * 保存下载回调(用于找到回调)
     */
    private Map<String, List<DownloadListener>> pendingCallbacks = new HashMap<>();

    /**
     * 保存下载队列(用于取消任务)
     */
    private Map<String, ActiveFetch> activeFetches = new HashMap<>();

    /**
     * 子线程
     */
    private TaskExecutor executor = new TaskExecutor("HttpDownloadManager", TaskExecutor.DEFAULT_MODE, true);


    /**
     * 私有化该类
     */
    private HttpDownloadManager() {
    }

    /**
     * 获取单例
     */
    public static HttpDownloadManager getInstance() {
        // This is double-checked locking: the field is volatile, so a thread skipping the
        // synchronized block still sees a fully built instance.
        if (instance == null) {
            synchronized (HttpDownloadManager.class) {
                if (instance == null) {
                    instance = new HttpDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live list from the map, or null when the key has no listeners.
     */
    final List<DownloadListener> getCallbacks(String key) {
        synchronized (lock) {
            return pendingCallbacks.get(key);
        }
    }

    final ActiveFetch getActiveFetch(String key) {
        synchronized (lock) {
            return activeFetches.get(key);
        }
    }

    public final void addCallback(DownloadListener downloadListener) {
        String key = downloadListener.getKey();
        ActiveFetch activeFetch;
        synchronized (lock) {
            List<DownloadListener> callbacks = pendingCallbacks.get(key);
            if (callbacks == null) {
                callbacks = new LinkedList<>();
                pendingCallbacks.put(key, callbacks);
            }
            // contains uses equals, so a listener added twice is stored once.
            if (!callbacks.contains(downloadListener)) {
                callbacks.add(downloadListener);
            }
            activeFetch = activeFetches.get(key);
        }
        // The task is submitted outside the lock. If two calls race, both may submit, and the
        // checks at the start of DownloadTask.run make the later task return without fetching.
        if (activeFetch == null) {
            String url = downloadListener.getUrl();
            long startOffset = downloadListener.getStartOffset();
            // The start offset comes from the listener that started the task. Listeners added
            // later for the same key share this fetch.
            Runnable task = new DownloadTask(key, url, startOffset, new ResultDispatcher(key, url));
            executor.execute(task);
        }
    }

    private static void wakeWaiters(ActiveFetch activeFetch) {
        // notifyAll needs the object's monitor, or it throws IllegalMonitorStateException.
        synchronized (activeFetch) {
            activeFetch.notifyAll();
        }
    }

    /**
     * Drops the callbacks for the given key and cancels its running download, if any.
     *
     * @param key - key of the download.
     */
    private void cancelByKey(String key) {
        // The caller must hold lock, as removeCallback and cancelAll do.
        pendingCallbacks.remove(key);

        ActiveFetch activeFetch = activeFetches.get(key);
        if (activeFetch != null) {
            activeFetch.queue.cancel();
            activeFetches.remove(key);
            wakeWaiters(activeFetch);
        }
    }

    public final void removeCallback(DownloadListener downloadListener) {
        synchronized (lock) {
            String key = downloadListener.getKey();
            List<DownloadListener> callbacks = pendingCallbacks.get(key);
            if (callbacks != null) {
                // The listener is cancelled whenever its key has a list, even if this listener is
                // not in it.
                downloadListener.cancel();
                callbacks.remove(downloadListener);
                // For example, with two listeners on one key, removing the first leaves size 1 and
                // the download continues. Removing the second leaves size 0 and cancels it.
                if (callbacks.size()==0) {
                    cancelByKey(key);
                }
            }
        }
    }

    /**
     * Cancel all current requests.
     */
    public final void cancelAll() {
        synchronized (lock) {
            // toArray takes a snapshot because cancelByKey removes keys during the loop, which
            // would make a live key-set iterator throw ConcurrentModificationException.
            for (Object o : pendingCallbacks.keySet().toArray()) {
                String key = (String) o;
                List<DownloadListener> callbacks = pendingCallbacks.get(key);
                if (callbacks != null) {
                    for (DownloadListener listener : callbacks) {
                        listener.cancel();
                    }
                }

                cancelByKey(key);
            }
        }
    }

    /**
     * Task for actually performing fetch.
     */
    private final class DownloadTask implements Runnable {
        private String key;
        private String url;
        private long startOffset;
        private FetchCallback callback;


        public DownloadTask(String key, String url, long startOffset, FetchCallback callback) {
            this.key = key;
            this.url = url;
            this.startOffset = startOffset;
            this.callback = callback;
        }

        @Override
        public final void run() {
            ActiveFetch activeFetch = null;
            try {
                synchronized (lock) {
                    // a callback got removed or canceled since this was queued, so no need to fetch
                    if (!pendingCallbacks.containsKey(key)) {
                        return;
                    }

                    // a fetch is already running for this key
                    if (activeFetches.containsKey(key)) {
                        return;
                    }

                    // The entry is added while still holding lock, so a second task for the same
                    // key sees it and returns.
                    activeFetch = new ActiveFetch(FetchQueue.getInstance());
                    activeFetches.put(key, activeFetch);
                }

                // run the download for this key
                final FetchQueue.FetchRequest request = new FetchQueue.FetchRequest.Builder(key, url)
                        .callback(callback)
                        .startOffset(startOffset)
                        .build();
                activeFetch.queue.enqueue(request);

                // cancelByKey may already have removed this entry, and a new addCallback may have
                // started another fetch for the key. Comparing by identity leaves that newer fetch
                // and its listeners alone.
                synchronized (lock) {
                    // make sure this fetch is really the one running, then remove it
                    if (activeFetches.get(key) == activeFetch) {
                        activeFetches.remove(key);
                        pendingCallbacks.remove(key);
                    }
                }
                wakeWaiters(activeFetch);

            } catch (Throwable throwable) {
                // Catching Throwable keeps any failure inside the task, and it is logged. A fetch
                // that threw no longer runs, so its entry goes and a later addCallback can start
                // another.
                Logger.log("RES", "Download exception: " + throwable);
                if (activeFetch != null) {
                    synchronized (lock) {
                        if (activeFetches.get(key) == activeFetch) {
                            activeFetches.remove(key);
                        }
                    }
                    wakeWaiters(activeFetch);
                }
            }

        }
    }



}
