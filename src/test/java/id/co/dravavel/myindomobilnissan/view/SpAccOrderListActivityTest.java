/*
 * Checks the order list: it shows the no-data view before any order exists, then lists two orders,
 * newest first. The first order is placed through the add screen's UI and the second by a direct
 * POST. A search narrows the list to the UI order, and tapping that row opens the detail screen
 * with its ID.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpAccOrderListActivityTest extends AppTestBase {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheUsersOrdersNewestFirstNarrowsByDealerAndOpensOne() throws Exception {
        SpAccAddActivity add = SpAccAddActivityTest.start();
        // This list is built before any order exists, so it should show txtNoData.
        SpAccOrderListActivity empty = Robolectric.buildActivity(SpAccOrderListActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.txtNoData).getVisibility() == View.VISIBLE);

        ListView items = add.findViewById(R.id.listSpAccItem);
        // Adds one unit of the first catalogue item, which the add screen needs before it can
        // place an order.
        items.getAdapter().getView(0, null, items).findViewById(R.id.btnPlus).performClick();
        SpAccAddActivityTest.pickDealer(add);
        SpAccAddActivityTest.clickOrder(add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting for the add screen to finish makes sure its order is stored before the POST, so
        // the two orders get PO0001 and PO0002 in that order.
        waitFor(add::isFinishing);
        // Only the fields this check needs are sent for the second order.
        assertEquals("", SpAccOrderDetailActivityTest.post(ApiUrls.submitOrderUrl, "EMAIL", EMAIL, "MODEL_CODE", "XTRAIL",
                "DEALER_ID", "102", "ITEMARRAY", "[{\"itemCode\":\"XT-AF-01\",\"quantity\":1}]"));

        SpAccOrderListActivity activity = Robolectric.buildActivity(SpAccOrderListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listOrder);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Newest first: PO0002, from the POST, comes before PO0001.
        assertEquals("Order ID : PO0002", text(list.getAdapter().getView(0, null, list), R.id.txtOrderID));

        ((SearchView) activity.findViewById(R.id.sv_order_search_view)).setQuery("sunter", false);
        // The query is not submitted (false), so the list is expected to filter as the text
        // changes.
        waitFor(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Order ID : PO0001", text(row, R.id.txtOrderID));
        assertEquals("REVIEW", text(row, R.id.txtOrderStatus));
        // The row click should start the detail activity, and its Intent is then replayed to build
        // that screen.
        list.performItemClick(row, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        SpAccOrderDetailActivity detail = Robolectric.buildActivity(SpAccOrderDetailActivity.class, started).setup().get();
        TextView orderId = detail.findViewById(R.id.txtOrderId);
        waitFor(() -> orderId.getText().toString().equals("PO0001"));
    }
}
