/*
 * Shows two modal cart dialogs built from custom layouts: one lists the products that could not be
 * added, with counts in the title, and one shows when there is nothing to add. Both show methods
 * create a fresh dialog, store it in the shared dialog field and wire the same close, left and
 * right buttons, where only the right button calls back to the listener. dismiss2 and getDialog
 * work on that same field, so they only ever see the dialog from the most recent show call.
 */
package com.bravovel.freshstore.module.cookbook.ui.detail;

import com.bravovel.freshstore.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravovel.freshstore.cview.FlowLayoutLine;
import com.bravovel.freshstore.module.cookbook.ui.data.CookModel;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

import java.util.List;

import unnamed.CookbookUtils;
import unnamed.StringHelper;
import unnamed.TagImageLoader;

public class CartDialogHelper {

    /**
     * Used for inflating item rows, theming the dialog and checking that the owning Activity is
     * still alive before showing or dismissing.
     */
    public Context context;
    /**
     * Holds the most recently created dialog; each show call overwrites it, and dismiss2 sets it
     * back to null.
     */
    public AlertDialog dialog;

    public CartDialogHelper(Context context) {
        this.context = context;
    }

    public static CartDialogHelper newInstance(Context context) {
        return new CartDialogHelper(context);
    }

    /**
     * Builds, shows and returns the failed-products dialog; failProducts must be non-null because
     * its size feeds the title and the row loop, and an empty list just leaves the container
     * without rows.
     */
    public AlertDialog showAddCartDialog(int successCount, List<CookModel.ProductCategoryDTOS> failProducts, CartDialogListener listener) {
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.lib_pub_dialog_style)).create();
        // Shows only while the context is an Activity that is not finishing, since showing a
        // dialog on a dead window fails; with any other context the dialog is built but never
        // shown.
        if (context instanceof Activity && !((Activity) context).isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
        // The layout is set after show() so it replaces the content AlertDialog installs when it
        // is first created, instead of being overwritten by it.
        dialog.setContentView(R.layout.cook_add_cart_dialog);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout llContainer = dialog.findViewById(R.id.ll_container);
        TextView tvTitle = dialog.findViewById(R.id.tv_title);
        ImageView ivClose = dialog.findViewById(R.id.iv_close);
        TextView btnLeft = dialog.findViewById(R.id.btn_left);
        TextView btnRight = dialog.findViewById(R.id.btn_right);

        // For example, 2 failed products and successCount 5 give a title naming 2 unbuyable items
        // and 5 others to continue with.
        tvTitle.setText(failProducts.size() + "件商品不能购买，继续购买其他的" + successCount + "件商品");

        for (int i=0;i<failProducts.size();i++) {
            // Each row is inflated without a parent and only attached to the container at the end
            // of the loop body.
            View childView = LayoutInflater.from(context).inflate(R.layout.cook_add_cart_dialog_item, null);

            ImageView ivCover = childView.findViewById(R.id.iv_cover);
            TextView tvTitle_ = childView.findViewById(R.id.tv_title);
            TextView tvIntroduce = childView.findViewById(R.id.tv_introduce);
            TextView tvSellPrice = childView.findViewById(R.id.tv_selling_price);
            TextView tvOldPrice = childView.findViewById(R.id.tv_original_price);
            FlowLayoutLine chipGroup = childView.findViewById(R.id.chipgroup);
            ImageView advsaleImage = childView.findViewById(R.id.advsale_image);
            ImageView tagImage = childView.findViewById(R.id.tag_image);

            CookModel.ProductCategoryDTOS item = failProducts.get(i);

            // Only an isPresell value of exactly "2" shows the presale badge; null or any other
            // value hides it.
            if ("2".equals(item.isPresell)) {
                advsaleImage.setVisibility(View.VISIBLE);
            } else {
                advsaleImage.setVisibility(View.GONE);
            }
            TagImageLoader.load(tagImage, item.tagImg, 24);
            chipGroup.setLabels(item.productLabels, context);

            if (StringHelper.isNotEmpty(item.name)) {
                tvTitle_.setVisibility(View.VISIBLE);
                tvTitle_.setText(item.name);
            } else {
                tvTitle_.setVisibility(View.GONE);
            }

            // Prices of zero or below hide their view, so a row can show neither price.
            if (item.sellPriceCovert > 0) {
                tvSellPrice.setVisibility(View.VISIBLE);
                // The converted sell price goes through formatRupiah as a string, while the market
                // price below is shown as a raw number with a suffix and struck through.
                tvSellPrice.setText(CookbookUtils.formatRupiah(String.valueOf(item.sellPriceCovert)));
            } else {
                tvSellPrice.setVisibility(View.GONE);
            }

            if (item.marketPriceCovert > 0) {
                tvOldPrice.setVisibility(View.VISIBLE);
                tvOldPrice.setText(item.marketPriceCovert+"元");
                tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tvOldPrice.setVisibility(View.GONE);
            }

            // Every row gets the same sold-out cover instead of a product image.
            ivCover.setImageResource(R.drawable.cook_shop_sell_out);
            llContainer.addView(childView);
        }

        // Close and left button only dismiss, without notifying the listener.
        ivClose.setOnClickListener(view -> {dialog.dismiss(); SensorsDataAutoTrackHelper.trackViewOnClick(view); });
        btnLeft.setOnClickListener(view -> {dialog.dismiss(); SensorsDataAutoTrackHelper.trackViewOnClick(view); });
        // Dismisses first, then calls onConfirm if a listener was given.
        btnRight.setOnClickListener(view -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        return dialog;
    }

    /**
     * Same show-then-set-content order and button wiring as showAddCartDialog, with a fixed layout
     * and no data.
     */
    public AlertDialog showNoDataDialog(CartDialogListener listener) {
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.lib_pub_dialog_style)).create();
        if (context instanceof Activity && !((Activity) context).isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
        dialog.setContentView(R.layout.cook_add_cart_no_data_dialog);
        dialog.setCanceledOnTouchOutside(false);

        ImageView ivClose = dialog.findViewById(R.id.iv_close);
        TextView btnLeft = dialog.findViewById(R.id.btn_no_data_left);
        TextView btnRight = dialog.findViewById(R.id.btn_no_data_right);

        ivClose.setOnClickListener(view -> {dialog.dismiss(); SensorsDataAutoTrackHelper.trackViewOnClick(view); });
        btnLeft.setOnClickListener(view -> {dialog.dismiss(); SensorsDataAutoTrackHelper.trackViewOnClick(view); });
        btnRight.setOnClickListener(view -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onConfirm();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });

        return dialog;
    }


    /**
     * Does nothing unless the context is a live Activity; otherwise it dismisses a showing dialog
     * and clears the field, so getDialog then returns null.
     */
    public void dismiss2() {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
    }

    /**
     * onConfirm is called by the right button of either dialog.
     */
    public interface CartDialogListener {
        void onCancel();
        void onConfirm();
    }

    /**
     * Returns whatever the helper's field holds: null before any show call or after dismiss2.
     */
    public static AlertDialog getDialog(CartDialogHelper instance) {
        return instance.dialog;
    }
}
