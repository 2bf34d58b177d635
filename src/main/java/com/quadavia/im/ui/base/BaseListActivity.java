/*
 * Builds a full-screen vertical list activity with pull-to-refresh, an empty-state view and
 * scroll-triggered paging, leaving item views and loading to subclasses. onCreate shows the
 * refresh spinner, calls the onPreInit and onInit hooks, then sets up the list and requests page
 * 0. Subclasses pass fetched data to showData, which hides the spinner and then either fills the
 * adapter or shows the empty view and turns paging off. loadEnabled, pageIndex and loadFinished
 * are shared between the refresh listener and the scroll listener.
 */
package com.quadavia.im.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quadavia.im.R;

import java.util.List;

/**
 * 基础 list activity
 */
public abstract class BaseListActivity<VH extends RecyclerView.ViewHolder> extends BaseActivity {

	RecyclerView recyclerView;
	public SwipeRefreshLayout swipeRefreshLayout;
	FrameLayout emptyView;
	public ActivityListAdapter adapter;

	public LayoutInflater layoutInflater;

	private int pageIndex;
	private boolean loadFinished = true;
	/**
	 * Paging switch read by the scroll listener: initRecyclerView sets it true and an empty
	 * showData result sets it false. A refresh does not set it back to true.
	 */
	public boolean loadEnabled = false;

	public void onPreInit() {
	}

	public void onInit() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base_list);
		recyclerView = (RecyclerView) findViewById(R.id.fragment_list_recyview);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_list_swip);
		emptyView = (FrameLayout) findViewById(R.id.fl_empty);
		layoutInflater = LayoutInflater.from(this);

		// The spinner is on before the first load and stays on until showData runs.
		swipeRefreshLayout.setRefreshing(true);

		// The hooks run after the views are found but before the adapter exists, so adapter is
		// still null inside them.
		onPreInit();
		onInit();
		initRecyclerView();
	}


	protected void initRecyclerView() {
		swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.purple, R.color.btn_live_2);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(0);
				pageIndex = 0;
				loadFinished = false;
			}
		});
		final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ActivityListAdapter();

		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new ActivityScrollListener(layoutManager));

		loadEnabled = true;

		// 初始化加载数据
		loadPage(0);
		pageIndex = 0;
	}

	public void refreshAdapter(int position) {
		adapter.notifyDataSetChanged();
	}

	public void showData(List<?> data) {

		// A null or empty result leaves the previous items in the adapter and only shows the empty
		// view.
		if (data == null || data.size() <=0) {
			if (swipeRefreshLayout.isRefreshing()) {
				swipeRefreshLayout.setRefreshing(false);
			}
			emptyView.setVisibility(View.VISIBLE);
			loadEnabled = false;
			return;
		}
		emptyView.setVisibility(View.GONE);
		if (swipeRefreshLayout.isRefreshing()) {
			swipeRefreshLayout.setRefreshing(false);
		}

		adapter.setItems(data);

	}

	public abstract VH createViewHolder(ViewGroup parent);

	public abstract void bindViewHolder(VH holder, int position);

	public abstract void loadPage(int page);

	public class ActivityListAdapter extends RecyclerView.Adapter<VH> {

		private List<?> items;

		ActivityListAdapter() {
		}

		@Override
		public VH onCreateViewHolder(ViewGroup parent, int viewType) {
			return BaseListActivity.this.createViewHolder(parent);
		}

		@Override
		public void onBindViewHolder(VH holder, int position) {
			BaseListActivity.this.bindViewHolder(holder, position);
		}

		@Override
		public int getItemCount() {
			return items == null ? 0 : items.size();
		}

		public void setItems(List<?> items) {
			if (items != null) {
				this.items = items;
				notifyDataSetChanged();
			}
		}
	}

	public class ActivityScrollListener extends RecyclerView.OnScrollListener {

		int visibleItemCount, totalItemCount, lastVisibleItem;
		private int previousTotal = 0;
		private LinearLayoutManager layoutManager;

		public ActivityScrollListener(LinearLayoutManager layoutManager) {
			this.layoutManager = layoutManager;
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			// Returns before updating any counters while paging is off, so previousTotal does not
			// track the list during that time.
			if (!loadEnabled) return;

			visibleItemCount = recyclerView.getChildCount();
			totalItemCount = layoutManager.getItemCount();
			lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			if (loadFinished) {
				if (totalItemCount > previousTotal) {
					loadFinished = false;
					previousTotal = totalItemCount;
				}
			}

			if (!loadFinished) {
				// Example: with 30 items, 8 attached children and last visible position 22, 30 - 8
				// = 22 <= 22, so the next page is requested. loadFinished then blocks further
				// requests until the count grows past previousTotal.
				if (totalItemCount - visibleItemCount <= lastVisibleItem) {
					pageIndex = pageIndex + 1;
					loadPage(pageIndex);
					loadFinished = true;
				}
			}
		}
	}
}
