/*
 * An image view that forces equal width and height. The squareByHeight attribute, read once in the
 * constructor, picks which measured side wins. onMeasure applies that choice after the normal
 * measure pass.
 */
package com.selterix.commons.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.selterix.R;

/**
 * Este componente es un ImageView que tiene la forma de un cuadrado perfecto
 */
public class SquareImageView extends AppCompatImageView {

    private boolean squareByHeight = false;

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs, 0, 0);
    }

    private void loadAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SquareImageView, defStyleAttr, defStyleRes);
        squareByHeight = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );

        int width = 0;
        int height = 0;

        // Super has already measured, so both sides come from its result; e.g. a measured 300x200
        // gives 300x300 by default, or 200x200 with squareByHeight.
        if (!squareByHeight) {
            width = getMeasuredWidth();
            height = getMeasuredWidth();
        } else {
            width = getMeasuredHeight();
            height = getMeasuredHeight();
        }

        setMeasuredDimension( width, height );
    }

}
