/*
 * A TextView that appends a styled suffix to whatever text it shows. loadAttributes reads the
 * suffix settings from XML and then re-applies the current text, because the TextView constructor
 * already set that text before postfixText was loaded. Each setText call keeps the unsuffixed text
 * in originalText. When postfixText is set, it rebuilds a spannable from the styled main text, a
 * zero-size space and the styled suffix.
 */
package com.selterix.commons.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.selterix.R;

public class PostfixTextView extends AppCompatTextView {

    /**
     * The last text passed to setText, without the suffix, so the view can rebuild its content
     * when a setting changes.
     */
    private CharSequence originalText;
    private int textStyle;
    private float postfixSize;
    private String postfixText;
    private int postfixStyle;
    private int postfixColor;
    private String postfixTypeface;

    public PostfixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0, 0);
    }

    private void loadAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Attributes are read by styleable position: 0 size, 1 postfix style, 2 postfix text, 3
        // color, 4 typeface family, 5 main text style. Size and color fall back to the view's own
        // text size and default color, and styles fall back to the current typeface's style.
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PostfixTextView, defStyleAttr, defStyleRes);
        try {
            postfixSize = typedArray.getDimension(0, getTextSize());
            postfixText = typedArray.getString(2);
            postfixTypeface = typedArray.getString(4);
            final Typeface typeface = getTypeface();
            final int defaultStyle = typeface != null ? typeface.getStyle() : Typeface.NORMAL;
            textStyle = typedArray.getInt(5, defaultStyle);
            postfixStyle = typedArray.getInt(1, defaultStyle);
            postfixColor = typedArray.getColor(3, getTextColors().getDefaultColor());
            // Re-runs setText now that postfixText is loaded, so text set in XML gets its suffix.
            setText(getText());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            typedArray.recycle();
        }
    }

    // Getters/setters

    public float getPostfixSize() {
        return postfixSize;
    }

    public String getPostfixText() {
        return postfixText;
    }

    public String getPostfixTypeface() {
        return postfixTypeface;
    }

    public void setPostfixSize(float postfixSize) {
        this.postfixSize = postfixSize;

        // Only the size setter re-renders; setPostfixText and setPostfixTypeface take effect on
        // the next setText call.
        if (originalText != null) {
            setText(originalText);
        }
    }

    public void setPostfixText(String postfixText) {
        this.postfixText = postfixText;
    }

    public void setPostfixTypeface(String postfixTypeface) {
        this.postfixTypeface = postfixTypeface;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        if (postfixText != null) {
            // Try to apply the text style to the primary text
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(text != null ? text : "");
            // Style spans are applied only for Typeface style values 0 to 3 (NORMAL to
            // BOLD_ITALIC); any other value leaves the text unstyled.
            if (textStyle >= Typeface.NORMAL && textStyle <= Typeface.BOLD_ITALIC) {
                builder.setSpan(new StyleSpan(textStyle), 0, builder.length(), 0);
            }

            // Try to apply the text style to the postfix text, the typeface, the size and the color
            SpannableString postfix = new SpannableString(postfixText);
            if (postfixTypeface != null) {
                postfix.setSpan(new TypefaceSpan(postfixTypeface), 0, postfix.length(), 0);
            }
            if (postfixSize >= 0) {
                // The size is in pixels (dip flag false), which matches the pixel value
                // getDimension returns.
                postfix.setSpan(new AbsoluteSizeSpan((int) postfixSize, false), 0, postfix.length(), 0);
            }
            if (postfixStyle >= Typeface.NORMAL && postfixStyle <= Typeface.BOLD_ITALIC) {
                postfix.setSpan(new StyleSpan(postfixStyle), 0, postfix.length(), 0);
            }
            postfix.setSpan(new ForegroundColorSpan(postfixColor), 0, postfix.length(), 0);

            SpannableString space = new SpannableString(" ");
            // Setting the separator space to 0 px keeps it from adding a visible gap.
            space.setSpan(new AbsoluteSizeSpan(0), 0, 1, 0);

            builder.append(space); // white space
            builder.append(postfix);

            // Always stored as SPANNABLE, whatever buffer type the caller asked for.
            super.setText(builder, BufferType.SPANNABLE);
        } else {
            super.setText(text, type);
        }
    }
}
