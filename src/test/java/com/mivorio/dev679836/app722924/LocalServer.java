package com.mivorio.dev679836.app722924;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * An HTTP server on this machine's loopback address for tests: it serves the files of the
 * server/ folder (what the playlist's remote entries name) and any answer a test sets.
 */
public final class LocalServer implements AutoCloseable {
    /** The port that the resource playlist's remote entries name. */
    public static final int PLAYLIST_PORT = 8765;

    public final HttpServer server;

    public LocalServer(int port) throws IOException, InterruptedException {
        server = bind(port);
        server.createContext("/", exchange -> {
            File file = new File("server", exchange.getRequestURI().getPath());
            if (file.isFile()) {
                send(exchange, 200, type(file.getName()), Files.readAllBytes(file.toPath()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes());
            }
        });
        server.start();
    }

    private static HttpServer bind(int port) throws IOException, InterruptedException {
        // Another test run may still hold the port for a moment.
        for (int attempt = 0; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            } catch (BindException e) {
                if (attempt >= 100) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    private static String type(String name) {
        if (name.endsWith(".xml")) return "application/rss+xml";
        if (name.endsWith(".html")) return "text/html";
        return "audio/wav";
    }

    /** Answers the path with the given status, type and body. */
    public void answer(String path, int status, String contentType, byte[] body) {
        server.createContext(path, exchange -> send(exchange, status, contentType, body));
    }

    public String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
