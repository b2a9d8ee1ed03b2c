/*
 * Reformats an amount field in place on each edit. afterTextChanged strips any dots and commas,
 * regroups the rest in threes from the right, and writes the result back only when it differs from
 * what was typed.
 */
package id.co.dravavel.myindomobilnissan.helper;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups the digits of an amount by thousands while it is typed, with "." as in "150.000".
 */
public class ThousandSeparatorTextWatcher implements TextWatcher {
    private final EditText editText;

    public ThousandSeparatorTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /** "1500000" gives "1.500.000". */
    public static String addThousandSeparators(String value) {
        String digits = removeSeparators(value);
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A dot goes before character i when the count of characters from i to the end is a
            // multiple of three. For "1500000" (7 long) that happens at i=1 and i=4, giving
            // "1.500.000"; empty text stays empty.
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                grouped.append('.');
            }
            grouped.append(digits.charAt(i));
        }
        return grouped.toString();
    }

    /** "1.500.000" gives "1500000". */
    public static String removeSeparators(String value) {
        return value.replace(".", "").replace(",", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String grouped = addThousandSeparators(s.toString());
        if (!grouped.equals(s.toString())) {
            // The watcher is detached while it writes, so setText does not call it again. The
            // equality check above ends the cycle once the text is grouped.
            editText.removeTextChangedListener(this);
            editText.setText(grouped);
            editText.setSelection(grouped.length());
            editText.addTextChangedListener(this);
        }
    }
}
