/*
 * Keeps the user's pick of files across the category tabs and hands it to DataSender. Tab
 * fragments report ticks through the OnSelectFileListener callbacks. Each tick goes through
 * addSelected or removeSelected, which keep mSelectedFiles unique by path and capped at
 * SEND_FILE_LIMIT_NUM, and then the count label is refreshed. The send button passes a copy of the
 * selection on and clears it, unticking the files and redrawing every tab. The drawer menu opens
 * other screens by list position, and the back key goes to the current tab first.
 */
package com.cyleto.nshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyleto.nshare.adapter.NavMenuAdapter;
import com.cyleto.nshare.async.MusicPreLoadAsyncTask;
import com.cyleto.nshare.async.PicturePreLoadAsyncTask;
import com.cyleto.nshare.cash.CashActivity;
import com.cyleto.nshare.connectpc.ConnectPcActivity;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.MenuInfo;
import com.cyleto.nshare.transmit.DataSender;
import com.cyleto.nshare.ui.activity.BluetoothActivity;
import com.cyleto.nshare.ui.activity.FreeInviteActivity;
import com.cyleto.nshare.ui.activity.HistoryActivity;
import com.cyleto.nshare.ui.activity.NShareActivity;
import com.cyleto.nshare.ui.activity.NotificationActivity;
import com.cyleto.nshare.ui.adapter.CategoryAdapter;
import com.cyleto.nshare.ui.fragment.BaseFragment;
import com.cyleto.nshare.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen: the tabs where the user picks what to send, and the navigation menu that opens
 * the other screens.
 */
public class MainActivity extends AppCompatActivity implements BaseFragment.OnSelectFileListener {

    private DrawerLayout mDrawerLayout;
    /**
     * Filled once in initMenu; the click handler maps a row position straight to this list, so the
     * list and the adapter must keep the same order.
     */
    private List<MenuInfo> mMenus = new ArrayList<>();
    private ViewPager mViewPager;
    private CategoryAdapter mCategoryAdapter;
    private TextView mSelectedCountTv;
    /**
     * The picked files in pick order, each file once.
     */
    private List<FileInfo> mSelectedFiles = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        findViewById(R.id.title_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        initMenu();
        initTabs();
        // Fill the photo and music caches that the Photo and Music tabs read first.
        new PicturePreLoadAsyncTask(this).execute();
        new MusicPreLoadAsyncTask(this).execute();
    }

