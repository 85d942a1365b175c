/*
 * Shows a product's promotions in two parts: a list of discounts filled by setData, and a row of
 * coupon labels that ends in an ellipsis once their measured widths pass 250dp. Discount taps and
 * coupon picks from the coupon dialog go to a PromotionListener. The couponClickable flag gates
 * coupon picks: opening the dialog sets it, a forwarded pick clears it, and updateCouponCollected
 * or setCouponClickable sets it again when the host's request ends. setData must run before the
 * coupon row is tapped, because the dialog is built from the stored dataInfo.
 */
package com.bravovel.freshstore.module.commodity.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.bravovel.freshstore.lib.base.entities.Coupon;
import com.bravovel.freshstore.lib.base.entities.Discount;
import com.bravovel.freshstore.lib.base.entities.QueryPromotionResult;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.bravovel.freshstore.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import unnamed.CouponListDialog;
import unnamed.DensityUtils;
import unnamed.DiscountAdapter;

/**
 * Shows a product's single-item promotions as a list and its coupons as a row of pink labels.
 * Tapping the coupon row opens a CouponListDialog listing all coupons.
 */
public class PromotionView extends LinearLayout {

    /**
     * Callbacks for the host; each one runs only when a listener has been set.
     */
    public interface PromotionListener {
        void onDiscountClick(Discount d);
        void onCouponClick(Coupon c);
    }

    public DiscountAdapter adapter;
    public LinearLayout couponLayout;
    /**
     * Built anew on each tap of the coupon row and kept here so dismissCouponDialog and
     * updateCouponCollected can reach the dialog that is currently showing.
     */
    public CouponListDialog couponDialog;
    public PromotionListener listener;
    /**
     * Last non-null value given to setData; the coupon dialog takes its coupon list from here.
     */
    public QueryPromotionResult.DataInfo dataInfo;
    /**
     * True when a coupon pick may be forwarded; false while the host is still handling an earlier
     * pick.
     */
    public boolean couponClickable;

    public void setListener(PromotionListener listener) {
        this.listener = listener;
    }

    public PromotionView(Context context) {
        this(context, null);
    }

    public PromotionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PromotionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Does nothing when no dialog has been opened yet or the dialog is already hidden.
     */
    public void dismissCouponDialog() {
        if (couponDialog != null && couponDialog.isShowing()) {
            couponDialog.dismiss();
        }
    }

    /**
     * Runs from every constructor. It wires the coupon row tap and the discount list, and the
     * adapter holds no data until setData fills it.
     */
    public final void initView(final Context context) {
        setOrientation(VERTICAL);
        inflate(context, R.layout.commodity_view_promotion, this);
        couponLayout = ((LinearLayout) findViewById(R.id.coupon_ll));
        findViewById(R.id.coupon_ll).setOnClickListener(v -> onCouponLayoutClick(context, v));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new DiscountAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((itemAdapter, v, position) -> onDiscountItemClick(itemAdapter, v, position));
    }

