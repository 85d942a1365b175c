/*
 * Custom horizontal sort bar with three options: default order, sales count and collection count.
 * initView inflates the bar, prepares colors and bounded arrow icons, then routes each option's
 * click to one of three handlers. These share the sortType and ascending state: picking a new
 * option resets the other two to normal color and icon, and picking the current one again flips
 * the direction. Each handler reports the change to the listener as a SortInfo, with null standing
 * for the default order.
 */
package com.bravovel.freshstore.module.cookbook.ui.search;

import com.bravovel.freshstore.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bravovel.freshstore.lib.base.entities.SortInfo;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import androidx.annotation.Nullable;

public class CookBookSortView extends LinearLayout {
    /**
     * 0 means default order, 1 sales count, 2 collection count.
     */
    public int sortType = 0;
    /**
     * Starts true whenever a numeric option is first picked; true pairs with descIcon and order
     * code 2, false with ascIcon and code 1.
     */
    public boolean ascending;
    public int selectedColor;
    public Drawable normalIcon;
    public Drawable descIcon;
    public Drawable ascIcon;
    public int normalColor;
    public SortChangeListener listener;

    public interface SortChangeListener {
        void onSortChange(SortInfo sortInfo);
    }

    public CookBookSortView(Context context) {
        super(context);
        initView(context);
    }

    public CookBookSortView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CookBookSortView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Must run in every constructor, because the three handlers rely on the views, icons and
     * colors set here.
     */
    public final void initView(Context context) {
        setOrientation(HORIZONTAL);
        View.inflate(context, R.layout.cookbook_include_sort, this);
        selectedColor = Color.rgb(0x90, 0xc3, 0x40);
        normalColor = Color.rgb(0x66, 0x66, 0x66);
        normalIcon = ContextCompat.getDrawable(context, R.drawable.sortnormal);
        // Bounds are set by hand because setCompoundDrawables draws with the drawable's current
        // bounds, which would otherwise be empty and leave the icon invisible.
        normalIcon.setBounds(new Rect(0, 0, normalIcon.getIntrinsicWidth(), normalIcon.getIntrinsicHeight()));
        descIcon = ContextCompat.getDrawable(context, R.drawable.sortdown);
        descIcon.setBounds(new Rect(0, 0, descIcon.getIntrinsicWidth(), descIcon.getIntrinsicHeight()));
        ascIcon = ContextCompat.getDrawable(context, R.drawable.sortup);
        ascIcon.setBounds(new Rect(0, 0, ascIcon.getIntrinsicWidth(), ascIcon.getIntrinsicHeight()));

        // The first option's listener sits on its TextView, while the other two use their
        // container views and only receive the inner TextViews for styling.
        TextView tvCase1 = findViewById(R.id.case_1);
        TextView tvCase2 = findViewById(R.id.case_2_tv);
        TextView tvCase3 = findViewById(R.id.case_3_tv);
        tvCase1.setOnClickListener((v) -> {
            resetSort(tvCase1, tvCase2, tvCase3, v);
        });
        findViewById(R.id.case_2).setOnClickListener(v -> {
            toggleSaleNum(tvCase2, tvCase1, tvCase3, v);
        });
        findViewById(R.id.case_3).setOnClickListener(v -> {
            toggleCollectionNum(tvCase3, tvCase1, tvCase2, v);
        });
    }

    public void setListener(SortChangeListener listener) {
        this.listener = listener;
    }

    @SensorsDataInstrumented
    private void resetSort(TextView case_1, TextView case_2, TextView case_3, View clicked) {
        if (sortType == 0) {
            SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
            return;
        }
        sortType = 0;
        case_1.setTextColor(selectedColor);
        case_2.setTextColor(normalColor);
        case_2.setCompoundDrawables(null, null, normalIcon, null);
        case_3.setTextColor(normalColor);
        case_3.setCompoundDrawables(null, null, normalIcon, null);
        if (listener != null) {
            listener.onSortChange(null);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
    }

    @SensorsDataInstrumented
    private void toggleSaleNum(TextView case_1, TextView case_2, TextView case_3, View clicked) {
        if (sortType == 1) {
            ascending = !ascending;
            case_1.setCompoundDrawables(null, null, ascending ? descIcon : ascIcon, null);
            if (listener != null) {
                listener.onSortChange(new SortInfo("saleNum", ascending ? 2 : 1));
            }
        } else {
            sortType = 1;
            ascending = true;
            case_2.setTextColor(normalColor);
            case_1.setTextColor(selectedColor);
            case_1.setCompoundDrawables(null, null, descIcon, null);
            case_3.setTextColor(normalColor);
            case_3.setCompoundDrawables(null, null, normalIcon, null);
            if (listener != null) {
                listener.onSortChange(new SortInfo("saleNum", 2));
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
    }

    @SensorsDataInstrumented
    private void toggleCollectionNum(TextView case_1, TextView case_2, TextView case_3, View clicked) {
        if (sortType == 2) {
            ascending = !ascending;
            case_1.setCompoundDrawables(null, null, ascending ? descIcon : ascIcon, null);
            if (listener != null) {
                listener.onSortChange(new SortInfo("conllectionNum", ascending ? 2 : 1));
            }
        } else {
            sortType = 2;
            ascending = true;
            case_2.setTextColor(normalColor);
            case_3.setTextColor(normalColor);
            case_3.setCompoundDrawables(null, null, normalIcon, null);
            case_1.setTextColor(selectedColor);
            case_1.setCompoundDrawables(null, null, descIcon, null);
            if (listener != null) {
                listener.onSortChange(new SortInfo("conllectionNum", 2));
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(clicked);
    }
}
