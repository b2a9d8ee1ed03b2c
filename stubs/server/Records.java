package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.Base64;
import java.util.List;

import server.ApiServer.Reply;
import server.ApiServer.Request;

import static server.Store.str;

/**
 * What users save: service bookings (at a dealer, or mobile with DEALER_ID "0"), test drives,
 * sell offers, garage vehicles and parts orders, with their lists, details and the detail behind
 * each activity notification.
 */
final class Records {
    static final String[] BOOKING_LIST = {"ORDER_ID", "NAME", "EMAIL", "PHONE", "TNKB", "ALAMAT", "TANGGAL_SERVICE",
            "STATUS", "REMARK", "DEALER_ID", "VEHICLE_DESC", "TIPE_SERVICE", "NOTE", "JAM_SERVICE"};
    static final String[] BOOKING_DETAIL = {"ORDER_ID", "NAME", "EMAIL", "PHONE", "TNKB", "ALAMAT", "TANGGAL_SERVICE",
            "JAM_SERVICE", "STATUS", "REMARK", "DEALER_NAME", "VEHICLE_DESC", "TIPE_SERVICE", "NOTE"};
    static final String[] BOOKING_NOTIFICATION = {"ORDER_ID", "VEHICLE_DESC", "DEALER_NAME", "TIPE_SERVICE",
            "TANGGAL_SERVICE", "NOTIF_STATUS", "ALAMAT", "REMARK", "JAM_SERVICE", "PHONE", "NOTE"};
    /** SellMyCarActivity reads nama_model/tahun_produksi, MyGarageActivity NAMA_MODEL/TAHUN_PRODUKSI. */
    static final String[] GARAGE = {"VEHICLE_ID", "NAMA_MODEL", "nama_model", "TAHUN_PRODUKSI", "tahun_produksi",
            "CHASSISNO", "ENGINENO", "NOPOL", "VEHICLE_PICTURE", "MODEL_DESC", "VEHICLE_DESC"};
    static final String[] SERVICE_HISTORY = {"DEALER_NAME", "TANGGAL_SERVICE", "KM"};
    static final String[] ORDER_LINE = {"ITEM_CODE", "ITEM_NAME", "ITEM_PRICE", "ITEM_QTY", "ORDER_ID", "ORDER_DATE",
            "NAMA_MODEL", "DEALER_NAME", "NAME", "ALAMAT", "PHONE", "SHIPPING", "STATUS", "TOTAL_PRICE"};
    static final String[] ORDER_LIST = {"ORDER_ID", "ORDER_DATE", "DEALER_NAME", "STATUS"};
    static final String[] STATUSES = {"REVIEW", "CONFIRMED", "CANCELED", "REJECTED"};

    /** One ITEMARRAY entry: the fields of the app's CartItem an order needs (Gson writes field names). */
    static final class CartLine {
        String itemCode;
        int quantity;
    }

