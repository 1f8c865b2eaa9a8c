/*
 * Supplies card pages to a pager from a list of CardItem entries, keeping a parallel list that
 * holds the CardView of each page while that page is instantiated. addCardItem grows both lists
 * together, instantiateItem inflates and binds a page and records its card, and destroyItem puts
 * that slot back to null, so getCardViewAt returns null for pages that are not attached. The first
 * card inflated fixes the base elevation that all pages share.
 */
package com.lordavio.wallet;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.activity.R;

import java.util.ArrayList;
import java.util.List;

public class CardPagerAdapter extends PagerAdapter implements CardAdapter{

    /**
     * Always the same length as mData; a slot holds a card only between instantiateItem and
     * destroyItem for that position.
     */
    private List<CardView> mViews;
    private List<CardItem> mData;
    private float mBaseElevation;

    public CardPagerAdapter() {
        mData = new ArrayList<>();
        mViews = new ArrayList<>();
    }

    public void addCardItem(CardItem item) {
        // placeholder until the page's card view is instantiated
        mViews.add(null);
        mData.add(item);
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_adapter, container, false);

        container.addView(view);
        bind(mData.get(position), view);
        CardView cardView = (CardView) view.findViewById(R.id.cardView);

        // Zero means the base has not been captured yet, so the first inflated card's elevation
        // becomes the base for every later page.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }

        // The maximum is eight times the base, so a base of 2 gives 16, and CardView reserves
        // shadow space for raising the card up to that height.
        cardView.setMaxCardElevation(mBaseElevation * 8);
        mViews.set(position, cardView);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mViews.set(position, null);
    }

    private void bind(CardItem item, View view) {
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView description = (TextView) view.findViewById(R.id.description);
        ImageView image = (ImageView) view.findViewById(R.id.image);
        title.setText(item.getTitle());
        description.setText(item.getText());

        image.setImageResource(item.getImage());
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check matches a
        // page to its key.
        return view == object;
    }
}
