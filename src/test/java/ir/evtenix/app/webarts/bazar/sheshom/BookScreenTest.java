/*
 * Covers the book screen and what follows from it, each part driven against StubServer data.
 * Practice and learning lists are opened by tapping chapter rows in the pager's tabs or by
 * building ActivityList's intent directly. The tests check the free-view gate and purchase checks
 * before ActivityPracticeShow, and the practice page's text, zoom, banner and issue reports. They
 * also cover the rating request on repeated visits, server-fed learning items, question and
 * text-book downloads to files, and the error and retry paths of DialogDownload. tabList finds the
 * list of the tab currently on screen; row builds a fresh adapter view for each call.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ir.evtenix.app.webarts.bazar.sheshom.ViewPager.TabWithIconActivity;

/** The book screen, the practice list and its gate, a practice, learning, questions and downloads. */
public class BookScreenTest extends AppTestBase {

    private TabWithIconActivity openBook(int bookId) {
        // G.book_id must be set before starting, because onCreate reads it for the toolbar title.
        G.book_id = bookId;
        return start(TabWithIconActivity.class, null);
    }

    private ListView tabList(TabWithIconActivity activity, int tab) {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        // Without the 100 ms idle, the fragment of the newly chosen tab would not yet have reached
        // RESUMED.
        idleFor(100);
        ListView found = null;
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only the resumed fragment is the tab on screen, because the pager resumes the
            // current fragment alone; if none has a view yet, the result is null.
            if (fragment.isResumed() && fragment.getView() != null) {
                found = fragment.getView().findViewById(R.id.lstFragment);
            }
        }
        return found;
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row each time, so state left on an
        // earlier row is not carried into it.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void bookScreenTabsOpenChapterPractices() {
        TabWithIconActivity activity = openBook(1);
        // Book 1's name from the database becomes the toolbar title.
        assertEquals("ریاضی", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        // The last tab got its icon, so icons were set after the tabs were built.
        assertNotNull(tabs.getTabAt(3).getIcon());

        ListView chapters = tabList(activity, 0);
        // Book 1 has two chapters in the practice tab.
        assertEquals(2, chapters.getAdapter().getCount());
        View first = row(chapters, 0);
        assertEquals("فصل اول", ((TextView) first.findViewById(R.id.txtChapterName)).getText().toString());
        first.findViewById(R.id.lytChapterList).performClick();
        Intent intent = next(activity);
        assertEquals(ActivityList.class.getName(), intent.getComponent().getClassName());
        // The chapter tap passes the chapter's id, the practice type, and the chapter's title
        // rather than the label shown on the row.
        assertEquals(1, intent.getIntExtra("CHAPTER_ID", 0));
        assertEquals("GAMBEGAM_PRACTICE", intent.getStringExtra("TYPE"));
        assertEquals("عدد و الگوهای عددی", intent.getStringExtra("CHAPTER_NAME"));

        // Tab 1 is learning: row 1 is chapter 2, opened with type LEARN.
        row(tabList(activity, 1), 1).findViewById(R.id.lytChapterList).performClick();
        intent = next(activity);
        assertEquals(2, intent.getIntExtra("CHAPTER_ID", 0));
        assertEquals("LEARN", intent.getStringExtra("TYPE"));
    }

    private ActivityList practices(int chapterId) {
        // The same extras a chapter tap passes, so the list can be opened without going through
        // the book screen.
        Intent intent = new Intent(app, ActivityList.class)
                .putExtra("CHAPTER_ID", chapterId).putExtra("CHAPTER_NAME", "عدد و الگوهای عددی").putExtra("TYPE", "GAMBEGAM_PRACTICE");
        return start(ActivityList.class, intent);
    }

    private Intent tapPractice(ActivityList activity, int position) {
        ListView list = activity.findViewById(R.id.lstList);
        row(list, position).findViewById(R.id.lytPracticeList).performClick();
        // The next started intent, or null when the gate opened nothing.
        return next(activity);
    }

