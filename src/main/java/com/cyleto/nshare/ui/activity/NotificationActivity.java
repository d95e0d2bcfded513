/*
 * Lists the News rows stored in DatabaseHandler's news table in a ListView, through a
 * NotificationAdapter. The adapter's button callback marks an item seen in memory and in the
 * database. An item click asks for confirmation and then deletes the item from both. After every
 * load or delete, checkEmpty shows either the list or the empty layout.
 */
package com.cyleto.nshare.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.nshare.R;
import com.cyleto.nshare.gcm.DatabaseHandler;
import com.cyleto.nshare.gcm.News;
import com.cyleto.nshare.ui.adapter.NotificationAdapter;
import com.cyleto.nshare.ui.dialog.NotifyDialog;

import java.util.List;

public class NotificationActivity extends AppCompatActivity {

    private DatabaseHandler mDatabaseHandler;

    private NotificationAdapter mAdapter;

    private View emptyView;

    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initTitle();
        initView();
        // loadData must follow initView, which creates mDatabaseHandler and mAdapter.
        loadData();
    }

    private void initTitle() {
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_name)).setText(R.string.title_notification);
    }

    private void initView() {
        emptyView = findViewById(R.id.empty_layout);
        mListView = (ListView) findViewById(R.id.notification_listview);
        mAdapter = new NotificationAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setOnButtonCallback(new NotificationAdapter.OnButtonCallback() {
            @Override
            public void OnClick(String link, int pos) {
                final News news = mAdapter.getItem(pos);
                // Updates the in-memory item so the list redraws as seen at once, then writes the
                // same flag to the database by ID.
                news.setSeen("Y");
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                mDatabaseHandler.setSeen(news.getID(), DatabaseHandler.TABLE_NEWS);
            }

            @Override
            public void OnItemClick(int position) {
                deleteDialog(position);
            }
        });
        // Created after the callback is registered; that is enough because no click can arrive
        // before onCreate returns.
        mDatabaseHandler = new DatabaseHandler(getApplicationContext());
    }

    private void deleteDialog(int pos) {
        // The item is read when the dialog opens, so the later delete acts on that object, not on
        // whatever sits at the position by then.
        final News news = mAdapter.getItem(pos);
        final NotifyDialog dialog = new NotifyDialog(this);
        dialog.setDialogClickListener(new NotifyDialog.DialogButtonClickListener() {
            @Override
            public void OkClick() {
                // Removes the item from the list and from the database; deleting the last item
                // shows the empty view.
                if (mAdapter != null) {
                    mAdapter.removeItem(news);
                    mAdapter.notifyDataSetChanged();
                    mDatabaseHandler.deleteNews(news);
                    checkEmpty();
                }
                dialog.dismiss();
            }

            @Override
            public void CancelClick() {
                dialog.dismiss();
            }
        });
        dialog.ShowDialog(R.string.dialog_delete_notification);
    }

    private void loadData() {
        List<News> newses = mDatabaseHandler.getAllNews(DatabaseHandler.TABLE_NEWS);
        // Items are added one by one and the list is refreshed once at the end; with no rows the
        // empty layout is shown.
        for (int i = 0; i < newses.size(); i++) {
            mAdapter.addItem(newses.get(i));
        }
        mAdapter.notifyDataSetChanged();
        checkEmpty();
    }

    private void checkEmpty() {
        // Exactly one of the list and the empty layout is visible after each call.
        if (mAdapter.getCount() > 0) {
            mListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }
}
