/*
 * Drives a recipe search screen: the search box's search action and tapped history tags feed
 * searchCookbooks, which loads the first page of results into a two-column grid and falls back to
 * recommended recipes when nothing matches. Pull-to-refresh repeats the search. Load-more asks for
 * the next page of whichever list is showing, judged by whether the recommendation header is
 * visible, and hands the answer to SearchLoadMoreCallback, which advances pageNumber. Search
 * history is kept in memory as a most-recent-first list of at most 20 words and written back only
 * when the fragment becomes invisible. Collect toggles go to the server first and are then
 * broadcast as a CollectionEvent.
 */
package com.bravovel.freshstore.module.cookbook.ui.search;

import com.bravovel.freshstore.R;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ToastUtils;
import com.bravovel.freshstore.lib.base.MainModule;
import com.bravovel.freshstore.lib.base.entities.BaseResult;
import com.bravovel.freshstore.lib.base.entities.CookbookListResult;
import com.bravovel.freshstore.lib.base.entities.SortInfo;
import com.bravovel.freshstore.lib.base.view.ShopCartPointView;
import com.bravovel.freshstore.module.cookbook.ui.detail.CookBookActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import io.reactivex.Observable;
import unnamed.ApiClient;
import unnamed.ApiObserver;
import io.reactivex.schedulers.Schedulers;
import unnamed.AppConfig;
import unnamed.BaseFragment;
import unnamed.CollectionEvent;
import unnamed.CookbookAdapter;
import unnamed.CookbookApi;
import unnamed.CookbookUtils;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import unnamed.MainModuleRouter;
import android.util.ArrayMap;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.ShopCartBadgeBinder;
import unnamed.TagHistoryAdapter;

@Route(path = "/cookbook/search")
public class CookbookSearchFragment extends BaseFragment {

    /**
     * Half of this, 10, is the page size actually requested everywhere, and any page shorter than
     * 10 items is taken to be the last one.
     */
    public final static int PAGE_SIZE = 20;
    /**
     * Last page loaded of the list on show: reset to 0 when a search starts, set to 1 when its
     * first page arrives, and raised by SearchLoadMoreCallback for each further page; load-more
     * asks for pageNumber + 1.
     */
    public int pageNumber;
    public CookbookAdapter adapter;
    public View headerView;
    public View emptyView;
    public CookBookSortView sortView;
    public SmartRefreshLayout refreshLayout;
    public String keyword;
    public boolean historyWordUsed; // 是否使用了历史记录的搜索词
    /**
     * Most recent first, at most 20 entries; loaded in initViews and also given to historyAdapter,
     * so each change is followed by notifyDataChanged.
     */
    public ArrayList<String> historyWords;
    public TagHistoryAdapter historyAdapter;
    public Dialog clearHistoryDialog;
    public View historyCover;
    public EditText searchEditText;
    /**
     * Set on every history edit and cleared once the list is saved in onInvisible.
     */
    public boolean historyChanged;
    /**
     * Null for the server's default order, otherwise a one-element list holding the chosen sort;
     * sent with every search page.
     */
    public List<SortInfo> sortInfoList;
    public View recommendLayout;

