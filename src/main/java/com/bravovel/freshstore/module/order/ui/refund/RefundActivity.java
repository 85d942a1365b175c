/*
 * Shows the details of one refund request, identified by the "refundId" intent extra. initViews
 * binds the views and the photo grid, then queries the refund info on an IO thread and hands the
 * result, on the main thread, to bindRefundInfo. bindRefundInfo fills the timeline, product,
 * amount, reason, reject-reason and photo views, then decides which of the cancel and contact
 * buttons to show. Both buttons open MainModule services obtained through the router, and the
 * class also supplies analytics screen properties.
 */
package com.bravovel.freshstore.module.order.ui.refund;

import com.bravovel.freshstore.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bravovel.freshstore.base.BaseActivity;
import com.bravovel.freshstore.lib.base.MainModule;
import com.bravovel.freshstore.lib.base.entities.QueryRefundInfoResult;
import com.bravovel.freshstore.module.order.view.RefundTimeLine;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiObserver;
import unnamed.MainModuleRouter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.PictureAdapter;
import io.reactivex.schedulers.Schedulers;
import unnamed.RefundInfoApi;
import unnamed.ApiClient;

/**
 * Route path used to open this screen; callers are expected to pass the "refundId" extra that
 * initViews reads.
 */
@Route(path = "/order/refund")
public class RefundActivity extends BaseActivity implements ScreenAutoTracker {
    public RefundTimeLine timeLine;
    public ImageView productImage;
    public TextView nameText;
    public TextView priceText;
    public TextView productCountText;
    public TextView countText;
    public TextView amountText;
    public TextView confirmAmountLabel;
    public TextView confirmAmountText;
    public TextView reasonText;
    public TextView reasonDetailText;
    public TextView refuseLabel;
    public TextView refuseText;
    /**
     * Created in initViews before the request is sent, so it already exists when bindRefundInfo
     * hands it the complaint photos.
     */
    public PictureAdapter pictureAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.order_activity_refund;
    }

    @Override
    public void initViews() {
        // Read once; the same value, possibly null, is used for the query and is captured by the
        // cancel click handler.
        String refundId = getIntent().getStringExtra("refundId");
        timeLine = findViewById(R.id.refundTimeLine);
        productImage = findViewById(R.id.image_iv);
        nameText = findViewById(R.id.name_tv);
        priceText = findViewById(R.id.price_tv);
        productCountText = findViewById(R.id.product_count_tv);
        countText = findViewById(R.id.count_value);
        amountText = findViewById(R.id.amount_value);
        reasonText = findViewById(R.id.reason_value);
        reasonDetailText = findViewById(R.id.reason_value2);
        refuseLabel = findViewById(R.id.refuse_label);
        refuseText = findViewById(R.id.refuse_value);

        confirmAmountLabel = findViewById(R.id.confirm_amount_label);
        confirmAmountText=findViewById(R.id.confirm_amount_value);

        RecyclerView pictureRecyclerView = findViewById(R.id.pictureRecyclerView);
        pictureRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        pictureAdapter = new PictureAdapter(R.layout.order_item_picture);
        pictureRecyclerView.setAdapter(pictureAdapter);

        findViewById(R.id.cancel_tv).setOnClickListener(v -> onCancelClick(refundId, v));
        findViewById(R.id.contact_tv).setOnClickListener(v -> onContactClick(v));

        // The query runs on Schedulers.io and is observed on the main thread because
        // bindRefundInfo touches views; the activity's disposables container is handed to the
        // observer.
        ApiClient.getInstance().create(RefundInfoApi.class)
                .queryRefundInfo(refundId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiObserver<QueryRefundInfoResult>(disposables) {
                    @Override
                    public void onSuccess(QueryRefundInfoResult o) {
                        bindRefundInfo(o);
                    }
                });
    }

    /**
     * Returns early when dataInfo is null, leaving the views as laid out. Every timeline item gets
     * the current refundStatus and its label, plus its own description and time from one time-tree
     * entry. A null or empty tree list gives an empty timeline, which RefundTimeLine then leaves
     * undrawn.
     */
    public final void bindRefundInfo(QueryRefundInfoResult result) {
        if (result.dataInfo == null)
            return;

        ArrayList<RefundTimeLine.TimeLineItem> timeLineItemList = new ArrayList<>();
        if (result.dataInfo.timeTrees != null && !result.dataInfo.timeTrees.isEmpty()) {
            // Looked up once, because every item carries the same current status label.
            String statusText = getRefundStatusText(result.dataInfo.refundStatus);

            for (QueryRefundInfoResult.TimeTrees timeTrees : result.dataInfo.timeTrees) {
                RefundTimeLine.TimeLineItem timeLineItem = new RefundTimeLine.TimeLineItem(result.dataInfo.refundStatus, statusText, timeTrees.statusDesc, timeTrees.handTime);
                timeLineItemList.add(timeLineItem);
            }
        }
        // Called even with an empty list, so the timeline re-measures its height for the new data.
        timeLine.setDataList(timeLineItemList);

        // A null refundProductVo or a non-numeric amount string throws here. The catch only logs,
        // so the remaining product and amount views in this block stay unset, but the fields after
        // the block are still bound.
        try {
            Glide.with(this)
                    .load(result.dataInfo.refundProductVo.coverImage)
                    .into(productImage);

            nameText.setText(result.dataInfo.refundProductVo.productName);

            // The price string goes through float and back to a string before grouping, e.g.
            // "12345.6" becomes "12,346".
            String productSalePrice = formatPrice(String.valueOf(Float.parseFloat(result.dataInfo.refundProductVo.productSalePrice)));
            priceText.setText("单价:" + productSalePrice);

            productCountText.setText(String.format("数量: %s份", result.dataInfo.refundProductVo.purchaseQuantity));

            String refundQuantity = formatPrice(String.valueOf(Float.parseFloat(result.dataInfo.applyAmount)));
            amountText.setText(refundQuantity);
            // Only status 50 shows the confirmed amount, divided by 100, e.g. "1250" shows as
            // "12.5"; every other status hides both the label and the value.
            if (result.dataInfo.refundStatus == 50){
                String confirmAmount = String.valueOf( Float.parseFloat(result.dataInfo.confirmAmount) /100);
                confirmAmountText.setText(confirmAmount);
            }else {
                confirmAmountLabel.setVisibility(View.GONE);
                confirmAmountText.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // These are bound outside the try block, so they appear even when parsing the prices
        // fails.
        countText.setText(result.dataInfo.refundQuantity);
        reasonText.setText(result.dataInfo.refundReasonValue);
        reasonDetailText.setText(result.dataInfo.complainDetail);
        // A null or empty reject reason hides the whole refuse row.
        if (TextUtils.isEmpty(result.dataInfo.rejectReason)) {
            refuseLabel.setVisibility(View.GONE);
            refuseText.setVisibility(View.GONE);
        } else {
            refuseText.setText(result.dataInfo.rejectReason);
        }

        pictureAdapter.setList(result.dataInfo.complainAlbumList);

        // Refund type "20" relabels the cancel button and uses its own status rules. In this
        // method the buttons are only ever made visible, never hidden, so their default state
        // comes from the layout.
        if ("20".equals(result.dataInfo.refundType)) {
            TextView cancelTV = findViewById(R.id.cancel_tv);
            cancelTV.setText("取消退货");
            //取消退货只有待审核和退款中显示
            if (result.dataInfo.refundStatus == 10 || result.dataInfo.refundStatus==40) {
                findViewById(R.id.cancel_tv).setVisibility(View.VISIBLE);
            }
            if (result.dataInfo.refundStatus==40 || result.dataInfo.refundStatus==51||result.dataInfo.refundStatus==60){
                findViewById(R.id.contact_tv).setVisibility(View.VISIBLE);
            }
        } else {
            // For other refund types, cancel appears only at status 10 and contact at status 51,
            // 60 or 70.
            if (result.dataInfo.refundStatus == 10) {
                findViewById(R.id.cancel_tv).setVisibility(View.VISIBLE);
            }
            if (result.dataInfo.refundStatus==51||result.dataInfo.refundStatus==60||result.dataInfo.refundStatus==70){
                findViewById(R.id.contact_tv).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Parses the string as a double and formats it with thousands grouping and no fraction digits,
     * e.g. "1234567.0" gives "1,234,567". Non-numeric input throws NumberFormatException, which
     * the try block in bindRefundInfo catches.
     */
    public String formatPrice(String productPrice) {
        DecimalFormat format = new DecimalFormat(",###");
        return format.format(Double.parseDouble(productPrice));
    }

    @SensorsDataInstrumented
    private void onCancelClick(String refundId, View v) {
        MainModule mainModule = MainModuleRouter.getInstance().navigation(MainModule.class);
        mainModule.showPermissionRequest(this, disposables, refundId, aBoolean -> {
            mainModule.getDataService().post("RefundCancel");
            finish();
        });
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onContactClick(View v) {
        MainModule mainModule = MainModuleRouter.getInstance().navigation(MainModule.class);
        JSONObject data = new JSONObject();
        try {
            data.put("title", "退款详情");
            data.put("screen_name", "com.bravovel.freshstore.module.order.ui.refund.RefundActivity");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mainModule.showJsonDialog(this, getSupportFragmentManager(), data, disposables);

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("$title", "售后详情");
        return object;
    }

    /**
     * Maps refund status codes to display labels and returns an empty string for any unlisted
     * code. RefundTimeLine draws the error banner for 51 and 70 and leaves the top line segment
     * active only for 50.
     */
    public final String getRefundStatusText(int refundStatus) {
        switch (refundStatus) {
            case 10:
                return "待审核";
            case 20:
                return "退货中";
            case 30:
                return "待验货";
            case 40:
                return "退款中";
            case 51:
                return "退款失败";
            case 50:
                return "退款成功";
            case 60:
                return "退款关闭";
            case 70:
                return "审核拒绝";
        }
        return "";
    }
}
