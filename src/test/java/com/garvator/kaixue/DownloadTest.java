package com.garvator.kaixue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qiyukf.basesdk.net.http.download.DownloadListener;
import com.qiyukf.basesdk.net.http.download.HttpDownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DownloadTest extends AppTestBase {
    private final byte[] source = new byte[200000];
    private HttpServer http;
    private String url;
    private volatile String range;

    @Before
    public void serve() throws Exception {
        new Random(7).nextBytes(source);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Serves source, from the Range start when one is asked; /slow pauses between chunks.
        http.createContext("/", exchange -> {
            range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, source.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int at = from; at < source.length; at += 10000) {
                    out.write(source, at, Math.min(10000, source.length - at));
                    out.flush();
                    if (exchange.getRequestURI().getPath().equals("/slow")) Thread.sleep(100);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    @After
    public void stopServing() {
        http.stop(0);
    }

    private static class Listener extends DownloadListener {
        final CountDownLatch end = new CountDownLatch(1);
        final CountDownLatch started = new CountDownLatch(1);
        volatile boolean succeeded;

        Listener(String url, File file) {
            super(url, file.getPath());
        }

        @Override
        public void onProgress(long done, long total) {
            started.countDown();
        }

        @Override
        public void onSuccess(File file) {
            succeeded = true;
            end.countDown();
        }

        @Override
        public void onFail(Throwable error) {
            end.countDown();
        }
    }

    @Test
    public void downloadsWholeThenResumesFromTheStartOffset() throws Exception {
        File file = File.createTempFile("whole", ".bin");
        file.delete();
        Listener whole = new Listener(url + "/file", file);
        HttpDownloadManager.getInstance().addCallback(whole);
        assertTrue(whole.end.await(10, TimeUnit.SECONDS));
        assertTrue(whole.succeeded);
        assertArrayEquals(source, Files.readAllBytes(file.toPath()));

        File part = File.createTempFile("part", ".bin");
        Files.write(part.toPath(), Arrays.copyOf(source, 70000));
        Listener rest = new Listener(url + "/file", part);
        assertEquals(70000, rest.getStartOffset());
        HttpDownloadManager.getInstance().addCallback(rest);
        assertTrue(rest.end.await(10, TimeUnit.SECONDS));
        assertTrue(rest.succeeded);
        assertEquals("bytes=70000-", range);
        assertArrayEquals(source, Files.readAllBytes(part.toPath()));
    }

    @Test
    public void removingTheLastListenerCancelsTheDownload() throws Exception {
        File file = File.createTempFile("cancel", ".bin");
        file.delete();
        Listener listener = new Listener(url + "/slow", file);
        HttpDownloadManager.getInstance().addCallback(listener);
        assertTrue(listener.started.await(10, TimeUnit.SECONDS));
        HttpDownloadManager.getInstance().removeCallback(listener);
        assertFalse(listener.end.await(3, TimeUnit.SECONDS));
        assertFalse(listener.succeeded);
        assertTrue(file.length() < source.length);
    }

    @Test
    public void aFetchThatThrowsDoesNotHoldBackTheNextDownloadOfItsFile() throws Exception {
        File file = File.createTempFile("retry", ".bin");
        file.delete();
        // An empty URL makes the fetch throw before it starts.
        HttpDownloadManager.getInstance().addCallback(new Listener("", file));
        Listener retry = new Listener(url + "/file", file);
        for (int i = 0; i < 20 && !retry.succeeded; i++) {
            HttpDownloadManager.getInstance().addCallback(retry);
            retry.end.await(500, TimeUnit.MILLISECONDS);
        }
        assertTrue(retry.succeeded);
        assertArrayEquals(source, Files.readAllBytes(file.toPath()));
    }
}
