/*
 * Base for the app's Robolectric tests. Before each test it starts a MockWebServer, points
 * ApiClient.BASE_URL at it, answers each API path with the JSON a test put in replies, and records
 * every request. Image requests get a small generated PNG, so Glide loads succeed. waitFor drives
 * the main looper while the server and network threads work. restartServer brings the server back
 * on the same port, so addresses the app already holds stay valid.
 */
package com.priteno;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.priteno.Webservices.ApiClient;

import java.io.ByteArrayOutputStream;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Runs the app against its own MockWebServer: replies by path, 500 for a path with none, each after
 * a network's delay, so that the lists' loading cells can be seen before the reply.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected MockWebServer server = new MockWebServer();
    /**
     * Kept so restartServer can give the new server the same dispatcher.
     */
    private Dispatcher dispatcher;
    /**
     * JSON bodies keyed by path without the leading slash, such as categories; tests may change
     * them while the app runs.
     */
    protected final Map<String, String> replies = new ConcurrentHashMap<>();
    /** Each request's path and query, in order. */
    protected final CopyOnWriteArrayList<String> requests = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // One external storage for every test: FileProvider keeps the first one it is given.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/external").toAbsolutePath());
        // An 8 by 8 bitmap compressed to PNG once; every img.png request returns these bytes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2196F3);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] pngBytes = png.toByteArray();
        server.setDispatcher(dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // For /categories?offset=0 the encoded path yields categories, the key into
                // replies.
                String path = request.getRequestUrl().encodedPath().substring(1);
                // Image requests are answered at once and kept out of requests, so that list holds
                // only API calls.
                if (path.equals("img.png"))
                    return new MockResponse().setBody(new Buffer().write(pngBytes));
                requests.add(request.getPath());
                String body = replies.get(path);
                MockResponse response = body == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(body);
                // The 400 ms header delay keeps each reply pending long enough for tests to see
                // loading rows first.
                return response.setHeadersDelay(400, TimeUnit.MILLISECONDS);
            }
        });
        server.start();
        ApiClient.BASE_URL = server.url("/").toString();
    }

    @After
    public void stopServer() throws Exception {
        // Glide keeps state across tests; tearing it down gives the next test a fresh instance.
        Glide.tearDown();
        server.shutdown();
    }

    /** Starts a new server, with the same replies, on the port of the one that was shut down. */
    protected void restartServer() throws Exception {
        int port = server.getPort();
        server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start(port);
    }

    /** A loaded image's address. */
    protected String img() {
        return server.url("/img.png").toString();
    }

    /** Runs the main looper, its clock going on, until the condition holds, for ten seconds at most. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idleFor advances the looper's clock, so posted and delayed main-thread work runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            // A real sleep gives the server and OkHttp threads time to work between checks.
            Thread.sleep(20);
        }
    }
}
