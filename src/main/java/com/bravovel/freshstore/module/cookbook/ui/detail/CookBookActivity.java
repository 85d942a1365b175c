/*
 * Shows one recipe's detail page. It loads the recipe named by the "id" extra, fills in the title,
 * description, cooking steps and ingredient list, and drives an inline video player with an
 * optional fullscreen overlay. Network replies arrive in onRequestSuccess and onRequestFailed
 * keyed by request tag, so each presenter call is handled by one switch case there. Player
 * callbacks update the inline controls and are forwarded to fullVideoView while it exists. Cart
 * and favorite actions go through the presenter after a login-token check, and a successful cart
 * add plays a fly-to-cart animation from an ingredient cover image.
 */
package com.bravovel.freshstore.module.cookbook.ui.detail;

import com.bravovel.freshstore.R;
import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.source.UrlSource;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.button.MaterialButton;
import com.google.gson.Gson;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.blankj.utilcode.util.LogUtils;
import com.bravovel.freshstore.base.BaseActivity;
import com.bravovel.freshstore.base.FragmentWrapperActivity;
import com.bravovel.freshstore.lib.base.MainModule;
import com.bravovel.freshstore.lib.base.RouteInfo;
import com.bravovel.freshstore.module.cookbook.ui.data.CookModel;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.ScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.IPlayer;
import io.reactivex.disposables.Disposable;
import unnamed.CartAnimator;
import unnamed.CookBookPresenter;
import unnamed.CookTracker;
import unnamed.DataCallback;
import unnamed.FavoriteEvent;
import unnamed.ImageLoader2;
import com.aliyun.player.bean.InfoCode;
import unnamed.MainModuleRouter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.PlayerBinder;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.bean.InfoBean;
import unnamed.PlayerStateListener;
import unnamed.VideoUtils;
import unnamed.ProductAdapter;
import unnamed.StepAdapter;
import unnamed.StringHelper;
import io.reactivex.Observable;
import unnamed.NetworkUtils;

@Route(path = "/cookbook/detail")
public class CookBookActivity extends BaseActivity implements DataCallback, PlayerStateListener, ScreenAutoTracker {

    /**
     * Created in initSurfaceCallbacks and released in onDestroy; the inline controls and the
     * fullscreen view both drive this one instance.
     */
    public AliPlayer player;
    public String itemId;
    /**
     * Local play flag: set by onStateChanged, flipped by onPlayClick and cleared in onCompletion.
     * The scroll listener, onPause and the hide timer read it.
     */
    public boolean playing = false;

    public TextureView textureView;
    public RelativeLayout coverContainer;
    public ImageView coverImage;
    public FrameLayout fullContainer;
    public ImageView videoPlayButton;
    public TextView teachTitleView;
    public RecyclerView operateRecyclerView;
    public StepAdapter stepAdapter;
    public List<CookModel.CookStepDTOS> cookSteps = new ArrayList<>();
    public Context context;
    /**
     * Starts at 250, but bindDetail replaces it with the screen width times aspectRatio in pixels.
     * The scroll listener pauses playback once scrollY passes it.
     */
    public int videoHeight = 250; // 视频区域高度
    public Surface surface;
    public TextView addCartText;
    public RelativeLayout addCartButton;
    public ImageView backButton;
    public ImageView coverPlayButton;
    /**
     * True between onLoadingBegin and onLoadingEnd.
     */
    public Boolean isLoadingFlag = Boolean.FALSE;
    public int currentPosition;
    public RelativeLayout emptyView;
    public TextView titleView;
    public TextView descriptionView;
    public CookBookPresenter presenter;
    public Dialog loadingDialog2;
    public String coverUrl;
    public MaterialButton retryButton;
    public ImageView favoriteButton;
    public TextView materialTitle;
    public ImageView shareButton;
    public ImageView cartButton;
    public RelativeLayout controlContainer;

    public AppCompatSeekBar progressSeekBar;
    public TextView playTimeText;
    public RelativeLayout switchScreenLayout;
    public RelativeLayout muteControlLayout;
    public ImageView muteIcon;
    public TextView totalTimeText;
    public RelativeLayout videoPlayContainer;
    /**
     * Created lazily on first use for either the batch-add dialog or the no-data dialog, and
     * dismissed in onDestroy.
     */
    public CartDialogHelper batchAddDialog;

    // 产品列表相关
    public RecyclerView foodRecyclerView;
    public ProductAdapter productAdapter;
    public List<CookModel.ProductCategoryDTOS> products = new ArrayList<>();
    /**
     * Filled by bindDetail from products: status "0" goes to availableProducts and any other
     * status to unavailableProducts. The one-click buy button counts and sends
     * unavailableProducts.
     */
    public List<CookModel.ProductCategoryDTOS> unavailableProducts = new ArrayList<>();
    public List<CookModel.ProductCategoryDTOS> availableProducts = new ArrayList<>();
    public RecyclerView.LayoutManager foodLayoutManager;
    /**
     * The ingredient last added through its item button; used only to track the add-to-cart once
     * the reply succeeds.
     */
    public CookModel.ProductCategoryDTOS selectedProduct = null; // 选中的产品
    public LinearLayout foodContainer;
    public LinearLayout loadMoreLayout;
    public ImageView moreArrow;
    public TextView moreText;
    /**
     * When true, the next click on loadMoreLayout expands the list. It starts true only when there
     * are more than five products.
     */
    public boolean expanded = false; // 展开/收起状态
    /**
     * Kept as the string "1" or "0", matching the collectionStatus field of the detail reply.
     */
    public String collectionStatus = "0"; // 收藏状态
    public ProgressBar loadingProgress;
    public NestedScrollView scrollView;

