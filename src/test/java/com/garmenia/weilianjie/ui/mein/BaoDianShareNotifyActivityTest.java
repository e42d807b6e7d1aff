/*
 * Robolectric tests of the article, share and notification lists reached from the mine tab, and of
 * the article banner's auto-turning. row scrolls a list until a data position is laid out and
 * returns that child view. dragAtEnd sends a synthetic upward drag at the end of the list to ask
 * for the next page. Both idle the main looper so the ListView lays out before its children are
 * read. openDetail starts the share detail screen from the launched intent and waits for its title
 * to fill.
 */
package com.garmenia.weilianjie.ui.mein;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dianxun.linkv.R;
import com.garmenia.weilianjie.AppTestBase;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.views.AutoLoadListView;
import com.garmenia.weilianjie.views.looppager.LoopViewPager;
import com.normelor.base.util.TimeUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BaoDianShareNotifyActivityTest extends AppTestBase {

    /** The row view of the given data position, scrolled into sight. */
    static View row(ListView list, int position) {
        // Header views count as list positions, so data position p is list position p plus the
        // header count.
        list.setSelection(position + list.getHeaderViewsCount());
        ShadowLooper.idleMainLooper();
        // Children are indexed from the first visible position; with one header, a first visible
        // position of 8 and data position 11, the row is child 11 + 1 - 8 = 4.
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    /** The user drags the list at its end, which asks for the next page. */
    static void dragAtEnd(ListView list) {
        // The last adapter position includes any header and footer, which brings the very end of
        // the list into view.
        list.setSelection(list.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        // The drag starts at the centre: a down event, then five moves each 20 pixels higher and
        // 100 ms later, then an up 100 pixels above the start at two seconds.
        int x = list.getWidth() / 2, y = list.getHeight() / 2;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 5; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * k, MotionEvent.ACTION_MOVE, x, y - 20 * k, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 100, 0));
        // Idling delivers whatever the list posted in response to the release.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Articles: a first page of ten with a three-page banner, twelve rows after dragging at the
     * end, and a row that opens the web detail screen with its title and url.
     */
    @Test
    public void articlesWithBannerArePagedAndOpen() {
        loginAsDemo();
        BaoDianActivity a = openFromMine(R.id.layout_baodian, BaoDianActivity.class);
        AutoLoadListView list = (AutoLoadListView) a.findViewById(R.id.listView);
        waitForRows(list, 10);
        final LoopViewPager banner = (LoopViewPager) a.findViewById(R.id.viewpager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getAdapter() != null;
            }
        });
        assertEquals(3, banner.getRealCount());
        View first = row(list, 0);
        assertEquals("什么是供应链融资", text(first, R.id.tv_title));
        assertEquals("以核心企业信用为依托，为上下游中小企业提供融资服务。", text(first, R.id.tv_summary));
        assertEquals("36人评论", text(first, R.id.tv_view));

        dragAtEnd(list);
        waitForRows(list, 12);
        assertFalse("the loading footer goes away", list.isLoading());

        click(row(list, 11));
        Intent detail = waitForStarted(a, NewsDetailWebActivity.class);
        assertEquals("提现须知", detail.getStringExtra("title"));
        // The article url is the about url with the endpoint name swapped, so ".../getabout"
        // becomes ".../getnews?id=12".
        assertEquals(HttpUrls.getAboutUrl.replace("getabout", "getnews?id=12"), detail.getStringExtra("url"));
    }

    /**
     * After pause, stop and destroy, nine seconds of looper time must leave the banner's page
     * unchanged.
     */
    @Test
    public void bannerStopsTurningWhenTheScreenIsGone() {
        loginAsDemo();
        ActivityController<BaoDianActivity> screen = Robolectric.buildActivity(BaoDianActivity.class, new Intent()).setup();
        final LoopViewPager banner = (LoopViewPager) screen.get().findViewById(R.id.viewpager);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return banner.getAdapter() != null;
            }
        });
        screen.pause().stop().destroy();
        int shown = banner.getCurrentItem();
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertEquals(shown, banner.getCurrentItem());
    }

    /**
     * Shares: rows show summary, time and view count, opening one adds a view on the detail
     * screen, and a share without a picture hides iv_pic.
     */
    @Test
    public void sharesArePagedAndOpenTheirDetail() {
        loginAsDemo();
        ShareFragmentActivity a = openFromMine(R.id.layout_share, ShareFragmentActivity.class);
        AutoLoadListView list = (AutoLoadListView) a.findViewById(R.id.listView);
        waitForRows(list, 10);
        View newest = row(list, 0);
        assertEquals("微链接使用半年小结", text(newest, R.id.tv_summary));
        // The expected time is built with TimeUtil.getTime from the same milliseconds, so it
        // follows whatever format and zone that method applies.
        String time = TimeUtil.getTime(1713855600000L);
        assertEquals(time, text(newest, R.id.tv_time));
        // The view count is parsed out of text such as "36人浏览" so the detail can be checked for
        // one more.
        int views = Integer.parseInt(text(newest, R.id.tv_view).replace("人浏览", ""));

        click(newest);
        ShareDetailActivity d = openDetail(a);
        assertEquals("微链接使用半年小结", text(d, R.id.tv_title));
        // The detail line joins the time, four spaces and the count plus one, so a row listing 36
        // views gives "37次浏览".
        assertEquals(time + "    " + (views + 1) + "次浏览", text(d, R.id.tv_time));
        assertEquals("累计推荐十二家企业，其中五家成功融资。", text(d, R.id.tv_content));
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_pic).getVisibility());

        dragAtEnd(list);
        waitForRows(list, 12);
        click(row(list, 1)); // "提现被驳回的原因" has no picture
        d = openDetail(a);
        assertEquals("提现被驳回的原因", text(d, R.id.tv_title));
        assertEquals(View.GONE, d.findViewById(R.id.iv_pic).getVisibility());
    }

    /**
     * Starts the detail screen from the intent the list launched and waits until its title text is
     * non-empty before returning it.
     */
    static ShareDetailActivity openDetail(Activity list) {
        final ShareDetailActivity d = start(ShareDetailActivity.class, waitForStarted(list, ShareDetailActivity.class));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(d, R.id.tv_title).length() > 0;
            }
        });
        return d;
    }

    /**
     * Notifications: four rows are loaded; row 1 is expected to show 小微 as sender along with its
     * content and time, and row 2 a different sender.
     */
    @Test
    public void notificationsShowSenderContentAndTime() {
        loginAsDemo();
        NotifyListActivity a = openFromMine(R.id.iv_msg, NotifyListActivity.class);
        AutoLoadListView list = (AutoLoadListView) a.findViewById(R.id.listView);
        waitForRows(list, 4);
        View withoutName = row(list, 1);
        assertEquals("小微", text(withoutName, R.id.tv_name));
        assertEquals("您提交的商机“佛山市南海铝材有限公司”已终止，详情请查看商机进度。", text(withoutName, R.id.tv_content));
        assertEquals(TimeUtil.getTime(1718694000000L), text(withoutName, R.id.tv_time));
        assertEquals("财务中心", text(row(list, 2), R.id.tv_name));
    }

    /**
     * A new account has no notifications, so the empty view and its message appear.
     */
    @Test
    public void noNotificationsShowsTheEmptyView() throws IOException {
        registerFreshUser();
        final NotifyListActivity a = openFromMine(R.id.iv_msg, NotifyListActivity.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return a.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("您暂无消息通知", text(a, R.id.tv_empty));
    }
}
