/*
 * Application subclass whose onCreate sets up process-wide static state before any screen runs:
 * context, main-thread handler, one Volley queue, fonts, preferences, device id, storage paths and
 * server addresses. It then reads the user and purchase state and asks the server for ads and the
 * update count. Other classes read and write its static fields directly, such as the current
 * activity, book id and old-year mode. Order matters: setServer runs before any request, and a
 * resumed screen must set currentActivity before the helpers that start activities from it.
 * Purchase state combines an encrypted database setting with preference values, and free views are
 * a counter kept with a check value.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.github.inflationx.viewpump.ViewPump;

import ir.evtenix.app.webarts.bazar.sheshom.helper.CryptoHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: shared state of every screen, the server addresses, the user's and the
 * purchase's state, and the navigation helpers.
 */
public class G extends Application {
    /**
     * Application context, which stays valid after the screen that made a call is gone.
     */
    public static Context context;
    /**
     * Set in each screen's onResume; it is null until the first screen resumes.
     */
    public static Activity currentActivity;
    public static LayoutInflater inflater;
    /**
     * Bound to the main looper, so work posted through it runs on the UI thread.
     */
    public static Handler HANDLER;
    /**
     * Loaded once from assets in onCreate and shared by every screen.
     */
    public static Typeface yekan, yekanBold, iran;
    public static SharedPreferences sharedPreferences;
    /** The one request queue of the app; its worker threads live as long as the process. */
    public static RequestQueue requestQueue;

    public static final String APP_NAME_FA = "گام به گام ششم";
    public static final String APP_NAME_FA_MINI = "ششم ابتدایی";
    public static final String share_message = "برنامه " + APP_NAME_FA + " را از بازار نصب کنید:\nhttps://cafebazaar.ir/app/" + BuildConfig.APPLICATION_ID;
    public static final String base64EncodedPublicKey = BuildConfig.API_KEY;
    public static final String app_version = BuildConfig.VERSION_NAME;

    // The servers come from the setting R.array.servers: the first is used, changeServer() moves
    // to the second.
    private static String[] servers;
    /**
     * Each is the chosen server base plus a path segment, and all are rebuilt whenever setServer
     * runs.
     */
    public static String SERVER_ADDRESS_SETUP, SERVER_ADDRESS_OPTION, SERVER_ADDRESS_COMMENT, SERVER_ADDRESS_ISSUE,
            SERVER_ADDRESS_OLD_BUY, SERVER_ADDRESS_PAYMENT, SERVER_ADDRESS_TEACHER, SERVER_ADDRESS_CONTENT, SERVER_ADDRESS_FILES;
    public static String URL_GET_COMMENTS, URL_GET_PRODUCT, URL_PRE_SELL, URL_VERIFY;

    /**
     * DB_PATH is the app's private databases folder; DB_QUESTION and DB_BOOK are folders under
     * "evtenix" on external storage.
     */
    public static String DB_PATH, DB_QUESTION, DB_BOOK;

    public static String device_id = "";
    public static int install_id = 0;
    public static String firebaseClientID = "";
    public static String username = "";
    public static String mobile = "";
    /**
     * product_id is sent with the get_ads request.
     */
    public static String product_id = "1";
    public static String paye_id = "6";
    public static String field_id = "0";
    public static String payment_id = "";

    /**
     * The current book; Book and Question build their paths and requests from it.
     */
    public static int book_id = 0;
    public static int practice_id = 0;
    public static int demo_counter = 0;
    public static int demo_counter_xxx = 0;

    public static boolean x = false;
    public static boolean type = false;
    public static int temp_is_buy = 0;

    /**
     * While true, the chapter and practice screens read DatabaseAccessOld instead of
     * DatabaseAccess.
     */
    public static boolean old_active = false;
    public static boolean old_db_downloaded = false;
    public static String old_active_year = "";
    /**
     * Taken from the preference db_number and used to name the older year's file, for example 4
     * gives database4.db.
     */
    public static String product_id_old = "0";
    public static int know_you_have_old_buy = 0;
    public static int init_download_again = 0;

    /**
     * Set from get_ads' need_update and cleared by a successful update check.
     */
    public static int needUpdate = 0;
    public static boolean ad_1_available = false, ad_2_available = false, ad_4_available = false;
    public static String ad_1_content = "", ad_2_content = "", ad_2_url = "";
    public static ArrayList<ModelBooks> ads = new ArrayList<>();

    /**
     * Free views are kept with a check value; a counter that does not match it counts as none.
     */
    private static final int DEMO_CHECK = 126;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        HANDLER = new Handler(Looper.getMainLooper());
        requestQueue = Volley.newRequestQueue(context);
        ViewPump.init(ViewPump.builder().build());
        yekan = Typeface.createFromAsset(getAssets(), "fonts/yekan.ttf");
        yekanBold = Typeface.createFromAsset(getAssets(), "fonts/yekan_bold.ttf");
        iran = Typeface.createFromAsset(getAssets(), "fonts/iran.ttf");
        // Every preference key used below lives in this one private file.
        sharedPreferences = getSharedPreferences("MyDataStack", MODE_PRIVATE);
        device_id = getDeviceID(context);

