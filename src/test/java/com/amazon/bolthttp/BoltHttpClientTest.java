/*
 * Runs BoltHttpClient and BoltHttpAdClient against a real HTTP server on the loopback interface.
 * The /echo handler answers with "hello " followed by the request's X-Client header and adds an
 * X-Served-By header. Any other path gets the server's default 404. Each test gets a fresh server,
 * which is stopped afterwards along with a reset of the shared ServiceClient.
 */
package com.amazon.bolthttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amazon.avod.ads.http.BoltHttpAdClient;
import com.amazon.avod.ads.http.HttpParameters;
import com.amazon.avod.http.ServiceClient;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoltHttpClientTest {

    private HttpServer mServer;
    private String mBaseUrl;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress() once the
        // server is bound.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/echo", exchange -> {
            byte[] body = ("hello " + exchange.getRequestHeaders().getFirst("X-Client")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Served-By", "loopback");
            // The body length is given up front, so the response is sent with a fixed
            // Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
        // ServiceClient is a shared instance that the ad-client test initialises; resetting it
        // keeps that state out of later tests.
        ServiceClient.resetInstance();
    }

    private static Request<String> request(String url) {
        // The handler folds the status code and body into one string such as "200:hello player",
        // so one assertion checks both.
        return Request.<String>builder()
                .setUrl(url)
                .setMethod(Request.HttpMethod.GET)
                .setHeader("X-Client", "player")
                .setResponseHandler(response -> response.getResponseCode() + ":" + new String(response.getBody(), StandardCharsets.UTF_8))
                .build();
    }

    @Test
    public void requestReachesTheServerAndItsResponseIsHandedToTheHandler() {
        BoltHttpClient client = new BoltHttpClient(BoltConfig.builder().setThreadingModel(new SimpleThreadingModel(1, 1, 1)).build());

        Response<String> ok = client.executeSync(request(mBaseUrl + "/echo"));
        assertFalse(ok.hasException());
        assertEquals("200:hello player", ok.getValue());

        // An unknown path comes back as a normal response with a 404 code, not as an exception.
        Response<String> missing = client.executeSync(request(mBaseUrl + "/nothing-here"));
        assertFalse(missing.hasException());
        assertTrue(missing.getValue().startsWith("404:"));
    }

    @Test
    public void adClientReturnsTheResponseBodyAsText() throws Exception {
        ServiceClient.getInstance().initialize(RuntimeEnvironment.getApplication());

        BoltHttpAdClient adClient = new BoltHttpAdClient(new HttpParameters.Builder().build());

        // The ad client sends no X-Client header, hence "null".
        assertEquals("hello null", adClient.processRequest(URI.create(mBaseUrl + "/echo")));
    }
}
