/*
 * Reuses PointsHistoryFragment's request, parameters, error toasts and empty-list message. It
 * overrides only the endpoint and how each JSON element becomes a RedeemHistory row.
 */
package id.co.dravavel.myindomobilnissan.view;

import android.content.Context;
import android.widget.ListAdapter;

import id.co.dravavel.myindomobilnissan.adapter.RedeemPointsHistoryAdapter;
import id.co.dravavel.myindomobilnissan.model.RedeemHistory;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Redeem tab of PointHistoryActivity: the points the user redeemed, loaded and shown as
 * PointsHistoryFragment does.
 */
public class RedeemPointsHistoryFragment extends PointsHistoryFragment {
    @Override
    protected String url() {
        // The same MOBILE_PHONE, EMAIL and PRODUCT parameters are posted here.
        return ApiUrls.REDEEM_HISTORY_URL;
    }

    @Override
    protected ListAdapter listAdapter(Context context, JSONArray a) throws JSONException {
        ArrayList<RedeemHistory> items = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            RedeemHistory item = new RedeemHistory();
            item.activityType = o.getString("ACTIVITY_TYPE");
            item.points = o.getInt("POINTS");
            item.redeemItem = o.getString("REDEEM_ITEM");
            item.redeemItemDesc = o.getString("REDEEM_ITEM_DESC");
            item.remark = o.getString("REMARK");
            item.date = dateHelper.formatDate(o.getString("TRANSACTION_DATE"));
            items.add(item);
        }
        return new RedeemPointsHistoryAdapter(context, items);
    }
}
