/*
 * Full-screen dialog that shows a coupon's description over a dimmed, transparent window with an
 * animated gesture image. Tapping the close icon reports a close event to Sensors Analytics and
 * dismisses. Tapping the event area dismisses and then calls the listener set through
 * setOnEventButtonClickListener, if one was set. Touches outside the content do not cancel it.
 */
package unnamed;

import com.bravovel.freshstore.R;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravovel.freshstore.lib.base.entities.QueryCouponWhenEnterShopV2Result;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

public class CouponDialog extends Dialog {

    public interface OnEventButtonClickListener {
        void onEventButtonClick();
    }

    public OnEventButtonClickListener listener;

    public final QueryCouponWhenEnterShopV2Result.CouponList coupon;

    public CouponDialog(Context context, QueryCouponWhenEnterShopV2Result.CouponList coupon) {
        super(context);
        this.coupon = coupon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commodity_dialog_present);

        Window window = getWindow();
        if (null != window) {
            // A fully transparent window background plus a MATCH_PARENT layout lets the inflated
            // layout's own background cover the whole screen.
            window.setBackgroundDrawable(new ColorDrawable(0x00000000));
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // From Lollipop the window draws its own system bar background and lays out under a
            // transparent status bar instead of a translucent one.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.setStatusBarColor(Color.TRANSPARENT);

            }

            // Each setSystemUiVisibility call replaces the whole flag set, so on API 23 and later
            // the decor view ends with only the light status bar flag.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

            // Sets the behind-dim strength to 0.6 on the 0 to 1 scale.
            window.getAttributes().dimAmount = 0.6f;
        }

        //禁止点击外部取消对话框
        this.setCanceledOnTouchOutside(false);

        findViewById(R.id.close_iv).setOnClickListener(this::onCloseClicked);
        TextView title_tv = findViewById(R.id.title_tv);
        ImageView gestureIv = findViewById(R.id.gestureIv);

        findViewById(R.id.eventView).setOnClickListener(this::onEventClicked);

        ImageLoader2.loadImage(getContext(), R.drawable.user_gif_gesture, gestureIv);
        // With a null coupon the title keeps whatever text the layout defines.
        if (coupon != null) {
            title_tv.setText(coupon.desc);
        }
    }


    public void setOnEventButtonClickListener(OnEventButtonClickListener listener) {
        this.listener = listener;
    }

    @SensorsDataInstrumented
    private void onCloseClicked(View v) {

        // Tracking errors are caught and printed so the dialog still dismisses.
        try {
            JSONObject properties = new JSONObject();
            properties.put("popup_type", 2);
            com.sensorsdata.analytics.android.sdk.SensorsDataAPI.sharedInstance().track("homePopupCloseButtonClick", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onEventClicked(View v) {
        // Dismisses before calling back, so the listener runs while the dialog is already closing.
        dismiss();
        if (listener != null) {
            listener.onEventButtonClick();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
