package com.adobe.symposium2017.preflightview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.R;
import com.adobe.symposium2017.model.preflight.MasterAccount;
import com.adobe.symposium2017.signal.Signal;
import com.adobe.symposium2017.utils.concurrent.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The "my projects" list of the preflight drawer: each account the signed-in author belongs to,
 * followed by the cards of its projects. Pull to refresh asks AMAS again; the list is rebuilt
 * whenever the model's account list is refreshed.
 */
public class PreflightProjectsFragment extends Fragment {

	/**
	 * The narrowest a project card may be, in dp.
	 */
	private static final int MIN_CARD_WIDTH_DP = 180;

	@Inject ThreadUtils _threadUtils;
	@Inject PreflightModel _preflightModel;

	PreflightProjectsAdapter _projectsAdapter = null;
	private final List<Object> _items = new ArrayList<>();
	private SwipeRefreshLayout _swipeRefreshLayout = null;

	private final Runnable _showProjectsRunnable = new PreflightProjectsFragmentShowProjectsRunnable(this);

	private final Signal.Handler<List<MasterAccount>> _accountsRefreshedHandler = new Signal.Handler<List<MasterAccount>>() {
		@Override
		public void onDispatch(List<MasterAccount> accounts) {
			_threadUtils.runOnUiThread(_showProjectsRunnable);
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_preflight_projects, container, false);
		_swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.preflight_projects_refresh);
		_swipeRefreshLayout.setOnRefreshListener(new PreflightProjectsFragmentRefreshListener(this));

		final float widthDp = getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density;
		final int columns = Math.max(2, (int) (widthDp / MIN_CARD_WIDTH_DP));
		final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columns);
		layoutManager.setSpanSizeLookup(new PreflightProjectsFragmentSpanSizeLookup(this, columns));

		_projectsAdapter = new PreflightProjectsAdapter(getActivity(), _items);
		final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.preflight_projects_list);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(_projectsAdapter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		_preflightModel.getAccountListRefreshedSignal().add(_accountsRefreshedHandler);
		showProjectView();
		_preflightModel.refreshAccounts();
	}

	@Override
	public void onPause() {
		super.onPause();
		_preflightModel.getAccountListRefreshedSignal().remove(_accountsRefreshedHandler);
	}

	/**
	 * Rebuilds the list from the model's accounts: a "no accounts" row when there are none, and a
	 * "no projects" row under an account without projects. Runs on the UI thread.
	 */
	void showProjectView() {
		if (_projectsAdapter == null) {
			return;
		}
		_items.clear();
		final List<MasterAccount> accounts = _preflightModel.getAccounts();
		if (accounts == null || accounts.isEmpty()) {
			_items.add(new PreflightProjectsAdapter.NoAccountsError());
		} else {
			for (MasterAccount account : accounts) {
				_items.add(account);
				if (account.getPublications() == null || account.getPublications().isEmpty()) {
					_items.add(new PreflightProjectsAdapter.NoProjectsError());
				} else {
					_items.addAll(account.getPublications());
				}
			}
		}
		_projectsAdapter.notifyDataSetChanged();
		_swipeRefreshLayout.setRefreshing(false);
	}
}
