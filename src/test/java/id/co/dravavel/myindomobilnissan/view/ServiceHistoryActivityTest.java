/*
 * Opens the service history screen for a vehicle given by chassis number. It checks the rows, the
 * dealer search, and the empty state for a vehicle with no services. open builds the screen from
 * the vehicle extras and waits for the list adapter. row joins one row's dealer, date and
 * kilometre texts into a single string for comparison.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceHistoryActivityTest extends AppTestBase {

    static ServiceHistoryActivity open(String chassisNo) throws Exception {
        Intent intent = new Intent(context(), ServiceHistoryActivity.class)
                .putExtra("VehicleType", "LIVINA").putExtra("TNKB", "B1234XYZ").putExtra("ChassisNo", chassisNo);
        ServiceHistoryActivity activity = Robolectric.buildActivity(ServiceHistoryActivity.class, intent).setup().get();
        waitFor(() -> ((ListView) activity.findViewById(R.id.listServiceHistory)).getAdapter() != null);
        return activity;
    }

    /**
     * A null convertView inflates a new row for the position, whatever the list has laid out.
     */
    static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.txtDealerName)).getText() + " | "
                + ((TextView) row.findViewById(R.id.txtServiceDate)).getText() + " | "
                + ((TextView) row.findViewById(R.id.textKM)).getText();
    }

    @Test
    public void listsTheVehiclesServicesAndNarrowsThemByDealer() throws Exception {
        login(EMAIL, "EMAIL");
        ServiceHistoryActivity activity = open("MHBL10AF5KJ000123");
        ListView list = activity.findViewById(R.id.listServiceHistory);
        assertEquals(3, list.getAdapter().getCount());
        // Three services are listed, and the 2022 one comes first.
        assertEquals("Nissan Sunter | 20 Apr 2022 | KM : 20000", row(list, 0));

        ((SearchView) activity.findViewById(R.id.sv_service_history_search_view)).setQuery("pondok", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // The lower-case query still matches the dealer name and narrows three rows to one.
        assertEquals("Nissan Pondok Indah | 15 Mar 2021 | KM : 10000", row(list, 0));

        // Under the same login, a chassis with no history gets an empty adapter and a visible
        // no-data text.
        ServiceHistoryActivity none = open("JN1TBNT32MW000456");
        assertEquals(0, ((ListView) none.findViewById(R.id.listServiceHistory)).getAdapter().getCount());
        assertEquals(View.VISIBLE, none.findViewById(R.id.txtNoData).getVisibility());
    }
}
