/*
 * Contract for a source of positioned CardViews with a count and base elevation.
 */
package com.lordavio.wallet;

import android.support.v7.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;


    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();

}
