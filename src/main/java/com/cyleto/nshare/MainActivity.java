package com.cyleto.nshare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyleto.nshare.adapter.NavMenuAdapter;
import com.cyleto.nshare.cash.CashActivity;
import com.cyleto.nshare.connectpc.ConnectPcActivity;
import com.cyleto.nshare.model.MenuInfo;
import com.cyleto.nshare.ui.activity.BluetoothActivity;
import com.cyleto.nshare.ui.activity.FreeInviteActivity;
import com.cyleto.nshare.ui.activity.HistoryActivity;
import com.cyleto.nshare.ui.activity.NotificationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Start screen: the tabs where the user picks what to send, and the navigation menu that opens
 * the other screens.
 */
public class MainActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    private List<MenuInfo> mMenus = new ArrayList<>();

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
                startActivity(new Intent(MainActivity.this, mMenus.get(position).getTarget()));
            }
        });
    }
}
