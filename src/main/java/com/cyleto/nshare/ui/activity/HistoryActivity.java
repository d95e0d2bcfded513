/*
 * Shows the stored transfer history in a list. The user can delete one record, one record together
 * with its received file, or all records. The list loaded from SharedPreferencesUtil is the same
 * instance handed to HistoryAdapter. Each delete therefore removes the entry from that list, calls
 * notifyDataSetChanged to redraw, and then removes it from storage. Back, from the title bar or
 * the system, finishes this screen and opens MainActivity.
 */
package com.cyleto.nshare.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.cyleto.nshare.MainActivity;
import com.cyleto.nshare.NShareApplication;
import com.cyleto.nshare.R;
import com.cyleto.nshare.model.HistoryFile;
import com.cyleto.nshare.ui.adapter.HistoryAdapter;
import com.cyleto.nshare.ui.dialog.DeleteDialog;
import com.cyleto.nshare.ui.dialog.NotifyDialog;
import com.cyleto.nshare.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends AppCompatActivity {
    private ListView mListView;
    private HistoryAdapter mHistoryAdapter;
    /**
     * Replaced in onCreate by the stored list before the adapter is built, so this initial empty
     * list is never shown.
     */
    private List<HistoryFile> mHistorys = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.title_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attentionDialog();
            }
        });

        mHistorys = SharedPreferencesUtil.getInstance(this).getNowHistory();
        mHistoryAdapter = new HistoryAdapter(this, mHistorys);
        mListView = (ListView) findViewById(R.id.history_listview);
        mListView.setAdapter(mHistoryAdapter);
        // The adapter reports a row's delete request by its position, which opens the per-item
        // dialog.
        mHistoryAdapter.setDeleteListener(new HistoryAdapter.DeleteListener() {
            @Override
            public void delete(int i) {
                deleteDialog(i);
            }
        });
    }

    private void clearAllHistories() {
        mHistorys.clear();
        mHistoryAdapter.notifyDataSetChanged();
        SharedPreferencesUtil.getInstance(this).clearTransmitHistory();
    }

    private void deleteHistory(HistoryFile historyFile, int pos) {
        // Removal from the shared list is by index, so pos must still point at historyFile.
        // Storage removal uses the object itself.
        mHistorys.remove(pos);
        mHistoryAdapter.notifyDataSetChanged();
        SharedPreferencesUtil.getInstance(this).deleteTransmitHistory(historyFile);
    }

    private void deleteFile(HistoryFile historyFile, int pos) {
        File file = new File(historyFile.getFileInfo().getSavePath());
        // Only the local file at the record's save path is deleted, and only if present. The
        // record is then dropped as in deleteHistory.
        if(file.exists()) {
            file.delete();
        }
        deleteHistory(historyFile, pos);
    }

    private void deleteDialog(final int position) {
        // The record and its position are captured when the dialog opens and used by both buttons.
        final HistoryFile historyFile = mHistorys.get(position);
        // A record counts as sent by this device when its sender equals
        // NShareApplication.defaultName. The option that also deletes the file is enabled only for
        // records this device did not send.
        boolean iamSender = TextUtils.equals(historyFile.getFileInfo().getSender(), NShareApplication.defaultName);
        final DeleteDialog dialog = new DeleteDialog(this);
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

    private void attentionDialog() {
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setDialogClickListener(new NotifyDialog.DialogButtonClickListener() {
            @Override
            public void OkClick() {
                // The dialog is dismissed first; then the list, the view and storage are all
                // cleared.
                dialog.dismiss();
                clearAllHistories();
            }

            @Override
            public void CancelClick() {
                dialog.dismiss();
            }
        });
        dialog.ShowDialog(R.string.dialog_delete_all_message);
    }

    @Override
    public void onBackPressed() {
        // finish runs before MainActivity is started, so this screen does not stay on the back
        // stack.
        finish();
        startActivity(new Intent(this, MainActivity.class));
    }
}
