/*
 * Provides a counter widget inflated from a layout, with plus and minus buttons around a text
 * view. Each button reads the number from the text, changes it, writes it back and reports it to
 * an optional listener. The displayed text is the only store of the count, so getCount and both
 * click handlers parse it again on every call.
 */
package com.bravovel.freshstore.cview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravovel.freshstore.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ARSetupView extends RelativeLayout {

    public Context context;
    public TextView countView;

    public int maxCount = 9999;

    public ARSetupView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    /**
     * Unlike the one-argument constructor, this one leaves the context field unset.
     */
    public ARSetupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ARSetupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context){
        View v = View.inflate(context, R.layout.arsetupview, ARSetupView.this);
        ImageButton minusIB = v.findViewById(R.id.tv_reduce);
        countView = v.findViewById(R.id.tv_count);
        ImageButton addIB = v.findViewById(R.id.tv_add);
        addIB.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Parsing throws NumberFormatException when the text is not an integer, for
                // example after setCount was given a non-numeric string.
                int count = Integer.parseInt(countView.getText().toString());
                count++;
                countView.setText(String.valueOf(count));
                if (listener != null){
                    listener.onCountChanged(count);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        minusIB.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int count = Integer.parseInt(countView.getText().toString());
                // This button never takes the count below 1. At 1 the text stays unchanged, but
                // the listener is still called with 1.
                if (count > 1){
                    count--;
                    countView.setText(String.valueOf(count));
                }
                if (listener != null){
                    listener.onCountChanged(count);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public int getCount() {
        return Integer.parseInt(countView.getText().toString());
    }

    /**
     * Shows the string as given, without checking that it parses as an integer.
     */
    public void setCount(String count) {
        countView.setText(count);
    }

    public ARSetupView.OnARSetupListener listener;

    public void setOnARSetupListener(OnARSetupListener listener) {
        this.listener = listener;
    }

    public interface OnARSetupListener {
        void onCountChanged(int changeCount);
    }

}
