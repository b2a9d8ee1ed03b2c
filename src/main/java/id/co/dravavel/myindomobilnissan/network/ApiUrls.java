package id.co.dravavel.myindomobilnissan.network;

/**
 * Every address the app calls on its backend server, as constants built on {@link #BASE_URL}.
 * The base comes from the system property {@code api.base.url} (default: a server on this
 * machine, see stubs/server). Values ending in a slash are bases: the caller appends an e-mail,
 * an id or a file name.
 */
public class ApiUrls {
    public static final String BASE_URL = System.getProperty("api.base.url", "http://127.0.0.1:8089/");

    // Dealers and workshops
    public static final String DEALER_LIST_URL = BASE_URL + "dealers";
    // The body-repair dealers alone (TIPE "BODY REPAIR")
    public static final String BODY_REPAIR_DEALER_LIST_URL = BASE_URL + "dealers-bodyrepair";
    public static final String DEALER_DETAIL_URL = BASE_URL + "dealers/";

    // User profile (+email)
    public static final String USER_PROFILE_URL = BASE_URL + "profile/";
    public static final String PROFILE_EDIT_URL = BASE_URL + "save/profile";

    // Vehicle models, the user's garage (+email) and adding a vehicle to it
    public static final String GET_VEHICLE_MODELS = BASE_URL + "models";
    public static final String VEHICLE_LIST_URL = BASE_URL + "garage/";
    public static final String URL_ADD_VEHICLE = BASE_URL + "save/vehicle";
    // One garage vehicle (+vehicle id): its detail and saving changes to it; its service records (+chassis number)
    public static final String VEHICLE_DETAIL_URL = BASE_URL + "vehicle/";
    public static final String URL_EDIT_VEHICLE = BASE_URL + "save/vehicle/";
    public static final String SERVICE_HISTORY_URL = BASE_URL + "service-history/";

    // Service bookings: save, list (+email), detail (+order id), status (GET ?ORDER_ID=&STATUS=&EMAIL=)
    public static final String BOOKING_SAVE_URL = BASE_URL + "save/booking";
    public static final String bookingListUrl = BASE_URL + "bookings/";
    public static final String BOOKING_SERVICE_DETAIL = BASE_URL + "booking/";
    public static final String BOOKING_STATUS_URL = BASE_URL + "status/booking";

    // Test drive, sell my car, parts & accessories (items: +modelCode/itemClass, order: +order id, orders: +email)
    public static final String BOOKING_TEST_DRIVE = BASE_URL + "save/testdrive";
    public static final String SUBMIT_SELL_URL = BASE_URL + "save/sellcar";
    public static final String itemsByModelUrl = BASE_URL + "items/";
    public static final String submitOrderUrl = BASE_URL + "save/order";
    public static final String orderDetailUrl = BASE_URL + "order/";
    public static final String orderListUrl = BASE_URL + "orders/";

    // Loyalty points earned and redeemed (params MOBILE_PHONE, EMAIL, PRODUCT), items to redeem
    public static final String POINTS_HISTORY_URL = BASE_URL + "points/earned";
    public static final String REDEEM_HISTORY_URL = BASE_URL + "points/redeemed";
    public static final String REDEEM_ITEMS_URL = BASE_URL + "points/items";

    // Campaigns (inbox) by email, mark read, counts (+email)
    public static final String CAMPAIGN_URL = BASE_URL + "campaigns/";
    public static final String CAMPAIGN_READ_URL = BASE_URL + "mark-read/campaign";
    public static final String INBOX_COUNT_URL = BASE_URL + "count/inbox/";
    public static final String ACTIVITY_COUNT_URL = BASE_URL + "count/activity/";

    // Activity notifications: list (+email), mark read, one detail per type (+notification id)
    public static final String NOTIFICATION_LIST_URL = BASE_URL + "notifications/";
    public static final String UPDATE_NOTIFICATION_URL = BASE_URL + "mark-read/notification";
    public static final String BOOKING_DETAIL_URL = BASE_URL + "notification/booking/";
    public static final String testDriveDetailUrl = BASE_URL + "notification/testdrive/";
    public static final String sellMyCarDetailUrl = BASE_URL + "notification/sellcar/";
    public static final String partsOrderDetailUrl = BASE_URL + "notification/order/";

    // News (list: +category id) and banners
    public static final String NEWS_CATEGORY_URL = BASE_URL + "news/categories";
    public static final String NEWS_LIST_URL = BASE_URL + "news/category/";
    public static final String BANNER_URL = BASE_URL + "banners";
    public static final String VEHICLE_LINEUP_URL = BASE_URL + "lineup";

    // Image bases (+file name)
    public static final String DEALER_PICTURE_URL = BASE_URL + "images/dealers/";
    public static final String CAMPAIGN_IMAGE_URL = BASE_URL + "images/campaigns/";
    public static final String BANNER_IMAGE_URL = BASE_URL + "images/banners/";
    public static final String LINEUP_IMAGE_URL = BASE_URL + "images/lineup/";
    public static final String NEWS_IMAGE_BASE_URL = BASE_URL + "images/news/";
    public static final String ITEM_IMAGE_BASE_URL = BASE_URL + "images/items/";
    public static final String IMAGE_BASE_URL = BASE_URL + "images/garage/";

    // Chatbot: login, room, chat page base, and the app's chatbot account
    public static final String chatbotLoginUrl = BASE_URL + "chatbot/login";
    public static final String chatbotRoomUrl = BASE_URL + "chatbot/room";
    public static final String chatbotServer = BASE_URL + "chat/";
    public static final String chatbotUsername = "car-service-app";
    public static final String chatbotPassword = "chat-2024";
}