    static void routes(ApiServer server, Store store) {
        server.route("save/booking", r -> saveBooking(store, r));
        server.route("bookings/", r -> list(store, "bookings", Store.newestFirst(store.where("bookings", "EMAIL", r.rest)), BOOKING_LIST));
        server.route("booking/", r -> list(store, "bookings", store.where("bookings", "ORDER_ID", r.rest), BOOKING_DETAIL));
        server.route("status/booking", r -> setBookingStatus(store, r));
        server.route("save/testdrive", r -> saveTestDrive(store, r));
        server.route("save/sellcar", r -> saveSellOffer(store, r));
        server.route("garage/", r -> list(store, "garage", store.where("garage", "EMAIL", r.rest), GARAGE));
        server.route("save/vehicle", r -> saveVehicle(store, r));
        server.route("vehicle/", r -> list(store, "garage", store.where("garage", "VEHICLE_ID", r.rest), GARAGE));
        server.route("save/vehicle/", r -> editVehicle(store, r));
        server.route("service-history/", r -> list(store, "serviceHistory",
                Store.newestFirst(store.where("serviceHistory", "CHASSISNO", r.rest)), SERVICE_HISTORY));
        server.route("save/profile", r -> saveProfile(store, r));
        server.route("save/order", r -> saveOrder(store, r));
        server.route("order/", r -> orderLines(store, r.rest));
        server.route("orders/", r -> list(store, "orders", Store.newestFirst(store.where("orders", "EMAIL", r.rest)), ORDER_LIST));

        server.route("notification/booking/", r -> notificationDetail(store, r.rest, Store.BOOKING, "bookings", "ORDER_ID", BOOKING_NOTIFICATION));
        server.route("notification/testdrive/", r -> notificationDetail(store, r.rest, Store.TEST_DRIVE, "testDrives", "TESTDRIVE_ID",
                "TESTDRIVE_ID", "DEALER_NAME", "TANGGAL_TESTDRIVE", "NOTIF_STATUS", "nama_model"));
        server.route("notification/sellcar/", r -> notificationDetail(store, r.rest, Store.SELL_MY_CAR, "sellOffers", "SELLMYCAR_ID",
                "SELLMYCAR_ID", "CAR_BRAND", "nama_model", "YEARMAKE", "DEALER_NAME", "PRICE", "NOTIF_STATUS", "CAR_MODEL"));
        server.route("notification/order/", r -> notificationDetail(store, r.rest, Store.PARTS_ORDER, "orders", "ORDER_ID",
                "ORDER_ID", "nama_model", "DEALER_NAME", "ORDER_DATE", "NOTIF_STATUS"));
    }

    // ---- saves: each answers "" when kept, else the reason ----

    private static Reply saveBooking(Store store, Request r) {
        String refused = check(store, r, "EMAIL", "TNKB", "TANGGAL_SERVICE", "DEALER_ID", "VEHICLE_DESC");
        if (refused == null && !Store.isDate(r.param("TANGGAL_SERVICE"))) refused = "TANGGAL_SERVICE must be yyyy-MM-dd";
        boolean mobile = r.param("DEALER_ID").equals("0");
        if (refused == null && !mobile && store.dealerName(r.param("DEALER_ID")) == null) refused = "Unknown dealer " + r.param("DEALER_ID");
        if (refused == null && mobile && r.missing("ALAMAT") != null) refused = "ALAMAT is required for a mobile service";
        if (refused != null) return Reply.message(refused);

        JsonObject row = record(r, "ORDER_ID", String.format("BK%04d", store.nextNumber("bookings")),
                "NAME", "EMAIL", "PHONE", "TNKB", "ALAMAT", "TANGGAL_SERVICE", "JAM_SERVICE", "DEALER_ID",
                "VEHICLE_DESC", "TIPE_SERVICE", "NOTE");
        return keep(store, "bookings", row, r, Store.BOOKING, "ORDER_ID");
    }

    private static Reply setBookingStatus(Store store, Request r) {
        String missing = r.missing("ORDER_ID", "STATUS");
        if (missing != null) return Reply.message(missing + " is required");
        JsonObject booking = store.first("bookings", "ORDER_ID", r.param("ORDER_ID"));
        if (booking == null || (r.missing("EMAIL") == null && !r.param("EMAIL").equalsIgnoreCase(str(booking, "EMAIL")))) {
            return Reply.message("Booking " + r.param("ORDER_ID") + " not found");
        }
        if (!List.of(STATUSES).contains(r.param("STATUS"))) return Reply.message("Unknown status " + r.param("STATUS"));
        booking.addProperty("STATUS", r.param("STATUS"));
        return Reply.ok();
    }

    private static Reply saveTestDrive(Store store, Request r) {
        String refused = check(store, r, "EMAIL", "TANGGAL_TESTDRIVE", "TIPE_KENDARAAN", "DEALER_ID");
        if (refused == null && !Store.isDate(r.param("TANGGAL_TESTDRIVE"))) refused = "TANGGAL_TESTDRIVE must be yyyy-MM-dd";
        if (refused == null && store.first("models", "MODEL_CODE", r.param("TIPE_KENDARAAN")) == null) refused = "Unknown model " + r.param("TIPE_KENDARAAN");
        if (refused == null && store.dealerName(r.param("DEALER_ID")) == null) refused = "Unknown dealer " + r.param("DEALER_ID");
        if (refused != null) return Reply.message(refused);

        JsonObject row = record(r, "TESTDRIVE_ID", String.format("TD%04d", store.nextNumber("testDrives")),
                "NAME", "EMAIL", "PHONE", "TANGGAL_TESTDRIVE", "TIPE_KENDARAAN", "DEALER_ID", "FLAG_EMAIL", "FLAG_TELP");
        return keep(store, "testDrives", row, r, Store.TEST_DRIVE, "TESTDRIVE_ID");
    }

