package com.dravatia.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A stand-in for the licence server that R.string.r1 names (http://127.0.0.1:8137/register). It
 * refuses every request: whatever is asked, it answers "result=denied" (R.string.r5), which
 * LicenseVerifier and TrialPreference read as a refusal. It makes no licence, key or code.
 *
 * By hand: java -cp target/classes com.dravatia.stubs.LicenseServer 8137
 */
public final class LicenseServer {

    private LicenseServer() {
    }

    /** Starts the server on the loopback address at this port; server.stop(0) stops it. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", exchange -> {
            byte[] body = "result=denied\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
    }
}
