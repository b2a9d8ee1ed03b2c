package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The in-memory state: one list of rows per table, loaded from /server/seed.json. Rows are JSON
 * objects with string values under the column names the app uses. Tables the seed lacks
 * (bookings, testDrives, sellOffers, orders, notifications) start empty.
 */
final class Store {
    static final String BOOKING = "Booking Service";
    static final String TEST_DRIVE = "Test Drive";
    static final String SELL_MY_CAR = "Sell My Car";
    static final String PARTS_ORDER = "Parts & Accessories Order";

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    final JsonObject chatbot;
    /** Pictures uploaded with a garage vehicle, by file name. */
    final Map<String, byte[]> uploads = new HashMap<>();

    private Store(JsonObject seed) {
        for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
            if (!entry.getValue().isJsonArray()) continue;
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement row : entry.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            tables.put(entry.getKey(), rows);
        }
        chatbot = seed.getAsJsonObject("chatbot");
    }

    static Store fromSeed() throws IOException {
        try (InputStream in = Store.class.getResourceAsStream("/server/seed.json")) {
            if (in == null) throw new IOException("/server/seed.json is not on the class path");
            return new Store(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
    }

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** Rows whose column equals the value (ignoring case, so e-mails match as typed). */
    List<JsonObject> where(String table, String column, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (value.equalsIgnoreCase(str(row, column))) found.add(row);
        }
        return found;
    }

    JsonObject first(String table, String column, String value) {
        List<JsonObject> rows = where(table, column, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The next number for a table's new row: one more than the rows it has ever had. */
    int nextNumber(String table) {
        int next = lastIds.getOrDefault(table, table(table).size()) + 1;
        lastIds.put(table, next);
        return next;
    }

    boolean isUser(String email) {
        return first("users", "EMAIL", email) != null;
    }

    /** The dealer's name, or null for an unknown id. */
    String dealerName(String id) {
        JsonObject dealer = first("dealers", "id", id);
        return dealer == null ? null : str(dealer, "DEALER_NAME");
    }

    /** The model's name for a model code, or the value itself when it is no known code. */
    String modelName(String code) {
        JsonObject model = first("models", "MODEL_CODE", code);
        return model == null ? code : str(model, "NAMA_MODEL");
    }

    /** Adds the user's activity notification for a saved record; type is the app's routing text. */
    void notify(String email, String type, String recordId, String status) {
        JsonObject n = new JsonObject();
        n.addProperty("NOTIFICATION_ID", String.valueOf(nextNumber("notifications")));
        n.addProperty("EMAIL", email);
        n.addProperty("NOTIF_STATUS", status);
        n.addProperty("NOTIF_DATE", now());
        n.addProperty("DESCRIPTION", type);
        n.addProperty("ID", recordId);
        n.addProperty("IS_READ", "0");
        table("notifications").add(n);
    }

    /** A column's text, "" when absent and null for a JSON null. */
    static String str(JsonObject row, String column) {
        JsonElement value = row.get(column);
        if (value == null) return "";
        return value.isJsonNull() ? null : value.getAsString();
    }

    /** A copy of the row with only the given columns, in that order. */
    static JsonObject pick(JsonObject row, String... columns) {
        JsonObject out = new JsonObject();
        for (String column : columns) {
            JsonElement value = row.get(column);
            out.add(column, value == null ? JsonNull.INSTANCE : value.deepCopy());
        }
        return out;
    }

    static JsonArray pickAll(List<JsonObject> rows, String... columns) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(pick(row, columns));
        return out;
    }

    /** The rows newest first (rows are appended as they are made). */
    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> copy = new ArrayList<>(rows);
        Collections.reverse(copy);
        return copy;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** True when the text is a date in the app's "yyyy-MM-dd" form. */
    static boolean isDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            return text.matches("\\d{4}-\\d{2}-\\d{2}") && format.parse(text) != null;
        } catch (java.text.ParseException e) {
            return false;
        }
    }
}
