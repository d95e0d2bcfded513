/*
 * Shows the file-transfer history read from SharedPreferencesUtil and lets the user remove
 * entries. The list is loaded once when the view is created. A row's delete action opens a
 * DeleteDialog. One button removes only the history record; the other also deletes the saved file,
 * and it is enabled only when the local user was not the sender. Every removal updates the
 * in-memory list, refreshes the adapter and updates the stored history.
 */
package com.cyleto.nshare.cash.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.HistoryFile;
import com.cyleto.nshare.ui.adapter.HistoryAdapter;
import com.cyleto.nshare.ui.dialog.DeleteDialog;
import com.cyleto.nshare.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TransferFragment extends Fragment  {

    private ListView mListView;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Passed to HistoryAdapter at construction; each change made here is followed by
     * notifyDataSetChanged.
     */
    private List<HistoryFile> mHistorys = new ArrayList<>();
    private View emptyView;

    public static TransferFragment newInstance() {
        return new TransferFragment();
    }

    public TransferFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_history, container, false);
        initView(view);
        setupListener();
        loadData();
        return view;
    }

    private void loadData() {
        // Fills the list the adapter holds, so notifyDataSetChanged shows it.
        mHistorys.addAll(SharedPreferencesUtil.getInstance(getActivity()).getNowHistory());
        // Switches between the list and the empty view by history count. Later deletions do not
        // switch them back.
        if (mHistorys.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        mHistoryAdapter.notifyDataSetChanged();
    }

    private void initView(View view) {
        mListView = (ListView) view.findViewById(R.id.history_listview);
        mHistoryAdapter = new HistoryAdapter(getActivity(), mHistorys);
        mListView.setAdapter(mHistoryAdapter);
        emptyView = view.findViewById(R.id.empty_layout);
    }
    private void setupListener() {

        mHistoryAdapter.setDeleteListener(new HistoryAdapter.DeleteListener() {
            @Override
            public void delete(int i) {
                deleteDialog(i);
            }
        });
    }


    private void clearAllHistories() {
        // Clears the in-memory list and the stored transfer history together, so neither reappears
        // on the next load.
        mHistorys.clear();
        mHistoryAdapter.notifyDataSetChanged();
        SharedPreferencesUtil.getInstance(getActivity()).clearTransmitHistory();
    }

    private void deleteHistory(HistoryFile historyFile, int pos) {
        // pos must be a valid index into mHistorys, or remove throws IndexOutOfBoundsException;
        // the stored entry is then deleted by value.
        mHistorys.remove(pos);
        mHistoryAdapter.notifyDataSetChanged();
        SharedPreferencesUtil.getInstance(getActivity()).deleteTransmitHistory(historyFile);
    }

    private void deleteFile(HistoryFile historyFile, int pos) {
        // The file is deleted only if it exists at its save path; the result of delete is not
        // checked before the history entry is removed.
        File file = new File(historyFile.getFileInfo().getSavePath());
        if (file.exists()) {
            file.delete();
        }
        deleteHistory(historyFile, pos);
    }
    private void deleteDialog(int pos) {
        // The position and entry are captured when the dialog opens, so its buttons act on that
        // row even if they are pressed later.
        final int position = pos;

        final HistoryFile historyFile = mHistorys.get(position);
        // The entry counts as sent by this device when its sender equals
        // NShareApplication.defaultName. In that case the file-deleting button is disabled, so
        // only received files can be removed from storage.
        boolean iamSender = TextUtils.equals(historyFile.getFileInfo().getSender(), NShareApplication.defaultName);
        final DeleteDialog dialog = new DeleteDialog(getActivity());
        dialog.setmItem2ButtonEnable(!iamSender);
        dialog.setDialogClickListener(new DeleteDialog.DialogButtonClickListener() {
            @Override
            public void OnDelete() {
                deleteHistory(historyFile, position);
                dialog.dismiss();
            }

            @Override
            public void OnDeleteAll() {
                deleteFile(historyFile, position);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