    @SensorsDataInstrumented
    private void onCouponLayoutClick(Context context, View v) {
        // Each time the dialog opens, picks are allowed again, so a pick left pending from an
        // earlier dialog does not block the new one.
        couponClickable = true;
        // A new dialog is made on every tap from the coupons saved by setData, so dataInfo must
        // already be set here.
        couponDialog = new CouponListDialog(context).setCoupons(dataInfo.coupons).setOnCouponClickListener(c -> onCouponSelected(c));
        couponDialog.show();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onCouponSelected(Coupon c) {
        if (listener != null) {
            // ignore clicks until the previous coupon request has finished
            if (!couponClickable) {
                ToastUtils.showShort("请稍候");
                return;
            }
            // Cleared before the callback, so a second pick during the request shows the wait
            // toast instead. The host turns picks back on through updateCouponCollected or
            // setCouponClickable.
            couponClickable = false;
            listener.onCouponClick(c);
        }
    }

    private void onDiscountItemClick(BaseQuickAdapter<?, ?> itemAdapter, View v, int position) {
        if (listener != null) {
            // The adapter's data is the singlePromotion list from setData, so the item at the
            // tapped position is a Discount.
            Discount t = (Discount) itemAdapter.getData().get(position);
            listener.onDiscountClick(t);
        }
    }

    public void setData(QueryPromotionResult.DataInfo data) {
        // A null argument is ignored, and the earlier data and views stay as they were.
        if (data == null) return;
        dataInfo = data;
        Context context = getContext();
        // Width budget for the coupon row, in pixels.
        int max = DensityUtils.dp2px(250);
        // The ll1 and ll2 sections are made visible only here; when a list is null or empty, its
        // section keeps the visibility set in the layout.
        if (data.singlePromotion != null && data.singlePromotion.size() != 0) {
            findViewById(R.id.ll1).setVisibility(View.VISIBLE);
            adapter.setList(data.singlePromotion);
        }
        if (data.coupons == null || data.coupons.size() == 0) {

        } else {
            findViewById(R.id.ll2).setVisibility(View.VISIBLE);
            // Adds up the measured width of each label. The first label that pushes the sum past
            // max is replaced by an ellipsis and the loop stops. For example, with max at 250dp
            // and labels of 100dp, 100dp and 80dp, the third label brings the sum to 280, so two
            // labels and "..." are shown.
            int total = 0;
            for (final Coupon coupon : data.coupons) {
                TextView tv = createPinkLabel(context, coupon.promotionDesc);
                total += DensityUtils.measureWidth(tv);
                if (total > max) {
                    couponLayout.addView(createEllipsisView(context));
                    break;
                } else {
                    couponLayout.addView(tv);
                }
            }
        }
    }

    /**
     * Filled pink label for each coupon in the row: 12sp white text, 4dp side padding, a 5dp left
     * margin and the full row height.
     */
    public final TextView createPinkLabel(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(12);
        tv.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = DensityUtils.dp2px(5);
        tv.setLayoutParams(lp);
        tv.setBackgroundResource(R.drawable.bg_label_pink);
        tv.setGravity(Gravity.CENTER);
        int p = DensityUtils.dp2px(4);
        tv.setPadding(p, 0, p, 0);
        return tv;
    }

    /**
     * Outlined variant with red text and a wider 10dp side padding; its size and margin follow the
     * pink label.
     */
    public final TextView createStrokeLabel(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(12);
        tv.setTextColor(Color.rgb(255, 100, 100));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = DensityUtils.dp2px(5);
        tv.setLayoutParams(lp);
        tv.setBackgroundResource(R.drawable.bg_label_pink_stroke);
        tv.setGravity(Gravity.CENTER);
        int p = DensityUtils.dp2px(10);
        tv.setPadding(p, 0, p, 0);
        return tv;
    }

    /**
     * Added after the last label that fits, to show that more coupons did not fit. Tapping the row
     * still opens the full list.
     */
    public final TextView createEllipsisView(Context context) {
        TextView tv = new TextView(context);
        tv.setText("...");
        tv.setTextSize(14);
        tv.setTextColor(ContextCompat.getColor(context, R.color.text_666666));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.leftMargin = DensityUtils.dp2px(5);
        tv.setLayoutParams(lp);
        return tv;
    }

    public void setCouponClickable(boolean couponClickable) {
        this.couponClickable = couponClickable;
    }

    /**
     * Called when a coupon request ends. It allows picks again whatever the outcome, and when b is
     * true it marks the coupon collected and refreshes it in the dialog if the dialog is still
     * showing.
     */
    public void updateCouponCollected(Coupon c, boolean b) {
        couponClickable = true;
        if (b) {
            c.isCollected = true;
            if (couponDialog != null && couponDialog.isShowing()) {
                couponDialog.updateCoupon(c);
            }
        }
    }

    public void reset() {
    }
}
