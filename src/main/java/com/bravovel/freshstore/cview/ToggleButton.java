/*
 * Draws a pill-shaped switch and moves its round thumb between the two ends. State is held in
 * isOpen, and trackPaint is recolored on every change. animProgress runs from 0 to 1, driven by
 * the ValueAnimator, and onDraw uses it to place the thumb along its path. While animProgress is
 * strictly between 0 and 1, touches are ignored and setOpen does nothing. A tap that stays within
 * the touch slop and lifts inside the view calls toggle. toggle notifies the OnToggleListener;
 * setOpen does not.
 */
package com.bravovel.freshstore.cview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.bravovel.freshstore.R;
/**
 * 自定义开关按钮
 */
public class ToggleButton extends View implements Switchable {

    //自定义属性
    public int animDuration;
    public int thumbColor;
    public int checkedColor;
    public int uncheckedColor;
    public int borderColor;
    public float borderWidth;
    public boolean isOpen;
    public Paint backgroundPaint;
    public Paint borderPaint;
    public Paint thumbPaint;
    public Paint trackPaint;
    public int width;
    public int height;
    /**
     * 1 means the thumb is at rest at the end for the current state, and 0 means it is at the
     * opposite end.
     */
    public float animProgress = 1f;
    public ValueAnimator animator;
    //触摸判定
    public boolean touchCandidate;
    public float downX;
    public float downY;
    public int touchSlop;
    public RectF trackRectF;
    public Rect trackRect;
    public OnToggleListener l;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttrs(context, attrs);
        initPaint(context);
    }

    public final void initPaint(Context context) {
        // Before API 28, hardware-accelerated canvases draw setShadowLayer only for text, so the
        // thumb's shadow needs a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null); //for shadow
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        trackRect = new Rect();
        trackRectF = new RectF();

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(thumbColor);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(uncheckedColor);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(borderColor);

        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        // The shadow blur radius is twice the border width, drawn in the border color with no
        // offset, so it rings the thumb evenly.
        thumbPaint.setShadowLayer(borderWidth *2, 0, 0, borderColor);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animDuration);
        animator.setInterpolator(new LinearInterpolator());
        // Each frame stores the animated fraction in animProgress and redraws, so onDraw moves the
        // thumb from 0 to 1.
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public final void readAttrs(Context context, AttributeSet attrs) {
        // Each index read below must match the attribute order in
        // R.styleable.lib_pub_ToggleButton.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.lib_pub_ToggleButton);
        thumbColor = a.getColor(1, ContextCompat.getColor(context, R.color.lib_pub_color_white));
        checkedColor = a.getColor(3, ContextCompat.getColor(context, R.color.colorPrimary));
        uncheckedColor = a.getColor(2, Color.parseColor("#1A000000"));
        borderColor = a.getColor(0, Color.parseColor("#1A000000"));
        // Casting to int truncates the pixel size, so for example 1.5px becomes 1. The default is
        // 1px.
        borderWidth = (int) a.getDimension(5, 1);
        // The default of 0 makes toggle skip the animator and jump straight to the final position.
        animDuration = a.getInteger(4, 0);
        a.recycle();
    }

    public void startAnimation() {
        cancelAnimation();
        if (animator != null) {
            animator.start();
        }
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }

    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float radius = height / 2f;
        trackRect.set(0, 0, width, height);
        trackRectF.set(trackRect);
        // When open, the whole pill is filled with the checked color; when closed, it is filled
        // with borderPaint, which shows around the inset track as a border.
        canvas.drawRoundRect(trackRectF, radius, radius, isOpen ? trackPaint : borderPaint);

        trackRect.set((int) borderWidth, (int) borderWidth, (int) (width - borderWidth), (int) (height - borderWidth));
        trackRectF.set(trackRect);

        canvas.drawRoundRect(trackRectF, radius, radius, trackPaint);

        // height / 2 uses integer division. With width 100 and height 40 in the open state, the
        // thumb goes from 20 to 80, and at progress 0.5 it sits at 20 + 60 * 0.5 = 50. When
        // closed, it runs from 80 back to 20.
        float startCenterX = isOpen ? height / 2 : width - height / 2;
        float endCenterX = isOpen ? width - height / 2 : height / 2;
        float offsetX = startCenterX + (endCenterX - startCenterX) * animProgress;
        canvas.drawCircle(offsetX, height / 2, height / 2 - borderWidth, thumbPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are taken whatever the mode, so wrap_content receives the full size the
        // parent offers.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Touches during an animation are refused, which also blocks a new toggle until the thumb
        // settles.
        if (animProgress != 0 && animProgress != 1) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // ACTION_DOWN has no break and falls into ACTION_MOVE. It therefore returns true
                // there and claims the rest of the gesture.
                touchCandidate = true;
            case MotionEvent.ACTION_MOVE:
                if (touchCandidate) {
                    // Moving more than touchSlop on either axis cancels the tap. With a slop of 8
                    // and a down at x=10, a move to x=19 (distance 9) cancels it.
                    if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        touchCandidate = false;
                    }
                }
                return touchCandidate;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A toggle needs an ACTION_UP that lands inside the view bounds; ACTION_CANCEL
                // always returns false.
                if (touchCandidate && event.getAction() == MotionEvent.ACTION_UP
                        && x >= 0 && x <= width && y >= 0 && y <= height) {
                    toggle();
                    return true;
                } else {
                    return false;
                }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setOnToggleListener(OnToggleListener l) {
        this.l = l;
    }

    @Override
    public void setOpen(boolean isOpen) {
        // Calls made mid-animation are dropped and do not wait for the animation to end.
        if (animProgress != 0 && animProgress != 1) {
            return;
        }
        cancelAnimation();
        this.isOpen = isOpen;
        // Setting progress to 1 places the thumb at rest for the new state with no animation, and
        // no listener is called.
        animProgress = 1;
        if (isOpen) {
            trackPaint.setColor(checkedColor);
        } else {
            trackPaint.setColor(uncheckedColor);
        }
        invalidate();
    }

    @Override
    public void toggle() {
        isOpen = !isOpen;
        // The track color switches at once, while the thumb then slides over animDuration
        // milliseconds.
        if (isOpen) {
            trackPaint.setColor(checkedColor);
        } else {
            trackPaint.setColor(uncheckedColor);
        }
        if (animDuration <= 0) {
            animProgress = 1;
            invalidate();
        } else {
            startAnimation();
        }
        // The listener runs right away with the new state, before any animation finishes.
        if (l != null) {
            l.onToggle(isOpen);
        }
    }
}
