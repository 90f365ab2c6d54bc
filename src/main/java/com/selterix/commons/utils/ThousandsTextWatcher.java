/*
 * Reformats an EditText's number with grouping separators as the user types. onTextChanged records
 * whether the text holds a decimal separator. afterTextChanged then parses the text, writes it
 * back with either the decimal or the integer format, and shifts the cursor by the change in
 * length.
 */
package com.selterix.commons.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.ParseException;

public class ThousandsTextWatcher implements TextWatcher {

    private DecimalFormat decimalFormat;
    private DecimalFormat integerFormat;

    private EditText editText;

    // whether the current text contains a decimal separator
    private boolean hasDecimal;

    public ThousandsTextWatcher(EditText editText) {
        decimalFormat = new DecimalFormat("#,###.##");
        decimalFormat.setDecimalSeparatorAlwaysShown(true);
        integerFormat = new DecimalFormat("#,###");
        this.editText = editText;
        this.hasDecimal = false;
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Detached while rewriting, since setText would otherwise call this watcher again; it is
        // reattached at the end even when parsing fails.
        editText.removeTextChangedListener(this);

        try {
            int inilen, endlen;
            inilen = editText.getText().length();

            String v = s.toString().replace(String.valueOf(decimalFormat.getDecimalFormatSymbols().getGroupingSeparator()), "");
            Number n = decimalFormat.parse(v);

            int cp = editText.getSelectionStart();
            if (hasDecimal) {
                // Keep the fraction digits already typed, including trailing zeros.
                int fractionDigits = v.length() - v.indexOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()) - 1;
                decimalFormat.setMinimumFractionDigits(Math.min(fractionDigits, decimalFormat.getMaximumFractionDigits()));
                editText.setText(decimalFormat.format(n));
            } else {
                editText.setText(integerFormat.format(n));
            }

            endlen = editText.getText().length();
            // Moves the cursor by the length change; e.g. "1234" with the cursor at 4 becomes
            // "1,234", so the cursor goes to 5.
            int sel = (cp + (endlen - inilen));

            if (sel > 0 && sel <= editText.getText().length()) {
                editText.setSelection(sel);
            } else {
                // place cursor at the end
                editText.setSelection(editText.getText().length() - 1);

            }

        } catch (NumberFormatException nfe) {
            // not a number: leave the text unformatted
        } catch (ParseException e) {
            // not a number: leave the text unformatted
        }

        editText.addTextChangedListener(this);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.hasDecimal = s.toString().contains(String.valueOf(decimalFormat.getDecimalFormatSymbols().getDecimalSeparator()));
    }
}
