/*
 * Shows installed apps in a sticky-header grid for picking files to send. On a fresh creation it
 * starts two background tasks. ApkAsyncTask hands app entries back through the LoaderCallbacks
 * methods, which append them to the adapter. ApkIconAsyncTask walks the installed packages and
 * gives each one's icon to that same adapter. The loaded entries are also copied into
 * NShareApplication.mApkDatas, where the keyword search in FileCategoryFragment looks for matching
 * apps.
 */
package com.cyleto.nshare.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.adapter.ApkAdapter;
import com.cyleto.nshare.async.ApkAsyncTask;
import com.cyleto.nshare.model.ApkInfo;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.utils.CommonUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.List;

public class ApkFragment extends BaseFragment implements ApkAsyncTask.LoaderCallbacks {
	public GridView mGridView;
	private ApkAdapter mAdapter;
	/**
	 * Given to the adapter in initWidget; after that the fragment changes its contents only
	 * through adapter calls.
	 */
	private ArrayList<ApkInfo> mDataList = new ArrayList<ApkInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mColumn = getArguments().getParcelable(KEY_COLUMN);
		}
	}

	public static ApkFragment newInstance(Column column) {
		ApkFragment fragment = new ApkFragment();
		Bundle args = new Bundle();
		args.putParcelable(KEY_COLUMN, column);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// onAttach runs before onCreateView, so the listener cast here is ready when setupListener
		// passes it to the adapter. An activity that does not implement OnSelectFileListener fails
		// here, at attach time.
		super.onAttach(activity);
		try {
			mOnSelectFileListener = (OnSelectFileListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_apk, container, false);
		initView(view);
		initWidget();
		setupListener();
		// loadData must come after initWidget, because ApkIconAsyncTask captures mAdapter when it
		// is constructed.
		loadData(savedInstanceState);
		initRefreshLayout();
		return view;
	}

	private void initRefreshLayout() {
	}

	private void initView(View view) {
		mGridView = (GridView) view.findViewById(R.id.sticky_gv);
	}

	private void initWidget() {
		mAdapter = new ApkAdapter(getActivity(), mDataList);
		mGridView.setAdapter(mAdapter);
	}

	/**
	 * The cast requires R.id.sticky_gv in the layout to be a StickyGridHeadersGridView; a plain
	 * GridView there throws ClassCastException.
	 */
	private void setupListener() {
		((StickyGridHeadersGridView) mGridView).setOnHeaderClickListener(mOnHeaderClickListener);
		mAdapter.setOnSelectFileListener(mOnSelectFileListener);
	}

	private void loadData(Bundle savedInstanceState) {
		// Loading runs only on a fresh creation; when the fragment is restored from saved state,
		// no task is started.
		if (savedInstanceState == null) {
			new ApkAsyncTask(getActivity(), this, false).execute();
			new ApkIconAsyncTask(getActivity(), mAdapter).execute();
		}
	}

	@Override
	public void onLoadFinished(final ArrayList<ApkInfo> dataList) {
		mAdapter.addPartData(dataList);
		// Appends rather than replaces, so every finished load adds its entries to the shared list
		// that the file search reads.
		NShareApplication.mApkDatas.addAll(dataList);
	}

	@Override
	public void onLoadPartData(final ArrayList<ApkInfo> appList) {
		// The batch is applied on the UI thread. With no attached activity it is dropped, and with
		// a null adapter it is skipped.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAdapter != null) {
						mAdapter.addPartData(appList);
					}
				}
			});
		}
	}

	@Override
	public void onAddParticularApp(final ApkInfo info) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mAdapter != null) {
						// A single app goes to the head of the list, not to the end where batches
						// go.
						mAdapter.addToFirst(info);
					}
				}
			});
		}
	}

	@Override
	public void notifyAdapterDataChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the icons apart from the list loader and keys each one by package name.
	 */
	private class ApkIconAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
		private ApkAdapter mAdapter;

		public ApkIconAsyncTask(Context context, ApkAdapter adapter) {
			mContext = context;
			mAdapter = adapter;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Drawable icon;
			List<PackageInfo> packs = mContext.getPackageManager()
					.getInstalledPackages(0);
			for (int i = 0; i < packs.size(); i++) {
				PackageInfo p = packs.get(i);
				// Packages with no versionName get no icon and are not added to
				// NShareApplication.myApkList.
				if (p.versionName == null) {
					continue;
				}
				icon = CommonUtils.getAppIconByPackname(mContext,
						p.packageName);
				mAdapter.addAppIcon(p.packageName, icon);
				NShareApplication.myApkList.add(p.packageName);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}

	}
}