    @Override
    public int getLayoutId() {
        return R.layout.cookbook_fragment_search;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()).setColorSchemeColors(Color.rgb(144, 195, 64)));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The adapter starts with no data; searchCookbooks and loadRecommendations replace its
        // items and the load-more callback appends to them.
        recyclerView.setAdapter(adapter = new CookbookAdapter(getContext(), null));
        adapter.setListener(new CookbookAdapter.Listener() {
            @Override
            public void onItemClick(CookbookListResult.Cookbook cookbook, int position) {
                Intent intent = new Intent(_mActivity, CookBookActivity.class);
                intent.putExtra("id", cookbook.id);
                intent.putExtra("secondaryId", "");
                _mActivity.startActivity(intent);

                // Tracking runs after navigation has started, and any JSON failure is caught and
                // printed so it cannot stop the click.
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("key_word", keyword);
                    properties.put("key_word_classify", "");
                    properties.put("position_number", String.valueOf(position));
                    properties.put("menu_id", cookbook.id);
                    properties.put("menu_name", cookbook.name);
                    SensorsDataAPI.sharedInstance().track("menuSearchResultClick", properties);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onCollectClick(CookbookListResult.Cookbook cookbook) {
                // Without a session the user is sent to login and no request is made.
                if (!CookbookUtils.hasSession(getContext())) {
                    MainModuleRouter.getInstance().build("/main/login").navigation(getContext());
                    return;
                }

                // Flips the current state: "1" becomes "0", and any other value, including null,
                // becomes "1".
                final String newStatus = "1".equals(cookbook.collectionStatus) ? "0" : "1";

                ArrayMap<String, Object> params = new ArrayMap<>();
                params.put("cookBookId", cookbook.id);
                params.put("operateType", newStatus);
                params.put("userId", AppConfig.deviceIdFallback);
                params.put("pageSource", "2");
                params.put("secondaryId", "");

                ApiClient.getInstance().create(CookbookApi.class).toggleCollection(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ApiObserver<BaseResult>(disposables) {
                            @Override
                            public void onSuccess(BaseResult result) {
                                ToastUtils.showShort(result.message);
                                // Local state and the grid change only after the server answers,
                                // so a failed request leaves the item as it was.
                                cookbook.collectionStatus = newStatus;
                                adapter.updateItem(cookbook);

                                // Posts the new state, true when now collected, on the main
                                // module's data service for other listeners.
                                MainModuleRouter.getInstance()
                                        .getModule(MainModule.class)
                                        .getDataService()
                                        .post(new CollectionEvent(cookbook.id, "1".equals(newStatus)));
                            }
                        });
            }
        });

        emptyView = view.findViewById(R.id.empty_view);
        headerView = view.findViewById(R.id.header_view);
        sortView = view.findViewById(R.id.sort_view);
        sortView.setListener(this::onSortChanged);
        view.findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        searchEditText = view.findViewById(R.id.et_search);
        searchEditText.setOnEditorActionListener(this::onSearchAction);
        recommendLayout = view.findViewById(R.id.search_recommend_ll);
        searchEditText.setOnClickListener(this::onSearchEditClick);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text set while the box has no focus does not toggle the panel.
                if (!searchEditText.hasFocus()) {
                    return;
                }

                final String text = searchEditText.getText().toString().trim();
                // The recommendation and history panel shows only while the trimmed text is empty.
                recommendLayout.setVisibility(text.length() == 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        historyWords = CookbookUtils.getSearchHistory(getContext());
        historyCover = recommendLayout.findViewById(R.id.history_cover);
        // The cover is shown only when there is no history to list.
        historyCover.setVisibility(historyWords.isEmpty() ? View.VISIBLE : View.INVISIBLE);
        TagFlowLayout flowLayout = recommendLayout.findViewById(R.id.history_flowlayout);
        flowLayout.setAdapter(historyAdapter = new TagHistoryAdapter(getContext(), historyWords));
        flowLayout.setOnTagClickListener(this::onHistoryTagClick);
        recommendLayout.findViewById(R.id.iv_delete).setOnClickListener(this::onClearHistoryClick);

        ShopCartPointView shopCartView = view.findViewById(R.id.iv_shopCart);
        // The badge subscription joins disposables so it ends along with the fragment's requests.
        Disposable cartBinding = ShopCartBadgeBinder.bind(shopCartView::setUnreadCount);
        disposables.add(cartBinding);
        shopCartView.setOnClickListener(this::onShopCartClick);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();

        // History reaches storage only here, once per batch of changes rather than on every edit.
        if (historyChanged) {
            historyChanged = false;
            CookbookUtils.saveSearchHistory(getContext(), historyWords);
        }
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            keyword = searchEditText.getText().toString().trim();

            historyWordUsed = false;
            // The search runs even for an empty keyword; only a non-empty keyword enters the
            // history.
            searchCookbooks();

            if (keyword.length() != 0) {
                // Removing first keeps each word once and moves a repeated word to the front. With
                // 20 stored words and a new one, the insert makes 21 and removing index 20 drops
                // the oldest, back to 20.
                historyWords.remove(keyword);
                historyWords.add(0, keyword);
                if (historyWords.size() > 20) {
                    historyWords.remove(20);
                }
                historyChanged = true;
                historyAdapter.notifyDataChanged();

                historyCover.setVisibility(View.INVISIBLE);
            }

            // Only the search action is consumed; false leaves any other editor action unhandled
            // here.
            return true;
        }

        return false;
    }

    private void onRefresh(RefreshLayout layout) {
        searchCookbooks();
    }

    private void onLoadMore(RefreshLayout layout) {
        Observable<CookbookListResult> call;
        // A visible header means the search came back empty and recommendations are showing, so
        // paging continues through the recommendation list instead of the search.
        if (headerView.getVisibility() == View.VISIBLE) {
            call = fetchRecommendPage(pageNumber + 1, PAGE_SIZE / 2);
        } else {
            call = fetchSearchPage(pageNumber + 1, PAGE_SIZE / 2);
        }

        call.subscribe(new SearchLoadMoreCallback(this, disposables));
    }

    @SensorsDataInstrumented
    private void onSearchEditClick(View v) {
        final String text = searchEditText.getText().toString().trim();
        recommendLayout.setVisibility(0 == text.length() ? View.VISIBLE : View.INVISIBLE);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private boolean onHistoryTagClick(View view, int position, FlowLayout parent) {
        // The tag position is used directly as an index into historyWords, the list the history
        // adapter was built from.
        final String tagText = historyWords.get(position);
        searchEditText.setText(tagText);
        searchEditText.setSelection(searchEditText.length());
        keyword = tagText;

        historyWordUsed = true;
        searchCookbooks();

        // Same move-to-front and cap at 20 as in onSearchAction, done after the search has
        // started.
        historyWords.remove(tagText);
        historyWords.add(0, tagText);
        if (historyWords.size() > 20) {
            historyWords.remove(20);
        }
        historyChanged = true;
        historyAdapter.notifyDataChanged();

        return true;
    }

    @SensorsDataInstrumented
    private void onClearHistoryClick(View v) {
        // The dialog is built on the first click and kept; later clicks show the same instance.
        if (clearHistoryDialog == null) {
            clearHistoryDialog = MainModuleRouter.getInstance().getModule(MainModule.class)
                    .createConfirmDialog(getActivity(), "", "清空历史搜索?", "确定", "取消", this::onClearHistoryConfirmed, null);
        } else {
            clearHistoryDialog.show();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onClearHistoryConfirmed(View v) {
        // Clearing changes only memory; storage follows in onInvisible through historyChanged.
        historyWords.clear();
        historyChanged = true;
        historyAdapter.notifyDataChanged();
        historyCover.setVisibility(View.VISIBLE);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onShopCartClick(View v) {
        // Opens the cart only with a session, otherwise the login route.
        if (CookbookUtils.hasSession(getContext())) {
            BaseFragment fragment = (BaseFragment) MainModuleRouter.getInstance().build("/main/shopcart").navigation(getContext());
            startFragment(fragment);
        } else {
            MainModuleRouter.getInstance().build("/main/login").navigation(getContext());
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void onSortChanged(SortInfo sortInfo) {
        // A null sort clears sorting; any change restarts the search from page 1.
        if (sortInfo == null) {
            sortInfoList = null;
        } else {
            sortInfoList = new ArrayList<>();
            sortInfoList.add(sortInfo);
        }
        searchCookbooks();
    }

    @SensorsDataInstrumented
    private void onBackClick(View v) {
        _mActivity.onBackPressed();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void searchCookbooks() {
        showLoading();

        // Hides the history panel so the results can be seen while loading.
        recommendLayout.setVisibility(View.INVISIBLE);

        // pageNumber stays 0 until the first page arrives, so a load-more during this request
        // would ask for page 1.
        pageNumber = 0;
        fetchSearchPage(1, PAGE_SIZE / 2)
                .subscribe(new ApiObserver<CookbookListResult>(disposables) {
                    @Override
                    public void onError(String errorMsg) {
                        super.onError(errorMsg);
                        // On failure only the refresh header is closed; the grid keeps its
                        // previous items.
                        refreshLayout.finishRefresh(false);
                    }

                    @Override
                    public void onSuccess(CookbookListResult result) {
                        pageNumber = 1;
                        List<CookbookListResult.Cookbook> dataInfo = result.dataInfo;
                        // Fewer than 10 items, or none, ends paging right away.
                        if (dataInfo == null || dataInfo.size() < PAGE_SIZE / 2) {
                            refreshLayout.finishRefreshWithNoMoreData();
                        } else {
                            refreshLayout.finishRefresh(true);
                            // finishRefresh clears "no more data" only after the header has shown.
                            refreshLayout.resetNoMoreData();
                        }

                        adapter.setData(result.dataInfo);

                        // With no matches the sort bar is hidden and recommendations are loaded
                        // into the same adapter; the header becomes visible only when they arrive.
                        if (result.dataInfo == null || result.dataInfo.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                            sortView.setVisibility(View.GONE);

                            loadRecommendations();
                        } else {
                            emptyView.setVisibility(View.GONE);
                            // Hiding the header switches load-more back to search pages.
                            headerView.setVisibility(View.GONE);
                            sortView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Each call builds its request from the current keyword, sortInfoList and historyWordUsed, so
     * changing those between pages changes later pages too; the answer is delivered on the main
     * thread.
     */
    public final Observable<CookbookListResult> fetchSearchPage(int pageNumber, int pageSize) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        params.put("keyword", keyword);
        params.put("sortInfoList", sortInfoList);
        params.put("isHistoryWordUsed", historyWordUsed);
        return ApiClient.getInstance().create(CookbookApi.class).searchCookbook(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Recommendations take only paging parameters and ignore the keyword and sort.
     */
    public final Observable<CookbookListResult> fetchRecommendPage(int pageNumber, int pageSize) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        return ApiClient.getInstance().create(CookbookApi.class).recommendCookbook(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Shows the search at work: the list's refresh header, which the answer's finishRefresh
     * closes.
     */
    public void showLoading() {
        refreshLayout.autoRefreshAnimationOnly();
    }

    public final void loadRecommendations() {
        // Runs after an empty search, which already marked no more data; a full page of 10
        // re-enables load-more, which then pages recommendations because the header is now
        // visible.
        fetchRecommendPage(1, PAGE_SIZE / 2)
                .subscribe(new ApiObserver<CookbookListResult>(disposables) {
                    @Override
                    public void onSuccess(CookbookListResult result) {
                        headerView.setVisibility(View.VISIBLE);
                        adapter.setData(result.dataInfo);
                        if (result.dataInfo != null && result.dataInfo.size() >= PAGE_SIZE / 2) {
                            refreshLayout.resetNoMoreData();
                        }
                    }
                });
    }
}
