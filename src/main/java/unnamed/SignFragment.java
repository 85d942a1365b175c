/*
 * Shows a weekly sign-in page. When the view is built, it fetches the user's sign-in history and
 * turns it into one custom tab per day of the current week, then fetches recommended products into
 * a two-column grid. Tapping the sign button posts a sign-in, greys out the button and reloads the
 * history. It then shows either a plain streak dialog or a reward dialog, depending on whether a
 * coupon came back. Each request subscribes on the io scheduler, delivers on the main thread, and
 * registers with the shared disposables container, so callbacks only touch views that initView has
 * already bound.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.LogUtils;
import com.google.android.material.tabs.TabLayout;
import com.bravovel.freshstore.BaseApplication;
import com.bravovel.freshstore.R;
import com.bravovel.freshstore.bean.Response;
import com.bravovel.freshstore.bean.RecommendModel;
import com.bravovel.freshstore.lib.base.entities.SignGiftResponseBean;
import com.bravovel.freshstore.lib.base.entities.SignResponseBean;
import com.bravovel.freshstore.lib.base.entities.SignResponseHistoryBean;
import com.bravovel.freshstore.utils.AutoSplitTextView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import me.yokeyword.fragmentation.SupportActivity;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with the router under "/main/sign", so the page can be opened by that path.
 */