    @Test
    public void practiceListInPageOrderWithTypes() {
        ActivityList activity = practices(1);
        assertEquals("عدد و الگوهای عددی", activity.getSupportActionBar().getTitle());
        ListView list = activity.findViewById(R.id.lstList);
        // Chapter 1 has three practices in page order; row 1 shows its type and "صفحه 12".
        assertEquals(3, list.getAdapter().getCount());
        View row = row(list, 1);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lytPracticeList).getVisibility());
        assertEquals("فعالیت", ((TextView) row.findViewById(R.id.txtPLName)).getText().toString());
        assertEquals("صفحه 12", ((TextView) row.findViewById(R.id.txtPLPage)).getText().toString());
    }

    @Test
    public void gateOpensForBuyersAndSpendsFreeViewsOtherwise() throws Exception {
        // free views: from 10 the practice opens plainly, below 5 with the count left
        register(10);
        ActivityList activity = practices(1);
        // The first tap at 10 free views opens practice 1 without NUMBER_SHOW and spends one view,
        // leaving 9.
        Intent opened = tapPractice(activity, 0);
        assertEquals(ActivityPracticeShow.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("PRACTICE_ID", 0));
        assertFalse(opened.hasExtra("NUMBER_SHOW"));
        assertEquals(9, G.xx());
        // Five G.xyx calls take 9 down to 4.
        for (int i = 0; i < 5; i++) {
            G.xyx();
        }
        opened = tapPractice(activity, 1);
        // Tapping at 4 spends one more, and the count left, 3, is passed as NUMBER_SHOW.
        assertEquals(3, opened.getIntExtra("NUMBER_SHOW", -1));
        assertEquals(3, G.xx());

        // none left: the buy dialog
        for (int i = 0; i < 3; i++) {
            G.xyx();
        }
        // After three more G.xyx calls the count is 0, so the tap opens nothing and DialogBuy
        // shows.
        assertNull(tapPractice(activity, 2));
        assertTrue(latestDialog() instanceof DialogBuy);

        // a counter that does not match its check value counts as none
        prefs().edit().putInt("demo_counter", 8).commit();
        // A demo_counter of 8 that does not match its check value gives 0.
        assertEquals(0, G.xx());

        // bought: every practice opens and no free view is spent
        buyCurrentYear();
        // G.x is recomputed from G.y() after the purchase is written, because the teardown set it
        // to false and buyCurrentYear does not refresh it.
        G.x = G.y();
        opened = tapPractice(activity, 2);
        assertEquals(3, opened.getIntExtra("PRACTICE_ID", 0));
        // Once bought, practice 3 opens with no NUMBER_SHOW, even though no free views are left.
        assertFalse(opened.hasExtra("NUMBER_SHOW"));
    }

    @Test
    public void oldYearModeOpensOnlyWhenThatYearIsBought() throws Exception {
        register(10);
        ActivityList activity = practices(1);
        G.old_active = true;
        // In older-year mode without buy_old, the tap opens nothing, and the 10 free views stay
        // untouched.
        assertNull(tapPractice(activity, 0));
        assertEquals(10, G.xx());
        prefs().edit().putBoolean("buy_old", true).commit();
        // With buy_old true, the same tap opens the practice.
        assertEquals(ActivityPracticeShow.class.getName(), tapPractice(activity, 0).getComponent().getClassName());
    }

    private static String html(ActivityPracticeShow activity) {
        WebView web = activity.findViewById(R.id.webPracticeShow);
        // The HTML most recently loaded into the WebView, read from Robolectric's shadow.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void practiceShowsDecryptedTextZoomsAndReportsIssues() throws Exception {
        register(10);
        // Loads the stored user into G, so the issue report below carries user1.
        G.getUserMeta();
        ActivityPracticeShow activity = start(ActivityPracticeShow.class,
                new Intent(app, ActivityPracticeShow.class).putExtra("PRACTICE_ID", 1).putExtra("NUMBER_SHOW", 3));
        // The title is built from the practice's page number, 10.
        assertEquals("تمرین صفحه 10", activity.getSupportActionBar().getTitle());
        // The practice body is shown decrypted inside the HTML.
        assertTrue(html(activity).contains("پاسخ نهایی برابر است با: <b>x = 42</b>"));
        assertTrue(latestDialog() instanceof DialogBuy);
        // NUMBER_SHOW 3 opens DialogBuy, whose text quotes the count as ' 3 '.
        assertTrue(((TextView) latestDialog().findViewById(R.id.txtBuyText)).getText().toString().contains("' 3 '"));
        latestDialog().dismiss();

        activity.findViewById(R.id.btnBig).performClick();
        // One btnBig press sets the width to 130%, and two btnLow presses bring it back to 100%.
        assertTrue(html(activity).contains("width: 130%"));
        activity.findViewById(R.id.btnLow).performClick();
        activity.findViewById(R.id.btnLow).performClick();
        assertTrue(html(activity).contains("width: 100%"));

        // the banner for users who have not bought
        waitForServerState();
        // Once ads have arrived, a practice opened without NUMBER_SHOW by a user who has not
        // bought shows the advertise area.
        ActivityPracticeShow second = start(ActivityPracticeShow.class, new Intent(app, ActivityPracticeShow.class).putExtra("PRACTICE_ID", 2));
        assertEquals(View.VISIBLE, second.findViewById(R.id.lytAdvertise).getVisibility());

        activity.findViewById(R.id.btnIssue).performClick();
        DialogIssue issue = (DialogIssue) latestDialog();
        EditText text = issue.findViewById(R.id.edtIssue);
        text.setText("غلط");
        issue.findViewById(R.id.btnSendIssue).performClick();
        // A too-short description is refused with a toast, and the dialog stays open.
        assertEquals("توضیحات کاملی وارد کنید", lastToast());
        text.setText("پاسخ این تمرین اشتباه است");
        issue.findViewById(R.id.btnSendIssue).performClick();
        waitFor(() -> !issue.isShowing());
        assertEquals("گزارش با موفقیت ثبت شد", lastToast());
        // The server keeps the report under user1 in its issues list.
        assertEquals("user1", server.data.getJSONArray("issues").getJSONObject(0).getString("username"));

        activity.findViewById(R.id.btnIssue).performClick();
        DialogIssue again = (DialogIssue) latestDialog();
        ((EditText) again.findViewById(R.id.edtIssue)).setText("پاسخ این تمرین اشتباه است");
        again.findViewById(R.id.btnSendIssue).performClick();
        waitFor(() -> !again.isShowing());
        // A second report of the same practice by the same user is answered as already registered.
        assertEquals("قبلا ثبت شده است", lastToast());
    }

    @Test
    public void buyersAreAskedToRateOnEveryTwentiethVisit() throws Exception {
        buyCurrentYear();
        // A store that reports logged in, so the rating request can be sent to it.
        installStore(true);
        Intent practice = new Intent(app, ActivityPracticeShow.class).putExtra("PRACTICE_ID", 2);
        prefs().edit().putInt("comment_count", 19).commit();
        // At 19, a visit only counts up to 20 and starts nothing.
        assertNull(next(start(ActivityPracticeShow.class, practice)));
        assertEquals(20, prefs().getInt("comment_count", 0));

        // The next visit asks for a rating with an ACTION_EDIT intent and sets the comment flag.
        Intent rate = next(start(ActivityPracticeShow.class, practice));
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertTrue(prefs().getBoolean("comment", false));
        // With the comment flag set, a later visit starts no rating request.
        assertNull(next(start(ActivityPracticeShow.class, practice)));
        assertEquals(21, prefs().getInt("comment_count", 0));
    }

    @Test
    public void learningItemsFromServerOpenTheirAddress() throws Exception {
        // The learning list of chapter 1 fills from the server, not from the database.
        ActivityList activity = start(ActivityList.class,
                new Intent(app, ActivityList.class).putExtra("CHAPTER_ID", 1).putExtra("TYPE", "LEARN"));
        ListView list = activity.findViewById(R.id.lstList);
        // The list starts empty and shows two items once the server answers.
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = row(list, 0);
        String url = server.data.getJSONArray("learn").getJSONObject(0).getString("url");
        // The price text carries the thousand-toman unit.
        assertTrue(((TextView) row.findViewById(R.id.txtproductpricelist)).getText().toString().contains("هزار تومان"));
        // Tapping an item opens its server address through ACTION_VIEW.
        row.findViewById(R.id.lytAdList).performClick();
        Intent intent = next(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void questionFileDownloadsThenOpens() throws Exception {
        TabWithIconActivity activity = openBook(1);
        // Tab 2 is the questions tab; its list also fills from the server.
        ListView list = tabList(activity, 2);
        waitFor(() -> list.getAdapter().getCount() == 2);
        View row = row(list, 0);
        // without storage permission the tap only asks for it
        row.findViewById(R.id.btnQDownload).performClick();
        // Without the permission, the tap only starts Android's permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next(activity).getAction());
        assertNull(latestDialog());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row.findViewById(R.id.btnQDownload).performClick();
        assertTrue(latestDialog() instanceof DialogDownload);
        // The file name is the row's title with spaces turned into underscores, saved as a .pdf
        // under G.DB_QUESTION.
        String name = ((TextView) row.findViewById(R.id.txtQName)).getText().toString().replace(' ', '_');
        File file = new File(G.DB_QUESTION + "/" + name + ".pdf");
        // The dialog closes when the download ends; the file is then on disk and a PDF viewer
        // intent follows.
        waitFor(() -> !latestDialog().isShowing());
        assertTrue(file.length() > 0);
        Intent pdf = next(activity);
        assertEquals("application/pdf", pdf.getType());
        assertTrue(pdf.getData().getPath().endsWith(name + ".pdf"));
        // A row whose file is on disk shows the view label instead of the download label.
        assertEquals("مشاهده", ((TextView) row(list, 0).findViewById(R.id.btnQDownload)).getText().toString());
        // the downloaded row's view, recycled for a row not downloaded, says download again
        View recycled = list.getAdapter().getView(1, row(list, 0), list);
        assertEquals("دانلود", ((TextView) recycled.findViewById(R.id.btnQDownload)).getText().toString());
    }

    @Test
    public void textBookDownloadsOnceThenOpens() throws Exception {
        // Book 2 on tab 3, the text book.
        TabWithIconActivity activity = openBook(2);
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        idleFor(100);
        View button = activity.findViewById(R.id.btnBookDownload);
        button.performClick();
        DialogDownload dialog = (DialogDownload) latestDialog();
        waitFor(() -> !dialog.isShowing());
        // The book's PDF is named after the book id, here 2.pdf.
        assertTrue(new File(G.DB_BOOK + "/2.pdf").exists());
        assertEquals("application/pdf", next(activity).getType());
        button.performClick();
        // With the file present, a second tap opens the PDF directly: no new dialog appears, and
        // the latest is still the first one.
        assertEquals(dialog, latestDialog());
        assertEquals("application/pdf", next(activity).getType());
    }

    @Test
    public void failedDownloadsFollowTheirErrorPaths() throws Exception {
        // DialogDownload is built straight from the screen; its arguments are the activity, the
        // address, the file name and the kind of file.
        G.currentActivity = openBook(1);
        // a question file that is not there: the toast and nothing saved
        DialogDownload question = new DialogDownload(G.currentActivity, G.SERVER_ADDRESS_FILES + "question/none.pdf", "none", "question");
        question.show();
        waitFor(() -> !question.isShowing());
        // A question address that fails ends with a toast, and no file is written.
        assertEquals("امکان دانلود فایل فعلا نیست", lastToast());
        assertFalse(new File(G.DB_QUESTION + "/none.pdf").exists());

        // an older year's database whose first address fails: the second try goes to the app's server
        G.product_id_old = "5";
        // G.product_id_old set to "5" goes with the file name database5.db for this older-year
        // database.
        DialogDownload database = new DialogDownload(G.currentActivity, G.SERVER_ADDRESS_FILES + "database/missing.db", "database5.db", "database");
        database.show();
        // The retry succeeds: the toast for a cut first server shows, then the completion toast,
        // and the database is saved under G.DB_PATH. G.init_download_again is back to 0
        // afterwards.
        waitFor(() -> ShadowToast.showedToast("دانلود کامل شد؛در حال انتقال به برنامه"));
        assertTrue(ShadowToast.showedToast("دانلود از سرور اول قطع شد.صبر کنید."));
        assertTrue(new File(G.DB_PATH + "database5.db").exists());
        // the count of tries starts again for the next download
        assertEquals(0, G.init_download_again);
    }
}
