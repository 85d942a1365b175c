/*
 * Builds a bottom navigation bar: a white horizontal container inside a vertical LinearLayout
 * holds equally weighted BottomBarTab children. Each tab's click handler moves the selection held
 * in currentPosition and reports it to the listener. With no login token and cookBook set to "1",
 * a click on the tab at MainFragment.cookBookPosition opens LoginActivity instead of switching.
 * The bar hides by translating down by its own height, and SavedState keeps the selected position
 * across state saving.
 */
package com.bravovel.freshstore.cview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.bravovel.freshstore.login.LoginActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import unnamed.LoginChecker;
import unnamed.MainFragment;

/**
 * 底部导航
 */

public class BottomBar extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position, boolean rocketVisible);
    }

    public Context context;
    public OnTabSelectedListener listener;
    /**
     * Used to start LoginActivity, so it must be supplied through setListener before a gated click
     * happens.
     */
    public Activity activity;
    public LinearLayout tabContainer;
    public LayoutParams tabParams;

    public static final int ANIMATION_DURATION = 200;
    public final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Last requested visibility; animateVisibility compares against it and skips requests that
     * change nothing.
     */
    public boolean visible = true;
    public List<BottomBarTab> tabs = new ArrayList<>();
    /**
     * Index into tabs of the highlighted tab. It starts at 0, matching the tab that selects itself
     * when given position 0.
     */
    public int currentPosition = 0;
    /**
     * Only the exact string "1" turns on the login gate in the click handler; any other value,
     * including the default "0", lets every tab switch.
     */
    public String cookBook = "0";

    /**
     * Delegates to the three-argument constructor and then stores context; the other two
     * constructors leave this field null.
     */
    public BottomBar(Context context) {
        this(context, null);
        this.context = context;
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * 添加Tab
     */
    public BottomBar addTab(final BottomBarTab tab) {
        tab.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // Until setListener is called, clicks only record the analytics event and change
                // no selection.
                if (listener == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // The position comes from the tab itself, assigned by setTabPosition below when
                // the tab was added.
                int position = tab.getTabPosition();
                //登录判断
                if (TextUtils.isEmpty(LoginChecker.getToken())) {
                    // This is the only place where the no-token path differs: the selection does
                    // not move, so currentPosition and the highlight stay as they were.
                    if ("1".equals(cookBook) && position == MainFragment.cookBookPosition) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    } else {
                        if (currentPosition == position) {
                            listener.onTabReselected(position, tab.isRocketVisible());
                        } else {
                            // The order matters. The listener learns of the new tab while
                            // currentPosition still holds the old one. The old tab is then
                            // unselected, and only afterwards is currentPosition overwritten.
                            // Assigning earlier would report and clear the wrong tab.
                            listener.onTabSelected(position, currentPosition);
                            tab.setSelected(true);
                            listener.onTabUnselected(currentPosition);
                            tabs.get(currentPosition).setSelected(false);
                            currentPosition = position;
                        }
                    }
                } else {
                    if (currentPosition == position) {
                        listener.onTabReselected(position, tab.isRocketVisible());
                    } else {
                        listener.onTabSelected(position, currentPosition);
                        tab.setSelected(true);
                        listener.onTabUnselected(currentPosition);
                        tabs.get(currentPosition).setSelected(false);
                        currentPosition = position;
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The index is the container's child count before the add, so tabs get 0, 1, 2 in
        // insertion order. This keeps them matching their index in tabs only while nothing else is
        // added to the container.
        tab.setTabPosition(tabContainer.getChildCount());
        tab.setLayoutParams(tabParams);
        tabContainer.addView(tab);
        tabs.add(tab);

        return this;
    }

    /**
     * 获取TabView
     */
    public BottomBarTab getTab(int position) {
        // Returns null for an index past the end; a negative index still throws.
        if (tabs.size() <= position) return null;
        return tabs.get(position);
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    public final void initView(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundColor(Color.WHITE);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams containerParams = new LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        addView(tabContainer, containerParams);

        // Width 0 with weight 1 gives every tab an equal share of the row; all tabs share this one
        // params object.
        tabParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        tabParams.weight = 1;
    }

    /**
     * 高度还未测量时等到下一次绘制前再执行
     */
    public final void animateVisibility(final boolean visible, final boolean animate, boolean forceUpdate) {
        // Proceeds when the requested state differs or forceUpdate is set, and records the new
        // state before any deferred work.
        if (this.visible != visible || forceUpdate) {
            this.visible = visible;
            final int height = getHeight();
            // Before the first layout the height is 0, and a hide would translate by nothing. The
            // call is therefore retried from a pre-draw listener with forceUpdate true, which
            // bypasses both this branch and the state check.
            if (height == 0 && !forceUpdate) {
                ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                if (viewTreeObserver.isAlive()) {
                    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            ViewTreeObserver currentViewTreeObserver = getViewTreeObserver();
                            if (currentViewTreeObserver.isAlive()) {
                                // Removing itself limits the retry to a single frame.
                                currentViewTreeObserver.removeOnPreDrawListener(this);
                            }
                            animateVisibility(visible, animate, true);
                            return true;
                        }
                    });
                    return;
                }
            }

            // Hiding moves the bar down by its full height, so a bar 56 px tall gets translationY
            // 56; showing resets it to 0.
            int translationY = visible ? 0 : height;
            if (animate) {
                animate().setInterpolator(interpolator).setDuration(ANIMATION_DURATION)
                        .translationY(translationY);
            } else {
                ViewCompat.setTranslationY(this, translationY);
            }
        }
    }


    public boolean isVisible() {
        return visible;
    }

    public void show(boolean animate) {
        animateVisibility(true, animate, false);
    }

    public void showAnimated() {
        show(true /* animate */);
    }

    public void hide(boolean animate) {
        animateVisibility(false, animate, false);
    }

    public void hideAnimated() {
        hide(true /* animate */);
    }

    /**
     * Throws if position is not a valid index in tabs; the same holds for hideRocket.
     */
    public void showRocket(int position) {
        tabs.get(position).setRocketVisible(true);
    }

    public void hideRocket(int position) {
        tabs.get(position).setRocketVisible(false);
    }

    public void setListener(OnTabSelectedListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }


    public void setCookBook(String cookBook) {
        this.cookBook = cookBook;
    }

    /**
     * Posts to the container so the click runs after pending layout. The click goes through the
     * same handler, including the login gate and listener callbacks. The tab is highlighted again
     * only if currentPosition ended at the target; when the gate blocks the switch, nothing
     * changes.
     */
    public void setCurrentItem(final int position) {
        tabContainer.post(new Runnable() {
            @Override
            public void run() {
                tabContainer.getChildAt(position).performClick();
                if (currentPosition == position) {
                    tabContainer.getChildAt(position).setSelected(true);
                }
            }
        });
    }

    /**
     * Only highlights the tab: currentPosition, the previously selected tab and the listener are
     * left untouched.
     */
    public void setCurrentItem2(final int position) {
        tabContainer.post(new Runnable() {
            @Override
            public void run() {
                tabContainer.getChildAt(position).setSelected(true);
            }
        });
    }

    /**
     * Carries the selected position after the superclass state. writeToParcel and the Parcel
     * constructor must write and read the int in the same order.
     */
    public static class SavedState extends BaseSavedState {
        public final static Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public int position;

        public SavedState(Parcelable superState, int position) {
            super(superState);
            this.position = position;
        }

        public SavedState(Parcel source) {
            super(source);
            position = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(position);
        }
    }

    /**
     * The cast expects the object built by onSaveInstanceState below. Highlights are swapped only
     * when the restored position differs, but currentPosition is updated either way.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        if (currentPosition != savedState.position) {
            tabContainer.getChildAt(currentPosition).setSelected(false);
            tabContainer.getChildAt(savedState.position).setSelected(true);
        }
        currentPosition = savedState.position;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState, currentPosition);
        return savedState;
    }
}
