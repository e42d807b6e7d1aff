/*
 * Robolectric tests of MainActivity's three tabs and the project screens reached from them: status
 * lists, search, detail, voice playback, the submit form, the finish screen and buyers. Each test
 * logs in as the demo user or registers a fresh one, then the helpers click views. Robolectric
 * only records started activities, so the helpers launch each intent a screen sent. waitFor polls
 * for answers that arrive asynchronously. showTab picks a HomeFragment page by its "type"
 * argument. pullToRefresh and drag play touch gestures. companiesShown records what an adapter
 * holds each time it changes. type, assertTexts and shown take id/value pairs and look views up
 * through find.
 */
package com.garmenia.weilianjie.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.garmenia.weilianjie.AppTestBase;
import com.garmenia.weilianjie.bean.Project;
import com.garmenia.weilianjie.constants.HttpUrls;
import com.garmenia.weilianjie.ui.main.HomeFragment;
import com.garmenia.weilianjie.ui.main.InputFragment;
import com.garmenia.weilianjie.ui.main.MeinFragment;
import com.garmenia.weilianjie.ui.project.ProjectAddActivity;
import com.garmenia.weilianjie.ui.project.ProjectAddFinishActivity;
import com.garmenia.weilianjie.ui.project.ProjectBuyerActivity;
import com.garmenia.weilianjie.ui.project.ProjectBuyerAddActivity;
import com.garmenia.weilianjie.ui.project.ProjectDetailActivity;
import com.garmenia.weilianjie.ui.project.ProjectSearchActivity;
import com.garmenia.weilianjie.views.AutoLoadListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import static com.dianxun.linkv.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The project jobs, all reached from the main screen: tabs, progress, search, detail, submitting, buyers. */
public class MainActivityTest extends AppTestBase {

    @Before
    public void device() {
        // a touched phone is in touch mode (lists keep no selected row); a picked spinner row comes with its view
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Set for each test and cleared after it, so tests in other classes do not get real
        // spinner selection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearDevice() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void tabsShowTheirPagesAndGotoHomeShowsHome() {
        loginAsDemo();
        MainActivity main = start(MainActivity.class, new Intent());
        // MainActivity.instance must point at the activity just started.
        assertSame(main, MainActivity.instance);
        assertShown(main, HomeFragment.class);
        click(main.findViewById(rb_input));
        assertShown(main, InputFragment.class);
        click(main.findViewById(rb_mine));
        assertShown(main, MeinFragment.class);
        // gotoHome's tab switch only completes once the main looper has been idled.
        main.gotoHome();
        shadowOf(Looper.getMainLooper()).idle();
        assertShown(main, HomeFragment.class);
    }

    @Test
    public void statusTabsListTheirProjectsWithCount() {
        loginAsDemo();
        HomeFragment home = fragment(start(MainActivity.class, new Intent()), HomeFragment.class);
        // The arrays are indexed by tab type 0 to 4. Type 0 lists every status, so it has no label
        // to check. Types 2 to 4 each hold exactly one seeded demo project with the named company.
        String[] prefixes = {"您的项目总数: ", "您审核中的项目总数: ", "您批复中的项目总数: ", "您融资中的项目总数: ", "您终止的项目总数: "};
        String[] labels = {null, "审核中", "批复中", "融资中", "已终止"};
        String[] seeded = {null, null, "中山市灯饰照明有限公司", "深圳市华强电子有限公司", "佛山市南海铝材有限公司"};
        for (int type = 0; type < 5; type++) {
            View page = showTab(home, type);
            String count = text(page, tv_proj_num);
            assertTrue(count, count.startsWith(prefixes[type]));
            int num = Integer.parseInt(count.substring(prefixes[type].length()));
            // A page loads at most 10 rows: a count of 23 gives 10 rows, a count of 3 gives 3.
            assertEquals(Math.min(num, 10), rows(page));
            View first = ((ListView) page.findViewById(listView)).getChildAt(0);
            if (labels[type] != null) {
                assertEquals(labels[type], text(first, tv_status));
            }
            if (seeded[type] != null) {
                assertEquals(1, num);
                assertEquals(seeded[type], text(first, tv_company));
            }
        }
    }