    private void initMenu() {
        mMenus.add(new MenuInfo(R.string.menu_history, R.drawable.ic_menu_history, HistoryActivity.class));
        mMenus.add(new MenuInfo(R.string.menu_cash, R.drawable.ic_menu_cash, CashActivity.class));
        mMenus.add(new MenuInfo(R.string.menu_connectpc, R.drawable.ic_menu_connectpc, ConnectPcActivity.class));
        mMenus.add(new MenuInfo(R.string.menu_free_invite, R.drawable.ic_menu_free_invite, FreeInviteActivity.class));
        mMenus.add(new MenuInfo(R.string.menu_bluetooth, R.drawable.ic_menu_bluetooth, BluetoothActivity.class));
        mMenus.add(new MenuInfo(R.string.menu_notification, R.drawable.ic_menu_notification, NotificationActivity.class));
        ListView menuList = (ListView) findViewById(R.id.menu_listview);
        menuList.setAdapter(new NavMenuAdapter(this, mMenus));
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawers();
                // getTarget gives the screen class for that row; the drawer is closed first so it
                // is not left open on return.
                startActivity(new Intent(MainActivity.this, mMenus.get(position).getTarget()));
            }
        });
    }

    private void initTabs() {
        mSelectedCountTv = (TextView) findViewById(R.id.selected_count_tv);
        mViewPager = (ViewPager) findViewById(R.id.category_vp);
        mCategoryAdapter = new CategoryAdapter(this, getSupportFragmentManager());
        mViewPager.setAdapter(mCategoryAdapter);
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.category_tabs);
        tabStrip.setViewPager(mViewPager);
        // Runs only after mSelectedCountTv is set above, and shows the empty count before any tab
        // reports a pick.
        updateSelectedCount();
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSelection();
            }
        });
    }

    /**
     * Outside a group the selection is queued and the share screen opens to create or join one;
     * in a group it goes out at once and the chat room comes back.
     */
    private void sendSelection() {
        // This flag decides the path; NShareApplication.Reset clears it when the group session
        // ends.
        if (NShareApplication.isConnectedNow) {
            // Each branch gets a copy of the list, so the clearSelection at the end cannot empty
            // what was handed over.
            DataSender.getInstance().sendingFileDirectly(new ArrayList<FileInfo>(mSelectedFiles));
            finish();
        } else {
            DataSender.getInstance().addFilesForSending(new ArrayList<FileInfo>(mSelectedFiles));
            startActivity(new Intent(this, NShareActivity.class));
        }
        clearSelection();
    }

    private void updateSelectedCount() {
        mSelectedCountTv.setText(getString(R.string.main_selected_count, mSelectedFiles.size()));
    }

    /**
     * A linear scan that matches on path, not on object, so the same file reported by two tabs as
     * different FileInfo objects counts once; TextUtils.equals treats two null paths as equal.
     */
    private int indexOfSelected(FileInfo fileInfo) {
        for (int i = 0; i < mSelectedFiles.size(); i++) {
            if (TextUtils.equals(mSelectedFiles.get(i).getPath(), fileInfo.getPath())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds a file unless it is already picked; past the limit the file's tick is taken back.
     * Returns false when the limit stopped it.
     */
    private boolean addSelected(FileInfo fileInfo) {
        // A file already in the list counts as a success, so re-ticking it neither duplicates it
        // nor shows the limit toast.
        if (indexOfSelected(fileInfo) >= 0) {
            return true;
        }
        // The check uses the size before adding: with a limit of 5, a file is added when 4 are
        // picked and refused when 5 are.
        if (mSelectedFiles.size() >= SEND_FILE_LIMIT_NUM) {
            fileInfo.setIsSelected(0);
            return false;
        }
        mSelectedFiles.add(fileInfo);
        return true;
    }

    private void removeSelected(FileInfo fileInfo) {
        int index = indexOfSelected(fileInfo);
        // Files that were never picked are ignored.
        if (index >= 0) {
            mSelectedFiles.remove(index);
        }
    }

    @Override
    public void onAddFile(FileInfo fileInfo) {
        if (!addSelected(fileInfo)) {
            Toast.makeText(this, R.string.send_file_num_limit, Toast.LENGTH_SHORT).show();
        }
        updateSelectedCount();
    }

    @Override
    public void onRemoveFile(FileInfo fileInfo) {
        removeSelected(fileInfo);
        updateSelectedCount();
    }

    @Override
    public void onAddFileList(ArrayList<? extends FileInfo> select) {
        boolean limited = false;
        for (FileInfo fileInfo : select) {
            // The loop keeps going after the first refusal, so every later new file in the batch
            // is unticked too, and the OR gathers the refusals into one toast.
            limited |= !addSelected(fileInfo);
        }
        if (limited) {
            Toast.makeText(this, R.string.send_file_num_limit, Toast.LENGTH_SHORT).show();
        }
        updateSelectedCount();
    }

    @Override
    public void onRemoveFileList(ArrayList<? extends FileInfo> select) {
        for (FileInfo fileInfo : select) {
            removeSelected(fileInfo);
        }
        updateSelectedCount();
    }

    /**
     * Empties the selection, takes back the ticks and redraws the tabs.
     */
    private void clearSelection() {
        // Ticks are taken back before the clear, since afterwards the list no longer holds these
        // files.
        for (FileInfo fileInfo : mSelectedFiles) {
            fileInfo.setIsSelected(0);
        }
        mSelectedFiles.clear();
        updateSelectedCount();
        // Every tab redraws, not only the current one, so no page keeps showing stale ticks.
        for (BaseFragment fragment : mCategoryAdapter.getFragments()) {
            fragment.notifyAdapterDataChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // The current tab goes back inside itself first (out of a folder or an album).
        BaseFragment current = mCategoryAdapter.getFragments().get(mViewPager.getCurrentItem());
        // Relies on getFragments listing fragments in page order; a tab returns true when it
        // handled the key itself, and only otherwise does the activity's default back handling
        // run.
        if (!current.onBackKeyPressed()) {
            super.onBackPressed();
        }
    }
}