@Route(path = "/main/sign")
public class SignFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Replaced by every showSignDialog or showGiftDialog call; the dismiss listeners read the
     * field at click time, so they close whichever dialog was built last.
     */
    public AlertDialog.Builder alertDialogBuilders;
    public AlertDialog alertDialog;

    public TextView hitText;
    public RecyclerView recyclerView;
    public TextView messageText;
    public TextView ruleText;
    public ImageView backImage;
    public TabLayout tabLayout;
    public TextView signButton;
    /**
     * Set by loadSignHistory to the tab index of today when today is not yet signed.
     */
    public int selectedIndex;
    /**
     * Reassigned for every tab built in loadSignHistory, so after the loop both point at the last
     * day's tab.
     */
    public TextView statusText = null;
    public TextView dayText = null;
    /**
     * Like statusText, reassigned per gifted tab, so it holds the icon of the last gifted day
     * styled.
     */
    public ImageView giftImage;

    /** The activity the page is in, set when the page is attached. */
    private SupportActivity activity;

    /** The page's subscriptions (compositeDisposable), which end with its view. */
    private final CompositeDisposable disposables = compositeDisposable;

    /**
     * Copies _mActivity once the superclass attach has run; every toast, inflation and layout
     * manager below uses this as its Context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = _mActivity;
    }
    /**
     * Layout for the page; initView looks up its children by these ids.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_sign;
    }

    /**
     * Views are bound before initData runs, because the response callbacks write into hitText,
     * tabLayout, signButton and recyclerView.
     */
    @Override
    public void initView(View view, Bundle bundle) {
        Logger.e("sign");
        hitText = view.findViewById(R.id.tv_hit);
        tabLayout = view.findViewById(R.id.tab_layout);
        signButton = view.findViewById(R.id.tv_sign);
        backImage = view.findViewById(R.id.iv_back);
        ruleText = view.findViewById(R.id.tv_act);
        messageText = view.findViewById(R.id.tv_msg);
        recyclerView = view.findViewById(R.id.mRecyclerView);
        // A vertical list is used only until the recommendation response replaces it with a
        // two-column grid.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,
                false));
        initData();
        initListeners();
    }

    /**
     * Dispatches on the clicked view's id; the tracking call sits after the switch, so it runs for
     * every id, including unmatched ones.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_act:
                ToastHelper.show(activity, "签到说明敬请期待！");
                break;
            // After a successful sign-in the button is made unclickable, so this branch stops
            // firing once today is signed.
            case R.id.tv_sign:
                signIn();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Starts the history request with animation true and the recommendation request; the two are
     * independent and may finish in either order.
     */
    public final void initData() {
        loadSignHistory(true);
        loadRecommendProducts();
    }

    public final void initListeners() {
        backImage.setOnClickListener(this);
        signButton.setOnClickListener(this);
        ruleText.setOnClickListener(this);
    }

    /**
     * 查询推荐商品
     */
    public final void loadRecommendProducts() {
        // The recommendation query is keyed only by the current shop id.
        Map<String, Object> params = new HashMap<>();
        params.put("shopId", AppConfig.getShopId());
        // The callback is handed the shared disposables container, so this subscription is grouped
        // with the page's other requests.
        ApiClient.getInstance().create(SignApi.class).queryRecommend(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BroadcastCallback<RecommendModel>(disposables) {
            @Override
            public void onFailure(String msg) {
                Toast.makeText(activity, "推荐商品查询失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(RecommendModel demo) {
                // Built from the response's product list, with the response's column name passed
                // in the string array next to the two fixed labels.
                ProductListAdapter productListAdapter = new ProductListAdapter(demo.getProductListDTOs(), new String[]{"sign", "签到", demo.getColumnName()}, R.layout.homeadapter, 0, 2);
                // Switches the list from the initial linear layout to two columns, with a grid
                // spacing decoration of 10 added on each success.
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                recyclerView.addItemDecoration(new GridSpaceDecoration(activity, 10.0F, 2));
                recyclerView.setAdapter(productListAdapter);
                // Reads the adapter's data at click time, so the product id always matches the
                // tapped row of the current list.
                productListAdapter.setOnItemClickListener((adapter, view, position) -> {
                    startFragment(CommodityDetailFragment.Companion.newInstance(productListAdapter.getData().get(position).getId(), "8", "", "精品推荐", "1", ""));
                });
                // A tap on an ad image opens the advance-sale page for that ad.
                productListAdapter.setOnImageClickListener((defaultAd, bannerView) -> {
                    startFragment(AdvanceSaleFragment.Companion.newInstance(defaultAd, null, "", 1));
                    return null;
                });
                // Builds an analytics event from the product at index (id, names, three category
                // names, market and sell price, quantity 1, shop id and entrance label), then
                // sends the cart request.
                productListAdapter.setOnAddCartListener((index, productAdd, shouldCartAnimation, animView) -> {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("commodity_id", productListAdapter.getData().get(index).getId());
                        data.put("commodity_name", productListAdapter.getData().get(index).getName());
                        data.put("first_commodity", productListAdapter.getData().get(index).getFirstAppCategoryName());
                        data.put("second_commodity", productListAdapter.getData().get(index).getSecondAppCategoryName());
                        data.put("third_commodity", productListAdapter.getData().get(index).getAppCategoryName());
                        //加入购物车时的商品价格
                        data.put("original_price", productListAdapter.getData().get(index).getMarketPrice());
                        data.put("present_price", productListAdapter.getData().get(index).getSellPrice());
                        //加入购物车时的商品数量
                        data.put("commodity_quantity", 1);
                        //操作的店铺ID
                        data.put("store_id", AppConfig.getShopId());
                        //操作的店铺名称
                        data.put("store_name", "");
                        //点击加入购物车的位置
                        data.put("shoppingcart_entrance", "签到");
                        // The operation name and area come from the recommendation response, not
                        // from the product.
                        data.put("operation_name", demo.getField03());
                        data.put("operation_belong_area", demo.getColumnName());
                        SensorsDataAPI.sharedInstance().track("addToShoppingcart", data);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                    // The same product id is passed for both arguments.
                    addToCart(productListAdapter.getData().get(index).getId(), productListAdapter.getData().get(index).getId());
                    return null;
                });
            }
        });
    }

    /**
     * 查询签到历史
     */
    public final void loadSignHistory(final Boolean animation) {
        // Rebuilds the week strip from scratch. It runs with true when the page opens and with
        // false after a successful sign-in; both flag values add each tab the same way.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppConfig.userId);
        ApiClient.getInstance().create(SignApi.class).queryHistory(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SignResponseHistoryBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull final SignResponseHistoryBean signResponseHistoryBean) {
                // Only a return code equal to "200000" builds tabs; anything else shows the server
                // message, and the existing tabs are left as they were.
                if (signResponseHistoryBean.getReturnCode().equals("200000")) {
                    LogUtils.dTag("querySignHistory", "查询签到历史成功");
                    // Today's day of month as two digits, e.g. the 5th gives "05"; it is matched
                    // to each WeekDay.day by string equality, so the day strings must use the same
                    // padding.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
                    String nowDay = dateFormat.format(new Date(System.currentTimeMillis()));
                    List<CalendarUtils.WeekDay> mondayList = CalendarUtils.getWeekDays();
                    LinearLayout signLayout = null;
                    // Clearing first keeps a reload after sign-in from appending a second week
                    // behind the first.
                    tabLayout.removeAllTabs();
                    // Entry i of the server's signInfos list is read for week day i, so the list
                    // must have at least as many entries as the week.
                    for (int i = 0; i < mondayList.size(); i++) {
                        View tabView = View.inflate(activity, R.layout.tablayoutitem, null);
                        // A failed lookup or label write is only printed; styling below then uses
                        // whatever statusText, dayText and signLayout still hold.
                        try {
                            signLayout = tabView.findViewById(R.id.ll_sign);
                            statusText = tabView.findViewById(R.id.text_status);
                            TextView weekText = tabView.findViewById(R.id.text_week);
                            dayText = tabView.findViewById(R.id.text_day);
                            // The "周" character is stripped from the week label, so "周一" is shown
                            // as "一".
                            weekText.setText(mondayList.get(i).week.replace("周", ""));
                            dayText.setText(mondayList.get(i).day);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                        //已签到
                        if (signResponseHistoryBean.getDataInfo().getSignInfos().get(i).isSigned()) {
                            if (signResponseHistoryBean.getDataInfo().getSignInfos().get(i).isGifted()) {
                                statusText.setVisibility(View.GONE);
                                giftImage = tabView.findViewById(R.id.iv_gift);
                                giftImage.setImageResource(R.drawable.gift);
                            } else {
                                statusText.setText("已签到");
                            }
                            //设置字体颜色
                            statusText.setTextColor(getResources().getColor(R.color.signed));
                            dayText.setTextColor(getResources().getColor(R.color.signed));
                        }
                        //未签到 但日期为今天
                        if (!signResponseHistoryBean.getDataInfo().getSignInfos().get(i).isSigned() && mondayList.get(i).day.equals(nowDay)) {
                            statusText.setText("待签到");
                            statusText.setTextColor(getResources().getColor(R.color.white));
                            dayText.setTextColor(getResources().getColor(R.color.white));
                            //选中签到位置
                            selectedIndex = i;
                            signLayout.setBackground(getResources().getDrawable(R.drawable.sign_week_bg));
                        }
                        //今天已签到
                        if (signResponseHistoryBean.getDataInfo().getSignInfos().get(i).isSigned() && mondayList.get(i).day.equals(nowDay)) {
                            signButton.setText("已签到");
                            signButton.setTextColor(getResources().getColor(R.color.signed_text_disabled));
                            signButton.setBackground(getResources().getDrawable(R.drawable.signbutton_true));
                            signButton.setClickable(false);
                            //选中签到位置
                            signLayout.setBackground(getResources().getDrawable(R.drawable.sign_week_bg));
                        }
                        //礼品
                        if (signResponseHistoryBean.getDataInfo().getSignInfos().get(i).isGifted()) {
                            statusText.setVisibility(View.GONE);
                            giftImage = tabView.findViewById(R.id.iv_gift);
                            final int position = i;
                            //根据日期比较结果设置礼品图标
                            if (new SignDateChecker().compareDays(mondayList.get(i).day, nowDay) == 1) {
                                giftImage.setImageResource(R.drawable.gift_disabled);
                            } else {
                                giftImage.setImageResource(R.drawable.gift);
                            }
                            // The listener keeps the response and this day's index, so a tap
                            // requests the gift of that exact day with its signed flag.
                            signLayout.setOnClickListener(new View.OnClickListener() {
                                @SensorsDataInstrumented
                                @Override
                                public void onClick(View v) {
                                    LogUtils.dTag("GiftId", signResponseHistoryBean.getDataInfo().getSignInfos().get(position).getGiftId());
                                    requestGift(signResponseHistoryBean.getDataInfo().getSignInfos().get(position).getGiftId(), signResponseHistoryBean.getDataInfo().getSignInfos().get(position).isSigned());
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                }

                            });
                        }
                        // Written on every pass with the same value from the response.
                        hitText.setText(signResponseHistoryBean.getDataInfo().getHit());
                        if (animation) {
                            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));

                        } else {
                            tabLayout.addTab(tabLayout.newTab().setCustomView(tabView));
                        }
                    }
                } else {
                    Toast.makeText(activity, signResponseHistoryBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            // On a network or parse error, the toast is the only feedback and the tab strip keeps
            // its previous contents.
            @Override
            public void onError(@NonNull Throwable e) {
                LogUtils.dTag("eeeeeeee", e.getMessage());
                Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * 查询活动礼品
     */
    public final void requestGift(long presId, final boolean signed) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", presId);
        ApiClient.getInstance().create(SignApi.class).queryActivityGift(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SignGiftResponseBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SignGiftResponseBean signGiftResponseBean) {
                if (signGiftResponseBean.getReturnCode().equals("200000")) {
                    // The signed flag from the tapped day is passed through, together with the
                    // gift's type, value, discount and description.
                    new SignRewardDialog(signed, signGiftResponseBean.getDataInfo().getPreferentialType(), signGiftResponseBean.getDataInfo().getValue(), signGiftResponseBean.getDataInfo().getDiscount(), signGiftResponseBean.getDataInfo().getPromotionDesc()).show(getChildFragmentManager(),"AAAAAA");
                } else {
                    Toast.makeText(activity,signGiftResponseBean.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LogUtils.dTag("eeeeeeee", e.getMessage());
                Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });
    }


    /**
     * 普通签到弹框
     */
    public void showSignDialog(String hits) {
        alertDialogBuilders = new AlertDialog.Builder(activity);
        alertDialog = alertDialogBuilders.create();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        alertDialog.show();
        WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
        // 70% of the screen width, rounded, e.g. 0.7 * 1080 + 0.5 = 756.5, stored as 756.
        attributes.width = (int) (0.7 * screenWidth + 0.5);
        attributes.height = (int) (0.6 * screenHeight + 0.5);
        Window window = alertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        lp.x = 0;
        lp.y = 0;
        lp.width = 700;
        // Screen height divided by density, e.g. 2340 / 3.0 gives 780.
        lp.height = (int) (screenHeight / density);
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        window.getDecorView().setPadding(0, 0, 0, 0);
        View view = View.inflate(activity, R.layout.signdialogfragment, null);
        TextView tvContent = view.findViewById(R.id.tv_des);
        // The streak count from the response is placed between the fixed prefix and the day-unit
        // string resource.
        tvContent.setText("已连续签到 " + hits + " " + getString(R.string.sailors_shop_discount_day));
        RelativeLayout relativeLayout = view.findViewById(R.id.rl_dialog);
        // A tap anywhere on the root layout dismisses the dialog held in the alertDialog field.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        window.setContentView(view);
        // Colour 0 is fully transparent, so only the inflated layout's own background is visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAttributes(attributes);

    }

    /**
     * 礼品签到弹框
     */
    public void showGiftDialog(final boolean signed, String preferentialType, double promotionValue, double promotionReduction, int limit, String promotionDesc) {
        alertDialogBuilders = new AlertDialog.Builder(activity);
        alertDialog = alertDialogBuilders.create();
        //获得屏幕尺寸信息
        DisplayMetrics dm = getResources().getDisplayMetrics();
        //当前分辨率宽度
        int screenWidth = dm.widthPixels;
        //当前分辨率高度
        int screenHeight = dm.heightPixels;
        //当前屏幕密度
        float density = dm.density;
        alertDialog.show();
        WindowManager.LayoutParams attributes = alertDialog.getWindow().getAttributes();
        //设置宽高为屏幕的百分比
        attributes.width = (int) (0.7 * screenWidth + 0.5);
        attributes.height = (int) (0.6 * screenHeight + 0.5);
        Window window = alertDialog.getWindow();
        //获得当前窗体的属性
        WindowManager.LayoutParams lp = window.getAttributes();
        //设置窗口居中
        window.setGravity(Gravity.CENTER);
        //设置窗口位置 相对于初始位置的偏移量
        lp.x = 0;
        lp.y = 0;
        lp.width = 700;
        lp.height = (int) (screenHeight / density);
        lp.alpha = 1.0f;
        window.setAttributes(lp);
        window.getDecorView().setPadding(0, 0, 0, 0);
        View view = View.inflate(activity, R.layout.signgiftdialogfragment, null);
        TextView textView = view.findViewById(R.id.tv_message);
        TextView titleTextView = (AutoSplitTextView) view.findViewById(R.id.tv_couponName1);
        TextView dialogTextView = view.findViewById(R.id.tv_coupon1);
        TextView dialogTextView1 = view.findViewById(R.id.tv_coupon1_value);
        if (signed) {
            textView.setText("恭喜获得了");
        } else {
            textView.setText("恭喜即将获得");
        }
        // Type "1" shows "Rp" before the formatted value, with the number drawn larger (30) than
        // the prefix (21).
        if (preferentialType.equals("1")) {
            titleTextView.setText(promotionDesc);
            dialogTextView.setText("Rp");
            // The double is turned into a string before formatting, e.g. 5000.0 becomes "5000.0".
            dialogTextView1.setText(PriceFormatter.format(promotionValue + ""));
            dialogTextView.setTextSize(21f);
            dialogTextView1.setTextSize(30f);
        }
        // Type "2" shows the discount divided by ten followed by "折", e.g. 85.0 gives "8.5". Types
        // other than "1" and "2" leave both coupon texts as in the layout.
        if (preferentialType.equals("2")) {
            titleTextView.setText(promotionDesc);
            dialogTextView.setText(promotionReduction / 10 + "");
            dialogTextView.setTextSize(30f);
            dialogTextView1.setText("折");
            dialogTextView1.setTextSize(21f);
        }

        RelativeLayout relativeLayout = view.findViewById(R.id.rl_dialog);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);

            }
        });
        window.setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAttributes(attributes);
    }

    /**
     * 签到
     */
    public final void signIn() {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppConfig.userId);
        params.put("signAt", System.currentTimeMillis());
        ApiClient.getInstance().create(SignApi.class).signIn(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SignResponseBean>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SignResponseBean signResponseBean) {
                if (signResponseBean.getReturnCode().equals("200000")) {
                    hitText.setText(signResponseBean.getDataInfo().getHit());
                    signButton.setText("已签到");
                    signButton.setTextColor(getResources().getColor(R.color.signed_text_disabled));
                    signButton.setBackground(getResources().getDrawable(R.drawable.signbutton_true));
                    signButton.setClickable(false);
                    // The reload makes today's tab show as signed without reopening the page.
                    loadSignHistory(false);
                    // Without a coupon, the message line is shown only when fetchMsg is present
                    // and hidden otherwise, and the plain streak dialog follows.
                    if (signResponseBean.getDataInfo().getCoupon() == null) {
                        if (signResponseBean.getDataInfo().getFetchMsg() != null) {
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setText(signResponseBean.getDataInfo().getFetchMsg());
                        } else {
                            messageText.setVisibility(View.GONE);
                        }
                        showSignDialog(signResponseBean.getDataInfo().getHit());

                    } else {
                        // With a coupon, the reward dialog is opened as signed, under the same tag
                        // used by requestGift.
                        new SignRewardDialog(true, signResponseBean.getDataInfo().getCoupon().getPreferentialType(), signResponseBean.getDataInfo().getCoupon().getPromotionValue(), signResponseBean.getDataInfo().getCoupon().getPromotionValue(), signResponseBean.getDataInfo().getCoupon().getPromotionDesc()).show(getChildFragmentManager(), "AAAAAA");
                    }
                } else {
                    Toast.makeText(activity, signResponseBean.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                LogUtils.dTag("eeeeeeee", e.getMessage());
                Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }
        });

    }

    /**
     * Sends a single-item cart request with the fixed fields num "1", an empty resourceId and "0"
     * for both purchase fields, keyed by shop and user.
     */
    public final void addToCart(String productId, String skuId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("productId", productId);
        params.put("shopId", AppConfig.getShopId());
        params.put("userId", AppConfig.userId);
        params.put("num", "1");
        params.put("skuId", productId);
        params.put("resourceId", "");
        params.put("purchaseCase", "0");
        params.put("purchaseType", "0");
        ApiClient.getInstance().create(CartApi.class).addSku(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<ResponseBody>(disposables) {
            @Override
            public void onFailure(Throwable ex, String msg) {
                LogUtils.dTag("eeeeeeee", ex.getMessage());
                ToastHelper.show(BaseApplication.getAppContext(), "请求失败");
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The response string is parsed again for each field read; a malformed body
                    // ends in the JSONException catch without any toast.
                    if ("200000".equals(new JSONObject(response).optString("returnCode"))) {
                        // On success, the server message is toasted only when it is not empty.
                        if (!TextUtils.isEmpty(new JSONObject(response).optString("message"))){
                            ToastHelper.show(activity, new JSONObject(response).optString("message"));
                        }
                        Intent intent = new Intent();
                        // The cart count falls back to "0" when dataInfo is absent and is posted
                        // as an Intent extra on the bus for other listeners.
                        intent.putExtra("CARTCOUNT", new JSONObject(response).optString("dataInfo", "0"));
                        RxBus.Companion.getInstance().post(intent);
                    } else {
                        // Uses the application context here, unlike the success path, which uses
                        // the cached activity.
                        ToastHelper.show(BaseApplication.getAppContext(), new JSONObject(response).optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Retrofit endpoints for this page. Each method posts its map as the request body; the
     * recommendation call returns the data wrapped in Response.
     */
    public interface SignApi {
        @POST("coupon/user/queryHistory")
        Observable<SignResponseHistoryBean> queryHistory(@Body Map<String, Object> map);

        @POST("coupon/user/signin")
        Observable<SignResponseBean> signIn(@Body Map<String, Object> map);

        @POST("coupon/activity/query")
        Observable<SignGiftResponseBean> queryActivityGift(@Body Map<String, Object> map);

        @POST("index/index/Layout/queryRecommend")
        Observable<Response<RecommendModel>> queryRecommend(@Body Map<String, Object> map);
    }
}
