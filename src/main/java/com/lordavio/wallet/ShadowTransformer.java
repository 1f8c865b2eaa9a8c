package com.lordavio.wallet;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.View;

import com.lordavio.activity.R;

/**
 * Raises and enlarges the card in the centre of the pager; its neighbours keep the base elevation.
 */
public class ShadowTransformer implements ViewPager.PageTransformer {

    private CardAdapter mAdapter;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void transformPage(View page, float position) {
        CardView cardView = (CardView) page.findViewById(R.id.cardView);
        float near = 1 - Math.min(1, Math.abs(position));
        float base = mAdapter.getBaseElevation();
        cardView.setCardElevation(base + base * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * near);
        cardView.setScaleX(1 + 0.1f * near);
        cardView.setScaleY(1 + 0.1f * near);
    }
}
