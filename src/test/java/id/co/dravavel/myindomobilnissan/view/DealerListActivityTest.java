/*
 * Drives the three plain pickers through Robolectric against the data that AppTestBase serves. The
 * shared pick helper builds a picker, waits for the background load to fill its list, and checks
 * the first row's layout. It then narrows the list by a search query, taps the remaining row, and
 * returns the result Intent recorded on the activity's shadow. The callers check the extras that
 * only their screen adds. The body-repair test checks its own list, which arrives already
 * restricted to body-repair dealers.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The three plain pickers: DealerListActivity, WorkshopListActivity and BodyRepairListActivity (body-repair dealers alone). */
@RunWith(RobolectricTestRunner.class)
public class DealerListActivityTest extends AppTestBase {

    /** Lists the server's dealers, narrows them by name, returns the tapped row's extras. */
    private static Intent pick(Class<? extends Activity> screen, int listId, int searchId) throws Exception {
        // setup() drives the activity through create, start and resume, so the list and search
        // views exist when findViewById runs.
        Activity activity = Robolectric.buildActivity(screen, new Intent(context(), screen)).setup().get();
        ListView list = activity.findViewById(listId);
        // The list loads asynchronously, so the helper polls until an adapter is attached and
        // holds all four dealers; reading it earlier would see null or a partial list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // getView with a null convertView inflates a fresh row, so the check does not depend on
        // the ListView having laid out any child views.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.txtDealerName);
        TextView address = list.getAdapter().getView(0, null, list).findViewById(R.id.txtDealerAddress);
        assertEquals("Nissan Sunter", name.getText().toString());
        assertEquals("Jl. Danau Sunter Utara No. 5", address.getText().toString());

        ((SearchView) activity.findViewById(searchId)).setQuery("cawang", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Row 0 of the full list is Sunter, so getting Cawang back proves the click is resolved
        // against the filtered adapter, not the original positions.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("Nissan Cawang", result.getStringExtra("DealerName"));
        assertEquals("104", result.getStringExtra("DealerID"));
        assertEquals("Jl. MT Haryono Kav. 8", result.getStringExtra("DealerAddress"));
        assertEquals("-6.2431", result.getStringExtra("DealerLatitude"));
        assertEquals("106.8687", result.getStringExtra("DealerLongitude"));
        return result;
    }

    @Test
    public void dealerListFiltersAndReturnsThePick() throws Exception {
        // The dealer picker is the only one checked for DealerType, on top of the extras shared
        // with the workshop picker.
        Intent result = pick(DealerListActivity.class, R.id.listDealer, R.id.sv_dealer_search_view);
        assertEquals("2S", result.getStringExtra("DealerType"));
        assertEquals("dealer-104.png", result.getStringExtra("DealerPicture"));
    }

    @Test
    public void workshopListFiltersAndReturnsThePick() throws Exception {
        Intent result = pick(WorkshopListActivity.class, R.id.listWorkshop, R.id.sv_workshop_search_view);
        assertEquals("dealer-104.png", result.getStringExtra("DealerPicture"));
    }

    @Test
    public void bodyRepairListOffersBodyRepairDealersOnly() throws Exception {
        // This picker is built without an explicit Intent. The count is asserted as soon as an
        // adapter appears, so the body-repair restriction must already be applied when the adapter
        // is first set.
        Activity activity = Robolectric.buildActivity(BodyRepairListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listWorkshop);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("Nissan Daan Mogot", shadowOf(activity).getResultIntent().getStringExtra("DealerName"));
        assertEquals("BODY REPAIR", shadowOf(activity).getResultIntent().getStringExtra("DealerType"));
    }
}
