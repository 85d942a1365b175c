/*
 * Builds a tab-style cart button in code: a centered 27dp icon inside a vertical LinearLayout,
 * with a count badge stacked over it in the same FrameLayout and pushed toward the icon's
 * upper-right corner by margins. The badge text is the only place the count is stored.
 * setUnreadCount writes it, caps it at "99+" and hides the badge for zero or less, and
 * getUnreadCount parses it back. Selection state drives the icon tint, grey when unselected and
 * green when selected, and setTabPosition selects the view when given position 0.
 */
package com.bravovel.freshstore.lib.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovel.freshstore.R;
@SuppressLint("ViewConstructor")
public class ShopCartPointView extends FrameLayout {

    public Context context;
    public ImageView icon;
    public TextView unreadBadge;
    /**
     * Stays -1 until setTabPosition is called.
     */
    public int tabPosition = -1;

    public ShopCartPointView(Context context) {
        this(context, null);
    }

    public ShopCartPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors delegate here, so initView runs once per instance whichever
     * constructor is used.
     */
    public ShopCartPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final int dpToPx(Context context, float value){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,value, context.getResources().getDisplayMetrics());
    }

    public final void initView(Context context) {
        this.context = context;
        // Resolves the theme's borderless selectable background through a one-entry attribute
        // array, so index 0 is that entry; the TypedArray is recycled right after the drawable is
        // read.
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        setBackgroundDrawable(array.getDrawable(0));
        array.recycle();
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams frameLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frameLayoutParams.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(frameLayoutParams);

        icon = new ImageView(context);
        // Same dp-to-pixel conversion as dpToPx, giving a square 27dp icon.
        int mIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(mIconSize, mIconSize);
        icon.setImageResource(R.drawable.iv_shopcart);
        icon.setLayoutParams(iconLayoutParams);
        //未选中时的灰色着色
        icon.setColorFilter(Color.rgb(140, 140, 140));
        linearLayout.addView(icon);
        addView(linearLayout);

        // The 20dp height is also the badge's minimum width, so a one-digit count still gets at
        // least a 20x20dp badge, with 5dp of horizontal padding for longer text.
        int dpHeight = dpToPx(context, 20);
        int dpPadding = dpToPx(context, 5);

        unreadBadge = new TextView(context);
        unreadBadge.setBackgroundResource(R.drawable.bg_msg_bubble);
        unreadBadge.setMinWidth(dpHeight);
        unreadBadge.setTextColor(Color.WHITE);
        unreadBadge.setPadding(dpPadding, 0, dpPadding, 0);
        unreadBadge.setGravity(Gravity.CENTER);

        LayoutParams unreadBadgeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dpHeight);
        // With CENTER gravity in a FrameLayout, leftMargin moves the badge right and bottomMargin
        // moves it up, each by 14dp from the center, which is just past half of the 27dp icon.
        unreadBadgeParams.gravity = Gravity.CENTER;
        unreadBadgeParams.leftMargin = dpToPx(context, 14);
        unreadBadgeParams.bottomMargin = dpToPx(context, 14);
        unreadBadge.setLayoutParams(unreadBadgeParams);
        // Hidden until setUnreadCount receives a positive count.
        unreadBadge.setVisibility(GONE);
        addView(unreadBadge);

    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * Recovers the count from the badge text: empty text gives 0, "99+" gives 99, and text that
     * does not parse gives 0. For example, after setUnreadCount(150) this returns 99, and after
     * setUnreadCount(-2) the text "0" parses to 0.
     */
    public int getUnreadCount() {
        if (TextUtils.isEmpty(unreadBadge.getText())) {
            return 0;
        }
        if (unreadBadge.getText().toString().equals("99+")) {
            return 99;
        } else {
            int unreadCount = 0;
            try {
                unreadCount = Integer.valueOf(unreadBadge.getText().toString());
            } catch (Exception ignored) {}
            return unreadCount;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The super call keeps the View's selected state and drawable state in step before the
        // tint is changed.
        super.setSelected(selected);
        if (selected) {
            icon.setColorFilter(Color.rgb(141, 187, 35));
        } else {
            icon.setColorFilter(Color.rgb(140, 140, 140));
        }
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
        // Only position 0 selects the view, so the first tab starts highlighted; other positions
        // leave the selection as it is.
        if (tabPosition == 0) {
            setSelected(true);
        }
    }

    public void setUnreadCount(int unreadCount) {
        // Examples: 0 or -3 set the text "0" and hide the badge, 5 shows "5", and 100 shows "99+".
        if (unreadCount <= 0) {
            unreadBadge.setText(String.valueOf(0));
            unreadBadge.setVisibility(GONE);
        } else {
            unreadBadge.setVisibility(VISIBLE);
            if (unreadCount > 99) {
                unreadBadge.setText("99+");
            } else {
                unreadBadge.setText(String.valueOf(unreadCount));
            }
        }
    }

}
