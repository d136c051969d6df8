/*
 * An ImageView subclass that keeps only the two standard constructors, one for code and one for
 * inflation from a layout, and adds no behaviour.
 */
package com.belriro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view that an Animation updates.
 */
public class GestureImageView extends ImageView {

    public GestureImageView(Context context) {
        super(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
