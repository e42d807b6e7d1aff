/*
 * Robolectric tests of MainActivity's home tab and mine tab and of the screens the mine tab opens,
 * comparing what the views show with serverData for the same HttpUrls endpoint. Each test first
 * signs in through loginAsDemo or registerFreshUser, then starts MainActivity or a screen, clicks
 * views and polls with the waitFor helpers until network results reach the main thread. Banner
 * timing is checked by advancing the main looper clock with ShadowLooper. Camera and gallery
 * answers are fed back through ShadowActivity.receiveResult. waitForPicture polls an ImageView
 * until its drawable is a loaded bitmap rather than a resource placeholder.
 */
package com.garmenia.weilianjie.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dianxun.linkv.R;
import com.garmenia.weilianjie.AppTestBase;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.ui.MainActivity;
import com.garmenia.weilianjie.ui.mein.BankCardListActivity;
import com.garmenia.weilianjie.ui.mein.BaoDianActivity;
import com.garmenia.weilianjie.ui.mein.FortuneListActivity;
import com.garmenia.weilianjie.ui.mein.FortuneMeasureActivity;
import com.garmenia.weilianjie.ui.mein.NotifyListActivity;
import com.garmenia.weilianjie.ui.mein.PersonInfoActivity;
import com.garmenia.weilianjie.ui.mein.SettingActivity;
import com.garmenia.weilianjie.ui.mein.SettingSuggestionActivityTest;
import com.garmenia.weilianjie.ui.mein.ShareFragmentActivity;
import com.garmenia.weilianjie.ui.mein.WithdrawActivity;
import com.garmenia.weilianjie.ui.mein.WithdrawFinishedActivity;
import com.garmenia.weilianjie.ui.mein.WithdrawListActivity;
import com.garmenia.weilianjie.views.AutoLoadListView;
import com.garmenia.weilianjie.views.looppager.LoopViewPager;
import com.google.gson.JsonObject;
import com.normelor.base.util.corp.CropHelper;
import com.normelor.base.util.corp.CropParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeinFragmentTest extends AppTestBase {

    /**
     * Home tab: the money, business and expected-income texts come from the homePageDataUrl data,
     * the banner holds one page per advertise entry, and four seconds of looper time turn it by
     * one page.
     */
    @Test
    public void homeShowsServerFiguresAndTurnsTheBanner() throws Exception {
        loginAsDemo();
        MainActivity main = start(MainActivity.class, new Intent());
        // Selecting the rb_input radio button shows InputFragment, whose view tab returns.
        click(main.findViewById(R.id.rb_input));
        View home = tab(main, InputFragment.class);
        JsonObject figures = serverData(HttpUrls.homePageDataUrl);
        // The expected text is Java's double-to-string form, so an income of 100 must read
        // "100.0"; waitForText polls because the request finishes asynchronously.
        waitForText(home, R.id.tv_money, "" + figures.get("income").getAsDouble());
        assertEquals(figures.get("business").getAsString(), text(home, R.id.tv_shangji));
        assertEquals("" + figures.get("preincome").getAsDouble(), text(home, R.id.tv_measure));
        LoopViewPager pager = (LoopViewPager) home.findViewById(R.id.viewpager);
        // getRealCount is the number of advertise entries, not the size of the looped adapter.
        assertEquals(figures.getAsJsonArray("advertise").size(), pager.getRealCount());
        assertTrue(home.findViewById(R.id.indicator).isShown());
        int first = pager.getCurrentItem();
        // Advancing the main looper clock by four seconds runs the pending auto-turn, and exactly
        // one turn is expected in that span.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(first + 1, pager.getCurrentItem());
    }

    /**
     * The banner must stay put while MainActivity is paused and start turning again after resume.
     */
    @Test
    public void bannerRestsWhileTheScreenIsAway() {
        loginAsDemo();
        // An ActivityController is kept, unlike with start, so that pause and resume can be driven
        // by hand.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        click(controller.get().findViewById(R.id.rb_input));
        final LoopViewPager pager = (LoopViewPager) tab(controller.get(), InputFragment.class).findViewById(R.id.viewpager);
        // The current item only means something once the adapter from the banner request has been
        // set.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        int shown = pager.getCurrentItem();
        controller.pause();
        // Eight idle seconds, twice the span that turns the page in the home test, must leave the
        // page unchanged while paused.
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertEquals(shown, pager.getCurrentItem());
        final Object before = pager.getAdapter();
        controller.resume();
        // After resume the banner gets a different adapter instance, and waiting for it makes the
        // page read next belong to the restarted banner.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != before;
            }
        });
        shown = pager.getCurrentItem();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(shown + 1, pager.getCurrentItem());
    }

    /**
     * Mine tab: the name comes from the vcard, the balance matches the home tab, the avatar loads,
     * and each of ten entries launches its screen.
     */
    @Test
    public void minePageShowsProfileAndBalanceAndOpensEachScreen() throws Exception {
        loginAsDemo();
        MainActivity main = start(MainActivity.class, new Intent());
        // The balance is first awaited on the home tab, so the mine tab is checked for the same
        // figure without a further wait.
        String balance = "" + serverData(HttpUrls.homePageDataUrl).get("income").getAsDouble();
        waitForText(tab(main, InputFragment.class), R.id.tv_money, balance);
        click(main.findViewById(R.id.rb_mine));
        View mine = tab(main, MeinFragment.class);
        JsonObject vcard = serverData(HttpUrls.getVcardUrl);
        waitForText(mine, R.id.tv_name, vcard.get("name").getAsString());
        assertEquals(balance, text(mine, R.id.tv_money));
        waitForPicture((ImageView) mine.findViewById(R.id.circle_avatar));
        // entries and screens are parallel arrays of ten, and both the avatar and the name open
        // PersonInfoActivity.
        int[] entries = {R.id.iv_setting, R.id.iv_msg, R.id.layout_money, R.id.layout_cash, R.id.btn_cash,
                R.id.layout_baodian, R.id.layout_share, R.id.layout_measure, R.id.circle_avatar, R.id.tv_name};
        Class<?>[] screens = {SettingActivity.class, NotifyListActivity.class, FortuneListActivity.class,
                WithdrawListActivity.class, BankCardListActivity.class, BaoDianActivity.class,
                ShareFragmentActivity.class, FortuneMeasureActivity.class, PersonInfoActivity.class, PersonInfoActivity.class};
        Intent opened = null;
        // opened ends up holding the intent from the last click, on tv_name, and the profile
        // screen is then started with it.
        for (int i = 0; i < entries.length; i++) {
            click(mine.findViewById(entries[i]));
            opened = waitForStarted(main, screens[i]);
        }
        PersonInfoActivity info = start(PersonInfoActivity.class, opened);
        View shown = info.getWindow().getDecorView();
        // PersonInfoActivity puts a label before each value, so a name X appears as "昵称：X".
        assertEquals("昵称：" + vcard.get("name").getAsString(), text(shown, R.id.tv_name));
        assertEquals("性别：" + vcard.get("sex").getAsString(), text(shown, R.id.tv_sex));
        waitForPicture((ImageView) info.findViewById(R.id.circle_avatar));
    }

    /**
     * Rename and avatar upload run on a new account. The name goes through the input dialog and
     * the avatar through camera and then gallery, each confirmed by the same success toast.
     */
    @Test
    public void personInfoSavesNewNameAndUploadedAvatar() throws Exception {
        registerFreshUser();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        click(main.findViewById(R.id.rb_mine));
        View mine = tab(main, MeinFragment.class);
        waitForText(mine, R.id.tv_name, serverData(HttpUrls.getVcardUrl).get("name").getAsString());
        click(mine.findViewById(R.id.tv_name));
        PersonInfoActivity info = start(PersonInfoActivity.class, waitForStarted(main, PersonInfoActivity.class));

        click(info.findViewById(R.id.tv_name));
        // After the name click, the input dialog is the most recently shown dialog.
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.content)).setText("新昵称");
        click(input.findViewById(R.id.btn_confirm));
        waitForToast("修改成功");
        assertEquals("昵称：新昵称", text(info.getWindow().getDecorView(), R.id.tv_name));
        // Pausing and resuming MainActivity is expected to make the mine tab show the new name.
        controller.pause().resume();
        waitForText(mine, R.id.tv_name, "新昵称");

        // starting the camera, the platform has the media provider scan its file:// output (MediaStore.scanFile)
        Robolectric.setupContentProvider(SettingSuggestionActivityTest.MediaProvider.class, MediaStore.AUTHORITY);
        // Clicking the avatar opens a chooser dialog, and its take-photo button starts the camera
        // for a result.
        click(info.findViewById(R.id.circle_avatar));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_head_icon_takephoto));
        ShadowActivity.IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
        // The camera result is read from the file that a default CropParams points its uri at, so
        // a 7x5 PNG is written there before the result is delivered.
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", new File(new CropParams().uri.getPath()));
        // Clearing toasts keeps the earlier rename toast from satisfying the next wait.
        ShadowToast.reset();
        // The data intent is null, so the picture has to come from the file written above.
        shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
        waitForToast("修改成功");
        String avatar = serverData(HttpUrls.getVcardUrl).get("smallavatar").getAsString();
        // The uploaded avatar's server path must end with the crop cache file name, and the url
        // itself is the failure message.
        assertTrue(avatar, avatar.endsWith(CropHelper.CROP_CACHE_FILE_NAME));
        waitForPicture((ImageView) info.findViewById(R.id.circle_avatar));

        ShadowToast.reset();
        click(info.findViewById(R.id.circle_avatar));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_choice_head_icon_album));
        ShadowActivity.IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
        // The gallery answer is a file uri in the app cache holding a 5x7 PNG, the other shape
        // from the camera picture.
        File picked = new File(app.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(5, 7, BufferedImage.TYPE_INT_RGB), "png", picked);
        shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitForToast("修改成功");
        // A second upload must change the stored smallavatar url.
        assertNotEquals(avatar, serverData(HttpUrls.getVcardUrl).get("smallavatar").getAsString());
    }

    /**
     * Income history: header totals come from fortuneHeaderUrl, a first page of ten rows loads,
     * and the rest arrives after scrolling to the end.
     */
    @Test
    public void incomeHistoryShowsTotalsAndPagesTheRecords() throws Exception {
        loginAsDemo();
        FortuneListActivity screen = openFromMine(R.id.layout_money, FortuneListActivity.class);
        View v = screen.getWindow().getDecorView();
        JsonObject totals = serverData(HttpUrls.fortuneHeaderUrl);
        waitForText(v, R.id.tv_num, "获得收益" + totals.get("count").getAsInt() + "笔");
        assertEquals("" + totals.get("allincome").getAsDouble(), text(v, R.id.tv_count));
        assertEquals("" + totals.get("income").getAsDouble(), text(v, R.id.tv_already));
        assertEquals("" + totals.get("lastincome").getAsDouble(), text(v, R.id.tv_get));
        AutoLoadListView list = (AutoLoadListView) screen.findViewById(R.id.listView);
        waitForRows(list, 10);
        // Position 10 is just past the ten loaded rows, so the end of the list comes into view,
        // and idling lets the selection lay out.
        list.setSelection(10);
        ShadowLooper.idleMainLooper();
        // The registered scroll listener is handed an idle state at the end of the list, which is
        // expected to request the next page.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The row count must then reach the header's count field; a count of 15, for example,
        // needs one more page of 5.
        waitForRows(list, totals.get("count").getAsInt());
        // Once every row is in, the loading footer must be gone and the empty view hidden.
        assertFalse(list.isLoading());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_empty).getVisibility());
    }

    /**
     * A new account has no income records: the header shows a count of zero and the empty view
     * shows its message.
     */
    @Test
    public void incomeHistoryOfANewUserIsEmpty() throws Exception {
        registerFreshUser();
        FortuneListActivity screen = openFromMine(R.id.layout_money, FortuneListActivity.class);
        View v = screen.getWindow().getDecorView();
        waitForText(v, R.id.tv_num, "获得收益0笔");
        final View empty = screen.findViewById(R.id.ll_empty);
        // isShown also requires every parent to be visible, so this waits until the empty view is
        // actually on screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return empty.isShown();
            }
        });
        assertEquals("您暂无财富记录", text(v, R.id.tv_empty));
    }

    /**
     * The expected-income text wraps the server's preincome, so 12.5 gives "预计收益12.5元".
     */
    @Test
    public void expectedIncomeIsTheServers() throws Exception {
        loginAsDemo();
        FortuneMeasureActivity screen = openFromMine(R.id.layout_measure, FortuneMeasureActivity.class);
        double preincome = serverData(HttpUrls.perincomeUrl).get("preincome").getAsDouble();
        waitForText(screen.getWindow().getDecorView(), R.id.tv_preincome, "预计收益" + preincome + "元");
    }

    /**
     * Withdrawal: the card list rows, the amount checks, a withdrawal of 100 that ends on the
     * summary screen, and then the history listing it first as pending.
     */
    @Test
    public void withdrawToACardShowsInFinishedScreenBalanceAndHistory() throws Exception {
        loginAsDemo();
        MainActivity main = start(MainActivity.class, new Intent());
        click(main.findViewById(R.id.rb_mine));
        View mine = tab(main, MeinFragment.class);
        click(mine.findViewById(R.id.btn_cash));
        BankCardListActivity cards = start(BankCardListActivity.class, waitForStarted(main, BankCardListActivity.class));
        ListView cardList = (ListView) cards.findViewById(R.id.listView);
        waitForRows(cardList, 2);
        // getView with a null convertView inflates a fresh row for position 0 without depending on
        // list layout.
        View row = cardList.getAdapter().getView(0, null, cardList);
        assertEquals("中国工商银行", text(row, R.id.tv_name));
        assertEquals("张*", text(row, R.id.tv_type));
        assertEquals("**** **** **** 3445", text(row, R.id.tv_cardno));
        // The bank logo is checked by the resource id its drawable was created from.
        assertEquals(R.drawable.yh_gs, shadowOf(((ImageView) row.findViewById(R.id.iv_logo)).getDrawable()).getCreatedFromResId());
        cardList.performItemClick(row, 0, 0);
        WithdrawActivity withdraw = start(WithdrawActivity.class, waitForStarted(cards, WithdrawActivity.class));

        double balance = serverData(HttpUrls.homePageDataUrl).get("income").getAsDouble();
        // tv_max shows the home-page income as the amount that can be withdrawn.
        waitForText(withdraw.getWindow().getDecorView(), R.id.tv_max, "可提现金额" + balance + "元");
        EditText amount = (EditText) withdraw.findViewById(R.id.et_money);
        // Refused inputs pair with messages by index: an empty field gets its own message, while
        // zero, more than the balance and a lone dot share the range message.
        String[] refused = {"", "0", "" + (balance + 1), "."};
        String[] messages = {"请输入提现金额", "提现金额必须大于0，小于可提现金额", "提现金额必须大于0，小于可提现金额",
                "提现金额必须大于0，小于可提现金额"};
        for (int i = 0; i < refused.length; i++) {
            amount.setText(refused[i]);
            click(withdraw.findViewById(R.id.btn_confirm));
            assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            // Resetting after each try makes getTextOfLatestToast report only the toast from that
            // click.
            ShadowToast.reset();
        }
        amount.setText("100");
        click(withdraw.findViewById(R.id.btn_confirm));
        WithdrawFinishedActivity finished = start(WithdrawFinishedActivity.class, waitForStarted(withdraw, WithdrawFinishedActivity.class));
        // The amount screen is expected to be finishing once the summary screen opens.
        assertTrue(withdraw.isFinishing());
        View done = finished.getWindow().getDecorView();
        assertEquals("中国工商银行(尾号3445)", text(done, R.id.tv_bank));
        // Amounts show as the double string plus the currency unit, so 100 reads "100.0元".
        assertEquals("100.0元", text(done, R.id.tv_money));

        // mine still belongs to the running MainActivity, so its withdraw-history entry can be
        // clicked after the other screens.
        click(mine.findViewById(R.id.layout_cash));
        WithdrawListActivity history = start(WithdrawListActivity.class, waitForStarted(main, WithdrawListActivity.class));
        // tv_already must equal the balance minus the 100 just withdrawn, as a double string;
        // 1234.5 gives "1134.5".
        waitForText(history.getWindow().getDecorView(), R.id.tv_already, "" + (balance - 100));
        ListView rows = (ListView) history.findViewById(R.id.listView);
        waitForRows(rows, 5);
        // Row 0 is the newest withdrawal, still pending, with its reason area hidden.
        View newest = rows.getAdapter().getView(0, null, rows);
        assertEquals("100.0元", text(newest, R.id.tv_count));
        assertEquals("待审批", text(newest, R.id.tv_status));
        assertEquals(View.GONE, newest.findViewById(R.id.ll_reason).getVisibility());
        // Row 2 is a rejected withdrawal whose reason area is visible and holds the rejection
        // text.
        View rejected = rows.getAdapter().getView(2, null, rows);
        assertEquals("已驳回", text(rejected, R.id.tv_status));
        assertEquals(View.VISIBLE, rejected.findViewById(R.id.ll_reason).getVisibility());
        assertEquals("开户支行与卡号不符，请核对后重新申请", text(rejected, R.id.tv_reason));
    }

    /** Waits until the image loader replaced the placeholder with a loaded picture. */
    static void waitForPicture(final ImageView view) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Robolectric records the resource id a drawable was created from, so a
                // placeholder reports its id. A bitmap built from downloaded data reports none,
                // which is why a BitmapDrawable with a non-positive id is required.
                return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() <= 0;
            }
        });
    }

}
