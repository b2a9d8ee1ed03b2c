/*
 * Seeds one order through the server's submit endpoint with a plain form POST, then opens the
 * order detail screen for that order and checks its header fields and both item rows against the
 * submitted values. The POST has to come first, because the activity loads the order from the
 * server, and the test waits until the item list has an adapter before reading any view. `text`
 * reads a TextView under a given parent, so the same helper works on the window and on each
 * inflated row.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;
import id.co.dravavel.myindomobilnissan.network.ApiUrls;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpAccOrderDetailActivityTest extends AppTestBase {

    /** POSTs the form (name, value, name, value...) to the server and answers its body. */
    static String post(String url, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        // The form is read in name/value pairs, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException. Only values are URL-encoded; for example ("NAME", "budi
        // s") becomes "NAME=budi+s".
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput(true) makes HttpURLConnection send a POST instead of the default GET.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException when the server answers with an error status, so a
        // rejected submit fails the test here.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOrderHeaderAndItemLinesWithTotals() throws Exception {
        // The server is expected to answer a successful submit with an empty body.
        assertEquals("", post(ApiUrls.submitOrderUrl, "EMAIL", EMAIL, "MODEL_CODE", "LIVINA", "ITEM_CLASS", "PARTS",
                "NAME", "budi", "ALAMAT", "Jl. Merdeka No. 10", "PHONE", "081234567890", "DEALER_ID", "102",
                "IS_PICKUP", "1", "IS_DELIVERY", "0", "TOTAL_PRICE", "620000",
                "ITEMARRAY", "[{\"itemCode\":\"LV-OF-01\",\"price\":\"85000\",\"quantity\":2,\"totalPrice\":\"170000\"},"
                        + "{\"itemCode\":\"LV-BP-02\",\"price\":\"450000\",\"quantity\":1,\"totalPrice\":\"450000\"}]"));

        // This expects the first order submitted in the test to get ID PO0001.
        Intent intent = new Intent(context(), SpAccOrderDetailActivity.class).putExtra("OrderId", "PO0001");
        SpAccOrderDetailActivity activity = Robolectric.buildActivity(SpAccOrderDetailActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listItem);
        // The adapter is set only once the activity's load has finished, so no field is read
        // before then.
        waitFor(() -> list.getAdapter() != null);

        View screen = activity.getWindow().getDecorView();
        assertEquals("PO0001", text(screen, R.id.txtOrderId));
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()), text(screen, R.id.txtOrderDate));
        assertEquals("Nissan Livina", text(screen, R.id.txtVehicleModel));
        assertEquals("Nissan Pondok Indah", text(screen, R.id.txtDealerName));
        assertEquals("budi", text(screen, R.id.txtOrderName));
        assertEquals("Jl. Merdeka No. 10", text(screen, R.id.txtAddress));
        assertEquals("081234567890", text(screen, R.id.txtPhoneNo));
        assertEquals("PICK UP", text(screen, R.id.txtShipping));
        assertEquals("REVIEW", text(screen, R.id.txtOrderStatus));
        // The expected total uses a dot as the thousands separator: 620000 shows as "Rp 620.000".
        assertEquals("Rp 620.000", text(screen, R.id.txtTotalPrice));

        assertEquals(2, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row for each position.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Oil Filter", text(first, R.id.txtItemName));
        assertEquals("Rp 85.000 x 2", text(first, R.id.txtItemPrice));
        assertEquals("Rp 170.000", text(first, R.id.txtTotal));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Rp 450.000 x 1", text(second, R.id.txtItemPrice));
        assertEquals("Rp 450.000", text(second, R.id.txtTotal));
    }
}