        DB_PATH = getApplicationInfo().dataDir + "/databases/";
        File folder = new File(Environment.getExternalStorageDirectory(), "evtenix");
        DB_QUESTION = folder + "/question";
        DB_BOOK = folder + "/book";

        servers = getResources().getStringArray(R.array.servers);
        // The addresses must be set before get_server_state below sends its request.
        setServer(0);

        getUserMeta();
        product_id_old = "" + sharedPreferences.getInt("db_number", 0);
        old_active_year = sharedPreferences.getString("year", "");
        try {
            // y() decrypts a database setting and can throw; on any failure both flags stay 0 and
            // startup goes on.
            temp_is_buy = isFullyPurchased() ? 1 : 0;
            // 1 when an older year is bought and the current one is not.
            know_you_have_old_buy = (xxxx() && !y()) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        get_server_state();
    }

    private static void setServer(int index) {
        // Index 0 is the first configured server and 1 the second; an index past the array's end
        // throws.
        String base = servers[index];
        SERVER_ADDRESS_SETUP = base + "setup/";
        SERVER_ADDRESS_OPTION = base + "option/";
        SERVER_ADDRESS_COMMENT = base + "comment/";
        SERVER_ADDRESS_ISSUE = base + "issue/";
        SERVER_ADDRESS_OLD_BUY = base + "old/";
        SERVER_ADDRESS_PAYMENT = base + "payment/";
        SERVER_ADDRESS_TEACHER = base + "teacher/";
        SERVER_ADDRESS_CONTENT = base + "content/";
        SERVER_ADDRESS_FILES = base + "files/";
        // Derived from the section addresses above, so they change together with them.
        URL_GET_COMMENTS = SERVER_ADDRESS_COMMENT + "get_comments";
        URL_GET_PRODUCT = base + "product/get_product";
        URL_PRE_SELL = SERVER_ADDRESS_PAYMENT + "pre_sell";
        URL_VERIFY = SERVER_ADDRESS_PAYMENT + "verify";
    }

    public static void changeServer() {
        setServer(1);
    }

    public static void changeServerTo_1() {
        setServer(0);
    }

    /**
     * Ads, the tutor item and the number of content updates, as the server has them for this
     * product and the content version of the current database.
     */
    private static void get_server_state() {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();
        // Read synchronously before the request so the server can count updates after this
        // version; final so the anonymous class can use it.
        final String version = databaseAccess.get_setting("content_version");
        databaseAccess.close();
        StringRequest request = new StringRequest(Request.Method.POST, SERVER_ADDRESS_OPTION + "get_ads",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getJSONObject throws on a missing key, which stops parsing: fields
                            // set before that point keep their new values and the rest keep their
                            // old ones.
                            JSONObject ad1 = obj.getJSONObject("ad_1");
                            JSONObject ad2 = obj.getJSONObject("ad_2");
                            ad_1_available = ad1.getBoolean("available");
                            ad_1_content = ad1.getString("content");
                            ad_2_available = ad2.getBoolean("available");
                            ad_2_content = ad2.getString("content");
                            ad_2_url = ad2.getString("url");
                            ad_4_available = obj.getJSONObject("ad_4").getBoolean("available");
                            needUpdate = obj.getInt("need_update");
                            JSONArray tiles = obj.getJSONArray("ads");
                            // Cleared only when the parse reaches the tiles, so the previous tiles
                            // survive a reply that fails earlier.
                            ads.clear();
                            for (int i = 0; i < tiles.length(); i++) {
                                JSONObject tile = tiles.getJSONObject(i);
                                ads.add(new ModelBooks(tile.getInt("id"), tile.getString("name"),
                                        tile.getString("image"), tile.getString("url")));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", product_id);
                params.put("version", version);
                return params;
            }
        };
        requestQueue.add(request);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when there is no network, which returns false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getDeviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID is mapped to "".
        return id == null ? "" : id;
    }

