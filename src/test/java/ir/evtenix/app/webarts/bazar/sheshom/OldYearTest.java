/*
 * Checks buying and using older school years, from the years list through the purchase page to the
 * book list showing that year's books. Before each test a user is registered, a logged-in store is
 * installed and both permissions are granted. openFirstYear walks the years list and returns the
 * purchase page for the 1401 year. boughtYear and yearFilePresent recreate a finished purchase in
 * preferences and on disk. The tests cover an unpaid and a paid purchase, a bought year whose file
 * is gone, the drawer's older-years item, and a current-year purchase taking priority over the old
 * year.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.StoreAccount;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** Older school years. */
public class OldYearTest extends AppTestBase {

    @Before
    public void registeredWithStore() throws Exception {
        register(0);
        installStore(true);
        // Both permissions are granted up front so the flows below run with them already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Opens the older years' page and taps the first row (1401); returns the page it opens. */
    private ActivityOldActivePage openFirstYear() throws Exception {
        ActivityOldActive active = start(ActivityOldActive.class, null);
        ListView list = active.findViewById(R.id.lst_old_product);
        // The list fills after the activity starts, so the test waits until both year rows are
        // present before reading the static products list.
        waitFor(() -> list.getCount() == 2);
        assertEquals("ششم ابتدایی سال ۱۴۰۱-۱۴۰۲", ActivityOldActive.products.get(0).getProduct_name());
        assertEquals("ششم ابتدایی سال ۱۴۰۰-۱۴۰۱", ActivityOldActive.products.get(1).getProduct_name());
        // Rows are laid out before getChildAt(0) is used, otherwise the first child could still be
        // absent.
        settle();
        list.getChildAt(0).findViewById(R.id.btnOldProduct).performClick();
        Intent page = next(active);
        // The extras the row passes are the store SKU, the year and product id 5. The 5 reappears
        // as db_number and in the database5.db file name.
        assertEquals("gambegam_6_1401", page.getStringExtra("P_SKU"));
        assertEquals("1401", page.getStringExtra("P_ACTION"));
        assertEquals(5, page.getIntExtra("P_PRODUCT_ID", 0));
        ActivityOldActivePage activity = start(ActivityOldActivePage.class, page);
        // Gives the page time to run its purchase check before the caller inspects preferences or
        // the finishing state.
        idleFor(5000);
        return activity;
    }

    private String title(ActivityBookList list) {
        return ((TextView) list.findViewById(R.id.txtMainTitle)).getText().toString();
    }

    private static void olderYears(ActivityBookList list) {
        NavigationView drawer = list.findViewById(R.id.nav_view);
        list.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_old));
    }

    private void yearFilePresent() throws Exception {
        // The directory is created first because Files.copy needs the parent to exist. Files.copy
        // also refuses an existing target, so this runs at most once per test.
        new File(G.DB_PATH).mkdirs();
        Files.copy(new File(DATA, "files/database/database5.db").toPath(), new File(G.DB_PATH, "database5.db").toPath());
    }

    /** The year 1401 bought, as ActivityOldActivePage stores it and G reads it at start. */
    private void boughtYear() {
        // commit writes synchronously, so code started right after this reads the new values.
        prefs().edit().putBoolean("buy_old", true).putInt("db_number", 5).putString("year", "1401").commit();
        G.product_id_old = "5";
        G.old_active_year = "1401";
    }

    @Test
    public void unpaidYearFailsAndStoresNothing() throws Exception {
        ActivityOldActivePage page = openFirstYear();
        // An unpaid year closes its page by itself and leaves neither preference key behind, yet
        // still reports a payment record of type 14.
        waitFor(page::isFinishing);
        assertFalse(prefs().contains("buy_old"));
        assertFalse(prefs().contains("db_number"));
        waitFor(() -> server.data.has("payments"));
        assertEquals("14", server.data.getJSONArray("payments").getJSONObject(0).getString("type"));
    }

    @Test
    public void paidYearIsStoredDownloadedAndListed() throws Exception {
        // Marking the SKU owned before the page opens makes the store report the year as paid.
        StoreAccount.own("gambegam_6_1401");
        ActivityOldActivePage page = openFirstYear();
        assertTrue(prefs().getBoolean("buy_old", false));
        assertEquals(5, prefs().getInt("db_number", 0));
        assertEquals("1401", prefs().getString("year", ""));
        // With db_number 5 stored, the expected file name is database5.db, and the test waits for
        // that file to be downloaded under G.DB_PATH.
        assertEquals("database5.db", G.old_status());
        File year = new File(G.DB_PATH + G.old_status());
        waitFor(year::exists);
        // The download dialog must close before the page is expected to finish.
        waitFor(() -> !latestDialog().isShowing());
        idleFor(5000);
        assertTrue(page.isFinishing());

        ActivityBookList list = start(ActivityBookList.class, null);
        assertEquals(G.APP_NAME_FA + " " + app.getString(R.string.name_1401), title(list));
        assertEquals("ریاضی ۱۴۰۱", ActivityBookList.TEMPbooks.get(0).getBook_name());
        assertEquals("علوم ۱۴۰۱", ActivityBookList.TEMPbooks.get(1).getBook_name());
    }

    @Test
    public void missingYearFileLeavesOldYearAndAsksForDownload() throws Exception {
        boughtYear();
        // The flag is set while no year file exists. Starting the book list must clear it, show
        // the 1402 title and ask to reopen ActivityOldActive with NEED_DOWNLOAD.
        G.old_active = true;
        ActivityBookList list = start(ActivityBookList.class, null);
        assertFalse(G.old_active);
        assertEquals(G.APP_NAME_FA + " " + app.getString(R.string.name_1402), title(list));
        Intent again = nextOfApp();
        assertEquals(ActivityOldActive.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("NEED_DOWNLOAD", false));

        start(ActivityOldActive.class, again);
        // Opened with the NEED_DOWNLOAD intent, the years page shows a message dialog, and its
        // title is checked.
        assertEquals("خطا", ((TextView) latestDialog().findViewById(R.id.txtTitleMessage)).getText().toString());
    }

    @Test
    public void olderYearsItemOpensBoughtYearElseTheYearsPage() throws Exception {
        ActivityBookList list = start(ActivityBookList.class, null);
        // Nothing is bought yet, so the drawer item leads to the years page.
        olderYears(list);
        assertEquals(ActivityOldActive.class.getName(), next(list).getComponent().getClassName());

        boughtYear();
        yearFilePresent();
        // Once the year is bought and its file copied, the same item instead restarts
        // ActivityBookList with OLD_YEAR and finishes the current list.
        assertTrue(G.verify_old_year());
        olderYears(list);
        Intent oldYear = next(list);
        assertTrue(oldYear.getBooleanExtra("OLD_YEAR", false));
        assertTrue(list.isFinishing());
        ActivityBookList old = start(ActivityBookList.class, oldYear);
        assertEquals(G.APP_NAME_FA + " " + app.getString(R.string.name_1401), title(old));
        assertEquals("ریاضی ۱۴۰۱", ActivityBookList.TEMPbooks.get(0).getBook_name());
    }

    @Test
    public void currentYearBuyerInOldYearGetsTheCurrentYear() throws Exception {
        boughtYear();
        yearFilePresent();
        // The year is bought and its file present, yet a current-year purchase wins. The OLD_YEAR
        // start shows a toast, clears G.old_active and lists the current year's books.
        buyCurrentYear();
        Intent oldYear = new Intent(app, ActivityBookList.class).putExtra("OLD_YEAR", true);
        ActivityBookList list = start(ActivityBookList.class, oldYear);
        assertEquals("اولویت مشاهده با آخرین سال تحصیلی فعال شده است.", lastToast());
        assertFalse(G.old_active);
        assertEquals(G.APP_NAME_FA + " " + app.getString(R.string.name_1402), title(list));
        assertEquals("ریاضی", ActivityBookList.TEMPbooks.get(0).getBook_name());
    }
}