    private static Reply saveSellOffer(Store store, Request r) {
        String refused = check(store, r, "EMAIL", "CAR_MODEL", "YEARMAKE", "DEALER_ID", "PRICE");
        if (refused == null && !r.param("PRICE").matches("\\d+")) refused = "PRICE must be a whole number";
        if (refused == null && store.dealerName(r.param("DEALER_ID")) == null) refused = "Unknown dealer " + r.param("DEALER_ID");
        if (refused != null) return Reply.message(refused);

        JsonObject row = record(r, "SELLMYCAR_ID", String.format("SC%04d", store.nextNumber("sellOffers")),
                "NAME", "EMAIL", "PHONE", "CAR_BRAND", "CAR_MODEL", "CAR_COLOUR", "CAR_KM", "YEARMAKE", "DEALER_ID", "PRICE");
        return keep(store, "sellOffers", row, r, Store.SELL_MY_CAR, "SELLMYCAR_ID");
    }

    /** NAMA_MODEL is the model code; the picture, when sent, comes base64-encoded in ENCODED_IMG. */
    private static Reply saveVehicle(Store store, Request r) {
        String refused = check(store, r, "EMAIL", "NAMA_MODEL", "TAHUN_PRODUKSI", "NOPOL");
        String picture = r.missing("VEHICLE_PICTURE") == null ? r.param("VEHICLE_PICTURE") : "image_not_found.png";
        if (refused == null && !picture.matches("[A-Za-z0-9._-]+")) refused = "Bad VEHICLE_PICTURE name";
        if (refused == null) refused = vehicleRefusal(store, r, null);
        if (refused != null) return Reply.message(refused);
        byte[] image;
        try {
            image = picture(r);
        } catch (IllegalArgumentException e) {
            return Reply.message("ENCODED_IMG is not base64");
        }

        if (image != null) store.uploads.put(picture, image);
        JsonObject row = record(r, "VEHICLE_ID", String.valueOf(store.nextNumber("garage")),
                "EMAIL", "NAMA_MODEL", "TAHUN_PRODUKSI", "CHASSISNO", "ENGINENO", "NOPOL");
        row.addProperty("VEHICLE_PICTURE", picture);
        store.table("garage").add(row);
        return Reply.ok();
    }

    /**
     * Changes the user's vehicle whose id ends the URL, with the parameters of the add form. The
     * picture changes only when a new one comes in ENCODED_IMG; without it the old one is kept.
     */
    private static Reply editVehicle(Store store, Request r) {
        String refused = check(store, r, "EMAIL", "NAMA_MODEL", "TAHUN_PRODUKSI", "NOPOL");
        JsonObject vehicle = store.first("garage", "VEHICLE_ID", r.rest);
        if (refused == null && (vehicle == null || !r.param("EMAIL").equalsIgnoreCase(str(vehicle, "EMAIL")))) refused = "Vehicle " + r.rest + " not found";
        if (refused == null) refused = vehicleRefusal(store, r, vehicle);
        if (refused == null && r.missing("ENCODED_IMG") == null && !r.param("VEHICLE_PICTURE").matches("[A-Za-z0-9._-]+")) refused = "Bad VEHICLE_PICTURE name";
        if (refused != null) return Reply.message(refused);
        byte[] image;
        try {
            image = picture(r);
        } catch (IllegalArgumentException e) {
            return Reply.message("ENCODED_IMG is not base64");
        }

        for (String column : new String[]{"NAMA_MODEL", "TAHUN_PRODUKSI", "CHASSISNO", "ENGINENO", "NOPOL"}) {
            vehicle.addProperty(column, r.param(column));
        }
        if (image != null) {
            store.uploads.put(r.param("VEHICLE_PICTURE"), image);
            vehicle.addProperty("VEHICLE_PICTURE", r.param("VEHICLE_PICTURE"));
        }
        return Reply.ok();
    }