    /**
     * The phone's IMEI where the system still gives it, else the device id.
     */
    public static String getDeviceIDTelephony(Context context) {
        try {
            // getDeviceId can throw without the phone permission; the catch falls back to the
            // ANDROID_ID.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDeviceID(context);
    }

    public static void setUserMeta(String username, String api, int demo_counter, boolean register, int dementHesab, int demo_counter_xxx, int dementHesabxxx) {
        // All keys go in one synchronous commit before the in-memory username changes; xx reports
        // demo_counter only when dementHesab equals it plus 126, for example 5 and 131.
        sharedPreferences.edit()
                .putString("username", username)
                .putString("api", api)
                .putBoolean("check_register", register)
                .putInt("demo_counter", demo_counter)
                .putInt("dementHesab", dementHesab)
                .putInt("demo_counter_xxx", demo_counter_xxx)
                .putInt("dementHesabxxx", dementHesabxxx)
                .commit();
        G.username = username;
    }

    public static void setUserMeta2(String mobile) {
        sharedPreferences.edit().putString("mobile", mobile).commit();
        G.mobile = mobile;
    }

    /**
     * Reloads only username and mobile from preferences.
     */
    public static void getUserMeta() {
        username = sharedPreferences.getString("username", "");
        mobile = sharedPreferences.getString("mobile", "");
    }

    public static void setBook_id(int id) {
        book_id = id;
    }

    /**
     * True when the current year is bought: the database setting is_buy holds "true" encrypted.
     */
    public static boolean y() throws Exception {
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(context);
        databaseAccess.open();
        String value = databaseAccess.get_setting("is_buy");
        databaseAccess.close();
        // Any exception from decrypt reaches the caller.
        return CryptoHelper.decrypt(value).equals("true");
    }

    /**
     * The database setting and the mark the purchase leaves in the preferences must agree.
     */
    public static boolean isFullyPurchased() throws Exception {
        // y() runs first, so its exception propagates before install_pid is read; the preference
        // must equal 20.
        return y() && sharedPreferences.getInt("install_pid", 0) == 20;
    }

    /**
     * Free views left.
     */
    public static int xx() {
        int count = sharedPreferences.getInt("demo_counter", 0);
        // For example demo_counter 3 with dementHesab 129 gives 3, and with dementHesab 130 gives
        // 0.
        return sharedPreferences.getInt("dementHesab", 0) == count + DEMO_CHECK ? count : 0;
    }

    /**
     * Spends one free view.
     */
    public static void xyx() {
        int count = xx();
        // With a count of 0 or a mismatched pair nothing is written, so the count never goes below
        // zero; a count of 3 writes 2 and 128.
        if (count > 0) {
            sharedPreferences.edit()
                    .putInt("demo_counter", count - 1)
                    .putInt("dementHesab", count - 1 + DEMO_CHECK)
                    .commit();
        }
    }

    /**
     * True when an older year is bought.
     */
    public static boolean xxxx() {
        return sharedPreferences.getBoolean("buy_old", false);
    }

    public static String old_status() {
        // For example product_id_old "4" gives database4.db, which callers look for in DB_PATH.
        return "database" + product_id_old + ".db";
    }

    /**
     * True when the bought older year's database is here to open; otherwise the older years' page
     * opens.
     */
    public static boolean verify_old_year() {
        // Needs both the bought flag and the file in DB_PATH.
        if (xxxx() && new File(DB_PATH + old_status()).exists()) {
            return true;
        }
        // Opens the older-years page from currentActivity before returning false.
        currentActivity.startActivity(new Intent(currentActivity, ActivityOldActive.class));
        return false;
    }

    /**
     * In old-year mode without the year's database file, leaves that mode and sends the user to
     * download it again.
     */
    public static void validationExistDB() {
        if (old_active && !new File(DB_PATH + old_status()).exists()) {
            old_active = false;
            Intent intent = new Intent(context, ActivityOldActive.class);
            intent.putExtra("NEED_DOWNLOAD", true);
            // NEW_TASK is required because the start comes from the application context, not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void reset_to_new_year() {
        old_active = false;
    }

    public static void goMainPageFromG() {
        Intent intent = new Intent(context, ActivityBookList.class);
        // CLEAR_TOP removes the screens above an existing book list, and NEW_TASK allows the start
        // from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        // The screen that was current is finished too.
        if (currentActivity != null) {
            currentActivity.finish();
        }
    }

    public static void goPDF(String path) {
        // The content URI's authority is the package name plus ".fileprovider", which has to match
        // a provider the app declares; the read grant lets the viewer open it.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            currentActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "برنامه ای برای نمایش PDF نصب نیست.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Leaves a download that failed here to the browser.
     */
    public static void goDownload(String url, String name, String type) {
        // The browser handles the URL itself; only the name appears in the toast.
        Toast.makeText(context, "فایل " + name + " در مرورگر دانلود می شود.", Toast.LENGTH_LONG).show();
        currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Downloads the activated older year's database again, from the app's server.
     */
    public static void startDownloadAgain() {
        String name = "database" + product_id_old + ".db";
        // For example product_id_old 4 fetches files/database/database4.db and saves it under the
        // same name.
        DialogDownload dialog = new DialogDownload(currentActivity, SERVER_ADDRESS_FILES + "database/" + name, name, "database");
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void increaseComment() {
        // Reads, adds one and writes back, starting from 0 when the key is absent.
        sharedPreferences.edit().putInt("comment_count", sharedPreferences.getInt("comment_count", 0) + 1).commit();
    }

    public static void commented() {
        sharedPreferences.edit().putBoolean("comment", true).commit();
    }
}