    public String coverVideoUrl; // 视频地址
    /**
     * Height divided by width, read from the h and w query parameters of the video or cover URL.
     * It stays 1.0 when either parameter is missing.
     */
    public float aspectRatio=1.0f;

    /**
     * The point where the fly-to-cart animation starts: the tapped item's cover for single adds,
     * or coverImageForCart, the first row's cover, for batch adds.
     */
    public ImageView cartAnimationSource = null; // 购物车动画源
    public ImageView coverImageForCart = null; // 首个食材的封面图
    /**
     * Tells the batchproduct_add success handler whether to track every unavailable product as a
     * one-click buy or only selectedProduct.
     */
    public Boolean batchAddFlag = false;
    /**
     * Non-null only while fullscreen is shown; player callbacks forward to it when set.
     */
    public FullVideoView fullVideoView;
    /**
     * Starts from the "secondaryId" extra, is replaced by the detail reply, and is sent with
     * favorite updates.
     */
    public String secondaryId;
    public CookModel.DataInfo dataInfo;

    @Override
    public int getLayoutId() {
        return R.layout.cookbook_activity_detail;
    }

    @Override
    public void initViews() {
        LogUtils.getConfig().setGlobalTag("cookbook");
        this.context = this;
        // Must run first so that loadDetail has itemId to request.
        readIntentExtras();
        // Views must be bound before the detail reply arrives, because its handler fills them.
        initViews2();
        loadDetail();
        bindClickListeners();
        // Creates the player; setupVideo, run from the detail reply, gives it the video source.
        initSurfaceCallbacks();

    }

    @Override
    public void onVideoSizeChanged(int videoWidth, float videoHeight) {

    }

    @Override
    public void onLoadingBegin() {
        isLoadingFlag = true;
        loadingProgress.setVisibility(View.VISIBLE);
        // Hides the play button while buffering; the texture touch listener also ignores taps
        // while the spinner shows.
        videoPlayButton.setVisibility(View.GONE);
        if (fullVideoView!=null){
            fullVideoView.onLoadingStart();
        }
    }

    @Override
    public void onLoadingEnd() {
        isLoadingFlag = false;
        loadingProgress.setVisibility(View.GONE);
        if (fullVideoView!=null){
            fullVideoView.onLoadingFinished();
        }
    }

    @Override
    public void onError(ErrorInfo playerError) {
        // Only the fullscreen view reacts to player errors; the inline view shows nothing for
        // them.
        if (fullVideoView!=null){
            fullVideoView.onEventReceived(playerError);
        }
    }

    @Override
    public void onCompletion() {
        // Rewinds and resets the player, so the next start needs a new prepare, which
        // onCoverPlayClick does. The cover and both play buttons come back as on first load.
        player.seekTo(0);
        player.reset();
        playing = false;
        videoPlayButton.setImageResource(R.drawable.cook_book_play);
        videoPlayButton.setVisibility(View.VISIBLE);
        coverPlayButton.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        if (fullVideoView!=null){
            fullVideoView.reset();
        }

    }

    @Override
    public void onStateChanged(int playerState) {
        // State 2 hides the cover and buttons but leaves playing false. State 3 sets playing,
        // sizes the seek bar to the duration in the same units as the position events, and hides
        // the spinner. Any other state clears playing.
        switch (playerState) {
            case 2:
                coverImage.setVisibility(View.GONE);
                coverPlayButton.setVisibility(View.GONE);
                videoPlayButton.setVisibility(View.GONE);
                playing = false;
                break;
            case 3:
                playing = true;
                progressSeekBar.setMax((int) player.getDuration());
                coverImage.setVisibility(View.GONE);
                coverPlayButton.setVisibility(View.GONE);
                videoPlayButton.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                break;
            default:
                playing = false;
                break;
        }

        // 播放状态改变时更新按钮图标
        VideoUtils.updatePlayIcon(videoPlayButton,playing);
        // 转发状态变化给全屏视图
        if (fullVideoView != null) {
            fullVideoView.onPlayerStateChanged(playerState);
        }
    }

    @Override
    public void onRequestFailed(String s, String requestTag) {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
        // A detail failure shows the empty view with its retry button. The other listed tags show
        // the message text both as a Toast and through ToastUtils. Unlisted tags only close the
        // dialog.
        switch (requestTag) {
            case "book_detail":
                this.emptyView.setVisibility(View.VISIBLE);
                break;
            case "batchproduct_add":
            case "user_is_collection":
            case "add_collection":
            case "cancel_collection":
                Toast.makeText(this.context, s, Toast.LENGTH_SHORT).show();
                ToastUtils.showShort(s);
                break;
        }

    }

    @Override
    public void onRequestSuccess(String s, String requestTag) {
        // Every reply closes the loading dialog first, whatever its tag; the isShowing check
        // covers requests that never opened it.
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }

