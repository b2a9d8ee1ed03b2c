package server;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import server.ApiServer.Reply;

/** Read-only data: dealers, user profiles, vehicle models, parts and accessories, news, banners, images. */
final class Catalog {
    static final String[] DEALER_DETAIL = {"id", "DEALER_NAME", "DEALER_ADDRESS", "AREA", "PHONE", "LATITUDE",
            "LONGITUDE", "OPEN_HOUR", "CLOSE_HOUR", "TIPE", "IS_ERA", "DEALER_PICTURE"};
    static final String[] DEALER_LIST = {"id", "DEALER_NAME", "DEALER_ADDRESS", "AREA", "PHONE", "EMAIL", "LATITUDE",
            "LONGITUDE", "OPEN_HOUR", "CLOSE_HOUR", "TIPE", "IS_ERA", "DEALER_PICTURE"};
    static final String[] PROFILE = {"USERNAME", "EMAIL", "FULL_NAME", "NO_TELEPON", "PASSWORD", "ROLE",
            "DEALER_CODE", "ALAMAT", "IS_ACTIVATED", "USER_TOKEN", "FIREBASE_TOKEN"};
    static final String[] NEWS = {"id_news", "image", "photos_news", "creation_news", "place", "title", "slug",
            "category", "description", "news_date"};

    private static final Set<String> IMAGE_KINDS = Set.of("dealers", "campaigns", "banners", "news", "items", "garage", "lineup");

    static void routes(ApiServer server, Store store) {
        server.route("dealers", r -> Reply.json(Store.pickAll(store.table("dealers"), DEALER_LIST)));
        server.route("dealers-bodyrepair", r -> Reply.json(Store.pickAll(store.where("dealers", "TIPE", "BODY REPAIR"), DEALER_LIST)));
        server.route("dealers/", r -> Reply.json(Store.pickAll(store.where("dealers", "id", r.rest), DEALER_DETAIL)));
        server.route("profile/", r -> Reply.json(Store.pickAll(store.where("users", "EMAIL", r.rest), PROFILE)));
        server.route("models", r -> Reply.json(Store.pickAll(store.table("models"), "MODEL_CODE", "NAMA_MODEL")));
        server.route("items/", r -> {
            // +modelCode + "/" + itemClass
            String[] parts = r.rest.split("/", 2);
            List<JsonObject> items = new ArrayList<>();
            if (parts.length == 2) {
                for (JsonObject item : store.where("items", "MODEL_CODE", parts[0])) {
                    if (parts[1].equalsIgnoreCase(Store.str(item, "ITEM_CLASS"))) items.add(item);
                }
            }
            return Reply.json(Store.pickAll(items, "ITEM_CODE", "ITEM_NAME", "PRICE", "IMAGE_PATH"));
        });
        server.route("news/categories", r -> Reply.json(Store.pickAll(store.table("newsCategories"), "id_category", "description")));
        server.route("news/category/", r -> Reply.json(Store.pickAll(store.where("news", "id_category", r.rest), NEWS)));
        server.route("banners", r -> Reply.json(Store.pickAll(store.table("banners"), "IMAGE", "URL_LINK", "TITLE", "DESCRIPTION")));
        server.route("lineup", r -> Reply.json(Store.pickAll(store.table("lineup"), "MODEL_CODE", "IMAGE")));
        server.route("images/", r -> image(store, r.rest));
    }

    /**
     * "kind/fileName": an uploaded garage picture of that name, else the file of that name under
     * images/, else the default placeholder.
     */
    private static Reply image(Store store, String path) throws IOException {
        String[] parts = path.split("/", 2);
        if (parts.length != 2 || !IMAGE_KINDS.contains(parts[0])) return Reply.status(404, "Not found");
        String name = parts[1];
        if (!name.matches("[A-Za-z0-9._-]+")) name = "default.png";
        byte[] uploaded = store.uploads.get(name);
        if (uploaded != null) return Reply.bytes(name.endsWith(".png") ? "image/png" : "image/jpeg", uploaded);
        InputStream in = Catalog.class.getResourceAsStream("/server/images/" + name);
        if (in == null) in = Catalog.class.getResourceAsStream("/server/images/default.png");
        try (InputStream image = in) {
            return Reply.bytes("image/png", image.readAllBytes());
        }
    }

    private Catalog() {
    }
}
