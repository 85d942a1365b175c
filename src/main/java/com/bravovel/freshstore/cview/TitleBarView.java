/*
 * Builds a title bar as a vertical LinearLayout. Its top padding equals the status bar height, and
 * below that sit a 48dp RelativeLayout row and a 1dp divider line. The row holds a centered bold
 * title, a right-hand text and image that share one spot, and a 48dp back button on the left.
 * Defaults set in initView are replaced by any XML attributes before any child view is built, so
 * those values apply from the start. Taps on the right text or image go to rightClickListener. A
 * tap on the back button goes to backIconClickListener, or to the host Activity's back press if
 * none is set. Every click is also reported to SensorsData tracking.
 */
package com.bravovel.freshstore.cview;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.BarUtils;
import com.bravovel.freshstore.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import unnamed.DensityUtils;
import androidx.annotation.Nullable;

public class TitleBarView extends LinearLayout implements View.OnClickListener {

    public TextView titleView;
    public TextView rightTextView;
    public ImageView rightImageView;
    public String title;
    public String rightText;

    public int backgroundColor;
    public int titleColor;
    public int rightTextColor;
    public OnBackClickListener backIconClickListener;
    public OnRightClickListener rightClickListener;
    public int backIconResId;


    public TitleBarView(Context context) {
        super(context, null);
        initView(context, null);
    }

    public TitleBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        initView(context, attrs);

    }

    public TitleBarView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    public final void initView(Context context, AttributeSet attrs) {
        title = "";

        // Defaults used when no XML attributes are given or an attribute is absent; each a.getXxx
        // call below falls back to these values.
        titleColor = ContextCompat.getColor(context, R.color.text_2D311F);
        rightTextColor = ContextCompat.getColor(context, R.color.text_2D311F);
        //默认背景颜色
        backgroundColor = ContextCompat.getColor(context, R.color.windowBackground);
        backIconResId = R.drawable.iv_left_arrow;

        // The view can be created in code with attrs null, in which case the defaults above are
        // kept.
        if (attrs != null) {
            // Each index read below must match the attribute order in
            // R.styleable.TitleBarView, or the wrong attribute is read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
            if (a != null) {
                // getString returns null when the title attribute is not set, which replaces the
                // empty-string default.
                title = a.getString(5);
                titleColor = a.getColor(2, titleColor);
                rightTextColor = a.getColor(3, rightTextColor);
                backgroundColor = a.getColor(0, backgroundColor);
                backIconResId = a.getResourceId(1, backIconResId);
                rightText = a.getString(4);
                a.getBoolean(6, false);
                // The TypedArray must be recycled after the last read and not touched afterwards.
                a.recycle();
            }
        }

        setOrientation(VERTICAL);
        // The total height is the status bar height plus 48dp for the row plus 1dp for the line.
        setPadding(0, BarUtils.getStatusBarHeight(),0,0);

        // The divider is created here but added last, at the addView after the back button. Only
        // this line uses backgroundColor; the bar itself gets no background from it.
        View line = new View(context);
        line.setBackgroundColor(backgroundColor);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(1));

        RelativeLayout relativeLayout = new RelativeLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(48));
        addView(relativeLayout, params);
        titleView = new TextView(context);
        titleView.setTextColor(titleColor);
        // The padding is in raw pixels, not dp, so its visual size varies with screen density.
        titleView.setPadding(40,0,40,0);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        // TextView.setTextSize(float) is in sp, so this is 17sp and scales with the user's font
        // size.
        titleView.setTextSize(17);
        TextPaint tp = titleView.getPaint();
        tp.setFakeBoldText(true);
        RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTitle.addRule(RelativeLayout.CENTER_IN_PARENT);

        relativeLayout.addView(titleView, paramsTitle);

        rightTextView = new TextView(context);
        rightTextView.setTextColor(rightTextColor);
        rightTextView.setText(rightText);
        rightTextView.setTextSize(13);
        // This uses the same rules as the right image below, so both are centered at the right
        // edge with a 20dp margin. If both have content, they overlap.
        RelativeLayout.LayoutParams paramsRright = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsRright.rightMargin = DensityUtils.dp2px(20);
        paramsRright.addRule(RelativeLayout.CENTER_IN_PARENT);
        paramsRright.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(rightTextView, paramsRright);



        rightImageView = new ImageView(context);
        RelativeLayout.LayoutParams paramsImgRright = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsImgRright.rightMargin = DensityUtils.dp2px(20);
        paramsImgRright.addRule(RelativeLayout.CENTER_IN_PARENT);
        paramsImgRright.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeLayout.addView(rightImageView, paramsImgRright);

        // The listener field is read at click time, so setOnRightClickListener can be called at
        // any point after construction.
        rightImageView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onRightClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        rightTextView.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onRightClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // The back button is added after the title, so it is drawn on top wherever the two
        // overlap.
        ImageButton imageButton = new ImageButton(context);
        imageButton.setImageResource(backIconResId);
        imageButton.setBackgroundResource(R.drawable.tbv_left_selector);
        RelativeLayout.LayoutParams LeftParams = new RelativeLayout.LayoutParams(
                DensityUtils.dp2px(48), DensityUtils.dp2px(48)
        );
        LeftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeLayout.addView(imageButton, LeftParams);

        // Because it is added after the row, the divider comes beneath the row in the vertical
        // order.
        addView(line, lp);

        // The bar itself handles the back button's clicks, in onClick below.
        imageButton.setOnClickListener(this);

    }

    public TextView getTextRightView() {
        return rightTextView;
    }

    /**
     * This method handles only the back button. If no back listener is set, getContext() must be
     * an Activity, because it is cast to one to call onBackPressed.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (backIconClickListener != null) {
            backIconClickListener.onBackClick();
        } else {
            ((Activity) getContext()).onBackPressed();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setBackIconClickListener(OnBackClickListener backIconClickListener) {
        this.backIconClickListener = backIconClickListener;
    }

    public void setImageViewRightValue(Drawable drawable) {
        rightImageView.setImageDrawable(drawable);
    }

    public void setOnRightClickListener(OnRightClickListener rightlistener){
            this.rightClickListener = rightlistener;
    }

    /**
     * A null value is passed straight to setText, which clears the right text.
     */
    public void setTextRightValue(String textValue) {
        rightTextView.setText(textValue);
    }


    /**
     * Unlike setTitle, this ignores null and keeps the current title.
     */
    public void setTextValue(String textValue) {
        if (textValue != null) {
            titleView.setText(textValue);
        }
    }


    public interface OnBackClickListener {
        void onBackClick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    /**
     * This sets the title text directly and, unlike setTextValue, passes null through to setText.
     */
    public void setTitle(String t) {
        titleView.setText(t);
    }

}
