/*
 * Runs HttpClient against a JDK HttpServer on a free local port that records each request in
 * requests. The server answers ok, answers down with status 500 for /fail, and sets a session
 * cookie for /login. The shared listener stores each result in answers, or a marker string when it
 * is not called on the main looper, so the equality checks also prove the thread. await waits
 * through AppRun.idleUntil until that many answers are in and then checks the count is exact, so
 * each call ends before the next one starts.
 */
package com.zensatra.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zensatra.h5.AppRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The HTTP client's requests, answers and cookies, against a local server. */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    private HttpServer server;
    private String base;
    /** Each request as "METHOD uri body|cookie". */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> answers = new ArrayList<>();
    private final HttpClient.HttpResponseListener listener = new HttpClient.HttpResponseListener() {
        @Override
        public void onSucceed(Object result) {
            // myLooper on the calling thread equals the main looper only when the callback runs on
            // the main thread.
            answers.add(Looper.myLooper() == Looper.getMainLooper() ? result : "off the main thread");
        }

        @Override
        public void onFailed(HttpClientError error) {
            answers.add(Looper.myLooper() == Looper.getMainLooper() ? error : "off the main thread");
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base uses the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The Cookie header reads null when the request carries none.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body
                    + "|" + exchange.getRequestHeaders().getFirst("Cookie"));
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/login")) {
                exchange.getResponseHeaders().add("Set-Cookie", "session=s1");
            }
            byte[] answer = (path.equals("/fail") ? "down" : "ok").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(path.equals("/fail") ? 500 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getAndPostSendTheirValuesAndAnswersArriveOnTheMainThreadWhicheverThreadMadeTheClient() throws Exception {
        HttpClient client = new HttpClient(null, null);
        Map<String, Object> values = new LinkedHashMap<>();
        // A space and an ampersand test form encoding, and the Integer tests that non-string
        // values are sent as text.
        values.put("name", "a b&c");
        values.put("n", 1);
        client.httpGet(null, base + "/q", values, listener);
        await(1);
        client.httpPost(null, base + "/form", values, listener);
        await(2);
        client.httpPost(null, base + "/raw", "{\"k\":\"v\"}", listener);
        await(3);
        // The GET puts the values in the query, "a b&c" as a+b%26c, and sends an empty body.
        assertEquals("GET /q?name=a+b%26c&n=1 |null", requests.get(0));
        assertEquals("POST /form name=a+b%26c&n=1|null", requests.get(1));
        // A String body is sent as it is, not form-encoded.
        assertEquals("POST /raw {\"k\":\"v\"}|null", requests.get(2));
        assertEquals(List.of("ok", "ok", "ok"), answers);

        // As when the analytics worker, which has no looper, makes the client first.
        HttpClient[] madeOffMain = new HttpClient[1];
        Thread worker = new Thread(() -> madeOffMain[0] = new HttpClient(null, null));
        worker.start();
        worker.join();
        // The client was made on a thread with no looper, yet the answer still has to reach the
        // main thread.
        madeOffMain[0].httpGet(null, base + "/q", values, listener);
        await(4);
        assertEquals("ok", answers.get(3));
    }

    @Test
    public void serverErrorsAndRefusedConnectionsReachOnFailed() throws Exception {
        HttpClient client = new HttpClient(null, null);
        client.httpPost(null, base + "/fail", new LinkedHashMap<>(), listener);
        await(1);
        HttpClientError error = (HttpClientError) answers.get(0);
        assertEquals(HttpClientError.CODE_SERVER_ERROR, error.code);
        // The error carries the body of the 500 answer in its messages.
        assertTrue(error.messages, error.messages.contains("down"));

        int closed;
        // Binding and closing a socket gives a local port with nothing listening, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        client.httpGet(null, "http://127.0.0.1:" + closed + "/q", new LinkedHashMap<>(), listener);
        await(2);
        assertTrue(answers.get(1) instanceof HttpClientError);
    }

    @Test
    public void cookiesGoBackToTheHostThatSetThemOnly() throws Exception {
        HttpClient client = new HttpClient(null, null);
        client.httpGet(null, base + "/login", new LinkedHashMap<>(), listener);
        await(1);
        client.httpGet(null, base + "/again", new LinkedHashMap<>(), listener);
        await(2);
        // The same server under the name localhost, which counts as another host.
        client.httpGet(null, base.replace("127.0.0.1", "localhost") + "/other", new LinkedHashMap<>(), listener);
        await(3);
        assertTrue(requests.get(1), requests.get(1).endsWith("|session=s1"));
        assertTrue(requests.get(2), requests.get(2).endsWith("|null"));
    }

    private void await(int count) throws InterruptedException {
        AppRun.idleUntil(() -> answers.size() >= count);
        assertEquals(count, answers.size());
    }
}
