/*
 * Handles the answer to a load-more request for CookbookSearchFragment, writing straight into its
 * public refreshLayout, adapter and pageNumber fields.
 */
package com.bravovel.freshstore.module.cookbook.ui.search;

import com.bravovel.freshstore.lib.base.entities.CookbookListResult;

import java.util.List;

import unnamed.ApiObserver;
import io.reactivex.disposables.CompositeDisposable;

public class SearchLoadMoreCallback extends ApiObserver<CookbookListResult> {
    private final CookbookSearchFragment fragment;

    public SearchLoadMoreCallback(CookbookSearchFragment fragment, CompositeDisposable disposables) {
        super(disposables);
        this.fragment = fragment;
    }

    @Override
    public void onError(String errorMsg) {
        super.onError(errorMsg);
        fragment.refreshLayout.finishLoadMore(false);
    }

    @Override
    public void onSuccess(CookbookListResult result) {
        // pageNumber moves only on success, so a failed load-more asks for the same page again; a
        // page of fewer than PAGE_SIZE / 2 (10) items is treated as the last.
        fragment.pageNumber++;
        List<CookbookListResult.Cookbook> dataInfo = result.dataInfo;
        if (dataInfo == null || dataInfo.size() < CookbookSearchFragment.PAGE_SIZE / 2) {
            fragment.refreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            fragment.refreshLayout.finishLoadMore(true);
        }

        fragment.adapter.appendData(result.dataInfo);
    }
}
