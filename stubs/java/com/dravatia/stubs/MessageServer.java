package com.dravatia.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * A replacement for the daily message server that R.string.messageurl names
 * (http://127.0.0.1:8138/message), which MessageFetchThread asks. It answers every request with
 * "title&lt;BR&gt;text" from the message file it is given: the file's first line is the title, the
 * lines after it are the text.
 *
 * By hand: java -cp target/classes com.dravatia.stubs.MessageServer 8138 message.txt
 */
public final class MessageServer {

    private MessageServer() {
    }

    /** Starts the server on the loopback address at this port; server.stop(0) stops it. */
    public static HttpServer start(int port, File messageFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/message", exchange -> {
            List<String> lines = Files.readAllLines(messageFile.toPath(), StandardCharsets.UTF_8);
            String text = String.join("\n", lines.subList(1, lines.size()));
            byte[] body = (lines.get(0) + "<BR>" + text + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
