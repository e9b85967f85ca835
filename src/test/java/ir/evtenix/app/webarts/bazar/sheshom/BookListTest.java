/*
 * Checks the book list screen and its navigation drawer against StubServer data. restartApp reruns
 * G.onCreate so a test can first change server.data, and then waits on a condition that shows the
 * reply arrived; only after that is the list started. The tests check several things: the grid's
 * books and ad tiles in order, the delayed banner, ad and update dialogs driven by the looper
 * clock, placeholder tiles, the older-year notice, back-press exit, and every drawer item's
 * target. shown returns a dialog only while it is still on screen, so dismissed ones from earlier
 * steps do not count.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import ir.evtenix.app.webarts.bazar.sheshom.ViewPager.TabWithIconActivity;

/** The book list and its drawer menu. */
public class BookListTest extends AppTestBase {

    /** Runs G's start again against the server's present data and waits for its reply. */
    void restartApp(BooleanSupplier replied) throws Exception {
        ((G) app).onCreate();
        // The condition picks which part of the reply a test needs, such as ad flags, the ad count
        // or needUpdate, because fields may arrive at different times.
        waitFor(replied);
    }

    ActivityBookList startBookList() {
        // Notification permission is granted before the list starts, so starting the screen runs
        // with that permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        return start(ActivityBookList.class, null);
    }

