/*
 * Tests the parts and accessories order screen. Items are listed per vehicle model for the given
 * item class, and plus and minus buttons set the quantities that are summed into a formatted
 * total. An order needs items, a dealer, a name, an address and a phone before a confirmation
 * dialog lists the chosen lines. Confirming saves the order, which is then read back through the
 * user's notification list. start logs in and waits for both the item list and the phone.
 * pickDealer answers the workshop picker, and clickOrder returns the toast left by a tap on the
 * order button.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.model.CartItem;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import org.json.JSONObject;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpAccAddActivityTest extends AppTestBase {

    static SpAccAddActivity start() throws Exception {
        login(EMAIL, "EMAIL");
        Intent intent = new Intent(context(), SpAccAddActivity.class).putExtra("ItemClass", "ACCESSORIES");
        SpAccAddActivity activity = Robolectric.buildActivity(SpAccAddActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listSpAccItem);
        waitFor(() -> list.getAdapter() != null && text(activity, R.id.txtPhoneNo).length() > 0);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String clickOrder(Activity activity) {
        activity.findViewById(R.id.btnOrderSpAcc).performClick();
        // The latest toast of the whole test is returned, so a click that shows no toast yields an
        // earlier message.
        return ShadowToast.getTextOfLatestToast();
    }

    static void pickDealer(Activity activity) {
        activity.findViewById(R.id.txtDealerName).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // This screen's dealer field opens the workshop picker, not the dealer picker the sell
        // screens use.
        assertEquals(WorkshopListByDistanceActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK,
                new Intent().putExtra("DealerName", "Nissan Sunter").putExtra("DealerID", "101"));
    }

    @Test
    public void ordersChosenItemsOfTheModelAtThePickedDealer() throws Exception {
        SpAccAddActivity activity = start();
        ListView list = activity.findViewById(R.id.listSpAccItem);
        assertEquals("Floor Mat Set", ((CartItem) list.getAdapter().getItem(0)).itemName);
        // One tap on plus sets the first item to 1, so the total equals its price, Rp 650.000.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnPlus).performClick();
        assertEquals("Rp 650.000", text(activity, R.id.txtTotal));

        // Another model lists its own items of the class and starts the total again.
        ListAdapter livina = list.getAdapter();
        ((Spinner) activity.findViewById(R.id.spnVehicleModel)).setSelection(1, false);
        waitForSettled(() -> list.getAdapter() != livina);
        assertEquals("Rp 0", text(activity, R.id.txtTotal));
        assertEquals(2, list.getAdapter().getCount());
        CartItem rail = (CartItem) list.getAdapter().getItem(0);
        assertEquals("Roof Rail", rail.itemName);
        // CartItem holds the price as display text with dot grouping, not as a number.
        assertEquals("2.750.000", rail.price);
        assertEquals("xt-rr-01.png", rail.image);
        // The previous model's chosen item no longer counts, so the order is refused for having no
        // items.
        assertEquals("Please choose item", clickOrder(activity));

        View railRow = list.getAdapter().getView(0, null, list);
        View guardRow = list.getAdapter().getView(1, null, list);
        railRow.findViewById(R.id.btnPlus).performClick();
        railRow.findViewById(R.id.btnPlus).performClick();
        guardRow.findViewById(R.id.btnPlus).performClick();
        // Two roof rails at 2.750.000 make 5.500.000, and one of the second item adds 1.900.000,
        // for 7.400.000.
        assertEquals("Rp 7.400.000", text(activity, R.id.txtTotal));
        // Two minus taps on a quantity of 1 stop at 0, not -1, and take the second item's price
        // off only once, bringing 7.400.000 back to 5.500.000.
        guardRow.findViewById(R.id.btnMin).performClick();
        guardRow.findViewById(R.id.btnMin).performClick();
        assertEquals("0", ((TextView) guardRow.findViewById(R.id.txtQty)).getText().toString());
        assertEquals("Rp 5.500.000", text(activity, R.id.txtTotal));
        // A row scrolled off and reused for another item shows that item's quantity.
        assertEquals("0", ((TextView) list.getAdapter().getView(1, railRow, list).findViewById(R.id.txtQty)).getText().toString());
        // Passing guardRow for position 0 must show 2, which shows that quantities are kept per
        // item and not in the row view.
        assertEquals("2", ((TextView) list.getAdapter().getView(0, guardRow, list).findViewById(R.id.txtQty)).getText().toString());
        // With items chosen, the dealer is the next check.
        assertEquals("Please choose dealer", clickOrder(activity));

        pickDealer(activity);
        assertEquals("Nissan Sunter", text(activity, R.id.txtDealerName));
        // Name, address and phone have been filled from the user's profile.
        assertEquals("budi", text(activity, R.id.txtName));
        assertEquals("Jl. Merdeka No. 10, Jakarta Pusat", text(activity, R.id.txtUserAddress));
        assertEquals("081234567890", text(activity, R.id.txtPhoneNo));
        // Delivery is chosen so that SHIPPING reads DELIVERY in the saved order.
        activity.findViewById(R.id.rbDelivery).performClick();
        // Once every check passes, the click opens a dialog instead of showing a toast, so its
        // return value is ignored.
        clickOrder(activity);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView lines = dialog.findViewById(R.id.listSpAccOrder);
        // Only items with a quantity above zero reach the dialog, so the second item, at 0, is
        // left out.
        assertEquals(1, lines.getAdapter().getCount());
        View line = lines.getAdapter().getView(0, null, lines);
        assertEquals("Roof Rail", ((TextView) line.findViewById(R.id.txtItemName)).getText().toString());
        // Each line shows the unit price times the quantity and its own total, and the dialog's
        // total matches the screen's.
        assertEquals("Rp 2.750.000 x 2", ((TextView) line.findViewById(R.id.txtItemPrice)).getText().toString());
        assertEquals("Rp 5.500.000", ((TextView) line.findViewById(R.id.txtTotal)).getText().toString());
        assertEquals("Rp 5.500.000", ((TextView) dialog.findViewById(R.id.txtTotal)).getText().toString());

        // The screen finishes only after the save answers, so the success toast is read after the
        // wait.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        assertEquals("Order Successful", ShadowToast.getTextOfLatestToast());

        // Notification 0 is taken as this order, the user's newest activity. Its ID field keys the
        // order detail request.
        JSONObject note = new JSONArray(SpAccOrderDetailActivityTest.post(ApiUrls.NOTIFICATION_LIST_URL + EMAIL)).getJSONObject(0);
        assertEquals("Parts & Accessories Order", note.getString("DESCRIPTION"));
        JSONArray order = new JSONArray(SpAccOrderDetailActivityTest.post(ApiUrls.orderDetailUrl + note.getString("ID")));
        assertEquals(1, order.length());
        JSONObject first = order.getJSONObject(0);
        // One saved line holds the item code, quantity, model name, dealer, shipping and total,
        // with the total in plain digits.
        assertEquals("XT-RR-01 2 Nissan X-Trail Nissan Sunter DELIVERY 5500000",
                first.getString("ITEM_CODE") + " " + first.getString("ITEM_QTY") + " " + first.getString("NAMA_MODEL")
                        + " " + first.getString("DEALER_NAME") + " " + first.getString("SHIPPING") + " " + first.getString("TOTAL_PRICE"));
    }

    @Test
    public void refusesMissingNameAddressAndPhoneInThatOrder() throws Exception {
        SpAccAddActivity activity = start();
        ListView list = activity.findViewById(R.id.listSpAccItem);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnPlus).performClick();
        pickDealer(activity);
        // All three fields are blanked after the profile filled them. They are then refilled one
        // at a time to show the order of the checks.
        for (int id : new int[]{R.id.txtName, R.id.txtUserAddress, R.id.txtPhoneNo}) {
            ((TextView) activity.findViewById(id)).setText("");
        }
        assertEquals("Please fill name", clickOrder(activity));
        ((TextView) activity.findViewById(R.id.txtName)).setText("Budi");
        assertEquals("Please fill address", clickOrder(activity));
        ((TextView) activity.findViewById(R.id.txtUserAddress)).setText("Jl. Sudirman 1");
        assertEquals("Please fill phone number", clickOrder(activity));
        // No dialog was ever shown, because each click stopped at a validation toast.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
