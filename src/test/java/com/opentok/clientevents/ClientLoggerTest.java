/*
 * Checks what ClientLogger posts to the logging service: the ComponentLoaded, QoS and
 * ComponentUnloaded reports of a streaming publisher, and the form encoding of a single report.
 * LoggingService is a JDK HttpServer on a system-chosen loopback port that decodes each form post
 * into a map; PublisherFixture starts one as well. QoS timing is tested without waiting: the
 * scheduled tasks are found in the shared executor's queue by their delay, and the first one is
 * run directly.
 */
package com.opentok.clientevents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.opentok.impl.PublisherFixture;
import com.opentok.runtime.Workers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Under Robolectric, with the application class of the other library tests (see SpeexNativeCodecTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClientLoggerTest {

    /**
     * The logging service for a test, on a free loopback port that ClientLogger is pointed at: keeps
     * the form posts it receives, decoded.
     */
    public static class LoggingService {
        /**
         * Copy-on-write lists, because the server's threads add posts while the test thread reads
         * them.
         */
        public final List<Map<String, String>> clientEvents = new CopyOnWriteArrayList<Map<String, String>>();
        public final List<Map<String, String>> qosReports = new CopyOnWriteArrayList<Map<String, String>>();
        private final HttpServer server;

        public LoggingService() throws IOException {
            // Port 0 lets the system pick a port; a backlog of 0 takes the default.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/prod/logging/ClientEvent", keep(clientEvents));
            server.createContext("/prod/logging/ClientQos", keep(qosReports));
            server.start();
            // ClientLogger calls made after this post to this server; stop does not clear the
            // property, and a later LoggingService overwrites it.
            System.setProperty("opentok.logging.url", "http://127.0.0.1:" + server.getAddress().getPort());
        }

        private static HttpHandler keep(final List<Map<String, String>> posts) {
            return new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    Map<String, String> post = new HashMap<String, String>();
                    // The \A delimiter matches only at the start of input, so next() returns the
                    // whole body; it is split into pairs on &, and each pair on its first =.
                    for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
                        String[] keyValue = pair.split("=", 2);
                        post.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
                    }
                    posts.add(post);
                    // A length of -1 sends a response with no body; the exchange is closed right
                    // after.
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                }
            };
        }

        public void stop() {
            server.stop(0);
        }
    }

    /**
     * Each test that uses the fixture calls setUp itself; tearDown also runs for the other test
     * and skips what was never set up.
     */
    private PublisherFixture publishing = new PublisherFixture();

    @After
    public void tearDown() throws Exception {
        publishing.tearDown();
    }

    @Test
    public void streamingPublisherReportsComponentLoadedThenQosOnItsSchedule() throws Exception {
        publishing.setUp();
        // Video is off, and this test feeds the camera no pictures.
        publishing.publisher.setPublishVideo(false);
        publishing.publisher.connect();
        assertTrue(publishing.started.await(10, TimeUnit.SECONDS));

        // The first client event must be ComponentLoaded, with the ids given to SessionImpl in the
        // fixture and the publisher's own.
        Map<String, String> loaded = publishing.loggingService.clientEvents.get(0);
        assertEquals("ComponentLoaded", loaded.get("action"));
        assertEquals("Publisher", loaded.get("widget_type"));
        assertEquals(publishing.publisher.getInstanceId(), loaded.get("widget_id"));
        assertEquals(publishing.publisher.getStreamId(), loaded.get("stream_id"));
        assertEquals("session-1", loaded.get("session_id"));
        assertEquals("partner-1", loaded.get("partner_id"));
        assertTrue(loaded.get("payload_type").contains("appId::"));
        assertTrue(loaded.get("payload").contains(RuntimeEnvironment.getApplication().getPackageName() + "::"));

        // the first QoS report is due 10 s after streaming started, then every 30 s
        RunnableScheduledFuture<?> first = null;
        RunnableScheduledFuture<?> periodic = null;
        // The cast holds only while Workers returns a ScheduledThreadPoolExecutor; the windows (9
        // s, 10 s] and (29 s, 30 s] allow for the time between scheduling and this scan.
        for (Runnable task : ((ScheduledThreadPoolExecutor) Workers.getScheduledExecutorService()).getQueue()) {
            RunnableScheduledFuture<?> future = (RunnableScheduledFuture<?>) task;
            long delay = future.getDelay(TimeUnit.MILLISECONDS);
            if (!future.isCancelled() && !future.isPeriodic() && delay > 9000 && delay <= 10000) {
                first = future;
            } else if (!future.isCancelled() && future.isPeriodic() && delay > 29000 && delay <= 30000) {
                periodic = future;
            }
        }
        assertNotNull(first);
        assertNotNull(periodic);
        // Runs the first report now on the test thread; its post is expected in qosReports as soon
        // as run returns.
        first.run();
        Map<String, String> qos = publishing.loggingService.qosReports.get(0);
        // The media server name is the host given to SessionInfo in PublisherFixture.
        assertEquals("127.0.0.1", qos.get("media_server_name"));
        assertEquals(publishing.publisher.getStreamId(), qos.get("stream_id"));
        assertTrue(Long.parseLong(qos.get("duration")) >= 0);
        // the session has no connection yet, so its id is left out
        assertFalse(qos.containsKey("connection_id"));

        publishing.publisher.disconnect();
        // Disconnecting must cancel the periodic QoS task and post ComponentUnloaded as the second
        // client event.
        assertTrue(periodic.isCancelled());
        assertEquals("ComponentUnloaded", publishing.loggingService.clientEvents.get(1).get("action"));
    }

    @Test
    public void aReportIsSentFormEncodedWithoutItsMissingValues() throws Exception {
        LoggingService loggingService = new LoggingService();
        try {
            Map<String, String> report = new HashMap<String, String>();
            // A space, & and = in a value must survive form encoding and decoding unchanged.
            report.put("action", "x y&z=1");
            report.put("connection_id", null);
            ClientLogger.sendClientEvent(report);
            // A key with a null value must be left out of the post, so the expected map drops it
            // before the comparison.
            report.remove("connection_id");
            assertEquals(report, loggingService.clientEvents.get(0));
        } finally {
            loggingService.stop();
        }
    }
}
