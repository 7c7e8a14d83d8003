/*
 * Lays out tab items in one row, each zero wide with weight 1 so they share the width equally. A
 * tap looks up the item's index and calls setCurrentItem, which marks only that item selected and
 * then tells the listener the old and new index.
 */
package com.zensatra.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A tab bar of JTabItems of equal width. A tap on an item selects it and tells the listener which
 * item was selected before.
 */
public class JTabLayout extends LinearLayout {

    private final List<JTabItem> mItems = new ArrayList<>();
    private OnItemSelectedListener mListener;
    /**
     * Starts at 0 before anything is selected, so the first call reports 0 as previous.
     */
    private int mCurrent;

    public JTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(final JTabItem item) {
        mItems.add(item);
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at tap time, from the item's place in mItems.
                setCurrentItem(mItems.indexOf(item));
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setCurrentItem(int position) {
        int previous = mCurrent;
        mCurrent = position;
        for (int i = 0; i < mItems.size(); i++) {
            mItems.get(i).setSelected(i == position);
        }
        if (mListener != null) {
            // Called even when the position is unchanged.
            mListener.onItemSelected(mItems.get(position), previous, position);
        }
    }

    public JTabItem getBottomItem(int position) {
        return mItems.get(position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(JTabItem item, int previous, int current);
    }
}
