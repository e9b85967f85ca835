/*
 * Gives Robolectric tests one StubServer shared across the run, and resets its JSON contents from
 * stubs/server/data/server.json before each test. After each test, reflection clears the static
 * database instances and FileProvider's root cache, and G's ad, update and mode flags are reset,
 * so state does not leak from one test to the next. Helpers write the same preferences, settings
 * and server records the app reads, and register a store package that answers the login check.
 * waitFor, idleFor and settle drive the main looper on both the real and the looper clock. next
 * and nextOfApp hand back started intents in order.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import com.example.android.trivialdrivesample.util.StoreAccount;
import com.farsitel.bazaar.ILoginCheckService;

import ir.evtenix.app.webarts.bazar.sheshom.helper.CryptoHelper;
import stubserver.StubServer;

/**
 * Runs each test against the server's replacement on the address of R.array.servers, with its data
 * fresh and the app's singletons new.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * A relative path, so it resolves against the working directory the tests run from.
     */
    static final File DATA = new File("stubs/server/data");
    /**
     * Static, so the one server outlives each test instance; only stopServer sets it back to null.
     */
    static StubServer server;

    Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (server == null) {
            // The port comes from the first entry of R.array.servers, so the app's requests reach
            // this server; Uri.getPort gives -1 when that address names no port.
            server = StubServer.start(Uri.parse(app.getResources().getStringArray(R.array.servers)[0]).getPort(), DATA);
        }
        // server.json is read again for each test, so edits a test makes to server.data never
        // reach the next one.
        JSONObject fresh = new JSONObject(new String(Files.readAllBytes(new File(DATA, "server.json").toPath()), "UTF-8"));
        // Removing the keys through the iterator and copying the fresh ones in keeps server.data
        // the same object while its contents match the file again.
        for (Iterator<String> keys = server.data.keys(); keys.hasNext(); ) {
            keys.next();
            keys.remove();
        }
        for (Iterator<String> keys = fresh.keys(); keys.hasNext(); ) {
            String key = keys.next();
            server.data.put(key, fresh.get(key));
        }
        // A fixed ANDROID_ID makes the device id that G derives the same in every test; register
        // stores this raw value as the user's device on the server.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-under-test");
        G.device_id = G.getDeviceID(app);
    }

    /** The server's replacement gone, so requests fail; the next test's start brings it back. */
    static void stopServer() {
        server.stop();
        server = null;
    }

    @After
    public void resetSingletons() throws Exception {
        // The static field named instance is nulled in both database classes, so the next
        // getInstance call does not return the previous test's object; if the field is absent,
        // getDeclaredField throws and the teardown fails.
        for (Class<?> type : new Class<?>[]{DatabaseAccess.class, DatabaseAccessOld.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // FileProvider keeps the storage roots of the first test's folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so it is opened before its map is emptied; without this, a later
        // test would get the first test's storage roots.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Owned SKUs are emptied, so no purchase carries over into the next test.
        StoreAccount.clear();
        G.ads.clear();
        // The chained assignment sets all three ad flags to false.
        G.ad_1_available = G.ad_2_available = G.ad_4_available = false;
        G.needUpdate = 0;
        G.old_active = false;
        G.x = false;
        G.currentActivity = null;
    }

    /** Lets the main looper run until the condition holds, the server's replies included. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 seconds of wall-clock time, not of the looper's clock, because
        // replies come from the server's own threads.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // idle runs the tasks that are due now; the 20 ms sleep gives server threads time to
            // answer before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void idleFor(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due, so
        // postDelayed timers fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    SharedPreferences prefs() {
        // The name and mode 0 (private) must match the file the app itself uses, or the values
        // written here would not reach it.
        return app.getSharedPreferences("MyDataStack", 0);
    }

    /** A registered user, with the given free views, as DialogRegister stores one and the server knows it. */
    void register(int freeViews) throws Exception {
        // The fifth argument is freeViews + 126 when views are given, so 10 gives 136; 0 gives 0.
        G.setUserMeta("user1", "api1", freeViews, true, freeViews > 0 ? freeViews + 126 : 0, 0, 0);
        G.setUserMeta2("09120000001");
        // The users list is replaced by this single user, whose username and api match what
        // setUserMeta stored, so server checks on user1 pass.
        server.data.put("users", new JSONArray().put(new JSONObject().put("username", "user1").put("api", "api1")
                .put("mobile", "09120000001").put("device", "device-under-test")));
    }

    /** Lets the replies and timers of a screen that just opened run. */
    static void settle() throws InterruptedException {
        // 100 ms of looper time runs timers started at launch, 300 ms of real time lets server
        // replies arrive, and a further 100 ms runs the callbacks those replies posted.
        idleFor(100);
        Thread.sleep(300);
        idleFor(100);
    }

    /** The current year bought, as ActivityProduct keeps a purchase. */
    void buyCurrentYear() throws Exception {
        DatabaseAccess db = DatabaseAccess.getInstance(app);
        db.open();
        // is_buy is written encrypted by CryptoHelper, the form in which the setting is kept, not
        // as plain "true".
        db.update_setting("is_buy", CryptoHelper.encrypt("true"));
        db.close();
        prefs().edit().putInt("install_pid", 20).commit();
    }

    /** The store app installed, its login check answering loggedIn. */
    void installStore(boolean loggedIn) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.farsitel.bazaar";
        // Registering the package lets package-manager lookups find the store app.
        shadowOf(app.getPackageManager()).installPackage(store);
        Intent bind = new Intent("com.farsitel.bazaar.service.LoginCheckService.BIND").setPackage("com.farsitel.bazaar");
        // The store's bind action is routed to an in-process ILoginCheckService.Stub, so binding
        // connects without a real store and isLoggedIn returns the flag given to installStore.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.farsitel.bazaar", "LoginCheckService"), new ILoginCheckService.Stub() {
                    @Override
                    public boolean isLoggedIn() {
                        return loggedIn;
                    }
                });
    }

    /** Waits for G's request at start: ads, the tutor item and the update count. */
    void waitForServerState() throws InterruptedException {
        // Only G.ads is checked, so this returns as soon as at least one ad has come in from the
        // start request.
        waitFor(() -> G.ads.size() > 0);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() moves the activity through create, start and resume before it is returned.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Set here as well, so G.currentActivity names this activity even for screens whose own
        // code does not set it.
        G.currentActivity = activity;
        return activity;
    }

    Intent next(Activity activity) {
        // getNextStartedActivity takes intents off a queue: each call returns the next one, and
        // null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    Intent nextOfApp() {
        // For intents started through the application rather than an activity.
        return shadowOf(app).getNextStartedActivity();
    }

    static Dialog latestDialog() {
        // The latest dialog may already be dismissed, so callers test isShowing when that matters.
        return ShadowDialog.getLatestDialog();
    }

    static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