        switch (requestTag) {
            case "user_is_collection":
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only returnCode "200000" changes the icon; other codes and parse errors
                    // leave the current state.
                    String resultStatus = jsonObject.optString("returnCode");
                    if (resultStatus.equals("200000")) {
                        boolean data = jsonObject.optBoolean("dataInfo");
                        if (data) {
                            collectionStatus = "1";
                            favoriteButton.setImageResource(R.drawable.cook_book_favorite_finished);
                        } else {
                            collectionStatus = "0";
                            favoriteButton.setImageResource(R.drawable.cook_book_favorite_unfinished);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "add_collection":
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String message = jsonObject.optString("message");
                    // The server message is always toasted. Codes "200000" and "400005" both mark
                    // the recipe as favorite and post FavoriteEvent(itemId, true) on the main
                    // module's data service, while "401" opens the login route.
                    ToastUtils.showShort(message);
                    if (jsonObject.optString("returnCode").equals("200000")||jsonObject.optString("returnCode").equals("400005")) {
                        collectionStatus = "1";
                        favoriteButton.setImageResource(R.drawable.cook_book_favorite_finished);
                        MainModuleRouter.getInstance().getModule(MainModule.class).getDataService().post(new FavoriteEvent(itemId, true));
                    } else if (jsonObject.optString("returnCode").equals("401")) {
                        MainModuleRouter.getInstance().build("/main/login").navigation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "cancel_collection":
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String message = jsonObject.optString("message");
                    ToastUtils.showShort(message);
                    // Same as add_collection, except only "200000" counts and the posted event
                    // carries false.
                    if (jsonObject.optString("returnCode").equals("200000")) {
                        collectionStatus = "0";
                        favoriteButton.setImageResource(R.drawable.cook_book_favorite_unfinished);
                        MainModuleRouter.getInstance().getModule(MainModule.class).getDataService().post(new FavoriteEvent(itemId, false));
                    } else if (jsonObject.optString("returnCode").equals("401")) {
                        MainModuleRouter.getInstance().build("/main/login").navigation();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "book_detail":
                CookModel cookModel = new Gson().fromJson(s, CookModel.class);
                // Any reply other than returnCode "200000" with non-null dataInfo shows the empty
                // view instead of the content.
                if (cookModel != null && cookModel.returnCode.equals("200000") && cookModel.dataInfo != null) {
                    dataInfo=cookModel.dataInfo;
                    secondaryId=dataInfo.secondaryId;
                    // bindDetail fills the text, lists and video area size, then setupVideo loads
                    // the video if there is one. The favorite icon follows
                    // dataInfo.collectionStatus.
                    bindDetail();
                    setupVideo();
                    if ("1".equals(dataInfo.collectionStatus)) {
                        collectionStatus = "1";
                        favoriteButton.setImageResource(R.drawable.cook_book_favorite_finished);
                    } else {
                        collectionStatus = "0";
                        favoriteButton.setImageResource(R.drawable.cook_book_favorite_unfinished);
                    }
                    CookTracker.trackView(dataInfo);
                } else {
                    this.emptyView.setVisibility(View.VISIBLE);
                }
                break;
            case "batchproduct_add":
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String resultStatus = jsonObject.optString("returnCode");
                    if (resultStatus.equals("200000")) {
                        // The animation runs from cartAnimationSource to the cart icon. Only when
                        // it ends is the new cart count from dataInfo, default "0", posted as the
                        // Intent extra CARTCOUNT.
                        CartAnimator.animateToCart((Activity) context, cartAnimationSource, cartButton, new CartAnimator.AnimationEndCallback() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                Intent intent = new Intent();
                                intent.putExtra("CARTCOUNT", jsonObject.optString("dataInfo", "0"));
                                MainModuleRouter.getInstance().getModule(MainModule.class).getDataService().post(intent);
                            }
                        });
                        // A batch add tracks each product in unavailableProducts, the list the
                        // batch sends; a single add tracks selectedProduct.
                        if (batchAddFlag){
                            for (CookModel.ProductCategoryDTOS unavailableProduct : unavailableProducts) {
                                CookTracker.trackAddToCart(unavailableProduct,"菜谱一键购买");
                            }
                        }else {
                            CookTracker.trackAddToCart(selectedProduct,"食材");
                        }
                    } else if (resultStatus.equals("401")) {
                        MainModuleRouter.getInstance().build("/main/login").navigation();
                    } else if (resultStatus.equals("400120")) {
                        // For "400120" a dialog is shown whose confirm closes this page; its
                        // cancel does nothing.
                        if (batchAddDialog == null) {
                            batchAddDialog = CartDialogHelper.newInstance(context);
                        }
                        batchAddDialog.showNoDataDialog(new CartDialogHelper.CartDialogListener() {
                            @Override
                            public void onConfirm() {
                                finish(); // 关闭页面
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    public final void readIntentExtras() {
        // Without an intent, itemId stays null and loadDetail passes null to the presenter.
        if (this.getIntent() == null) {
            return;
        }
        this.itemId = this.getIntent().getStringExtra("id");
        this.secondaryId = this.getIntent().getStringExtra("secondaryId");

    }

    public final void initViews2() {
        this.scrollView=this.findViewById(R.id.scroll_view);
        this.addCartButton = this.findViewById(R.id.rl_add_cart);
        this.addCartText = this.findViewById(R.id.tv_add_cart);
        this.backButton = this.findViewById(R.id.iv_back);
        this.textureView = this.findViewById(R.id.textureView);
        this.coverPlayButton = this.findViewById(R.id.iv_cover_play);
        this.coverImage = this.findViewById(R.id.iv_cover);
        this.muteControlLayout = this.findViewById(R.id.rl_mute_control);
        this.muteIcon = this.findViewById(R.id.iv_mute_control);
        this.playTimeText = this.findViewById(R.id.tv_play_time);
        this.progressSeekBar = this.findViewById(R.id.seekBar_process_control);
        this.totalTimeText = this.findViewById(R.id.tv_total_time);
        this.switchScreenLayout = this.findViewById(R.id.rl_switch_screen);
        this.fullContainer = this.findViewById(R.id.fl_full_container);
        this.cartButton = this.findViewById(R.id.iv_cook_book_cart);

        this.videoPlayButton = this.findViewById(R.id.iv_video_play);
        this.operateRecyclerView = this.findViewById(R.id.operate_recycler_view);
        this.foodContainer = this.findViewById(R.id.ll_food_container);
        this.loadMoreLayout = this.findViewById(R.id.ll_load_more_food);
        this.moreArrow = this.findViewById(R.id.iv_more_arrow);
        this.moreText = this.findViewById(R.id.tv_more_content);
        this.coverContainer = this.findViewById(R.id.rl_cover_container);
        this.titleView = this.findViewById(R.id.tv_title);
        this.descriptionView = this.findViewById(R.id.tv_description);
        this.emptyView = this.findViewById(R.id.rl_empty_view);
        this.retryButton = this.findViewById(R.id.btn_empty_repeat);
        this.favoriteButton = this.findViewById(R.id.iv_favorite);
        this.materialTitle = this.findViewById(R.id.tv_material_title);
        this.shareButton = this.findViewById(R.id.iv_share);
        this.videoPlayContainer = this.findViewById(R.id.video_play_container);
        this.loadingProgress = this.findViewById(R.id.pb_video_loading);
        this.controlContainer = this.findViewById(R.id.rl_control_container);
        this.teachTitleView = this.findViewById(R.id.tv_teach_title);
        this.foodRecyclerView = this.findViewById(R.id.food_recyclerView);

        // View.setOnScrollChangeListener exists only from API 23, so older devices never pause on
        // scroll.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Pauses once the video area has scrolled out of view, e.g. videoHeight 607
                    // with scrollY 620. Only the button is shown; the playing flag is not changed
                    // here.
                    if (scrollY > videoHeight && player != null && playing) {
                        player.pause();
                        videoPlayButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        // Starting state before data arrives: no cover play button, the video container hidden
        // until setupVideo finds a video, and the buy button disabled.
        this.coverPlayButton.setVisibility(View.GONE);
        this.videoPlayContainer.setVisibility(View.GONE);
        this.addCartButton.setBackgroundResource(R.drawable.bg_cook_dialog_left_btn);
        this.addCartButton.setEnabled(false);

        stepAdapter = new StepAdapter(cookSteps);
        // Vertical scrolling is turned off on both lists so the enclosing NestedScrollView scrolls
        // the page instead.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        operateRecyclerView.setLayoutManager(layoutManager);
        operateRecyclerView.setAdapter(stepAdapter);

        foodLayoutManager = new LinearLayoutManager(context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        foodRecyclerView.setLayoutManager(foodLayoutManager);

        productAdapter = new ProductAdapter(products);
        foodRecyclerView.setAdapter(productAdapter);
    }

    public final void bindDetail() {
        this.titleView.setText(this.dataInfo.name);
        if (StringHelper.isNotEmpty(this.dataInfo.description)) {
            this.descriptionView.setText(this.dataInfo.description);
        } else {
            this.descriptionView.setVisibility(View.GONE);
        }
        // cookSteps is replaced by the server list, which may be null. The step title only appears
        // when the list has items, e.g. 6 steps gives "烹饪步骤/6步".
        this.cookSteps = this.dataInfo.cookStepDTOS;
        stepAdapter.setSteps(this.cookSteps);
        if (cookSteps != null && cookSteps.size() > 0) {
            this.teachTitleView.setText("烹饪步骤" + "/" + cookSteps.size() + "步");
            this.teachTitleView.setVisibility(View.VISIBLE);
        }
        // 设置视频封面和播放器封面图片
        coverUrl=this.dataInfo.coverPicture;
        Uri uri=null;
        // The size hints come from the video URL when there is one, otherwise from the cover URL;
        // coverVideoUrl is assigned inside the test.
        if (StringHelper.isNotEmpty(this.coverVideoUrl=this.dataInfo.coverVideo)){
            uri=Uri.parse(coverVideoUrl);
        }else {
            uri= Uri.parse(coverUrl);
        }
        // Example: h=720 and w=1280 give aspectRatio 0.5625, so on a 1080-pixel-wide screen
        // videoHeight becomes (int)(1080*0.5625) = 607.
        String h = uri.getQueryParameter("h");
        String w = uri.getQueryParameter("w");
        if (h != null && w != null) {
            aspectRatio=  Float.parseFloat(h)/Float.parseFloat(w);
        }
        // 动态设置高度&封面容器大小
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        videoHeight= (int) (width*aspectRatio);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            videoHeight
        );
        // The cover container takes the full width and the computed height.
        coverContainer.setLayoutParams(layoutParams);

        ImageLoader2.load(context,coverUrl,coverImage);

        // products now points to the server list, which the preview and expand handlers read. The
        // two split lists are appended to without clearing.
        products = this.dataInfo.productCategoryDTOS;
        if (products != null && products.size() > 0) {
            this.materialTitle.setVisibility(View.VISIBLE);
            this.materialTitle.setText("食材" + "/" + products.size() + "件");
            for (CookModel.ProductCategoryDTOS product : products) {
                if("0".equals(product.status)){
                    availableProducts.add(product);
                }else {
                    unavailableProducts.add(product);
                }
            }
        } else {
            this.materialTitle.setVisibility(View.GONE);
        }
        // With more than five products the expand row appears; e.g. 8 products show 5 at first and
        // the other 3 on expand.
        if (products != null && products.size() > 5) {
            loadMoreLayout.setVisibility(View.VISIBLE);
            expanded = true;
        } else {
            loadMoreLayout.setVisibility(View.GONE);
            expanded = false;
        }

        showFoodPreview(products);

        // 加载更多按钮点击
        loadMoreLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                // expanded true means the list is currently collapsed: the click shows the rest
                // and switches to the fold arrow. Otherwise it clears foodContainer and shows the
                // first five again. The flag flips afterwards.
                if (expanded) {
                    moreArrow.setImageResource(R.drawable.cook_fold_arrow);
                    moreText.setText("收起更多");
                    showRemainingFood(products);
                } else {
                    moreArrow.setImageResource(R.drawable.cook_more_arrow);
                    moreText.setText("更多食材");
                    foodContainer.removeAllViews();
                    showFoodPreview(products);
                }
                expanded = !expanded;
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        if (this.products != null && this.products.size() > 0) {
            // A zero-delay timer defers bindCoverImage to a later main-thread turn, giving the
            // RecyclerView a chance to lay out its first row before its cover is looked up.
            Disposable disposable = Observable.timer(0, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> bindCoverImage(aLong));
            this.disposables.add(disposable);
        }

        // 设置商品列表点击事件
        productAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the product detail route inside FragmentWrapperActivity with the tapped
                // product's id and a fixed "souce" value of "9".
                Intent intent = new Intent(context, FragmentWrapperActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("productId", productAdapter.getData().get(position).id);
                bundle.putString("souce","9");
                intent.putExtra("route", new RouteInfo("/commodity/detail", bundle));
                startActivity(intent);
            }
        });

        // 设置子控件点击事件：加入购物车
        productAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Without a login token this only opens login. Otherwise it records the tapped
                // cover as the animation source and as selectedProduct, then sends a one-item
                // batch.
                if (TextUtils.isEmpty(NetworkUtils.getToken())) {
                    MainModuleRouter.getInstance().build("/main/login").navigation();
                } else {
                    // 获取被点击项的封面图
                    cartAnimationSource = (ImageView) productAdapter.getViewByPosition(position, R.id.iv_cover);
                    batchAddFlag=false;
                    selectedProduct=productAdapter.getData().get(position);
                    // 加入购物车API
                    List<CookModel.ProductCategoryDTOS> cartItems = new ArrayList<>();
                    cartItems.add(productAdapter.getData().get(position));
                    addItemsToCart(cartItems);
                }
            }
        });
        // 更新底部按钮状态
        if (this.unavailableProducts!=null&&this.unavailableProducts.size()>0){
            this.addCartButton.setBackgroundResource(R.drawable.bg_cook_dialog_right_btn);
            this.addCartButton.setEnabled(true);
            this.addCartText.setText("一键购买(" + this.unavailableProducts.size() + ")");
        }else {
            this.addCartButton.setBackgroundResource(R.drawable.bg_cook_dialog_left_btn);
            this.addCartButton.setEnabled(false);
            this.addCartText.setText("一键购买");
        }
    }

    /**
     * Passes at most the first five items, indices 0 to 4, to the adapter as preview items; null
     * or empty input does nothing.
     */
    public final void showFoodPreview(List<CookModel.ProductCategoryDTOS> foodList) {
        if (foodList ==null|| foodList.size()==0){
            return;
        }
        List<CookModel.ProductCategoryDTOS> products=new ArrayList<>();
        for (int i = 0; i < foodList.size(); i++) {
            if(i==5) break;
            products.add(foodList.get(i));
        }
        productAdapter.setPreviewItems(products);
    }

    /**
     * Passes the items from index 5 onward to the adapter; lists that are null, empty or have five
     * or fewer items do nothing.
     */
    public final void showRemainingFood(List<CookModel.ProductCategoryDTOS> foodList) {
        if (foodList ==null|| foodList.size()==0){
            return;
        }
        if(foodList.size()>5){
            List<CookModel.ProductCategoryDTOS> products=new ArrayList<>();
            for (int i = 5; i < foodList.size(); i++) {
                products.add(foodList.get(i));
            }
            productAdapter.setRemainingItems(products);
        }

    }

    /**
     * Finds the first row's view through the layout manager. If that row is not laid out yet,
     * coverImageForCart stays null and batch adds pass null as the animation source.
     */
    private void bindCoverImage(Long unusedAL) throws Exception {
        // 专门用于data绑定完以后，获取RecyclerView中item的封面图
        View itemView = this.foodLayoutManager.findViewByPosition(0);
        if (itemView == null) {
            return;
        }
        coverImageForCart = (ImageView) ((BaseViewHolder) foodRecyclerView.getChildViewHolder(itemView)).getView(R.id.iv_cover);
    }

    @SensorsDataInstrumented
    private void onFavoriteClick(View v) {
        if(TextUtils.isEmpty(NetworkUtils.getToken())){
            MainModuleRouter.getInstance().build("/main/login").navigation();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // collectionStatus flips at once, but the icon changes only when onRequestSuccess gets the
        // reply.
        if ("1".equals(collectionStatus)) {
            collectionStatus = "0";
            updateCollection("0"); // 取消收藏
        } else {
            collectionStatus = "1";
            updateCollection("1"); // 添加收藏
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onShareClick(View v) {
        // 分享功能暂未实现
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCartClick(View v) {
        // 点击购物车跳转到购物车页面
        if (!TextUtils.isEmpty(NetworkUtils.getToken())) {
            Intent intent = new Intent(this.context, FragmentWrapperActivity.class);
            Bundle bundle = new Bundle();
            RouteInfo routeInfo = new RouteInfo("/main/shopcart", bundle);
            intent.putExtra("route", routeInfo);
            startActivity(intent);
        } else {
            MainModuleRouter.getInstance()
                .build("/main/login")
                .navigation();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onPlayClick(View v) {
        // Works from the local playing flag rather than asking the player. Starting also hides the
        // button, while pausing leaves it visible with the play icon.
        if (playing) {
            videoPlayButton.setImageResource(R.drawable.cook_book_play);
            player.pause();
        } else {
            videoPlayButton.setImageResource(R.drawable.cook_book_pause);
            videoPlayButton.setVisibility(View.GONE);
            player.start();
        }
        playing = !playing;
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onCoverPlayClick(View v) {
        // With no connection the handler stops here with a toast; on mobile data it only warns and
        // still plays.
        if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
            ToastUtils.showShort("请检查网络是否连接");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        if (!com.blankj.utilcode.util.NetworkUtils.isWifiConnected()) {
            ToastUtils.showShort("当前正在使用移动网络");
        }
        try {
            // Prepare plus autoplay starts playback; the spinner stays until onLoadingEnd or state
            // 3 hides it. Exceptions are only printed, so the spinner stays shown.
            player.prepare();
            player.setAutoPlay(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        coverPlayButton.setVisibility(View.GONE);
        coverImage.setVisibility(View.GONE);
        videoPlayButton.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onFullscreenClick(View v) {
        // The listener is set after enterFullscreen creates fullVideoView; it routes the view's
        // exit request back to exitFullscreen.
        enterFullscreen();
        // 设置退出回调（监听退出请求）
        fullVideoView.setListener(new FullscreenExitListener(this));
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onMuteClick(View v) {
        // Toggles mute from the player's own state and swaps the icon to match.
        if (player.isMute()) {
            player.setMute(false);
            muteIcon.setImageResource(R.drawable.cook_volume_open);
        } else {
            player.setMute(true);
            muteIcon.setImageResource(R.drawable.cook_volume_close);
        }
         SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        finish();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onAddToCartClick(View v) {
        // Marks the coming batchproduct_add reply as a batch add and calls CookTracker.trackDetail
        // for the tap.
        batchAddFlag=true;
        CookTracker.trackDetail(dataInfo);
        // With no status "0" products, it checks login and sends unavailableProducts at once.
        // Otherwise a dialog shows the unavailable count and the available list, and its confirm
        // does the same login check and send.
        if (availableProducts.size()==0){// 没有可用的商品
            if(TextUtils.isEmpty(NetworkUtils.getToken())){
                MainModuleRouter.getInstance().build("/main/login").navigation();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            cartAnimationSource = coverImageForCart;
            addItemsToCart(this.unavailableProducts);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (batchAddDialog==null){
            batchAddDialog= CartDialogHelper.newInstance(context);
        }
        batchAddDialog.showAddCartDialog(this.unavailableProducts.size(), this.availableProducts, new CartDialogHelper.CartDialogListener() {
             @Override
             public void onConfirm() {
                 if (TextUtils.isEmpty(NetworkUtils.getToken())) {
                     MainModuleRouter.getInstance().build("/main/login").navigation();
                     return;
                 }
                 cartAnimationSource = coverImageForCart;
                 addItemsToCart(unavailableProducts);
             }

             @Override
             public void onCancel() {

             }
         });
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void bindClickListeners() {
        favoriteButton.setOnClickListener(v -> onFavoriteClick(v));
        shareButton.setOnClickListener(v -> onShareClick(v));
        // 拦截空视图、封面和控制栏上的触摸事件
        emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        coverImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        controlContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Retry needs a connection. It hides the empty view and repeats the detail
                // request, which shows the loading dialog again.
                if (!com.blankj.utilcode.util.NetworkUtils.isConnected()) {
                    Toast.makeText(context, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                emptyView.setVisibility(View.GONE);
                loadDetail();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cartButton.setOnClickListener(v -> onCartClick(v));
        videoPlayButton.setOnClickListener(v -> onPlayClick(v));
        coverPlayButton.setOnClickListener(v -> onCoverPlayClick(v));
        switchScreenLayout.setOnClickListener(v -> onFullscreenClick(v));
        muteIcon.setOnClickListener(v -> onMuteClick(v));
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only when the drag ends, so dragging moves the thumb without seeking.
                // Progress uses the same units as setMax(duration) and the position events.
                player.seekTo(seekBar.getProgress());
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
        backButton.setOnClickListener(v -> onBackClick(v));
        addCartButton.setOnClickListener(v -> onAddToCartClick(v));
    }

    public final void initSurfaceCallbacks() {
        // The player is created here once per activity and released in onDestroy.
        this.player = AliPlayerFactory.createAliPlayer(this.context);
        player.setScaleMode(IPlayer.ScaleMode.SCALE_TO_FILL);
        this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                // Each new or resized texture is wrapped in a fresh Surface, stored in surface and
                // handed to the player.
                surface = new Surface(surfaceTexture);
                player.setSurface(surface);
                player.surfaceChanged();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
                surface = new Surface(surfaceTexture);
                player.setSurface(surface);
                player.surfaceChanged();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                // Detaches the player; returning false tells TextureView not to release the
                // SurfaceTexture itself.
                player.setSurface(null);
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
                // Keeps surface wrapping the current texture; exitFullscreen hands this back to
                // the player.
                surface = new Surface(surfaceTexture);
            }
        });
    }

    public final void enterFullscreen() {
        fullContainer.setVisibility(View.VISIBLE);
        // 创建全屏视图
        fullVideoView = new FullVideoView(fullContainer.getContext(), player,this.videoHeight,this.aspectRatio);
        // 配置全屏组件
        fullVideoView.setCmpositeDisposable(this.disposables);
        fullVideoView.setIvCover(this.coverUrl);
        fullVideoView.updatePlayState(playing, videoPlayButton.getVisibility());
        fullVideoView.setIsLoading(loadingProgress.getVisibility()==View.VISIBLE);
        // 同步时长与进度
        fullVideoView.updateProgress((int) player.getDuration(), progressSeekBar.getProgress());
        fullContainer.addView(fullVideoView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        // A ratio in (0, 1], meaning width at least height, switches to landscape. Taller videos,
        // or a ratio of 0 or less, use sensor portrait. The default of 1.0 counts as landscape.
        if(aspectRatio<=1&&aspectRatio>0){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }
    public final void exitFullscreen() {
        // 横向视频退出全屏时恢复竖屏
        if(aspectRatio<=1&&aspectRatio>0){
            // Only the landscape case from enterFullscreen is switched back to sensor portrait.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        // Hands the player the inline texture's surface again, then removes the fullscreen view
        // and drops the reference so callbacks stop forwarding to it.
        player.setSurface(surface);
        fullContainer.setVisibility(View.GONE);
        fullContainer.removeAllViews();
        fullVideoView = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 1. 暂停主视频播放
        if (player != null) {
            // Pauses any playback. If the video was playing, the play button is shown and the
            // spinner hidden so the user can resume; playing itself is not cleared.
            player.pause();

            // 2. 播放中则显示播放按钮
            if (playing) {
                videoPlayButton.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
            }
            // 3. 处理全屏播放
            if (fullVideoView != null) {
                fullVideoView.showPlayButtonIfPaused();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and closes both dialogs so none outlives the window.
        if (this.player != null) {
            player.release();
        }
        if (loadingDialog2 != null) {
            if (loadingDialog2.isShowing()) {
                loadingDialog2.dismiss();
            }
            loadingDialog2 = null;
        }
        if (batchAddDialog!=null){
            batchAddDialog.dismiss2();
            batchAddDialog=null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理返回键：如果在全屏状态，则退出全屏
            if (fullContainer != null && fullContainer.getVisibility() == View.VISIBLE) {
                exitFullscreen();
                VideoUtils.updatePlayIcon(videoPlayButton,playing);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPlayerEvent(InfoBean infoEvent) {
        InfoCode infoType = infoEvent.getCode();
        if (infoType == InfoCode.AutoPlayStart) {
            // At autoplay start the total is shown as duration/1000 rounded to nearest, e.g. 12499
            // gives 12 and 12500 gives 13. Later position events replace it with the formatted
            // duration.
            int totalSeconds = (int) ((player.getDuration() + 500) / 1000);
            this.totalTimeText.setText(totalSeconds + "");
        } else if (infoType == InfoCode.CurrentPosition) {
            int duration = (int) player.getDuration();
            // The event's extra value is the current position; it drives both time labels and the
            // seek bar.
            this.currentPosition = (int) infoEvent.getExtraValue();
            this.playTimeText.setText(VideoUtils.formatTime(this.currentPosition));
            this.totalTimeText.setText(VideoUtils.formatTime(duration));
            this.progressSeekBar.setProgress(this.currentPosition);
        }
        // 进度变化时转发给全屏视图
        if (fullVideoView != null) {
            fullVideoView.onPlayerEvent(infoEvent);
        }

    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        JSONObject jsonObject=new JSONObject();
        // Page title reported for screen tracking; getScreenUrl supplies no URL.
        jsonObject.put("$title","菜谱详情页");
        return jsonObject;
    }

    @Override
    public String getScreenUrl() {
        return null;
    }

    public final void setupVideo() {
        // With no video URL, the container stays hidden and the player gets no source.
        if (StringHelper.isEmpty(this.dataInfo.coverVideo)) {
            return;
        }
        this.videoPlayContainer.setVisibility(View.VISIBLE);
        //设置播放源
        UrlSource urlSource = new UrlSource();
        urlSource.setUri(this.dataInfo.coverVideo);
        player.setDataSource(urlSource); // 设置视频地址

        // 默认静音
        player.setMute(true);

        // Playback starts muted. On Wi-Fi it prepares and autoplays at once, hiding the cover with
        // INVISIBLE and showing the spinner. On other networks it waits for a tap on the cover
        // play button.
        if (com.blankj.utilcode.util.NetworkUtils.isWifiConnected()) {
            // Wi-Fi 网络下直接播放
            try {
                player.prepare();
                player.setAutoPlay(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            coverImage.setVisibility(View.INVISIBLE);
            coverPlayButton.setVisibility(View.GONE);
            videoPlayButton.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            // 显示封面和播放按钮，等待用户点击封面播放
            coverImage.setVisibility(View.VISIBLE);
            coverPlayButton.setVisibility(View.VISIBLE);
        }

        textureView.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled. Taps during loading are ignored; other taps toggle
                // the play button and schedule it to hide after three seconds if the video is
                // still playing. Returning false leaves the touch unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
                        return false;
                    }

                    // 切换视频播放按钮显示/隐藏
                    if (videoPlayButton.getVisibility() == View.VISIBLE) {
                        videoPlayButton.setVisibility(View.GONE);
                    } else {
                        videoPlayButton.setVisibility(View.VISIBLE);
                    }
                    // 延迟3秒后隐藏
                    scheduleCoverHideDelayed(videoPlayButton);
                }
                return false;
            }
        });
        //设置监听消息
        PlayerBinder.bind(this, player);
        // 更新静音按钮图标
        if (player.isMute()) {
            muteIcon.setImageResource(R.drawable.cook_volume_close);
        } else {
            muteIcon.setImageResource(R.drawable.cook_volume_open);
        }
    }

    public final void loadDetail() {
        // The presenter and loading dialog are created on first use and then reused. The dialog is
        // dismissed in onRequestSuccess or onRequestFailed.
        if (this.presenter == null) {
            this.presenter = new CookBookPresenter(this, this.disposables);
        }
        if (loadingDialog2 == null) {
            loadingDialog2 = MainModuleRouter.getInstance().getModule(MainModule.class).createLoadingDialog(this.context);
        }
        loadingDialog2.show();
        this.presenter.requestDetail(this.itemId, "book_detail");
    }

    public final void checkCollectionStatus() {
        // The reply comes back tagged "user_is_collection" and updates the favorite icon only on
        // returnCode "200000"; no loading dialog is shown.
        if (this.presenter == null) {
            this.presenter = new CookBookPresenter(this, this.disposables);
        }
        this.presenter.checkCollection(this.itemId, "user_is_collection");
    }

    public final void updateCollection(String collectionStatus) {
        // The parameter shadows the field: "1" sends add_collection and anything else sends
        // cancel_collection, each with itemId and secondaryId.
        if (this.presenter == null) {
            this.presenter = new CookBookPresenter(this, this.disposables);
        }
        // 收藏/取消收藏时显示加载框
        if (loadingDialog2 == null) {
            loadingDialog2 = MainModuleRouter.getInstance().getModule(MainModule.class).createLoadingDialog(this.context);
        }
        loadingDialog2.show();
        if ("1".equals(collectionStatus)) {
            this.presenter.setCollection(this.itemId, this.secondaryId, collectionStatus, "add_collection");
        } else {
            this.presenter.setCollection(this.itemId, this.secondaryId, collectionStatus, "cancel_collection");
        }
    }

    public final void addItemsToCart(List<CookModel.ProductCategoryDTOS> products) {
        // Sends the given list with itemId under the tag batchproduct_add. Callers check the login
        // token and set cartAnimationSource and batchAddFlag first.
        if (this.presenter == null) {
            this.presenter = new CookBookPresenter(this, this.disposables);
        }
        this.presenter.addBatchProducts(this.itemId, products, "batchproduct_add");
    }

    public final void scheduleCoverHideDelayed(View triggerView) {
        // Each call starts its own 3000 ms timer, so several taps leave several pending timers,
        // each checking the state when it fires.
        Disposable disposable = Observable.timer(3000, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(aLong -> this.hideCoverIfPlaying(triggerView, aLong));
        this.disposables.add(disposable);
    }

    private void hideCoverIfPlaying(View triggerView, Long unusedAL) throws Exception {
        // Hides the view only if it is still shown and the video is playing, so a paused video
        // keeps its play button.
        if (triggerView != null && triggerView.getVisibility() == View.VISIBLE) {
            if (playing) {
                triggerView.setVisibility(View.GONE);
            }
        }
    }
}