    static <T extends Dialog> T shown(Class<T> type) {
        // getShownDialogs also keeps dialogs that were closed, so the isShowing check is what
        // limits the result to the one currently open; null means none of that type is open.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return type.cast(dialog);
            }
        }
        return null;
    }

    static String target(Intent intent) {
        // getComponent is null for implicit intents, so this is only called on intents aimed at a
        // class.
        return intent.getComponent().getClassName();
    }

    @Test
    public void booksWithAdTilesOpenBookOrAddress() throws Exception {
        restartApp(() -> G.ad_2_available && G.ads.size() == 2);
        ActivityBookList list = startBookList();
        // The title is the app's name, a space, then the string name_1402.
        assertEquals(G.APP_NAME_FA + " " + app.getString(R.string.name_1402),
                ((TextView) list.findViewById(R.id.txtMainTitle)).getText().toString());

        GridView grid = list.findViewById(R.id.grdBookList);
        // Books 1 to 4 with the server's two ads interleaved: ad 1001 after book 1 and ad 1002
        // after book 3, so positions 1 and 4 are ad tiles.
        int[] ids = {1, 1001, 2, 3, 1002, 4};
        assertEquals(ids.length, grid.getAdapter().getCount());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], ((ModelBooks) grid.getAdapter().getItem(i)).getBook_id());
        }

        // Position 2 holds book 2; tapping it stores 2 in G.book_id and opens the book screen.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.lytBookList).performClick();
        assertEquals(2, G.book_id);
        assertEquals(TabWithIconActivity.class.getName(), target(next(list)));

        // Position 1 is ad 1001, which opens its address through ACTION_VIEW instead of a screen.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.lytBookList).performClick();
        Intent ad = next(list);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://ads.example/1", ad.getDataString());
    }

    @Test
    public void serverAdsAndUpdateDialogShow() throws Exception {
        restartApp(() -> G.ad_2_available && G.ads.size() == 2);
        // needUpdate becomes 1 from the server's updates list during G's start.
        assertEquals(1, G.needUpdate);
        ActivityBookList list = startBookList();
        Menu menu = ((NavigationView) list.findViewById(R.id.nav_view)).getMenu();
        assertTrue(menu.findItem(R.id.nav_teacher).isVisible());

        // starting the screen already runs its 1.5 s logo animation on the clock, so the 1 s and 2 s
        // timers are checked as passed
        idleFor(1000);
        WebView banner = list.findViewById(R.id.standrad_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner is loaded as HTML with a base URL, and its markup contains the ad_2 content
        // received from the server.
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains(G.ad_2_content));
        assertTrue(G.ad_2_content.endsWith("files/ad/banner.png"));

        idleFor(1000);
        // A second 1000 ms step passes the 2 s timer, which shows DialogAd and the update dialog.
        assertTrue(shown(DialogAd.class) != null);
        DialogUpdater updater = shown(DialogUpdater.class);
        updater.findViewById(R.id.btnUpdate).performClick();
        // 1500 ms lets the dialog's close finish before the setting screen is looked for.
        idleFor(1500);
        assertFalse(updater.isShowing());
        Intent setting = next(list);
        assertEquals(ActivitySetting.class.getName(), target(setting));
        // The setting screen opens with ON_FORCE true, as the update button asks.
        assertTrue(setting.getBooleanExtra("ON_FORCE", false));
    }

    @Test
    public void placeholderTileInABookRowOpensNothing() throws Exception {
        // Setting the second ad's id to 0 turns that tile into a placeholder.
        server.data.getJSONObject("ads").getJSONArray("ads").getJSONObject(1).put("id", 0);
        restartApp(() -> G.ads.size() == 2 && G.ads.get(1).getBook_id() == 0);
        ActivityBookList list = startBookList();
        GridView grid = list.findViewById(R.id.grdBookList);
        View bookRow = grid.getAdapter().getView(2, null, grid);
        // The view of book row 2 is passed back as convertView for placeholder position 4, so the
        // test shows the placeholder branch does not keep the book's click action.
        grid.getAdapter().getView(4, bookRow, grid).findViewById(R.id.lytBookList).performClick();
        assertNull(next(list));
    }

    @Test
    public void listClosedBeforeItsDelayShowsNoDialog() throws Exception {
        restartApp(() -> G.ad_1_available && G.needUpdate == 1);
        ActivityBookList list = startBookList();
        // Finishing before any timer fires; 2500 ms then passes both the 1 s and 2 s delays.
        list.finish();
        idleFor(2500);
        assertNull(shown(DialogAd.class));
        assertNull(shown(DialogUpdater.class));
    }

    @Test
    public void adsOffAndNoUpdateShowNothing() throws Exception {
        JSONObject ads = server.data.getJSONObject("ads");
        // All three ad flags are turned off and the updates list is emptied, so G's start sees no
        // ad and no update.
        for (String key : new String[]{"ad_1", "ad_2", "ad_4"}) {
            ads.getJSONObject(key).put("available", false);
        }
        server.data.put("updates", new JSONArray());
        restartApp(() -> !G.ad_4_available && G.ads.size() == 2);
        ActivityBookList list = startBookList();
        Menu menu = ((NavigationView) list.findViewById(R.id.nav_view)).getMenu();
        // With no ad available, the tutor item in the drawer stays hidden.
        assertFalse(menu.findItem(R.id.nav_teacher).isVisible());

        idleFor(2500);
        // The banner view is GONE, not just empty, when ad_2 is off.
        assertEquals(View.GONE, list.findViewById(R.id.standrad_banner).getVisibility());
        assertNull(shown(DialogAd.class));
        assertNull(shown(DialogUpdater.class));
    }

    @Test
    public void olderYearBuyerGetsNotice() throws Exception {
        prefs().edit().putBoolean("buy_old", true).commit();
        ((G) app).onCreate();
        // No waiting is needed here: buy_old is read from preferences, and the count is already 1
        // when onCreate returns.
        assertEquals(1, G.know_you_have_old_buy);
        startBookList();
        // The list shows the new-version notice as a DialogMessage for someone who bought an older
        // year.
        DialogMessage notice = shown(DialogMessage.class);
        assertEquals("اطلاعیه نسخه جدید", ((TextView) notice.findViewById(R.id.txtTitleMessage)).getText().toString());
    }

    @Test
    public void backTwiceExits() {
        ActivityBookList list = startBookList();
        // The first back press only shows the hint toast and keeps the list open.
        list.onBackPressed();
        assertEquals("برای خروج مجدد برگشت بزنید.", lastToast());
        assertFalse(list.isFinishing());
        // Even 1000 ms after the first press, a second press still finishes the list.
        idleFor(1000);
        list.onBackPressed();
        assertTrue(list.isFinishing());
    }

    @Test
    public void drawerItemsReachTheirTargets() throws Exception {
        restartApp(() -> G.ad_4_available);
        ActivityBookList list = startBookList();
        Menu menu = ((NavigationView) list.findViewById(R.id.nav_view)).getMenu();
        // The version item shows "31.6 bazaar".
        assertEquals("31.6 bazaar", menu.findItem(R.id.nav_version).getTitle().toString());

        // Pairs of drawer item id and the screen class it must start.
        Object[][] screens = {{R.id.nav_vip, ActivityProduct.class}, {R.id.nav_old, ActivityOldActive.class},
                {R.id.nav_teacher, ActivityTeacher.class}, {R.id.nav_setting, ActivitySetting.class}};
        for (Object[] item : screens) {
            list.onNavigationItemSelected(menu.findItem((int) item[0]));
            assertEquals(((Class<?>) item[1]).getName(), target(next(list)));
        }
        // Each of these items opens an address through ACTION_VIEW; only a non-empty address is
        // checked, not its value.
        for (int id : new int[]{R.id.nav_apps, R.id.nav_giud, R.id.nav_questoin, R.id.nav_site, R.id.nav_ad, R.id.nav_add_teacher}) {
            list.onNavigationItemSelected(menu.findItem(id));
            Intent link = next(list);
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.getDataString().length() > 0);
        }
        list.onNavigationItemSelected(menu.findItem(R.id.nav_share));
        Intent share = next(list);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends G.share_message as EXTRA_TEXT.
        assertEquals(G.share_message, share.getStringExtra(Intent.EXTRA_TEXT));

        list.onNavigationItemSelected(menu.findItem(R.id.nav_support));
        assertTrue(shown(DialogSupport.class) != null);
        shown(DialogSupport.class).dismiss();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the support item show the connect toast, and it opens no
        // dialog.
        shadowOf(manager).setActiveNetworkInfo(null);
        list.onNavigationItemSelected(menu.findItem(R.id.nav_support));
        assertEquals("به اینترنت متصل شوید.", lastToast());
        assertNull(shown(DialogSupport.class));

        // This item restarts ActivityBookList with OLD_YEAR false and finishes the current list.
        list.onNavigationItemSelected(menu.findItem(R.id.nav_old_99));
        Intent current = next(list);
        assertEquals(ActivityBookList.class.getName(), target(current));
        assertFalse(current.getBooleanExtra("OLD_YEAR", true));
        assertTrue(list.isFinishing());

        // the same drawer on the tutors' screen
        ActivityTeacher teacher = start(ActivityTeacher.class, null);
        Menu teacherMenu = ((NavigationView) teacher.findViewById(R.id.nav_view)).getMenu();
        // ActivityTeacher answers the same drawer item by opening the same product screen.
        teacher.onNavigationItemSelected(teacherMenu.findItem(R.id.nav_vip));
        assertEquals(ActivityProduct.class.getName(), target(next(teacher)));
    }
}
