/*
 * Builds a title bar in code: a vertical LinearLayout with top padding equal to the status bar
 * height, holding a 48dp RelativeLayout row and a 1dp divider below it. The row has a bold
 * centered title, right-aligned text and a back icon at the left edge. When the view is inflated
 * with attributes, its text, colors and icon come from the TitleView styleable. Back-icon clicks
 * go to the registered back listener, or call onBackPressed when none is set. Right-text clicks go
 * to the right listener, and both click paths also report the click to the analytics auto-track
 * helper.
 */
package com.bravovel.freshstore.lib.base.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bravovel.freshstore.R;
import unnamed.DensityUtils;
import androidx.annotation.Nullable;
import com.blankj.utilcode.util.BarUtils;

public class TitleView extends LinearLayout implements View.OnClickListener {

    /**
     * title, textColor and dividerColor get defaults in initView, and attributes override them;
     * rightText and backIconRes are set only from attributes.
     */
    public String title;
    public String rightText;
    public int textColor;
    public int backIconRes;
    public int dividerColor;

    public TextView titleView;
    public TextView rightTextView;
    public OnBackIconClickListener backIconClickListener;
    public OnRightClickListener rightClickListener;

    public TitleView(Context context) {
        super(context, null);
        initView(context, null);
    }

    public TitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public TitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Defaults are assigned before attributes are read, so each getColor call falls back to them
     * when that attribute is absent.
     */
    public final void initView(Context context, AttributeSet attrs) {
        title = "";
        textColor = Color.rgb(51, 51, 51);
        dividerColor = Color.rgb(230, 230, 230);
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TitleView);
            if (attributes != null) {
                // TypedArray.getString returns null for an absent attribute, so title can become
                // null here; setText(null) then shows an empty title.
                title = attributes.getString(R.styleable.TitleView_textValue);
                textColor = attributes.getColor(R.styleable.TitleView_textColor, textColor);
                dividerColor = attributes.getColor(R.styleable.TitleView_dividerColor, dividerColor);
                // The left-arrow fallback applies only when attrs exist; with the one-argument
                // constructor backIconRes keeps its int default of 0.
                backIconRes = attributes.getResourceId(R.styleable.TitleView_imageResource, R.drawable.iv_left_arrow);
                rightText = attributes.getString(R.styleable.TitleView_textRightValue);
                attributes.recycle();
            }
        }
        setOrientation(LinearLayout.VERTICAL);
        // Padding by the status bar height places the 48dp row below the status bar area.
        setPadding(0, BarUtils.getStatusBarHeight(), 0, 0);

        // The divider is created here but added after the row, because a vertical LinearLayout
        // stacks children in the order they are added.
        View divider = new View(context);
        divider.setBackgroundColor(dividerColor);

        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(1f));

        RelativeLayout relativeLayout = new RelativeLayout(context);
        LayoutParams relativeLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dp2px(48f));
        addView(relativeLayout, relativeLayoutParams);

        titleView = new TextView(context);
        titleView.setTextColor(textColor);
        titleView.setText(title);
        titleView.setTextSize(16);
        titleView.getPaint().setFakeBoldText(true);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(titleView, titleParams);

        rightTextView = new TextView(context);
        rightTextView.setTextColor(textColor);
        rightTextView.setText(rightText);
        rightTextView.setTextSize(13);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.setMargins(0, 0, DensityUtils.dp2px(20f), 0);
        // CENTER_IN_PARENT combined with ALIGN_PARENT_RIGHT keeps the text vertically centered and
        // pins it to the right edge, 20dp in from it.
        rightParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(rightTextView, rightParams);

        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A null right listener only skips the callback; the click is still reported to
                // tracking.
                if (rightClickListener != null) rightClickListener.onRightClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        ImageView backIcon = new ImageView(context);
        backIcon.setImageResource(backIconRes);
        int padding = DensityUtils.dp2px(6f);
        backIcon.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams backIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        backIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        backIconParams.leftMargin = DensityUtils.dp2px(8f);
        relativeLayout.addView(backIcon, backIconParams);

        // Added last, so the divider sits beneath the 48dp row.
        addView(divider, dividerParams);

        // This listener is registered only on the back icon, so onClick below handles back-icon
        // clicks alone.
        backIcon.setOnClickListener(this);

    }

    public void setBackIconClickListener(OnBackIconClickListener backIconClickListener) {
        this.backIconClickListener = backIconClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener listener) {
        this.rightClickListener = listener;
    }

    public void setTextValue(String textValue) {
        // A null value is ignored and the current title stays.
        if (textValue != null) titleView.setText(textValue);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Without a back listener, the context is cast to Activity, so the view must be hosted
        // directly by an Activity context for the default back behavior.
        if (backIconClickListener != null) {
            backIconClickListener.onBackIconClick();
        } else {
            ((Activity)getContext()).onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface OnBackIconClickListener {
        void onBackIconClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

}
