/*
 * Stand-in for the information server (http://info.example/clock/info.txt), which cannot be
 * reached here. It serves one JSON notice file. The app is pointed at it as at an HTTP proxy,
 * through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=<its port>; it answers
 * the proxied request for /clock/info.txt and nothing else.
 */
package jp.co.zalrolin.senrenclock.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public final class InformationServerStub {

    public static final String PATH = "/clock/info.txt";

    private final HttpServer server;
    private final File notices;

    /** Serves {@code notices} on 127.0.0.1:{@code port} (0 picks a free port). */
    public InformationServerStub(int port, File notices) throws IOException {
        this.notices = notices;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = new byte[0];
        int status = 404;
        if ("GET".equals(exchange.getRequestMethod()) && PATH.equals(exchange.getRequestURI().getPath())
                && notices.isFile()) {
            body = Files.readAllBytes(notices.toPath());
            status = 200;
        }
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
