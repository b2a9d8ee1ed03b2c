/*
 * Runs the news screen under Robolectric against the test backend. It checks the category spinner
 * and the first category's news, opens one item, and reads the detail screen built from the intent
 * that was started. It then switches categories to see which reply the list keeps, and checks that
 * an empty category shows the no-data text. The list is filled only after a reply arrives, so
 * every read of it comes after a wait.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest extends AppTestBase {

    /**
     * Trims the text so that layout whitespace does not affect the assertions. A view id missing
     * from parent gives null, and getText then throws NullPointerException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void listsCategoryNewsAndOpensDetail() throws Exception {
        // setup() runs create, start and resume, so the spinner and list exist at once. The list's
        // adapter is still awaited before any rows are counted.
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spnType);
        ListView list = activity.findViewById(R.id.listNewsAndEvent);
        waitFor(() -> list.getAdapter() != null);
        // Four categories are offered, and the first, Promo, is selected by default with two news
        // items.
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("Promo", ((TextView) spinner.getSelectedView()).getText().toString());
        assertEquals(2, list.getAdapter().getCount());

        // A null convertView makes the adapter inflate a fresh row, so the row can be read without
        // the list being laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Jakarta, 20 Nov 2024", text(row, R.id.txtNewsDate));
        // The click starts the detail screen. Its intent is taken from the shadow and used to
        // build that activity, as the system would deliver it.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("news-1.png", opened.getStringExtra("ImagePath"));
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, opened).setup().get();
        // The window title is the category name, while txtTitle holds the headline. The date here
        // has " , " between city and date, unlike the list row.
        assertEquals("Promo", detail.getTitle().toString());
        assertEquals("Year-end service discount", text(detail.getWindow().getDecorView(), R.id.txtTitle));
        assertEquals("Jakarta , 20 Nov 2024", text(detail.getWindow().getDecorView(), R.id.txtDate));
        assertEquals("Photos : Dealer team | Teks : admin", text(detail.getWindow().getDecorView(), R.id.txtCourtesy));
        assertEquals("20% off labour for periodic service until the end of the month.",
                text(detail.getWindow().getDecorView(), R.id.txtDescription));

        // Event, then Tips before Event's news has arrived: only Tips' news is listed
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 1, 1);
        // Calling the listener directly fires both selections back to back, with no looper work in
        // between, so the first request is still unanswered when the second starts.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 2, 2);
        waitForSettled(() -> true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Five checks before a long trip", text(list.getAdapter().getView(0, null, list), R.id.txtTitle));

        // Going back to position 1 after the race shows that this category's own single item still
        // loads.
        spinner.setSelection(1, false);
        waitForSettled(() -> true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Family day at Pondok Indah", text(list.getAdapter().getView(0, null, list), R.id.txtTitle));

        // A category without news shows the no-data text instead of the list.
        spinner.setSelection(3, false);
        waitForSettled(() -> true);
        // The list is made INVISIBLE rather than GONE, so it keeps its space in the layout.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNoData).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }
}
