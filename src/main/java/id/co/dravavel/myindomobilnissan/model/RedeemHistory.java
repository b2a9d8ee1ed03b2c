package id.co.dravavel.myindomobilnissan.model;

/**
 * An entry of redeemed points: activity, points spent, redeemed item, remark and date.
 */
public class RedeemHistory {
    public String activityType;
    public int points;
    public String redeemItem;
    public String redeemItemDesc;
    public String remark;
    public String date;
}