    /** Why the garage form is refused, or null: an unknown model, or a plate the user's other vehicle has. */
    private static String vehicleRefusal(Store store, Request r, JsonObject self) {
        if (store.first("models", "MODEL_CODE", r.param("NAMA_MODEL")) == null) return "Unknown model " + r.param("NAMA_MODEL");
        for (JsonObject other : store.where("garage", "EMAIL", r.param("EMAIL"))) {
            if (other != self && str(other, "NOPOL").equalsIgnoreCase(r.param("NOPOL"))) return r.param("NOPOL") + " is already in your garage";
        }
        return null;
    }

    /** The picture sent base64-encoded in ENCODED_IMG, or null when none came; throws when it is not base64. */
    private static byte[] picture(Request r) {
        return r.missing("ENCODED_IMG") == null ? Base64.getMimeDecoder().decode(r.param("ENCODED_IMG")) : null;
    }

    /** The user's own USERNAME, NO_TELEPON and ALAMAT, as the profile form sends them. */
    private static Reply saveProfile(Store store, Request r) {
        String refused = check(store, r, "EMAIL", "USERNAME", "NO_TELEPON");
        if (refused != null) return Reply.message(refused);
        JsonObject user = store.first("users", "EMAIL", r.param("EMAIL"));
        for (String column : new String[]{"USERNAME", "NO_TELEPON", "ALAMAT"}) user.addProperty(column, r.param(column));
        return Reply.ok();
    }

    /** Prices come from the catalogue; TOTAL_PRICE is the sum of the lines. */
    private static Reply saveOrder(Store store, Request r) {
        String refused = check(store, r, "EMAIL", "MODEL_CODE", "DEALER_ID", "ITEMARRAY");
        if (refused == null && store.dealerName(r.param("DEALER_ID")) == null) refused = "Unknown dealer " + r.param("DEALER_ID");
        if (refused != null) return Reply.message(refused);
        CartLine[] cart;
        try {
            cart = ApiServer.GSON.fromJson(r.param("ITEMARRAY"), CartLine[].class);
        } catch (JsonParseException e) {
            return Reply.message("ITEMARRAY is not a list of items");
        }
        if (cart == null || cart.length == 0) return Reply.message("The order has no items");

        JsonArray lines = new JsonArray();
        long total = 0;
        for (CartLine entry : cart) {
            JsonObject item = entry.itemCode == null ? null : store.first("items", "ITEM_CODE", entry.itemCode);
            if (item == null) return Reply.message("Unknown item " + entry.itemCode);
            if (entry.quantity < 1) return Reply.message("Quantity of " + entry.itemCode + " must be at least 1");
            long price = Long.parseLong(str(item, "PRICE"));
            total += price * entry.quantity;
            JsonObject line = new JsonObject();
            line.addProperty("ITEM_CODE", entry.itemCode);
            line.addProperty("ITEM_NAME", str(item, "ITEM_NAME"));
            line.addProperty("ITEM_PRICE", String.valueOf(price));
            line.addProperty("ITEM_QTY", String.valueOf(entry.quantity));
            lines.add(line);
        }
        JsonObject row = record(r, "ORDER_ID", String.format("PO%04d", store.nextNumber("orders")),
                "MODEL_CODE", "ITEM_CLASS", "EMAIL", "NAME", "PHONE", "ALAMAT", "DEALER_ID", "IS_PICKUP", "IS_DELIVERY");
        row.addProperty("ORDER_DATE", Store.now());
        row.addProperty("TOTAL_PRICE", String.valueOf(total));
        row.add("LINES", lines);
        return keep(store, "orders", row, r, Store.PARTS_ORDER, "ORDER_ID");
    }

    // ---- reads ----

    private static Reply list(Store store, String table, List<JsonObject> rows, String[] columns) {
        JsonArray out = new JsonArray();
        for (JsonObject row : rows) out.add(Store.pick(view(store, table, row), columns));
        return Reply.json(out);
    }

