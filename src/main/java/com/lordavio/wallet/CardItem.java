package com.lordavio.wallet;

/**
 * One intro card: title and text string ids and an image drawable id.
 */
public class CardItem {

    private int mTitleResource;
    private int mTextResource;
    private int mImageResource;

    public CardItem(int title, int text, int image) {
        mTitleResource = title;
        mTextResource = text;
        mImageResource = image;
    }

    public int getTitle() {
        return mTitleResource;
    }

    public int getText() {
        return mTextResource;
    }

    public int getImage() {
        return mImageResource;
    }
}
