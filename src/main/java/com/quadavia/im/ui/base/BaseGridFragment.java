/*
 * Provides a two-column RecyclerView grid with pull-to-refresh and scroll-triggered paging,
 * leaving item views and data loading to subclasses. Subclasses fetch data in loadPage and hand
 * the result to setData, which stops the refresh spinner and swaps the adapter's list. The refresh
 * listener and the scroll listener share the page counter and the loadFinished flag, which
 * together gate the next-page requests.
 */
package com.quadavia.im.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quadavia.im.R;

import java.util.List;

/**
 * 基础 grid fragment
 */
public abstract class BaseGridFragment<VH extends RecyclerView.ViewHolder> extends EasyFragment {

	RecyclerView recyclerView;
	SwipeRefreshLayout swipeRefreshLayout;
	public GridAdapter adapter;

	public LayoutInflater layoutInflater;

	private int page;
	private boolean loadFinished = true;

	@Override
	protected void onViewReady(Bundle savedInstanceState, boolean isFirst) {
		// Views and the adapter are built only on the first call, so later calls keep the existing
		// list and page state.
		if (isFirst) {
			// 第一次调用时才初始化
			initViews();
		}
	}

	private void initViews() {
		recyclerView = (RecyclerView) findViewById(R.id.fragment_list_recyview);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_list_swip);
		layoutInflater = LayoutInflater.from(getActivity());

		swipeRefreshLayout.setColorSchemeResources(R.color.text_select,R.color.dialog_normal,R.color.color_violet);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resets to page 0 and clears loadFinished, so a scroll near the bottom can
				// request page 1 again without the list first growing.
				loadPage(0);
				page = 0;
				loadFinished = false;
			}
		});
		// GridLayoutManager extends LinearLayoutManager, so the scroll listener's first branch is
		// the one that handles this grid.
		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new GridAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new GridScrollListener());

		//初始化加载数据
		loadPage(0);
		page = 0;
	}

	public void setData(List<?> data) {
		// A null list leaves the adapter's current items in place because setItems ignores it, but
		// the spinner still stops.
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}

		adapter.setItems(data);
	}

	public abstract VH createViewHolder(ViewGroup parent);

	public abstract void bindViewHolder(VH holder, int position);

	public abstract void loadPage(int page);

	@Override
	protected int getLayoutId() {
		return R.layout.nearby_grid_fragment;
	}

	class GridAdapter extends RecyclerView.Adapter<VH> {

		private List<?> items;

		@Override
		public VH onCreateViewHolder(ViewGroup parent, int viewType) {
			return BaseGridFragment.this.createViewHolder(parent);
		}

		@Override
		public void onBindViewHolder(VH holder, int position) {
			BaseGridFragment.this.bindViewHolder(holder, position);
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		public void setItems(List<?> items) {
			if (items != null) {
				// Keeps the caller's list by reference, so later changes to that list show only
				// after another notify.
				this.items = items;
				notifyDataSetChanged();
			}
		}
	}

	public class GridScrollListener extends RecyclerView.OnScrollListener {

		int visibleItemCount, totalItemCount, lastVisibleItem;
		private int previousTotal = 0;

		int lastPosition = -1;

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
				lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
			}
			else if (layoutManager instanceof GridLayoutManager) {
				GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
				lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
			}
			else {
				throw new RuntimeException("Unsupported LayoutManager used. Valid ones are LinearLayoutManager, GridLayoutManager and StaggeredGridLayoutManager");
			}

			visibleItemCount = recyclerView.getChildCount();
			totalItemCount = layoutManager.getItemCount();

			// Example: loadFinished starts true and previousTotal at 0. Once 20 items arrive, the
			// first scroll sets loadFinished false and previousTotal to 20. With 6 attached
			// children and last visible position 14, 20 - 6 = 14 <= 14, so page 1 is requested and
			// loadFinished returns to true. No further request is made until the count exceeds 20.
			if (loadFinished) {
				if (totalItemCount > previousTotal) {
					loadFinished = false;
					previousTotal = totalItemCount;
				}
			}

			if (!loadFinished) {
				if (totalItemCount - visibleItemCount <= lastVisibleItem) {
					page = page + 1;
					loadPage(page);
					loadFinished = true;
				}
			}
		}
	}
}
