package com.amazon.bolthttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoltHttpClientTest {

    private HttpServer mServer;
    private String mBaseUrl;

    @Before
    public void startServer() throws Exception {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/echo", exchange -> {
            byte[] body = ("hello " + exchange.getRequestHeaders().getFirst("X-Client")).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("X-Served-By", "loopback");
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
    }

    private static Request<String> request(String url) {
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

        Response<String> missing = client.executeSync(request(mBaseUrl + "/nothing-here"));
        assertFalse(missing.hasException());
        assertTrue(missing.getValue().startsWith("404:"));
    }
}
