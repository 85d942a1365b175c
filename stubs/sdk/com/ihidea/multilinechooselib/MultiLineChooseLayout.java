// Stand-in for multilinechooselib's MultiLineChooseLayout (com.ihidea.multilinechooselib, not served),
// written from the app's calls: the tags of a list shown in wrapping rows (the flowlayout stand-in's
// FlowLayout), each tap choosing or un-choosing its tag, then telling the listener.
package com.ihidea.multilinechooselib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.view.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class MultiLineChooseLayout extends FlowLayout {

    /** Hears a tap on a tag: its position and text, once its chosen state has changed. */
    public interface onItemClickListener {
        void onItemClick(int position, String text);
    }

    private static final int CHOSEN = Color.parseColor("#2E9E4F");
    private static final int PLAIN = Color.parseColor("#666666");

    private final List<Boolean> chosen = new ArrayList<>();
    private onItemClickListener listener;

    public MultiLineChooseLayout(Context context) {
        this(context, null);
    }

    public MultiLineChooseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows these tags, none chosen. */
    public void setList(List<String> list) {
        removeAllViews();
        chosen.clear();
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            final TextView tag = new TextView(getContext());
            tag.setText(list.get(i));
            tag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            int pad = dp(10);
            tag.setPadding(pad, dp(5), pad, dp(5));
            MarginLayoutParams lp = new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, dp(4), dp(8), dp(4));
            chosen.add(false);
            show(tag, false);
            tag.setOnClickListener(v -> {
                boolean now = !chosen.get(position);
                chosen.set(position, now);
                show(tag, now);
                if (listener != null) listener.onItemClick(position, tag.getText().toString());
            });
            addView(tag, lp);
        }
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.listener = listener;
    }

    /** Whether the tag at position is chosen. */
    public boolean isItemSelected(int position) {
        return position >= 0 && position < chosen.size() && chosen.get(position);
    }

    private void show(TextView tag, boolean isChosen) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(14));
        shape.setStroke(dp(1), isChosen ? CHOSEN : PLAIN);
        shape.setColor(isChosen ? CHOSEN : Color.WHITE);
        tag.setBackground(shape);
        tag.setTextColor(isChosen ? Color.WHITE : PLAIN);
        tag.setSelected(isChosen);
    }

    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }
}
