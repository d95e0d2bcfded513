/*
 * Shows four cash pages as swipeable tabs under a back button that closes the screen. The pager
 * builds each page on demand from its position. TAB_TITLES supplies both the page count and the
 * tab labels, so the titles array and the switch in getItem are kept in step by index.
 */
package com.cyleto.nshare.cash;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.cyleto.nshare.R;
import com.cyleto.nshare.cash.fragment.EarningsFragment;
import com.cyleto.nshare.cash.fragment.OffersFragment;
import com.cyleto.nshare.cash.fragment.RewardsFragment;
import com.cyleto.nshare.cash.fragment.TransferFragment;
import com.cyleto.nshare.view.PagerSlidingTabStrip;

/**
 * Hosts the cash pages as tabs: offers, rewards, earnings and transfer records.
 */
public class CashActivity extends AppCompatActivity {

    /**
     * Index order here must match the cases in getItem; a fifth title with no case of its own
     * would open another TransferFragment.
     */
    private static final int[] TAB_TITLES = {R.string.cash_tab_offers, R.string.cash_tab_rewards,
            R.string.cash_tab_earnings, R.string.cash_tab_transfer};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.cash_pager);
        // A FragmentStatePagerAdapter may destroy pages that are off screen and call getItem again
        // later, so each case returns a fresh instance.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return OffersFragment.newInstance();
                    case 1:
                        return RewardsFragment.newInstance();
                    case 2:
                        return EarningsFragment.newInstance();
                    // Position 3, the last tab, lands here, as would any index past it.
                    default:
                        return TransferFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
        ((PagerSlidingTabStrip) findViewById(R.id.cash_tabs)).setViewPager(pager);
    }
}
