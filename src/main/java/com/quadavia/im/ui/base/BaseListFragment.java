/*
 * Applies the same list-with-paging scheme as the list activity, but hosted in a fragment whose
 * layout comes from getLayoutId. Each onViewReady call looks up the views again, turns paging off,
 * builds a new adapter and scroll listener, and requests page 0. Scroll paging fires only after a
 * subclass sets loadEnabled to true. setData stops the refresh spinner and replaces the list when
 * it is non-null.
 */
package com.quadavia.im.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.quadavia.im.R;

import java.util.List;

/**
 * 基础 list fragment
 */
public abstract class BaseListFragment<VH extends RecyclerView.ViewHolder> extends EasyFragment {

	RecyclerView recyclerView;
	SwipeRefreshLayout swipeRefreshLayout;
	public FragmentListAdapter adapter;

	public LayoutInflater layoutInflater;

	private int pageIndex;
	private boolean loadFinished = true;
	public boolean  loadEnabled;

	@Override
	protected void onViewReady(Bundle savedInstanceState, boolean isFirst) {
		recyclerView = (RecyclerView) findViewById(R.id.fragment_list_recyview);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fragment_list_swip);
		layoutInflater = LayoutInflater.from(getActivity());
		// Paging starts off on every view setup, and nothing in this class turns it on, so a
		// subclass must set it for scroll loading to happen.
		loadEnabled = false;
		initList();
	}

	protected void initList() {
		swipeRefreshLayout.setColorSchemeResources(R.color.orange,R.color.purple,R.color.btn_live_2);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadPage(0);
				pageIndex = 0;
				loadFinished = false;
			}
		});
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new FragmentListAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new FragmentScrollListener(layoutManager));

		//初始化加载数据
		loadPage(0);
		pageIndex = 0;
	}

	public void setData(List<?> data) {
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
		return R.layout.activity_base_list;
	}

	class FragmentListAdapter extends RecyclerView.Adapter<VH> {

		private List<?> items;

		@Override
		public VH onCreateViewHolder(ViewGroup parent, int viewType) {
			return BaseListFragment.this.createViewHolder(parent);
		}

		@Override
		public void onBindViewHolder(VH holder, int position) {
			BaseListFragment.this.bindViewHolder(holder, position);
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

	public class FragmentScrollListener extends RecyclerView.OnScrollListener {

		int visibleItemCount, totalItemCount, lastVisibleItem;
		private int previousTotal = 0;
		private LinearLayoutManager layoutManager;

		public FragmentScrollListener(LinearLayoutManager layoutManager) {
			this.layoutManager = layoutManager;
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			visibleItemCount = recyclerView.getChildCount();
			totalItemCount = layoutManager.getItemCount();
			lastVisibleItem = layoutManager.findLastVisibleItemPosition();
			// Unlike the activity version, the count tracking runs even while paging is off, so
			// previousTotal keeps up with the list; only the request itself waits on loadEnabled.
			if (loadFinished) {
				if (totalItemCount > previousTotal) {
					loadFinished = false;
					previousTotal = totalItemCount;
				}
			}

			if (loadEnabled && !loadFinished) {
				if (totalItemCount - visibleItemCount <= lastVisibleItem) {
					// pageIndex advances before loadPage, so the first scroll-triggered request is
					// for page 1.
					pageIndex = pageIndex + 1;
					loadPage(pageIndex);
					loadFinished = true;
				}
			}
		}
	}
}
