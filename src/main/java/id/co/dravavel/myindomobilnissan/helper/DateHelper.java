package id.co.dravavel.myindomobilnissan.helper;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and form helpers shared by the screens. The server sends dates as "yyyy-MM-dd", optionally
 * followed by a time; a text that does not parse is returned unchanged.
 */
public class DateHelper {
    private static final String SERVER_DATE = "yyyy-MM-dd";

    /** "2024-05-01" gives "01 May 2024". */
    public String formatDate(String value) {
        return convertDate(value, SERVER_DATE, "dd MMM yyyy");
    }

    /** "2024-05-01" gives "Wednesday, 01 May 2024". */
    public String formatServiceDate(String value) {
        return convertDate(value, SERVER_DATE, "EEEE, dd MMM yyyy");
    }

    /** "2024-05-01" gives "01 May 2024". */
    public static String formatNewsDate(String value) {
        return new DateHelper().formatDate(value);
    }

    /** Re-formats a date, e.g. ("01-05-2024", "dd-MM-yyyy", "dd-MMM-yyyy") gives "01-May-2024". */
    public String convertDate(String value, String fromFormat, String toFormat) {
        try {
            Date date = new SimpleDateFormat(fromFormat, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(toFormat, Locale.ENGLISH).format(date);
        } catch (ParseException | NullPointerException e) {
            return value;
        }
    }

    public String convertDateFormat(String value, String fromFormat, String toFormat) {
        return convertDate(value, fromFormat, toFormat);
    }

    /** The text of the spinner's selected item, or "" when nothing is selected. */
    public static String getSpinnerValue(Spinner spinner) {
        Object item = spinner.getSelectedItem();
        return item == null ? "" : item.toString();
    }

    public String getSelectedItem(Spinner spinner) {
        return getSpinnerValue(spinner);
    }

    /** A name for a new picture file from the current time, e.g. "20240501_143000". */
    public String generateFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
    }

    /** Sizes a list inside a scrolling form to the full height of its rows. */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
