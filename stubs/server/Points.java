package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer.Reply;
import server.ApiServer.Request;

import static server.Store.str;

/**
 * The user's loyalty points that PointHistoryActivity shows in its two tabs: what was earned and
 * what was redeemed. Both take the user as EMAIL, or as MOBILE_PHONE (the profile's NO_TELEPON)
 * when no e-mail is sent, and answer the user's rows newest first. Also the items points can be
 * redeemed for, the same for every user.
 */
final class Points {
    static final String[] EARNED = {"LOYALTY", "POINTS", "SOURCE", "TRANSACTION_DATE", "TRANSACTION_TYPE",
            "TRANSACTION_TYPE_DESC"};
    static final String[] REDEEMED = {"ACTIVITY_TYPE", "POINTS", "REDEEM_ITEM", "REDEEM_ITEM_DESC", "REMARK",
            "TRANSACTION_DATE"};
    static final String[] ITEMS = {"MERCHANT", "PERIOD", "POINTS", "PRODUCT", "REDEEM_ITEM", "REDEEM_ITEM_DESC"};

    static void routes(ApiServer server, Store store) {
        server.route("points/earned", r -> Reply.json(Store.pickAll(history(store, "points", r), EARNED)));
        server.route("points/redeemed", r -> Reply.json(Store.pickAll(history(store, "redemptions", r), REDEEMED)));
        server.route("points/items", r -> Reply.json(Store.pickAll(store.table("redeemItems"), ITEMS)));
    }

    private static List<JsonObject> history(Store store, String table, Request r) {
        String email = r.param("EMAIL");
        if (email.trim().isEmpty() && r.missing("MOBILE_PHONE") == null) {
            JsonObject user = store.first("users", "NO_TELEPON", r.param("MOBILE_PHONE"));
            if (user != null) email = str(user, "EMAIL");
        }
        List<JsonObject> rows = email.trim().isEmpty() ? new ArrayList<>() : store.where(table, "EMAIL", email);
        rows.sort((a, b) -> str(b, "TRANSACTION_DATE").compareTo(str(a, "TRANSACTION_DATE")));
        return rows;
    }

    private Points() {
    }
}
