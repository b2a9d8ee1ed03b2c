package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import server.ApiServer.Reply;
import server.ApiServer.Request;

import static server.Store.str;

/**
 * The chat service ChatbotActivity uses: a login with the app's chatbot account (JSON body) that
 * hands out a token, a room call that needs that token as "Authorization: Bearer" and hands out a
 * room token, and under chat/ the chat server that the WebView's embedded chat page is pointed at
 * (its server= parameter), which answers ?token=&lt;room token&gt;.
 */
final class Chatbot {
    static void routes(ApiServer server, Store store) {
        Set<String> sessions = new HashSet<>();
        Map<String, String> rooms = new HashMap<>(); // room token -> room subject
        server.route("chatbot/login", r -> login(store, sessions, r));
        server.route("chatbot/room", r -> openRoom(sessions, rooms, r));
        server.route("chat/", r -> page(rooms, r));
    }

    private static Reply login(Store store, Set<String> sessions, Request r) {
        JsonObject body = json(r.body);
        JsonObject account = store.chatbot;
        if (body == null || !str(account, "username").equals(str(body, "username"))
                || !str(account, "password").equals(str(body, "password"))) {
            return Reply.status(401, "Invalid username or password");
        }
        String token = UUID.randomUUID().toString();
        sessions.add(token);
        JsonObject user = new JsonObject();
        user.addProperty("username", str(account, "username"));
        user.addProperty("info", "");
        user.addProperty("anyid", str(account, "username"));
        user.addProperty("email", str(account, "email"));
        user.addProperty("name", str(account, "name"));
        user.addProperty("id", str(account, "id"));
        JsonObject out = new JsonObject();
        out.addProperty("server", "http://" + r.headers.getFirst("Host") + "/chat/");
        out.add("user", user);
        out.addProperty("token", token);
        return Reply.json(out);
    }

    /** Body: {user{anyid,...}, room{subject,...}}. */
    private static Reply openRoom(Set<String> sessions, Map<String, String> rooms, Request r) {
        String auth = r.headers.getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ") || !sessions.contains(auth.substring(7))) {
            return Reply.status(401, "Unauthorized");
        }
        JsonObject body = json(r.body);
        if (body == null || !body.has("user") || !body.has("room") || !body.get("room").isJsonObject()) {
            return Reply.status(400, "user and room are required");
        }
        String subject = str(body.getAsJsonObject("room"), "subject");
        String token = UUID.randomUUID().toString();
        rooms.put(token, subject == null ? "" : subject);
        JsonObject out = new JsonObject();
        out.addProperty("token", token);
        return Reply.json(out);
    }

    private static Reply page(Map<String, String> rooms, Request r) {
        String subject = rooms.get(r.param("token"));
        if (subject == null) return Reply.html(404, "<!DOCTYPE html><html><body><p>No such chat room.</p></body></html>");
        return Reply.html(200, "<!DOCTYPE html><html><head><title>Chat</title></head><body>"
                + "<h3>Chat</h3><p>Room for " + escape(subject) + "</p></body></html>");
    }

    private static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Chatbot() {
    }
}
