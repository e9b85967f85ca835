/*
 * Drives the splash activity and the registration dialog end to end against the test server. The
 * checks cover what the app writes to its preferences (install, install_id, check_register,
 * mobile, api) and which dialog or activity comes next. Tests push the app with clicks and idle
 * time and poll with waitFor for work that finishes later. Several tests set preferences first to
 * choose a branch: check_register true sends the splash to the book list, and a false install flag
 * makes it install again. openRegister is the shared way into a dialog that is already past its
 * rules page.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

/** Start and install, and registration. */
public class SplashAndRegisterTest extends AppTestBase {

    @Test
    public void firstRunInstallsAndReachesRegisterDialog() throws Exception {
        Activity_splash splash = start(Activity_splash.class, null);
        // Install completes later, so the test polls the stored flag instead of asserting at once;
        // after it, the server holds exactly one install record.
        waitFor(() -> prefs().getBoolean("install", false));
        assertTrue(prefs().getInt("install_id", 0) > 0);
        assertEquals(1, server.data.getJSONArray("installs").length());

        // Idling 4000 ms lets the splash delay run out; with check_register unset it shows the
        // register dialog and starts no activity, so next(splash) is null.
        idleFor(4000);
        assertTrue(latestDialog() instanceof DialogRegister);
        assertTrue(latestDialog().isShowing());
        assertEquals(null, next(splash));

        // a second start reuses the install id
        int id = prefs().getInt("install_id", 0);
        // Clearing only the install flag forces a second install request; the server answers a
        // device it already knows with that device's existing id, so install_id must not change.
        prefs().edit().putBoolean("install", false).commit();
        start(Activity_splash.class, null);
        waitFor(() -> prefs().getBoolean("install", false));
        assertEquals(id, prefs().getInt("install_id", 0));
    }

