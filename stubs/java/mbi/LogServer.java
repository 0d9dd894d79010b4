package mbi;

import com.dravorio.sdk.utils.PZChannelConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Small working replacement for the MBI log server (outside code that can't be had here). It
 * listens at the url_mbi of pz_channel.properties and takes POST /log?pid&tag&timestamp&signature&num
 * with one event a line. It answers 200, prints each event and, once it has answered, keeps them
 * when signature is the md5 of "pid:tag:key:timestamp" with key_mbi of the same settings and num
 * is the number of event lines; 403 on a wrong signature, 400 on a wrong count, 404 and 405 on
 * another path or method.
 */
public class LogServer {

    private final HttpServer server;
    private final String key;
    private final List<String> events = new CopyOnWriteArrayList<>();

    private LogServer(InetSocketAddress address, String key) throws IOException {
        this.key = key;
        server = HttpServer.create(address, 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("MBI log server listening at " + PZChannelConfig.getInstance().getUrl_MBI());
    }

    /**
     * Starts listening at the settings' address.
     */
    public static LogServer start() throws IOException {
        URI url = URI.create(PZChannelConfig.getInstance().getUrl_MBI());
        return new LogServer(new InetSocketAddress(url.getHost(), url.getPort()), PZChannelConfig.getInstance().getKey_MBI());
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every event accepted so far, one JSON text each, in arrival order.
     */
    public List<String> received() {
        return events;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        List<String> lines = new ArrayList<>();
        for (String line : body.split("\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line);
            }
        }
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!"/log".equals(exchange.getRequestURI().getPath())) {
            status = 404;
        } else if (!md5(query.get("pid") + ":" + query.get("tag") + ":" + key + ":" + query.get("timestamp"))
                .equals(query.get("signature"))) {
            status = 403;
        } else if (!String.valueOf(lines.size()).equals(query.get("num"))) {
            status = 400;
        } else {
            status = 200;
            for (String line : lines) {
                System.out.println("MBI log server received: " + line);
            }
        }
        byte[] answer = ("{\"code\":" + (status == 200 ? 0 : status) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
        if (status == 200) {
            events.addAll(lines);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    query.put(pair.substring(0, split), URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
