/*
 * Stands in for the app's backend server, which cannot be had. It was written from the app's own
 * call sites (the screens that call network.ApiUrls): each endpoint takes what the app appends to
 * the URL and the parameters it sends, and answers with the JSON keys the app's handler reads.
 * State lives in memory and every start() begins from seed.json.
 *
 * The app's contract, kept here: lists are JSON arrays and "[]" when there is nothing; a save or
 * mark-read answers 200 with an empty body on success and 200 with a plain message otherwise
 * (the app shows any non-empty body to the user).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The HTTP server: routing and request/response plumbing. The endpoints are in the area classes. */
public final class ApiServer {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    interface Handler {
        Reply handle(Request request) throws IOException;
    }

    private final HttpServer http;
    private final Map<String, Handler> exact = new HashMap<>();
    private final Map<String, Handler> prefixed = new HashMap<>();
    private Store store;

    private ApiServer(HttpServer http) {
        this.http = http;
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one) with fresh state from the seed. */
    public static ApiServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ApiServer server = new ApiServer(http);
        Store store = Store.fromSeed();
        server.store = store;
        Catalog.routes(server, store);
        Records.routes(server, store);
        Inbox.routes(server, store);
        Points.routes(server, store);
        Chatbot.routes(server, store);
        http.createContext("/", exchange -> server.serve(exchange, store));
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The chatbot account the login accepts (seed "chatbot"); a test may change it. */
    public com.google.gson.JsonObject chatbotAccount() {
        return store.chatbot;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        ApiServer server = start(port);
        System.out.println("API server on http://127.0.0.1:" + server.port() + "/");
    }

    /** A path ending in "/" is a prefix: the rest of the URL path is passed on as Request.rest. */
    void route(String path, Handler handler) {
        (path.endsWith("/") ? prefixed : exact).put(path, handler);
    }

    private void serve(HttpExchange exchange, Store store) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1); // percent-decoded
            Handler handler = exact.get(path);
            String rest = "";
            if (handler == null) {
                String best = null;
                for (String prefix : prefixed.keySet()) {
                    if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
                }
                if (best != null) {
                    handler = prefixed.get(best);
                    rest = path.substring(best.length());
                }
            }
            if (handler == null) {
                reply = Reply.status(404, "Not found");
            } else {
                Request request = Request.read(exchange, rest);
                synchronized (store) {
                    reply = handler.handle(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, "Server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    /** One request: the rest of the path after the route prefix, the query and form parameters, the body. */
    static final class Request {
        final String rest;
        final String body;
        final Headers headers;
        final Map<String, String> params = new HashMap<>();

        private Request(String rest, String body, Headers headers) {
            this.rest = rest;
            this.body = body;
            this.headers = headers;
        }

        static Request read(HttpExchange exchange, String rest) throws IOException {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Request request = new Request(rest, body, exchange.getRequestHeaders());
            request.parseForm(exchange.getRequestURI().getRawQuery());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) request.parseForm(body);
            return request;
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        /** The parameter's value, or "" when it was not sent. */
        String param(String name) {
            return params.getOrDefault(name, "");
        }

        /** The first of the names that was not sent or is blank, or null when all are there. */
        String missing(String... names) {
            for (String name : names) {
                if (param(name).trim().isEmpty()) return name;
            }
            return null;
        }
    }

    static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        private Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        /** A successful save: 200 with an empty body. */
        static Reply ok() {
            return new Reply(200, "text/plain; charset=utf-8", new byte[0]);
        }

        /** A refused save: 200 with the message, which the app shows. */
        static Reply message(String text) {
            return status(200, text);
        }

        static Reply status(int status, String text) {
            return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String html) {
            return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String contentType, byte[] data) {
            return new Reply(200, contentType, data);
        }
    }
}
