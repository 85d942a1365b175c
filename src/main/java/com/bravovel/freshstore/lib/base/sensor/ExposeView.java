/*
 * Wraps child views in a FrameLayout that reports its on-screen state to ExposeTracker. The view
 * registers with the tracker when attached or when a temporary detach ends, and it unregisters
 * when detached or when a temporary detach starts. While autoExpose is true, it also listens to
 * global layout changes, focus changes and offsets, and each of these calls ExposeTracker.check on
 * the view. The exposure data comes from XML attributes at construction and can be replaced
 * through setData.
 */
package com.bravovel.freshstore.lib.base.sensor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.bravovel.freshstore.R;
import unnamed.ExposeTracker;
import androidx.annotation.NonNull;
import unnamed.ProductExposeData;

public class ExposeView extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnGlobalFocusChangeListener {
    public ProductExposeData data;
    public boolean autoExpose = true;

    public ExposeView(Context context) {
        this(context, null);
    }

    public ExposeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExposeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * register and unregister both read autoExpose, so it must keep the same value between the two
     * calls, or the listeners added here are not removed.
     */
    public final void register() {
        ExposeTracker.register(this);
        if (autoExpose) {
            getViewTreeObserver().addOnGlobalFocusChangeListener(this);
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public final void unregister() {
        ExposeTracker.unregister(this);
        if (autoExpose) {
            getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
            getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    /**
     * Without attrs, exposeId and groupId stay null and autoExpose keeps its field default of
     * true. The TypedArray is recycled once it has been read.
     */
    public final void initAttributes(Context context, AttributeSet attrs) {
        String exposeId = null;
        String groupId = null;
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ExposeView);
            exposeId = ta.getString(R.styleable.ExposeView_exposeId);
            groupId = ta.getString(R.styleable.ExposeView_groupId);
            autoExpose = ta.getBoolean(R.styleable.ExposeView_autoExpose, true);
            ta.recycle();
        }
        this.setData(new ProductExposeData(exposeId, groupId, null));
    }

    /**
     * Visible, shown, and at least half of its height on screen.
     */
    public boolean isVisibleOnScreen() {
        if (getVisibility() != View.VISIBLE)
            return false;
        if (!isShown())
            return false;
        Rect rect = new Rect();
        if (!getGlobalVisibleRect(rect))
            return false;
        // Integer division rounds the half down. With a height of 201 the threshold is 100, so a
        // visible rect 100 pixels tall passes and one 99 pixels tall fails.
        return rect.bottom - rect.top >= getHeight() / 2;
    }

    /**
     * Non-null because the constructor always sets data through initAttributes, unless the public
     * field is later set to null.
     */
    @NonNull
    public ProductExposeData getData() {
        return data;
    }

    @Override
    public void offsetLeftAndRight(int offset) {
        super.offsetLeftAndRight(offset);
        if (autoExpose)
            ExposeTracker.check(this);
    }

    @Override
    public void offsetTopAndBottom(int offset) {
        super.offsetTopAndBottom(offset);
        if (autoExpose)
            ExposeTracker.check(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        register();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregister();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        register();
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        ExposeTracker.check(this);
    }

    @Override
    public void onGlobalLayout() {
        ExposeTracker.check(this);
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        unregister();
    }

    public void setData(@NonNull ProductExposeData data) {
        this.data = data;
    }
}
