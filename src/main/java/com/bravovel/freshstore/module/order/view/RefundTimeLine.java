/*
 * Custom view that draws a vertical refund progress timeline. A top banner shows the current
 * status label and icon, and below it each item gets a dot plus a title and time line, spaced
 * evenly. setDataList stores the items and requests layout, and onMeasure derives the height from
 * the item count. onSizeChanged computes the content rectangle and icon bounds, and onDraw then
 * draws the background, the timeline and the banner in that order. The first list item is treated
 * as the current state, and nothing is drawn for a null or empty list.
 */
package com.bravovel.freshstore.module.order.view;

import com.bravovel.freshstore.R;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import unnamed.DensityUtils;
import androidx.annotation.Nullable;

public class RefundTimeLine extends View {

    /**
     * One timeline row. status is a refund status code and statusText is its banner label; only
     * the first item's status and statusText are read when drawing.
     */
    public static class TimeLineItem {
        public int status;
        public String statusText;
        public String title;
        public String time;

        public TimeLineItem(int status, String statusText, String title, String time) {
            this.status = status;
            this.statusText = statusText;
            this.title = title;
            this.time = time;
        }
    }

    /**
     * Null until setDataList is called; the entry at index 0 drives the banner and the first,
     * highlighted row.
     */
    public ArrayList<TimeLineItem> dataList = null;

    /**
     * Created only in onSizeChanged when data is present; the draw methods rely on it.
     */
    public RectF contentRect;

    public int activeColor;
    public int inactiveColor;

    public float dotRadius;
    public int titleColor;
    public int descColor;
    public int timeColor;

    public float titleSize;
    public float descSize;

    public float descOffset;
    public float itemSpacing;

    public Paint textPaint;
    public Paint linePaint;
    public Drawable alarmIcon;
    public Drawable timeLine;
    public Drawable errorIcon;

    public RefundTimeLine(Context context) {
        this(context, null);
    }

    public RefundTimeLine(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefundTimeLine(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Colours are fixed and every dimension is converted from dp once here. The two paints are
     * shared by all draw methods, so each draw step sets colour, style and size before using them.
     */
    public final void init(Context context) {
        activeColor = Color.rgb(0x90, 0xC3, 0x40);
        inactiveColor = Color.rgb(0xF3, 0xF3, 0xF3);
        dotRadius = DensityUtils.dp2px(4);

        titleColor = Color.rgb(0x44, 0x44, 0x44);
        descColor = Color.rgb(0x66, 0x66, 0x66);
        timeColor = Color.rgb(0x99, 0x99, 0x99);

        titleSize = DensityUtils.dp2px(16);
        descSize = DensityUtils.dp2px(13);

        descOffset = DensityUtils.dp2px(9);
        itemSpacing = DensityUtils.dp2px(72);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(DensityUtils.dp2px(1));


        alarmIcon = ContextCompat.getDrawable(context, R.drawable.icon_alarm_white);
        timeLine = ContextCompat.getDrawable(context, R.drawable.icon_refund_state_ok);
        errorIcon = ContextCompat.getDrawable(context, R.drawable.icon_refund_state_error);
    }

    /**
     * Assumes a non-empty list; it is reached only through onDraw, which checks for that first.
     */
    private TimeLineItem getLastState() {
        return dataList.get(0);
    }

    /**
     * Returns descent minus ascent rounded to a whole number, e.g. ascent -14.8 and descent 3.9
     * give 18.7 + 0.5, truncated to 19. Callers add a third of it to a dot's y so the text sits
     * roughly centred on the dot.
     */
    public static float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) (fm.descent - fm.ascent + 0.5f);
    }

