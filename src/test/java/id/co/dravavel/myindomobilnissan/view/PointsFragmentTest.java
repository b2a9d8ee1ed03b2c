/*
 * Opens MainActivity on its points page for a logged-in user and checks the redeem item list. It
 * then taps the history button and checks the extras of the PointHistoryActivity intent that the
 * tap starts. The list view exists only once the fragment is attached, so the wait checks both
 * that the view is found and that its adapter is set.
 */
package id.co.dravavel.myindomobilnissan.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import id.co.dravavel.myindomobilnissan.AppTestBase;
import id.co.dravavel.myindomobilnissan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointsFragmentTest extends AppTestBase {

    @Test
    public void pointsPageListsRedeemItemsAndOpensTheHistory() throws Exception {
        login(EMAIL, "EMAIL");
        Intent intent = new Intent(context(), MainActivity.class).putExtra("fragment", "PointsFragment");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> activity.findViewById(R.id.listRedeemItem) != null
                && ((ListView) activity.findViewById(R.id.listRedeemItem)).getAdapter() != null);

        ListView list = activity.findViewById(R.id.listRedeemItem);
        // Three redeem items are listed. The first row shows its name and its cost with a Points
        // suffix.
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Car Wash Voucher", ((TextView) row.findViewById(R.id.txtRedeemItem)).getText().toString());
        assertEquals("200 Points", ((TextView) row.findViewById(R.id.txtPoints)).getText().toString());

        activity.findViewById(R.id.btnPointHistory).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PointHistoryActivity.class.getName(), started.getComponent().getClassName());
        // Only the email is passed on. Phone and product go as empty strings rather than missing
        // extras, so getStringExtra returns "" and not null.
        assertEquals(EMAIL, started.getStringExtra("VarEmail"));
        assertEquals("", started.getStringExtra("VarMobilePhone"));
        assertEquals("", started.getStringExtra("VarProduct"));
    }
}
