/*
 * Robolectric tests for the cash screen, reached by tapping the second row of the main menu, and
 * its four tabbed pages: offers, rewards, earnings and transfer history. Each test opens the
 * screen through the menu, switches tabs by clicking tab views, and drives refreshes either by
 * calling the swipe layout's listener directly or with real touch events. Canned answers fill the
 * lists. setUp clears the preferences helper's static state and makes web image loads fail at
 * once, so tests share no stored history and touch no network. Persistence is checked by opening
 * the screen a second time from a new main activity.
 */
package com.cyleto.nshare.cash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.cyleto.nshare.MainActivity;
import com.cyleto.nshare.R;
import com.cyleto.nshare.cash.fragment.EarningsFragment;
import com.cyleto.nshare.cash.fragment.OffersFragment;
import com.cyleto.nshare.cash.fragment.RewardsFragment;
import com.cyleto.nshare.cash.fragment.TransferFragment;
import com.cyleto.nshare.model.FileInfo;
import com.cyleto.nshare.model.HistoryFile;
import com.cyleto.nshare.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CashActivityTest {

    @Before
    public void setUp() throws Exception {
        // Sets the helper's three static fields to null, so getInstance has to build a new
        // instance. Stored offers, rewards or transfer history from an earlier test therefore
        // can't show up in this one.
        for (String name : new String[]{"sharedPreferencesUtil", "sp", "edit"}) {
            Field f = SharedPreferencesUtil.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        // The canned thumbnails name hosts off this machine: web images fail here without a fetch.
        Glide.get(RuntimeEnvironment.getApplication()).register(GlideUrl.class, InputStream.class,
                new ModelLoaderFactory<GlideUrl, InputStream>() {
                    @Override
                    public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
                        return new StreamModelLoader<GlideUrl>() {
                            @Override
                            public DataFetcher<InputStream> getResourceFetcher(final GlideUrl model, int width, int height) {
                                return new DataFetcher<InputStream>() {
                                    @Override
                                    public InputStream loadData(Priority priority) throws IOException {
                                        throw new IOException("offline: " + model);
                                    }

                                    @Override
                                    public void cleanup() {
                                    }

                                    @Override
                                    public String getId() {
                                        // The URL string is the fetcher id, which Glide uses as
                                        // the cache key for the request.
                                        return model.toStringUrl();
                                    }

                                    @Override
                                    public void cancel() {
                                    }
                                };
                            }
                        };
                    }

                    @Override
                    public void teardown() {
                    }
                });
    }

    /**
     * Clicks menu position 1 and takes the intent MainActivity started, checking it targets
     * CashActivity. That intent then builds the real activity, and the looper is drained so posted
     * startup work has run.
     */
    private static CashActivity openFromMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.menu_listview)).performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CashActivity.class.getName(), intent.getComponent().getClassName());
        CashActivity activity = Robolectric.buildActivity(CashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View page(CashActivity activity, int tab, Class<? extends Fragment> type) {
        // The tab views sit in the first child of cash_tabs, so tab is an index into that child's
        // children.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.cash_tabs)).getChildAt(0);
        tabs.getChildAt(tab).performClick();
        // Draining the looper lets the tab switch and any fragment transaction finish before the
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the view of the first fragment of the wanted type. Throws AssertionError when
        // none is attached.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static ListView list(View page) {
        return (ListView) page.findViewById(R.id.container_listview);
    }

    /**
     * getChildAt counts laid-out child views, not adapter positions, so this only works for rows
     * on screen while the list is scrolled to the top.
     */
    private static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The pull-down gesture ends by calling the page's refresh listener. */
    private static void pullToRefresh(View page) throws Exception {
        // The listener is held in a private field of the support library's SwipeRefreshLayout.
        // Reading it by reflection lets the test call onRefresh without a gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(page.findViewById(R.id.swipeLayout))).onRefresh();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Activity openDetail(Activity host, View button, Class<? extends Activity> type) {
        button.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the next one started.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(type, intent).setup().get();
        // Both offer and reward detail screens are expected to show the offer-detail title string.
        assertEquals(detail.getString(R.string.cash_offer_detail_title),
                ((TextView) detail.findViewById(R.id.title_name)).getText().toString());
        return detail;
    }

    @Test
    public void offersRefreshAddsAnsweredOffersKeepsThemAndOpensDetail() throws Exception {
        CashActivity activity = openFromMenu();
        View offers = page(activity, 0, OffersFragment.class);
        assertEquals(0, list(offers).getCount());

        pullToRefresh(offers);
        // Before the refresh the list is empty. The refresh answers with two offers: row 0 titled
        // "ad" with "+point100", row 1 with "+gold10".
        assertEquals(2, list(offers).getCount());
        assertEquals("ad", rowText(list(offers), 0, R.id.text_title));
        assertEquals("+point100", rowText(list(offers), 0, R.id.btn_open));
        assertEquals("+gold10", rowText(list(offers), 1, R.id.btn_open));
        // A second refresh replaces the offers shown and stored; it adds none twice.
        pullToRefresh(offers);
        assertEquals(2, list(offers).getCount());

        Activity detail = openDetail(activity, list(offers).getChildAt(1).findViewById(R.id.btn_open), OfferDetailActivity.class);
        detail.findViewById(R.id.detail_downit).performClick();
        // Tapping the download button only closes the detail screen.
        assertTrue(detail.isFinishing());

        // The answered offers were stored, so the next visit shows them without a refresh.
        View again = page(openFromMenu(), 0, OffersFragment.class);
        assertEquals(2, list(again).getCount());
    }

    @Test
    public void rewardsRefreshAddsAnsweredRewardsKeepsThemAndBuyOnlyCloses() throws Exception {
        CashActivity activity = openFromMenu();
        View rewards = page(activity, 1, RewardsFragment.class);
        assertEquals(0, list(rewards).getCount());

        pullToRefresh(rewards);
        assertEquals(2, list(rewards).getCount());
        assertEquals("paypal", rowText(list(rewards), 1, R.id.text_title));
        assertEquals("-1000", rowText(list(rewards), 1, R.id.btn_open));
        pullToRefresh(rewards);
        assertEquals(2, list(rewards).getCount());

        Activity detail = openDetail(activity, list(rewards).getChildAt(1).findViewById(R.id.btn_open), RewardDetailActivity.class);
        // The detail screen is told which order was tapped.
        assertEquals(1, detail.getIntent().getIntExtra("orderid", -1));
        detail.findViewById(R.id.detail_buyit).performClick();
        assertTrue(detail.isFinishing());
        // Buying closes the screen and starts no other activity.
        assertNull(shadowOf(detail).getNextStartedActivity());

        View again = page(openFromMenu(), 1, RewardsFragment.class);
        assertEquals(2, list(again).getCount());
        // No order with id 99 is stored after the buy.
        assertNull(new OrderDBHandler(activity).getOrder(99));
    }

    @Test
    public void earningsShowAnsweredRecordsAndLoadMoreWhenPulledUpAtTheEnd() throws Exception {
        View earnings = page(openFromMenu(), 2, EarningsFragment.class);
        // The earnings page shows two records on opening, without any refresh.
        assertEquals(2, list(earnings).getCount());
        assertEquals("CHECK", rowText(list(earnings), 0, R.id.btn_open));
        assertEquals("DONE", rowText(list(earnings), 1, R.id.btn_open));

        // Each answer holds the whole list, so it replaces the rows shown.
        pullToRefresh(earnings);
        assertEquals(2, list(earnings).getCount());
        // The row object is kept so a later load can be detected by identity, because the row
        // count stays at 2.
        Object shown = list(earnings).getAdapter().getItem(0);

        View refresh = earnings.findViewById(R.id.swipeLayout);
        long t = SystemClock.uptimeMillis();
        // Down at y 400, move to 250 and up at 100 over 100 ms: a 300 px upward drag on the swipe
        // layout, the pull-up that asks for more.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 250, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        // Right after the gesture the rows are still the same objects, so the load runs later, not
        // during the touch events.
        assertSame(shown, list(earnings).getAdapter().getItem(0));
        // Advancing the main looper clock by one second runs the delayed load. The count stays 2
        // and row 0 is a new object, so the answer replaced the rows and did not append them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list(earnings).getCount());
        assertNotSame(shown, list(earnings).getAdapter().getItem(0));
    }

    @Test
    public void transferPageListsSavedHistoryAndDeletesEntries() throws Exception {
        FileInfo info = new FileInfo(1, "notes", 5, "/sdcard/notes.txt", 1006);
        info.setSender("Bob", 0);
        info.setSendDate(1000L);
        info.formatFileSavePath();
        // Stores one history entry before the screen opens, so the transfer page loads it on its
        // first display.
        SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())
                .addTransmitHistory(new HistoryFile(info, 3));

        View transfer = page(openFromMenu(), 3, TransferFragment.class);
        ListView list = (ListView) transfer.findViewById(R.id.history_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, transfer.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("notes", ((TextView) list.getChildAt(0).findViewById(R.id.text_title)).getText().toString());

        // Clicking a row opens an options dialog. dialog_item1 deletes the entry from both the
        // adapter and stored history.
        list.getChildAt(0).findViewById(R.id.item_parent).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_item1).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, SharedPreferencesUtil.getInstance(transfer.getContext()).getNowHistory().size());
    }

    @Test
    public void transferPageWithoutHistoryShowsEmptyView() {
        View transfer = page(openFromMenu(), 3, TransferFragment.class);
        // After setUp's reset there is no stored history, so the empty view is visible and the
        // list is GONE.
        assertEquals(View.VISIBLE, transfer.findViewById(R.id.empty_layout).getVisibility());
        assertEquals(View.GONE, transfer.findViewById(R.id.history_listview).getVisibility());
    }
}