    public final void drawBackground(Canvas canvas) {
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.FILL);
        float corner = DensityUtils.dp2px(5);
        canvas.drawRoundRect(contentRect, corner, corner, linePaint);
    }

    /**
     * The line sits 23dp inside the content's left edge, and the first dot sits 58dp from the top,
     * below the 35dp banner. The full-height active line is drawn first. Unless the current status
     * is 50, the segment above the first dot is then overdrawn in the inactive colour.
     */
    public final void drawTimeline(Canvas canvas) {
        TimeLineItem lastState = getLastState();
        float x = contentRect.left + DensityUtils.dp2px(23);

        float firstY = DensityUtils.dp2px(58);
        linePaint.setStyle(Paint.Style.STROKE);

        linePaint.setColor(activeColor);
        canvas.drawLine(x, contentRect.top, x, contentRect.bottom, linePaint);

        if (lastState.status != 50) {
            linePaint.setColor(inactiveColor);
            canvas.drawLine(x, contentRect.top, x, firstY, linePaint);
            linePaint.setColor(activeColor);
        }

        // Text starts 10dp to the right of the line.
        float textX = DensityUtils.dp2px(10) + x;

        linePaint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(x, firstY, dotRadius, linePaint);

        textPaint.setColor(titleColor);
        textPaint.setTextSize(titleSize);
        canvas.drawText(lastState.title, textX, firstY + getTextHeight(textPaint) / 3, textPaint);

        textPaint.setColor(descColor);
        textPaint.setTextSize(descSize);
        canvas.drawText(lastState.time, textX, firstY + descOffset + getTextHeight(textPaint), textPaint);

        // Later rows draw both title and time in timeColor, while the first row uses the darker
        // title and desc colours. Dots keep activeColor because linePaint's colour was restored
        // after the grey segment.
        textPaint.setColor(timeColor);

        int count = dataList.size();
        // Each following row sits one itemSpacing (72dp) below the previous dot.
        for (int i = 1; i < count; i++) {
            firstY += itemSpacing;
            TimeLineItem item = dataList.get(i);
            canvas.drawCircle(x, firstY, dotRadius, linePaint);

            textPaint.setTextSize(titleSize);
            canvas.drawText(item.title, textX, firstY + getTextHeight(textPaint) / 3, textPaint);
            textPaint.setTextSize(descSize);
            canvas.drawText(item.time, textX, firstY + descOffset + getTextHeight(textPaint), textPaint);
        }
    }

    /**
     * Both status images share the full-width banner bounds; status 51 or 70 draws the error image
     * and every other status draws the normal one. The alarm icon goes on top, and the white 15dp
     * label starts 42dp from the left with its baseline near the alarm icon's vertical centre.
     */
    public final void drawStatusIcon(Canvas canvas) {
        TimeLineItem lastState = getLastState();

        if (lastState.status == 51 || lastState.status == 70)
            errorIcon.draw(canvas);
        else
            timeLine.draw(canvas);

        alarmIcon.draw(canvas);

        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DensityUtils.dp2px(15));
        float textLeft = DensityUtils.dp2px(42);
        float textBaseLine = alarmIcon.getBounds().centerY() + getTextHeight(textPaint) / 3;
        canvas.drawText(lastState.statusText, textLeft, textBaseLine, textPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int minWith = 0;
        int minHeight = 0;

        if (dataList != null && dataList.size() != 0)
            minHeight = (int) (itemSpacing * dataList.size()) + DensityUtils.dp2px(58);

        int width = resolveSize(widthMode, widthSize, minWith);
        int height = resolveSize(heightMode, heightSize, minHeight);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY keeps the spec size through the default, UNSPECIFIED uses the desired size, and
     * AT_MOST takes the smaller, e.g. a 500px limit with 274px desired gives 274px.
     */
    public final int resolveSize(int mode, int specSize, int desireSize) {
        int result = specSize;
        switch (mode) {
            case MeasureSpec.UNSPECIFIED:
                result = desireSize;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(desireSize, specSize);
                break;
        }
        return result;
    }


    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (dataList == null || dataList.size() == 0)
            return;

        int offset = DensityUtils.dp2px(10);
        contentRect = new RectF(offset, 0, w - offset, h);
        int topHeight = DensityUtils.dp2px(35);
        timeLine.setBounds(0, 0, w, topHeight);
        errorIcon.setBounds(0, 0, w, topHeight);

        int left = DensityUtils.dp2px(16);
        int top = (topHeight - alarmIcon.getIntrinsicHeight()) / 2;

        alarmIcon.setBounds(left, top, left + alarmIcon.getIntrinsicWidth(), top + alarmIcon.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (dataList == null || dataList.size() == 0)
            return;

        drawBackground(canvas);
        drawTimeline(canvas);
        drawStatusIcon(canvas);
    }

    /**
     * The list is stored by reference, not copied. requestLayout triggers a re-measure, so the
     * height follows the new item count.
     */
    public void setDataList(ArrayList<TimeLineItem> itemList) {
        dataList = itemList;
        requestLayout();
    }

}
