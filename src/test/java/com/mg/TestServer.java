/*
 * Runs a real HTTP server on localhost that answers every request with whatever status, headers
 * and body the public fields hold at that moment, and queues each request's headers and UTF-8 body
 * for the test to inspect. Tests change the answer fields from their own thread while the server
 * thread reads them, which is why those fields are volatile or concurrent. The static await helper
 * polls a condition while idling Robolectric's main looper, because work that app code posts to
 * the main thread only runs when the test idles it.
 */
package com.mg;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * A local filter server for tests: it answers each request with the set status, headers and body,
 * then keeps the request.
 */
public class TestServer implements AutoCloseable {
    public static class Request {
        public final Headers headers;
        public final String body;

        Request(Headers headers, String body) {
            this.headers = headers;
            this.body = body;
        }
    }

    public final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    public final Map<String, String> answerHeaders = new ConcurrentHashMap<>();
    public volatile String answerBody = "OK";
    public volatile int answerStatus = 200;
    private final HttpServer server;

    /**
     * Port 0 lets the system pick a free port, and uri() reports the port that was actually bound.
     */
    public TestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            Request request = new Request(exchange.getRequestHeaders(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answerHeaders.forEach(exchange.getResponseHeaders()::add);
            byte[] body = answerBody.getBytes(StandardCharsets.UTF_8);
            // The exact byte length is sent so the client reads a fixed-length body; an empty body
            // gives 0, which this API treats as chunked.
            exchange.sendResponseHeaders(answerStatus, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The request is queued only after the response is closed, so a test that has polled
            // it knows the answer has already gone out.
            requests.add(request);
        });
        server.start();
    }

    public String uri() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // When time runs out the loop ends without failing, so the caller's next assertions must
        // catch a condition that never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle delivers anything that was posted just as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
