/*
 * Opens the notifications page, finds the CampaignFragment's inbox list, and checks its three
 * campaigns, the row colours and the search filter. It then opens the first campaign and checks
 * the detail screen built from the started intent. Finally it waits for the server to count the
 * campaign read and follows Back into a new MainActivity that reloads the inbox total.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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

@RunWith(RobolectricTestRunner.class)
public class CampaignFragmentTest extends AppTestBase {

    private static String text(View parent, int id) {
        // Trims the text, so surrounding whitespace in a view does not fail the comparisons.
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    private static int background(View row) {
        // Rows are expected to have a plain colour background; any other drawable makes the cast
        // throw.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void inboxListsFiltersAndOpensCampaignMarkedRead() throws Exception {
        login(EMAIL, "EMAIL");
        Intent intent = new Intent(context(), MainActivity.class).putExtra("fragment", "NotificationHomeFragment");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CampaignFragment));
        View page = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CampaignFragment).findFirst().get().getView();
        ListView list = page.findViewById(R.id.listNotification);
        waitFor(() -> list.getAdapter() != null);

        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Your service is due", text(first, R.id.txtJudul));
        // Row 0, the campaign opened below, has the colorNotif background, while row 2 is white.
        assertEquals(context().getColor(R.color.colorNotif), background(first));
        assertEquals(context().getColor(R.color.colorWhite), background(list.getAdapter().getView(2, null, list)));

        SearchView search = page.findViewById(R.id.sv_notification_search_view);
        // The upper-case query still finds the one row whose title is in lower case, so the filter
        // ignores case.
        search.setQuery("PROMO", false);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Accessories promo", text(list.getAdapter().getView(0, null, list), R.id.txtJudul));
        // Clearing the query brings back all three rows, and row 0 again is the campaign the
        // detail checks expect.
        search.setQuery("", false);
        waitFor(() -> list.getAdapter().getCount() == 3);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationCampaignDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The IMAGE extra is ApiUrls.CAMPAIGN_IMAGE_URL followed by the campaign's file name.
        assertEquals(ApiUrls.CAMPAIGN_IMAGE_URL + "campaign-1.png", opened.getStringExtra("IMAGE"));
        NotificationCampaignDetailActivity detail =
                Robolectric.buildActivity(NotificationCampaignDetailActivity.class, opened).setup().get();
        assertEquals("Your service is due", text(detail.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("25 Nov 2024", text(detail.getWindow().getDecorView(), R.id.txtDate));
        assertEquals("Your car is due for its 20,000 km service.", text(detail.getWindow().getDecorView(), R.id.txtDescription));

        // marked read on the server with the campaign's id, so the inbox count drops on return
        waitFor(() -> serverPost("count/inbox/" + EMAIL).contains("\"TotalDocument\":1"));
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
        Intent back = shadowOf(detail).getNextStartedActivity();
        // back to the MainActivity below (CLEAR_TOP), not a new one stacked on it
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Resetting the static total to -1 means the wait below passes only after the new
        // MainActivity stores a fresh count of 1, not on a value left from earlier.
        MainActivity.inboxTotal = -1;
        Robolectric.buildActivity(MainActivity.class, back).setup();
        waitFor(() -> MainActivity.inboxTotal == 1);
    }
}
