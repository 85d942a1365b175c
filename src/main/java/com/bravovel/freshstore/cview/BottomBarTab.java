/*
 * Builds one bottom-bar tab in code: a centered vertical column with a 24 dp tinted icon above a
 * 10 sp title, and a hidden badge for an unread count laid over it. Selection recolors the icon
 * and title between colorPrimary and tab_unselect. A rocket flag swaps them for the tab_main0
 * drawable and the home_down_back_to_top string. setSelected and setRocketVisible both consult
 * that flag. BottomBar.addTab assigns tabPosition after construction.
 */
package com.bravovel.freshstore.cview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravovel.freshstore.R;

import androidx.annotation.DrawableRes;

@SuppressLint("ViewConstructor")
public class BottomBarTab extends FrameLayout {
    public TextView titleView;
    public TextView badgeView;
    public ImageView icon;
    public int iconResId;
    public CharSequence title;
    public boolean rocketVisible;
    /**
     * Stays -1 until setTabPosition is called.
     */
    public int tabPosition = -1;
    public Context context;

    public BottomBarTab(Context context, @DrawableRes int iconResId, CharSequence title) {
        this(context, null, iconResId, title);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int iconResId, CharSequence title) {
        this(context, attrs, 0, iconResId, title);
    }

    public BottomBarTab(Context context, AttributeSet attrs, int defStyleAttr, int iconResId, CharSequence title) {
        super(context, attrs, defStyleAttr);
        init(context, iconResId, title);
    }

    public final void init(Context context, int iconResId, CharSequence title) {
        this.context = context;
        this.iconResId = iconResId;
        this.title = title;
        // Reads the theme's borderless ripple drawable for the tab background; the TypedArray is
        // recycled right after use.
        TypedArray type = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        setBackgroundDrawable(type.getDrawable(0));
        type.recycle();

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setGravity(Gravity.CENTER);
        LayoutParams layoutParam = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParam.gravity = Gravity.CENTER;
        contentView.setLayoutParams(layoutParam);

        this.icon = new ImageView(context);
        // Converts 24 dp to pixels for the current display density, for example 48 px at a density
        // of 2.
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        icon.setImageResource(iconResId);
        icon.setLayoutParams(iconParams);
        icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_unselect));
        contentView.addView(icon);

        titleView = new TextView(context);
        titleView.setText(title);
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        titleViewParams.topMargin = topMargin;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_unselect));
        titleView.setLayoutParams(titleViewParams);

        contentView.addView(titleView);

        addView(contentView);

        // 20 dp becomes both the badge height and its minimum width, and 5 dp the badge's side
        // padding.
        int headhunterWidth = dpToPx(context, 20f);
        int siuWidth = dpToPx(context, 5f);

        badgeView = new TextView(context);
        badgeView.setBackgroundResource(R.drawable.bg_msg_bubble);
        badgeView.setMinWidth(headhunterWidth);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setPadding(siuWidth, 0, siuWidth, 0);
        badgeView.setGravity(Gravity.CENTER);

        LayoutParams badgeParam = new LayoutParams(LayoutParams.WRAP_CONTENT, headhunterWidth);
        //设置标签置于右上角
        badgeParam.gravity = Gravity.CENTER;
        // These margins push the centered badge right and up, away from the middle of the tab.
        badgeParam.leftMargin = dpToPx(context, 17);
        badgeParam.bottomMargin = dpToPx(context, 14);
        badgeView.setLayoutParams(badgeParam);
        badgeView.setVisibility(GONE);

        addView(badgeView);
    }

    public final int dpToPx(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * Reverses setUnreadCount: empty text gives 0, "99+" gives 99, and other text is parsed,
     * falling back to 0 if it is not a number. Counts above 99 therefore come back as 99.
     */
    public int getUnreadCount() {
        if (TextUtils.isEmpty(badgeView.getText())) {
            return 0;
        }
        if (badgeView.getText().toString().equals("99+")) {
            return 99;
        }
        int count = 0;
        try {
            count = Integer.valueOf(badgeView.getText().toString());
        } catch (Exception e) {
        }

        return count;
    }

    public boolean isRocketVisible() {
        return rocketVisible;
    }


    /**
     * 设置未读数
     */
    public void setUnreadCount(int count) {
        // Counts from 1 to 99 are shown as they are, and larger counts show "99+". Zero or a
        // negative count hides the badge and stores "0", which getUnreadCount reads back as 0.
        if (count > 0) {
            badgeView.setVisibility(VISIBLE);
            if (count > 99) {
                badgeView.setText("99+");
            } else {
                badgeView.setText(String.valueOf(count));
            }
        } else {
            badgeView.setText(String.valueOf(0));
            badgeView.setVisibility(GONE);
        }
    }

    /**
     * Swaps the icon and title immediately, whether or not the tab is selected, and restores the
     * original icon and title when turned off.
     */
    public void setRocketVisible(boolean visible) {
        rocketVisible = visible;
        icon.setImageResource(visible ? R.drawable.tab_main0 : iconResId);
        titleView.setText(visible ? context.getString(R.string.home_down_back_to_top) : title);
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
        // Position 0 selects itself, so the first tab starts highlighted, matching BottomBar's
        // initial currentPosition of 0.
        if (tabPosition == 0) {
            setSelected(true);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass call keeps the view's own selected state in step before the icon and
        // title are restyled.
        super.setSelected(selected);
        if (selected) {
            // The icon and title are swapped only while rocket mode is on; the tint below changes
            // in every case.
            if (rocketVisible) {
                icon.setImageResource(R.drawable.tab_main0);
                titleView.setText(getContext().getString(R.string.home_down_back_to_top));
            }
            icon.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
            titleView.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else {
            if (rocketVisible) {
                icon.setImageResource(iconResId);
                titleView.setText(title);
            }
            icon.setColorFilter(ContextCompat.getColor(context, R.color.tab_unselect));
            titleView.setTextColor(ContextCompat.getColor(context, R.color.tab_unselect));
        }
    }
}
