/*
 * Holds cart and order data in public fields that callers fill directly.
 */
package id.co.dravavel.myindomobilnissan.model;

/**
 * A parts/accessories item in a cart, or a parts/accessories order and its details.
 */
public class CartItem {
    public String itemCode;
    public String itemName;
    public String price;
    public int quantity;
    public String image;
    public String totalPrice;
    public String orderId;
    public String orderDate;
    public String dealerName;
    public String id;
    public String modelName;
    public String status;
    public String name;
    public String address;
    public String phone;
    public String shipping;

    public CartItem() {
    }

    /**
     * Fills only the order summary. The item fields stay null and quantity stays 0.
     */
    public CartItem(String orderId, String orderDate, String dealerName, String status,
                    String id) {
        this.orderId = orderId;
        this.orderDate = orderDate;
        this.dealerName = dealerName;
        this.status = status;
        this.id = id;
    }
}
