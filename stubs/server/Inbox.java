package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer.Reply;
import server.ApiServer.Request;

import static server.Store.str;

/**
 * The user's inbox (campaigns) and activity (notifications made by saves), their mark-read calls
 * and the unread counts the home screen shows.
 */
final class Inbox {
    static final String[] CAMPAIGN = {"JUDUL", "MESSAGE", "IS_READ", "IS_SHOW", "CAMPAIGN_SYS_NO", "IMAGE", "URL_LINK",
            "CHANGE_DATE_TIME"};
    static final String[] NOTIFICATION = {"NOTIFICATION_ID", "NOTIF_STATUS", "NOTIF_DATE", "DESCRIPTION", "ID", "IS_READ"};

    static void routes(ApiServer server, Store store) {
        server.route("campaigns/", r -> Reply.json(Store.pickAll(campaigns(store, r.rest), CAMPAIGN)));
        server.route("mark-read/campaign", r -> markCampaignRead(store, r));
        server.route("count/inbox/", r -> count(campaigns(store, r.rest)));
        server.route("notifications/", r -> Reply.json(Store.pickAll(
                Store.newestFirst(store.where("notifications", "EMAIL", r.rest)), NOTIFICATION)));
        server.route("mark-read/notification", r -> markNotificationRead(store, r));
        server.route("count/activity/", r -> count(store.where("notifications", "EMAIL", r.rest)));
    }

    /** The user's shown campaigns, newest first. */
    private static List<JsonObject> campaigns(Store store, String email) {
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject campaign : store.where("campaigns", "EMAIL", email)) {
            if ("1".equals(str(campaign, "IS_SHOW"))) shown.add(campaign);
        }
        shown.sort((a, b) -> str(b, "CHANGE_DATE_TIME").compareTo(str(a, "CHANGE_DATE_TIME")));
        return shown;
    }

    private static Reply markCampaignRead(Store store, Request r) {
        String missing = r.missing("CAMPAIGN_SYS_NO", "EMAIL");
        if (missing != null) return Reply.message(missing + " is required");
        for (JsonObject campaign : store.where("campaigns", "CAMPAIGN_SYS_NO", r.param("CAMPAIGN_SYS_NO"))) {
            if (r.param("EMAIL").equalsIgnoreCase(str(campaign, "EMAIL"))) {
                campaign.addProperty("IS_READ", readFlag(r));
                return Reply.ok();
            }
        }
        return Reply.message("Campaign " + r.param("CAMPAIGN_SYS_NO") + " not found");
    }

    private static Reply markNotificationRead(Store store, Request r) {
        JsonObject notification = store.first("notifications", "NOTIFICATION_ID", r.param("NOTIFICATION_ID"));
        if (notification == null) return Reply.message("Notification " + r.param("NOTIFICATION_ID") + " not found");
        notification.addProperty("IS_READ", readFlag(r));
        return Reply.ok();
    }

    /** IS_READ as sent ("1" when not sent). */
    private static String readFlag(Request r) {
        return r.param("IS_READ").equals("0") ? "0" : "1";
    }

    /** [{"TotalDocument": n}] with n the unread rows (HomeNotificationFragment reads getInt). */
    private static Reply count(List<JsonObject> rows) {
        int unread = 0;
        for (JsonObject row : rows) {
            if ("0".equals(str(row, "IS_READ"))) unread++;
        }
        JsonObject total = new JsonObject();
        total.addProperty("TotalDocument", unread);
        JsonArray out = new JsonArray();
        out.add(total);
        return Reply.json(out);
    }

    private Inbox() {
    }
}
