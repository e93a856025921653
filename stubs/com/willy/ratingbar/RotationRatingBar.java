/*
 * Stand-in for the willy ratingbar's RotationRatingBar (com.willy.ratingbar, SimpleRatingBar),
 * which no registry this build reaches serves. It is the BaseRatingBar stand-in; the library's
 * rotating-star animation is not drawn.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class RotationRatingBar extends BaseRatingBar {

    public RotationRatingBar(Context context) {
        super(context);
    }

    public RotationRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
