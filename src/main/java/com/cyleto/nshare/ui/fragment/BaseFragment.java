/*
 * Common base for the picker tabs. It holds the argument keys, the column a tab shows, the
 * listener that receives chosen files and a loading dialog built on first use. Subclasses fetch
 * the listener in onAttach, pass it to their adapters while building views, and refresh through
 * notifyAdapterDataChanged.
 */
package com.cyleto.nshare.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.cyleto.nshare.R;
import com.cyleto.nshare.interfac.OnFileLoadListener;
import com.cyleto.nshare.model.Column;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.ui.dialog.LoadingDialog;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class BaseFragment extends Fragment {
	protected static final String KEY_COLUMN = "key_column";
	protected static final String KEY_WORD = "key_word";
	protected static final String KEY_OBJ_LIST = "key_obj_list";
	protected static final String KEY_BUCKET_LIST = "key_bucket_list";

	public Column mColumn;
	protected OnSelectFileListener mOnSelectFileListener;
	protected OnFileLoadListener mOnFileLoadListener;
	protected LoadingDialog mLoadingDialog;
	/**
	 * Hands a tap on a sticky grid's section header to that header's tick: the grid draws its
	 * headers itself and passes them no touches.
	 */
	protected StickyGridHeadersGridView.OnHeaderClickListener mOnHeaderClickListener = new StickyGridHeadersGridView.OnHeaderClickListener() {
		@Override
		public void onHeaderClick(AdapterView<?> parent, View header, long id) {
			// Every header layout must contain R.id.hook_ib; otherwise findViewById returns null
			// and the tap throws.
			header.findViewById(R.id.hook_ib).performClick();
		}
	};

	/**
	 * Implemented by the host to receive single files and whole lists as they are chosen or
	 * unchosen.
	 */
	public interface OnSelectFileListener {
		public static final int SEND_FILE_LIMIT_NUM = 30;

		public void onAddFile(FileInfo fileInfo);

		public void onRemoveFile(FileInfo fileInfo);

		public void onAddFileList(ArrayList<? extends FileInfo> select);

		public void onRemoveFileList(ArrayList<? extends FileInfo> select);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Sets the support Fragment's private mChildFragmentManager field to null by reflection.
		// Each failure is only printed, so detaching never fails because of it.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The dialog is built once, on first use, with the activity current at that moment.
	 */
	protected void showLoadingDialog() {
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(getActivity());
		}
		if (!mLoadingDialog.isShowing()) {
		}
	}

	protected void dismissLoadingDialog() {
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
	}

	protected void onRestoreInstanceData(Bundle savedState) {
	}

	/**
	 * Each subclass refreshes every adapter it owns.
	 */
	public abstract void notifyAdapterDataChanged();

	/**
	 * Returns whether the back key was consumed. The base consumes nothing, so the host handles
	 * the key.
	 */
	public boolean onBackKeyPressed() {
		return false;
	}

	/**
	 * Subclasses pass this field to their adapters in onCreateView, so a listener set later does
	 * not reach adapters already built.
	 */
	public void setOnSelectFileListener(OnSelectFileListener listener) {
		mOnSelectFileListener = listener;
	}

	public void setOnFileLoadListener(OnFileLoadListener listener) {
		mOnFileLoadListener = listener;
	}
}
