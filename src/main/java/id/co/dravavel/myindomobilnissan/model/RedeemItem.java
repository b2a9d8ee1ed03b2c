package id.co.dravavel.myindomobilnissan.model;

/**
 * A reward that points can be redeemed for: merchant, period, points cost and product.
 */
public class RedeemItem {
    public String merchant;
    public String period;
    public int points;
    public String product;
    public String redeemItem;
    public String redeemItemDesc;
}