    @Test
    public void emptyListsThenPagingAndRefresh() throws Exception {
        MainActivity main = mainAsNewUser();
        HomeFragment home = fragment(main, HomeFragment.class);
        View filtered = showTab(home, 1);
        // A filtered tab shows only the text view for an empty list. The all tab instead shows
        // ll_empty with its button to register a project.
        assertTexts(filtered, tv_empty_other, "暂无审核中的项目哦!");
        assertTrue(shown(filtered, tv_empty_other));
        assertFalse(shown(filtered, ll_empty));
        View all = showTab(home, 0);
        assertTexts(all, tv_proj_num, "您的项目总数: 0");
        assertTrue(shown(all, ll_empty));
        assertFalse(shown(all, tv_empty_other));
        click(all.findViewById(btn_regist));
        waitForStarted(main, ProjectAddActivity.class);

        // Eleven projects are made straight through the server, one more than a page. A refresh
        // then shows 10 rows and scrolling to the end loads the eleventh.
        for (int i = 0; i < 11; i++) {
            newProject();
        }
        pullToRefresh(all, 10);
        assertTexts(all, tv_proj_num, "您的项目总数: 11");
        assertFalse(shown(all, ll_empty));
        ListView list = (ListView) all.findViewById(listView);
        // Drags upward at most ten times, stopping once the last row is visible; reaching the end
        // starts the next page's load.
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            drag(list, list.getHeight() - 10, 10);
        }
        waitFor(() -> rows(all) == 11);
        // The final refresh must drop back to the first page of 10 rows.
        pullToRefresh(all, 10);
    }

    @Test
    public void rotatedMainKeepsItsTabsAndTheirState() {
        loginAsDemo();
        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        showTab(fragment(controller.get(), HomeFragment.class), 2);
        // recreate() rebuilds the activity as a configuration change does; the status pager must
        // keep item 2.
        MainActivity main = controller.recreate().get();
        assertEquals(2, ((ViewPager) fragment(main, HomeFragment.class).getView().findViewById(pager)).getCurrentItem());
        click(main.findViewById(rb_input));
        assertShown(main, InputFragment.class);
    }

    @Test
    public void leavingMainBeforeItsAnswersComeCrashesNothing() throws Exception {
        loginAsDemo();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // Pausing and resuming starts the tabs' loads again; destroying right after leaves those
        // requests unanswered.
        controller.pause().resume(); // back from another screen, the tabs load again
        controller.pause().stop().destroy();
        // Whatever is still queued is then run against the destroyed activity; the test passes if
        // nothing throws.
        landAnswers();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchListsMatchesOrEmptyView() {
        loginAsDemo();
        ProjectSearchActivity search = openSearch(start(MainActivity.class, new Intent()));
        ListView list = (ListView) search.findViewById(listView);
        type(search, search_src_text, "华强");
        // The adapter holds one item after the projects, so a count of 2 means one match and 1
        // means none.
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTexts(list.getChildAt(0), tv_company, "深圳市华强电子有限公司");
        type(search, search_src_text, "没有这家公司");
        waitFor(() -> shown(search, ll_empty));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void searchShowsNoAnswerForAnEarlierKey() throws Exception {
        loginAsDemo();
        ProjectSearchActivity search = openSearch(start(MainActivity.class, new Intent()));
        // The observer is registered before any key is typed, so every change after that is
        // recorded.
        List<String> companies = companiesShown((ListView) search.findViewById(listView));
        // Two keys are typed back to back. Only the answer for the later key may reach the
        // adapter, so the list must hold just its one company.
        type(search, search_src_text, "佛山");
        type(search, search_src_text, "华强");
        landAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[深圳市华强电子有限公司]", companies.toString());
    }

    @Test
    public void searchDropsTheNextPageOfAnEarlierKey() throws Exception {
        MainActivity main = mainAsNewUser();
        for (int i = 0; i < 11; i++) {
            newProject();
        }
        ProjectSearchActivity search = openSearch(main);
        AutoLoadListView list = (AutoLoadListView) search.findViewById(listView);
        type(search, search_src_text, "测试企业");
        // Waits for the first page of 10 rows for the key that matches every project made above.
        waitForRows(list, 10);
        List<String> companies = companiesShown(list);
        // Asks for page 2 of the old key directly, as reaching the list's end would, and then
        // types a new key. An empty record means that page 2 never reached the adapter, because
        // the observer adds nothing for a list with no projects.
        list.getAutoLoadListener().loadMore(); // scrolled to the end
        type(search, search_src_text, "没有这家公司");
        landAnswers();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", companies.toString());
        assertTrue(shown(search, ll_empty));
    }

    @Test
    public void detailShowsProjectPlaysVoiceAndListsBuyers() {
        DataSource[] played = new DataSource[1];
        // The provider records which source was played and reports a 5000 ms clip, which the
        // detail shows as 5''.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played[0] = source;
            return new ShadowMediaPlayer.MediaInfo(5000, 0);
        });
        // Type 3 is the 融资中 tab, whose first row is the seeded project checked below.
        ProjectDetailActivity detail = openDetail(3);
        assertTexts(detail, tv_company, "深圳市华强电子有限公司", tv_name, "李华", tv_phone, "13912345678", tv_position, "财务总监",
                tv_status, "融资中", tv_time_type, "批复时间", tv_tips, "年采购额约两千万，急需流动资金。", tv_length, "5''");
        assertFalse(shown(detail, layout_end));
        click(detail.findViewById(tv_voice));
        // The voice file is fetched from the media server on HttpUrls.Host, port 8080.
        assertEquals(DataSource.toDataSource("http://" + HttpUrls.Host + ":8080/MediaServer/files/voice-1001.amr"), played[0]);
        assertTexts(detail, tv_voice, "播放中...");
        // Six seconds passes the 5 s clip, so playback completes and the label goes back to 播放.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTexts(detail, tv_voice, "播放");
        ListView list = (ListView) openBuyers(detail).findViewById(listView);
        assertEquals(3, list.getAdapter().getCount());
        // The first buyer's name is shown in tv_num.
        assertTexts(list.getChildAt(0), tv_num, "华为技术有限公司", tv_amount, "120万");
    }

    @Test
    public void terminatedDetailShowsReasonWithoutVoiceAndEmptyBuyers() {
        ProjectDetailActivity detail = openDetail(4);
        assertTexts(detail, tv_status, "已终止", tv_time_type, "终止时间", tv_end_reason, "企业近两年连续亏损，不符合融资条件");
        assertTrue(shown(detail, layout_end));
        assertFalse(shown(detail, ll_voice));
        assertFalse(shown(detail, ll_tips));
        assertTrue(shown(openBuyers(detail), ll_empty));
    }

    @Test
    public void positionsLoadAndPickedSuggestionFillsCompany() throws Exception {
        ProjectAddActivity add = openAdd(mainAsNewUser());
        Spinner positions = (Spinner) add.findViewById(tv_position);
        // Five positions load, and the first is selected by default.
        assertEquals(5, positions.getAdapter().getCount());
        assertEquals("总经理", positions.getSelectedItem());
        type(add, et_company, "深圳市华");
        // One-slot array so the lambda can hand out the popup it found.
        PopupWindow[] popup = new PopupWindow[1];
        waitFor(() -> (popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null);
        assertTrue(popup[0].isShowing());
        ListView suggestions = (ListView) popup[0].getContentView().findViewById(listView);
        assertEquals(3, suggestions.getAdapter().getCount());
        // Index 1 picks the second of the three suggestions.
        shadowOf(suggestions).performItemClick(1);
        assertTexts(add, et_company, "深圳市华星光电技术有限公司");
        assertFalse(popup[0].isShowing());
    }

    @Test
    public void missingFieldsAreRefusedAndFormLinkGoesToACheckedEmail() throws Exception {
        ProjectAddActivity add = openAdd(mainAsNewUser());
        // The refusals come in order. After each one, the field just complained about is filled
        // from the id/text pairs, so the next click reaches the next check. The last refusal is
        // for the two-digit phone "12".
        String[] refusals = {"请填写买方名称", "请填写联系人", "请填写联系人电话", "电话号码必须大于2位数"};
        Object[] fields = {et_company, "某某有限公司", et_name, "张三", et_phone, "12"};
        for (int i = 0; i < refusals.length; i++) {
            click(add.findViewById(btn_confirm));
            waitForToast(refusals[i]);
            // Nothing is filled after the fourth refusal, which is why only the first three steps
            // type.
            if (i < 3) {
                type(add, fields[2 * i], fields[2 * i + 1]);
            }
        }
        // Each row is an address typed into the dialog and the toast expected for it.
        String[][] emails = {{"", "请输入邮件地址"}, {"not-an-address", "邮件格式不对"}, {"boss@example.com", "发送成功"}};
        for (String[] email : emails) {
            click(add.findViewById(btn_other));
            // The email dialog is the latest one shown after btn_other; its content view is the
            // address field.
            Dialog dialog = ShadowDialog.getLatestDialog();
            type(dialog, content, email[0]);
            click(dialog.findViewById(btn_confirm));
            waitForToast(email[1]);
        }
    }

    @Test
    public void recordedVoicePositionAndTipsAreSubmitted() throws Exception {
        ProjectAddActivity add = openAdd(mainAsNewUser());
        click(add.findViewById(iv_voice));
        // The add form starts the recorder for a result. The test starts it by hand and later
        // passes the result back.
        Intent request = waitForStarted(add, VoiceReocrdActivity.class);
        VoiceReocrdActivity recorder = start(VoiceReocrdActivity.class, request);
        // Three taps on one button: the first records, the second stops and changes the label to
        // 保存, the third saves and finishes.
        click(recorder.findViewById(btn_voice_record));
        waitFor(() -> "1''".equals(text(recorder, tv_time)));
        click(recorder.findViewById(btn_voice_record));
        assertTexts(recorder, btn_voice_record, "保存");
        click(recorder.findViewById(btn_voice_record));
        assertTrue(recorder.isFinishing());
        Intent clip = shadowOf(recorder).getResultIntent();
        int length = clip.getIntExtra(VoiceReocrdActivity.VOICE_LENGTH, 0);
        // the stand-in recorder writes no sound: the microphone's clip is put in the file here
        try (FileOutputStream out = new FileOutputStream(clip.getStringExtra(VoiceReocrdActivity.VOICE_PATH))) {
            out.write("#!AMR\n||||".getBytes("US-ASCII"));
        }
        // The recorder's result is passed to the add form under the same request, which then shows
        // the clip's length.
        shadowOf(add).receiveResult(request, Activity.RESULT_OK, clip);
        assertTexts(add, tv_length, length + "''");

        // nanoTime makes the company name unique, so it matches no earlier project.
        String company = "语音测试企业" + System.nanoTime();
        type(add, et_company, company, et_name, "钱七", et_phone, "13711112222", et_input, "老客户介绍");
        ((Spinner) add.findViewById(tv_position)).setSelection(2);
        // Idles so the spinner's selection is in place before submitting.
        shadowOf(Looper.getMainLooper()).idle();
        click(add.findViewById(btn_confirm));
        // The finish screen's intent carries the new project's id, which is used to open its
        // detail.
        String id = waitForStarted(add, ProjectAddFinishActivity.class).getStringExtra("id");
        assertTrue(add.isFinishing());
        assertTexts(detail(id), tv_company, company, tv_position, "采购经理", tv_tips, "老客户介绍", tv_length, length + "''");
    }

    @Test
    public void companyAlreadySubmittedShowsCollisionAndClearsForm() throws Exception {
        ProjectAddActivity add = openAdd(mainAsNewUser());
        // This company already has a project on the server, so submitting answers with the
        // collision dialog and not the finish screen.
        type(add, et_company, "广州白云化工有限公司", et_name, "孙八", et_phone, "13733334444");
        click(add.findViewById(btn_confirm));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("商机碰撞", shadowOf(dialog).getTitle().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        // Pressing the dialog's positive button empties all three fields.
        assertTexts(add, et_company, "", et_name, "", et_phone, "");
    }

    @Test
    public void buyerAddedFromFinishScreenShowsInProjectBuyers() throws Exception {
        MainActivity main = mainAsNewUser();
        String id = newProject();
        click(main.findViewById(rb_input));
        // The finish screen is started directly with the new project's id while main is on the
        // input tab.
        ProjectAddFinishActivity finish = start(ProjectAddFinishActivity.class, new Intent().putExtra("id", id));
        click(finish.findViewById(btn_now));
        ProjectBuyerAddActivity buyerAdd = start(ProjectBuyerAddActivity.class, waitForStarted(finish, ProjectBuyerAddActivity.class));
        Spinner payTypes = (Spinner) buyerAdd.findViewById(sp_paytype);
        // A selected view means the pay types have loaded.
        waitFor(() -> payTypes.getSelectedView() != null);
        assertEquals(5, payTypes.getAdapter().getCount());
        click(buyerAdd.findViewById(btn_confirm));
        waitForToast("请输入买方名称");

        type(buyerAdd, et_company, "美的集团股份有限公司", et_product, "压缩机", et_count, "30");
        // Index 3 shows as 信用证 in the buyer list.
        payTypes.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        click(buyerAdd.findViewById(btn_confirm));
        // Waits for the dialog that has a content view, which is not just any dialog shown
        // earlier.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(content) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertTexts(done, content, "添加成功，是否继续添加?", btn_cancel, "完成");
        // 完成 finishes the add screen, and main must be back on the home tab although the input tab
        // was picked before.
        click(done.findViewById(btn_cancel));
        assertTrue(buyerAdd.isFinishing());
        assertShown(main, HomeFragment.class);
        ListView list = (ListView) openBuyers(detail(id)).findViewById(listView);
        assertTexts(list.getChildAt(0), tv_num, "美的集团股份有限公司", tv_product, "压缩机", tv_amount, "30万",
                tv_paytype, "信用证", tv_zhangqi, "0天");
    }

    @Test
    public void noOnFinishScreenGoesHome() {
        loginAsDemo();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity main = controller.get();
        click(main.findViewById(rb_mine));
        // Main is paused, saved and stopped, the state it is in while another screen is in front.
        controller.pause().saveInstanceState(new Bundle()).stop(); // behind the finish screen
        ProjectAddFinishActivity finish = start(ProjectAddFinishActivity.class, new Intent().putExtra("id", "1"));
        click(finish.findViewById(btn_no));
        assertTrue(finish.isFinishing());
        // Main comes back after the finish screen's 否 and shows home, although the mine tab was
        // picked.
        controller.restart().start().resume();
        assertShown(main, HomeFragment.class);
    }

    /** A new user, registered with the server (the code read from its log), on the main screen. */
    private MainActivity mainAsNewUser() throws Exception {
        registerFreshUser();
        return start(MainActivity.class, new Intent());
    }

    private static String newProject() throws Exception {
        // Adds a project through the server URL with a unique company name and returns the "id"
        // member of the answer.
        return serverData(HttpUrls.businessAddUrl, "company", "测试企业" + System.nanoTime(), "contact", "赵六",
                "contactphone", "020123456", "position", "总经理").get("id").getAsString();
    }

    /** The submit form from the 项目提交 tab's button, once its positions are in. */
    private static ProjectAddActivity openAdd(MainActivity main) {
        click(main.findViewById(rb_input));
        click(fragment(main, InputFragment.class).getView().findViewById(btn_confirm));
        ProjectAddActivity add = start(ProjectAddActivity.class, waitForStarted(main, ProjectAddActivity.class));
        // A selected view on the positions spinner means its list has loaded, so callers can fill
        // the form at once.
        waitFor(() -> ((Spinner) add.findViewById(tv_position)).getSelectedView() != null);
        return add;
    }

    private static ProjectSearchActivity openSearch(MainActivity main) {
        click(fragment(main, HomeFragment.class).getView().findViewById(btn_right));
        return start(ProjectSearchActivity.class, waitForStarted(main, ProjectSearchActivity.class));
    }

    /** The companies of the list's rows, added each time its rows change. */
    private static List<String> companiesShown(ListView list) {
        // Filled later by the observer; the caller reads it after the adapter has changed.
        List<String> shown = new ArrayList<>();
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Stops before the adapter's last item, the extra one after the projects, as
                // rows() does.
                for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
                    shown.add(((Project) list.getAdapter().getItem(i)).getCompany());
                }
            }
        });
        return shown;
    }

    /** The first row of the demo user's tab of that status, tapped. */
    private ProjectDetailActivity openDetail(int type) {
        loginAsDemo();
        MainActivity main = start(MainActivity.class, new Intent());
        // Taps the first row of that status tab, which sends the detail screen's intent with the
        // project id.
        click(((ListView) showTab(fragment(main, HomeFragment.class), type).findViewById(listView)).getChildAt(0));
        return detail(waitForStarted(main, ProjectDetailActivity.class).getStringExtra("id"));
    }

    private static ProjectDetailActivity detail(String id) {
        ProjectDetailActivity detail = start(ProjectDetailActivity.class, new Intent().putExtra("id", id));
        // A non-empty status text marks that the detail answer has been shown.
        waitFor(() -> text(detail, tv_status).length() > 0);
        return detail;
    }

    private static ProjectBuyerActivity openBuyers(ProjectDetailActivity detail) {
        // On the detail screen, btn_confirm opens the buyer list.
        click(detail.findViewById(btn_confirm));
        return start(ProjectBuyerActivity.class, waitForStarted(detail, ProjectBuyerActivity.class));
    }

    /** Taps the status tab and waits for its first page (and the list's 1 s "stop refreshing"). */
    private static View showTab(HomeFragment home, int type) {
        // The tabs view's first child is the strip that holds one view per status, so child number
        // type is that tab.
        click(((ViewGroup) ((ViewGroup) home.getView().findViewById(tabs)).getChildAt(0)).getChildAt(type));
        View page = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            // Keeps the view of the child fragment whose "type" argument matches. If none matches,
            // page stays null.
            page = f.getArguments().getInt("type") == type ? f.getView() : page;
        }
        View shown = page;
        // An effectively final copy of page for the lambda.
        waitFor(() -> text(shown, tv_proj_num).length() > 0);
        // 1100 ms outlasts the list's 1 s delay before it stops refreshing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return page;
    }

    private static int rows(View page) {
        // Minus one for the extra item after the projects.
        return ((ListView) page.findViewById(listView)).getAdapter().getCount() - 1;
    }

    /**
     * Scrolls to the top once the last load's 1 s is over, pulls down and waits for page 1.
     * Robolectric does not draw, so the spinner's move animation never ends to tell the
     * listener: that last step is played here.
     */
    private static void pullToRefresh(View page, int rows) throws Exception {
        // Waits out the previous load's 1 s so the layout accepts a new pull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        ListView list = (ListView) page.findViewById(listView);
        // Drags down at most ten times until the list can scroll up no further.
        for (int i = 0; i < 10 && list.canScrollVertically(-1); i++) {
            drag(list, 10, list.getHeight() - 10);
        }
        SwipeRefreshLayout layout = (SwipeRefreshLayout) page.findViewById(refreshLayout);
        // A downward drag from 10 to 1000 pulls the refresh spinner past its trigger.
        drag(layout, 10, 1000);
        assertTrue(layout.isRefreshing());
        // Reads SwipeRefreshLayout's private mListener field by reflection, so this depends on
        // that field name in the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        // Waits until the page has exactly the requested number of rows.
        waitFor(() -> rows(page) == rows);
    }

    private static void drag(View view, int fromY, int toY) {
        // Every event shares down time t. The ten moves are 100 ms apart in equal steps, e.g. from
        // 10 to 1000 at 109, 208 and so on up to 1000, and the up comes at t + 2000.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, toY, 0));
        // Idles so the gesture's posted work runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        // Fails the test when MainActivity holds no fragment of that type.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static void assertShown(MainActivity main, Class<?> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Every fragment must be visible exactly when it is the given tab's class; its
            // toString names it in the failure.
            assertEquals(f.toString(), tab.isInstance(f), f.isVisible());
        }
    }

    /**
     * Looks the view up through find, so in may be whatever find accepts: an activity, a dialog or
     * a view.
     */
    private static boolean shown(Object in, int id) {
        return find(in, id).getVisibility() == View.VISIBLE;
    }

    /**
     * Takes id/text pairs; an odd count throws ArrayIndexOutOfBoundsException. Ids given as int
     * constants arrive boxed as Integer.
     */
    private static void type(Object in, Object... idAndText) {
        for (int i = 0; i < idAndText.length; i += 2) {
            ((TextView) find(in, (Integer) idAndText[i])).setText((String) idAndText[i + 1]);
        }
    }

    /** Pairs of view id and the text it shows. */
    private static void assertTexts(Object in, Object... idAndText) {
        // Compares each expected text with the one shown, pair by pair in order.
        for (int i = 0; i < idAndText.length; i += 2) {
            assertEquals(idAndText[i + 1], text(in, (Integer) idAndText[i]));
        }
    }
}