    /** One row per item line, each carrying the order's header. */
    private static Reply orderLines(Store store, String orderId) {
        JsonArray out = new JsonArray();
        JsonObject order = store.first("orders", "ORDER_ID", orderId);
        if (order != null) {
            JsonObject header = view(store, "orders", order);
            for (JsonElement line : order.getAsJsonArray("LINES")) {
                JsonObject row = header.deepCopy();
                for (String key : line.getAsJsonObject().keySet()) row.add(key, line.getAsJsonObject().get(key));
                out.add(Store.pick(row, ORDER_LINE));
            }
        }
        return Reply.json(out);
    }

    /** The record behind a notification of the given type, with the notification's NOTIF_STATUS. */
    private static Reply notificationDetail(Store store, String notificationId, String type, String table,
                                            String idColumn, String... columns) {
        JsonArray out = new JsonArray();
        JsonObject notification = store.first("notifications", "NOTIFICATION_ID", notificationId);
        if (notification != null && type.equals(str(notification, "DESCRIPTION"))) {
            for (JsonObject record : store.where(table, idColumn, str(notification, "ID"))) {
                JsonObject row = view(store, table, record);
                row.addProperty("NOTIF_STATUS", str(notification, "NOTIF_STATUS"));
                out.add(Store.pick(row, columns));
            }
        }
        return Reply.json(out);
    }

    /** A copy of the row with the columns that are looked up rather than stored. */
    private static JsonObject view(Store store, String table, JsonObject row) {
        JsonObject v = row.deepCopy();
        String dealerId = str(row, "DEALER_ID");
        if (!dealerId.isEmpty()) {
            String name = dealerId.equals("0") ? "Mobile Service" : store.dealerName(dealerId);
            v.addProperty("DEALER_NAME", name == null ? "-" : name);
        }
        switch (table) {
            case "testDrives":
                v.addProperty("nama_model", store.modelName(str(row, "TIPE_KENDARAAN")));
                break;
            case "sellOffers":
                v.addProperty("nama_model", store.modelName(str(row, "CAR_MODEL")));
                break;
            case "orders":
                v.addProperty("nama_model", store.modelName(str(row, "MODEL_CODE")));
                v.addProperty("NAMA_MODEL", store.modelName(str(row, "MODEL_CODE")));
                v.addProperty("SHIPPING", "1".equals(str(row, "IS_DELIVERY")) ? "DELIVERY" : "PICK UP");
                break;
            case "garage":
                String model = store.modelName(str(row, "NAMA_MODEL"));
                v.addProperty("nama_model", str(row, "NAMA_MODEL"));
                v.addProperty("tahun_produksi", str(row, "TAHUN_PRODUKSI"));
                v.addProperty("MODEL_DESC", model);
                v.addProperty("VEHICLE_DESC", model + " " + str(row, "TAHUN_PRODUKSI") + " (" + str(row, "NOPOL") + ")");
                break;
            default:
        }
        return v;
    }

    // ---- helpers ----

    /** Why a save is refused for a missing parameter or an unknown user, or null. */
    private static String check(Store store, Request r, String... required) {
        String missing = r.missing(required);
        if (missing != null) return missing + " is required";
        return store.isUser(r.param("EMAIL")) ? null : "Unknown user " + r.param("EMAIL");
    }

    /** A new row: its id and the given parameters as sent. */
    private static JsonObject record(Request r, String idColumn, String id, String... columns) {
        JsonObject row = new JsonObject();
        row.addProperty(idColumn, id);
        for (String column : columns) row.addProperty(column, r.param(column));
        return row;
    }

    /**
     * Keeps the row with STATUS (as sent, else REVIEW) and an empty REMARK, and adds the user's
     * activity notification for it.
     */
    private static Reply keep(Store store, String table, JsonObject row, Request r, String type, String idColumn) {
        row.addProperty("STATUS", r.missing("STATUS") == null ? r.param("STATUS") : "REVIEW");
        row.addProperty("REMARK", "");
        store.table(table).add(row);
        store.notify(str(row, "EMAIL"), type, str(row, idColumn), str(row, "STATUS"));
        return Reply.ok();
    }

    private Records() {
    }
}