    @Test
    public void registeredUserReachesBookList() throws Exception {
        // Setting check_register before the start picks the registered branch: after the delay the
        // splash opens ActivityBookList and finishes itself.
        prefs().edit().putBoolean("check_register", true).commit();
        Activity_splash splash = start(Activity_splash.class, null);
        idleFor(4000);
        assertEquals(ActivityBookList.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftBeforeItsDelayOpensNothing() throws Exception {
        Activity_splash splash = start(Activity_splash.class, null);
        // Finishing right after start still lets the install complete, but once the delay passes
        // no dialog may appear; the second half repeats this on the registered branch, where no
        // activity may start.
        splash.finish();
        waitFor(() -> prefs().getBoolean("install", false));
        idleFor(4000);
        assertNull(latestDialog());

        prefs().edit().putBoolean("check_register", true).commit();
        splash = start(Activity_splash.class, null);
        splash.finish();
        idleFor(4000);
        assertNull(next(splash));
    }

    @Test
    public void offlineWithoutInstallShowsInternetDialogThatRestartsSplash() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; with no install stored, the splash
        // shows DialogInternet instead of installing.
        shadowOf(manager).setActiveNetworkInfo(null);
        Activity_splash splash = start(Activity_splash.class, null);
        idleFor(4000);
        assertTrue(latestDialog() instanceof DialogInternet);
        // Retry starts the splash again, and install stays false because no install reached the
        // server.
        latestDialog().findViewById(R.id.btnReInternet).performClick();
        idleFor(1500);
        assertEquals(Activity_splash.class.getName(), next(splash).getComponent().getClassName());
        assertFalse(prefs().getBoolean("install", false));
    }

    @Test
    public void serverErrorRetriesOnTheSecondServer() throws Exception {
        // With the server down the install fails and the app moves to entry 1 of R.array.servers;
        // the test waits until G.SERVER_ADDRESS_SETUP starts with that entry, restarts the server
        // and waits for the install to succeed.
        stopServer();
        start(Activity_splash.class, null);
        String second = app.getResources().getStringArray(R.array.servers)[1];
        waitFor(() -> G.SERVER_ADDRESS_SETUP.startsWith(second));
        startServer();
        idleFor(2000);
        waitFor(() -> prefs().getBoolean("install", false));
        G.changeServerTo_1();
    }

    /**
     * The rules text arrives after the dialog opens, so the helper waits until it equals
     * options.rule on the server. Pressing btnRule must then hide the rules and show the mobile
     * form, leaving the dialog ready for edtMobile and btnRegister.
     */
    private DialogRegister openRegister() throws Exception {
        start(Activity_splash.class, null);
        idleFor(4000);
        DialogRegister dialog = (DialogRegister) latestDialog();
        String rule = server.data.getJSONObject("options").getString("rule");
        TextView txtRule = dialog.findViewById(R.id.txtRule);
        waitFor(() -> txtRule.getText().toString().equals(rule));
        dialog.findViewById(R.id.btnRule).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lytRegisterBox).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.lytRuleContent).getVisibility());
        return dialog;
    }

    @Test
    public void registrationStoresUserAndReachesBookList() throws Exception {
        DialogRegister dialog = openRegister();
        ((EditText) dialog.findViewById(R.id.edtMobile)).setText("09121234567");
        dialog.findViewById(R.id.btnRegister).performClick();
        // On success the dialog closes and the app stores the typed mobile and the api key the
        // server generated for its first user.
        idleFor(1500);
        waitFor(() -> prefs().getBoolean("check_register", false));
        assertFalse(dialog.isShowing());
        assertEquals("09121234567", prefs().getString("mobile", ""));
        assertEquals(server.data.getJSONArray("users").getJSONObject(0).getString("api"), prefs().getString("api", ""));
        assertEquals(10, G.xx());
        assertEquals(ActivityBookList.class.getName(), nextOfApp().getComponent().getClassName());
    }

    @Test
    public void failedRegistrationCanBeSentAgain() throws Exception {
        DialogRegister dialog = openRegister();
        ((EditText) dialog.findViewById(R.id.edtMobile)).setText("09121234567");
        // Stopping the server before the click makes registration fail; the button row comes back
        // with a toast that the server cannot be reached, and a second click once the server is up
        // registers.
        stopServer();
        dialog.findViewById(R.id.btnRegister).performClick();
        idleFor(1500);
        View buttons = dialog.findViewById(R.id.lytBtnBox);
        waitFor(() -> buttons.getVisibility() == View.VISIBLE);
        assertEquals("اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", lastToast());

        startServer();
        dialog.findViewById(R.id.btnRegister).performClick();
        idleFor(1500);
        waitFor(() -> prefs().getBoolean("check_register", false));
    }

    @Test
    public void knownMobileLogsInWithoutFreeViews() throws Exception {
        DialogRegister dialog = openRegister();
        ((EditText) dialog.findViewById(R.id.edtMobile)).setText("09121234567");
        dialog.findViewById(R.id.btnRegister).performClick();
        idleFor(1500);
        waitFor(() -> prefs().getBoolean("check_register", false));
        // Clearing every preference makes the app look freshly installed while the server still
        // knows the mobile, so the second registration finds that user and adds none.
        prefs().edit().clear().commit();

        dialog = openRegister();
        ((EditText) dialog.findViewById(R.id.edtMobile)).setText("09121234567");
        dialog.findViewById(R.id.btnRegister).performClick();
        idleFor(1500);
        waitFor(() -> prefs().getBoolean("check_register", false));
        assertEquals(0, G.xx());
        assertEquals(1, server.data.getJSONArray("users").length());
    }

    @Test
    public void wrongMobileGetsToastAndSendsNothing() throws Exception {
        DialogRegister dialog = openRegister();
        ((EditText) dialog.findViewById(R.id.edtMobile)).setText("0912123");
        dialog.findViewById(R.id.btnRegister).performClick();
        idleFor(1500);
        assertEquals("موبایل اشتباه هست", lastToast());
        // The short sleep and an extra main-looper idle give any late callback time to run before
        // the checks that nothing changed.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertFalse(prefs().getBoolean("check_register", false));
        assertFalse(server.data.has("users") && server.data.getJSONArray("users").length() > 0);
    }
}
