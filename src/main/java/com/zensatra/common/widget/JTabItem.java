/*
 * Builds one tab view in code: a centred column with a 24dp icon over a title fills the frame, and
 * a small red badge sits above it in the top end corner. Builder collects the title style and the
 * colour resource ids. create resolves the colours, sets the icons and title, then calls
 * setSelected(false) so each new item starts unselected. Selection swaps both the icon and the
 * title colour; setUnreadNum shows the badge and setDotGone or hideNotify hides it.
 */
package com.zensatra.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of a JTabLayout: an icon over a title, with a badge for the unread count. The selected
 * tab shows its selected icon and title colour.
 */
public class JTabItem extends FrameLayout {

    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mBadge;
    private Drawable mNormalIcon;
    private Drawable mSelectedIcon;
    private int mNormalColor;
    private int mSelectedColor;

    /**
     * Private, so items come only from Builder.create, which sets the icons and colours before the
     * first setSelected.
     */
    private JTabItem(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        mTitle.setGravity(Gravity.CENTER);
        content.addView(mIcon, new LinearLayout.LayoutParams(dp(24), dp(24)));
        content.addView(mTitle);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mBadge = new TextView(context);
        mBadge.setTextColor(Color.WHITE);
        mBadge.setBackgroundColor(0xFFFF1744);
        mBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        mBadge.setGravity(Gravity.CENTER);
        mBadge.setMinWidth(dp(14));
        mBadge.setVisibility(GONE);
        // Added after the content, so it is drawn over the icon and title; it is 14dp high and at
        // least 14dp wide.
        addView(mBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(14), Gravity.TOP | Gravity.END));
    }

    private int dp(int value) {
        // Truncates: 14dp at density 2.625 is 36.75, which gives 36 pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public TextView getTextView() {
        return mTitle;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // A null drawable leaves the icon empty.
        mIcon.setImageDrawable(selected ? mSelectedIcon : mNormalIcon);
        mTitle.setTextColor(selected ? mSelectedColor : mNormalColor);
    }

    public void setUnreadNum(int num) {
        mBadge.setText(String.valueOf(num));
        mBadge.setVisibility(VISIBLE);
    }

    public void hideMsg() {
        // Clears the text only; the badge stays visible, empty, until setDotGone.
        mBadge.setText("");
    }

    public void hideNotify() {
        setDotGone();
    }

    public void setDotGone() {
        mBadge.setVisibility(GONE);
    }

    public static class Builder {
        private final Context mContext;
        private boolean mBold;
        private int mTextSize = 12;
        private int mNormalColorRes;
        private int mSelectedColorRes;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder titleTextBold(boolean bold) {
            mBold = bold;
            return this;
        }

        public Builder titleTextSize(int sp) {
            mTextSize = sp;
            return this;
        }

        public Builder titleNormalColor(int colorRes) {
            mNormalColorRes = colorRes;
            return this;
        }

        public Builder titleSelectedColor(int colorRes) {
            mSelectedColorRes = colorRes;
            return this;
        }

        public JTabItem create(Drawable normalIcon, Drawable selectedIcon, String title) {
            JTabItem item = new JTabItem(mContext);
            item.mNormalIcon = normalIcon;
            item.mSelectedIcon = selectedIcon;
            // Both colour ids start at 0, for which getColor throws, so titleNormalColor and
            // titleSelectedColor must be called before create.
            item.mNormalColor = mContext.getColor(mNormalColorRes);
            item.mSelectedColor = mContext.getColor(mSelectedColorRes);
            item.mTitle.setText(title);
            item.mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            item.mTitle.setTypeface(mBold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            // Applies the normal icon and colour, which the constructor leaves unset.
            item.setSelected(false);
            return item;
        }
    }
}
