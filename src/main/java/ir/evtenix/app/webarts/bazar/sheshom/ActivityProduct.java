/*
 * Shows the full-version product screen, loads the product details and a paged comment list from
 * the server, and runs the market in-app purchase for the product. The buy path runs in a fixed
 * order: the buy handler copies the fetched sku into SKU_PREMIUM, the phone-state permission is
 * checked, the market's login-check service is bound, and once the user is logged in the inventory
 * query either finds an existing purchase or starts a new purchase flow. Each outcome reports to
 * the server through start_sell and, for a new purchase, verify, and records the app as bought in
 * the local database and preferences. The layout containers, page counter and comment list are
 * static, so loading() and loaded() act on whichever views onCreate last bound. Many calls go
 * through G.currentActivity, which onResume keeps pointing at this screen.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.farsitel.bazaar.ILoginCheckService;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.evtenix.app.webarts.bazar.sheshom.helper.CryptoHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as its own drawer-item listener and EasyPermissions callback target, so permission results
 * passed on in onRequestPermissionsResult come back to onPermissionsGranted and
 * onPermissionsDenied here.
 */
public class ActivityProduct extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        EasyPermissions.PermissionCallbacks {
    private static final String TAG = "TAG";
    Button btnProductBuy, btnProductShare, btnProductComment, btnProductBuyOffline, btnProductBuyRahnama, btnOtherApp, btnPopupComment;
    ViewGroup lytProductBox;
    /**
     * Static so the static loading() and loaded() can switch them from any callback; they hold the
     * views from the latest onCreate, and only one of the three is visible at a time.
     */
    static ViewGroup lytLoader, lytproductcontent, lytVerify;
    Animation fadein, fadeout;
    ImageView logooverflow, logolow;

    TextView txtProductName, txtProductPrice, txtProductDes;
    /**
     * Debounce flag for the buy handler: set on the first press and cleared by a timer 10 seconds
     * later, whatever that press led to.
     */
    Boolean btnPressed = false;
    String logo = "";
    /**
     * sku is filled from the product response and copied into SKU_PREMIUM on each buy press;
     * _username and _api are read from preferences in onCreate and sent with every sale and verify
     * request.
     */
    String sku = "", sku_temp = "", _username = "", _api = "";
    ProgressBar prgComment, prgLoader;
    private String amount;
    private static final int RC_PHONE_PERM = 124;
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    DialogPermistion permistion_dialog;

    /**
     * Shared by the adapter for the list view; get_comment clears it only while loading page zero,
     * and later pages append to it.
     */
    public static ArrayList<ModelComment> comments = new ArrayList<>();
    ListView lstComment;
    private static final String URL_GET_COMMENTS = G.SERVER_ADDRESS_COMMENT + "get_comments";

    /**
     * Count of comment pages loaded so far; the request offset is this value times cnt_multiple,
     * and onCreate resets it to zero before the first page.
     */
    static int cnt_comment = 0;
    ArrayAdapter<ModelComment> listViewAdapter;
    /**
     * Page size for comments: with cnt_comment at 2 the next request asks for offset 20, and the
     * scroll listener only pages once the list holds at least this many rows.
     */
    int cnt_multiple = 10;
    /**
     * True while a comment request is in flight, so repeated scroll events do not queue duplicate
     * requests for the same offset.
     */
    boolean isLoading = false;
    DialogMessage DialogMessage_12, DialogMessage_need;
    boolean temp_buy = false, buy_old = false, payment_type = true;
    /**
     * Records that the product request has already been retried once after a network error.
     */
    boolean server2try = false;
    /**
     * Product id captured on each buy press and sent as product_id by start_sell.
     */
    String product_id_temp = "0";

    /**
     * Registers this screen as G.currentActivity, which the purchase flow, the permission request,
     * the guide dialog and back navigation all use as their host activity.
     */
    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle("خرید برنامه " + G.APP_NAME_FA);

        // Creates mHelper before anything else; onActivityResult calls it without a null check, so
        // it has to exist for the whole life of the activity.
        start_bazar();
        btnProductBuyOffline = findViewById(R.id.btnProductBuyOffline);
        btnProductBuyRahnama = findViewById(R.id.btnProducRahnama);
        lytProductBox = findViewById(R.id.lytProductBox);
        lytLoader = findViewById(R.id.lytLoader);
        lytproductcontent = findViewById(R.id.lytproductcontent);
        lytVerify = findViewById(R.id.lytVerify);


        prgLoader = findViewById(R.id.prgLoader);
        prgLoader.getIndeterminateDrawable().setColorFilter(Color.rgb(251, 217, 212), PorterDuff.Mode.SRC_IN);

        prgComment = findViewById(R.id.prgComment);
        prgComment.setIndeterminate(true);
        prgComment.getIndeterminateDrawable().setColorFilter(Color.rgb(242, 110, 79), PorterDuff.Mode.SRC_IN);

        // Kept in a field because markPurchasedLocally later writes install_pid to the same
        // preferences file.
        sharedPreferences = getSharedPreferences("MyDataStack", Context.MODE_PRIVATE);
        _username = sharedPreferences.getString("username", "");
        _api = sharedPreferences.getString("api", "");

        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu nav_Menu = navigationView.getMenu();
        MenuItem nav_teacher = nav_Menu.findItem(R.id.nav_teacher);
        // The teacher item is shown only when G.ad_4_available is true, while the two old-content
        // items are always hidden on this screen.
        if (G.ad_4_available) {
            nav_teacher.setVisible(true);
        } else {
            nav_teacher.setVisible(false);
        }
        MenuItem nav_old = nav_Menu.findItem(R.id.nav_old);
        MenuItem nav_old_99 = nav_Menu.findItem(R.id.nav_old_99);

        nav_old.setVisible(false);
        nav_old_99.setVisible(false);

        // The loader covers the content until a product response calls loaded().
        loading();
        // If reading the purchase state throws, the error is logged and the user is treated as not
        // having bought.
        try {
            if (G.isFullyPurchased()) temp_buy = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!G.isNetworkAvailable(G.context)) {
            Toast.makeText(G.context, "برای خرید نسخه کامل به اینترنت متصل بشید."
                    , Toast.LENGTH_LONG).show();
            G.goMainPageFromG();
        }

        // Resets paging so the first comment response clears any rows left in the static list from
        // an earlier visit.
        cnt_comment = 0;
        // Both requests are asynchronous and Volley delivers responses on the main thread after
        // onCreate returns, so the text views found below are assigned before the product response
        // fills them.
        get_data_product();

        txtProductName = findViewById(R.id.txtProductName);
        txtProductPrice = findViewById(R.id.txtProductPrice);
        txtProductDes = findViewById(R.id.txtProductDes);
        btnProductBuy = findViewById(R.id.btnProductBuy);
        btnProductShare = findViewById(R.id.btnProductShare);
        btnProductComment = findViewById(R.id.btnProductComment);
        btnPopupComment = findViewById(R.id.btnPopupComment);
        btnProductBuyOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogOffline d = new DialogOffline(ActivityProduct.this);
                d.show();
                // A factor of 1 gives the full screen width and 0.85 gives most of the height; on
                // a 1080x1920 display the dialog becomes 1080x1632 pixels.
                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 1);
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.85);
                d.getWindow().setLayout(width, height);
            }
        });
        btnProductShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, G.share_message);
                intent.setType("text/plain");
                startActivity(intent);
            }
        });
        // Commenting is open only to buyers; if the purchase check throws, the user is handled as
        // not bought and just sees the toast.
        btnProductComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean type = false;
                try {
                    type = G.isFullyPurchased();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (type) {
                    open_popup();
                } else {
                    Toast.makeText(G.context, "کاربرانی که برنامه را خرید کرده اند می توانند نظر ارسال کنند."
                            , Toast.LENGTH_SHORT).show();

                }
            }
        });
        // Same buyer check as the comment button, leading to the same market page through
        // open_popup.
        btnPopupComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean type = false;
                try {
                    type = G.isFullyPurchased();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (type) {
                    open_popup();
                } else {
                    Toast.makeText(G.context, "کاربرانی که برنامه را خرید کرده اند می توانند نظر ارسال کنند."
                            , Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The adapter wraps the static comments list directly, so get_comment only has to change
        // the list and call notifyDataSetChanged.
        listViewAdapter = new AdapterComments(comments);
        lstComment = findViewById(R.id.lstComment);
        lstComment.setAdapter(listViewAdapter);
        lstComment.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pages only when the last row is visible and the list already holds at least one
                // full page, so a first page shorter than 10 rows never triggers another request.
                if (view.getLastVisiblePosition() == totalItemCount - 1 && lstComment.getCount() >= cnt_multiple) {
                    if (!isLoading) {
                        get_comment();
                    }
                }
            }
        });
        btnProductBuyRahnama.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogGuide d = new DialogGuide(G.currentActivity);
                d.show();
                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 1);
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.85);
                d.getWindow().setLayout(width, height);
            }
        });

        fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);

        logooverflow = findViewById(R.id.logooverflow);
        logolow = findViewById(R.id.logolow);

        // The overflow logo fades out while the low logo fades in, using the two animations loaded
        // just above.
        logooverflow.startAnimation(fadeout);
        logolow.startAnimation(fadein);

        G.getUserMeta();
        btnOtherApp = findViewById(R.id.btnOtherApp);
        btnOtherApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent UrlIntent = new Intent(Intent.ACTION_VIEW);
                // Opens the developer collection inside the market app; setPackage limits the
                // intent to that package.
                UrlIntent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=YOUR_AUTHOR_ID"));
                UrlIntent.setPackage("com.farsitel.bazaar");
                startActivity(UrlIntent);
            }
        });
    }

    /**
     * connection and service track the binding to the market's login-check service; releaseService
     * clears connection before each new bind.
     */
    public LoginCheckServiceConnection connection;
    ILoginCheckService service;

    SharedPreferences sharedPreferences;
    /**
     * Null only after onDestroy, and the purchase-finished listener checks for that before
     * touching it.
     */
    IabHelper mHelper;

    /**
     * Creates the billing helper with the app's public key and starts its setup only when the
     * market app is installed; the setup callback takes no action, so a failed setup shows the
     * user nothing here.
     */
    private void start_bazar() {
        mHelper = new IabHelper(this, G.base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        if (isPackageInstalled("com.farsitel.bazaar")) {
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        return;
                    }
                    if (mHelper == null) return;
                }
            });
        } else {
            Toast.makeText(G.context, "برنامه مارکت بازار نصب نمی باشد!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Set while an inventory or purchase result is being handled; a buy press during that time
     * shows a wait message and schedules the flag to clear after 10 seconds instead of starting a
     * new flow.
     */
    Boolean is_back = false;

    /**
     * Buy handler taking a View. Example: a press at t=0 with network and the market installed
     * goes on to initService; a second press before t=10s only shows the wait toast, because
     * btnPressed stays true until the delayed reset runs.
     */
    public void btnProductBuy(View v) {
        SKU_PREMIUM = sku;

        product_id_temp = G.product_id;

        if (!btnPressed) {
            btnPressed = true;
            if (G.isNetworkAvailable(getBaseContext())) {
                Toast.makeText(G.context, "لطفا صبر کنید...", Toast.LENGTH_SHORT).show();
                if (isPackageInstalled("com.farsitel.bazaar")) {
                    if (is_back) {
                        Toast.makeText(G.context, "درخواست خرید شما ثبت شده است تا اتمام فرایند صبر کنید", Toast.LENGTH_SHORT).show();

                        G.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                is_back = false;
                            }
                        }, 10000);
                    } else {
                        initService();
                    }
                } else {
                    Toast.makeText(G.context, "برنامه مارکت بازار نصب نمی باشد!", Toast.LENGTH_LONG).show();
                }
            }
            // Scheduled even when offline or when the market is missing, so every first press
            // locks the button for 10 seconds.
            G.HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    btnPressed = false;
                }
            }, 10000);
        } else {
            Toast.makeText(G.context, "درخواست خرید داده شد، لطفا صبر کنید", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On Android versions above Pie the check always passes; otherwise a missing phone-state
     * permission shows the explanation dialog, and a later grant calls this method again through
     * onPermissionsGranted.
     */
    private void initService() {
        if (ActivityProduct.hasPhonePermission()) {
            initService_lgin();
        } else {
            open_permistion_dialog();
        }
    }

    /**
     * Registers the sale attempt with the server; type is 16 when the inventory already holds the
     * SKU and 14 just before a new purchase flow. A PREESELL_SUCCESS reply stores payment_id in
     * G.payment_id for verify(), other statuses are ignored, a body that is not JSON sends the
     * user to the main page, and network errors are dropped.
     */
    private void start_sell(final int type) {
        final String model_name = Build.MODEL;
        StringRequest r = new StringRequest(Request.Method.POST, G.URL_PRE_SELL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("STATUS").toString().equals("PREESELL_SUCCESS")) {
                            G.payment_id = jsonObject.getString("payment_id").toString();
                        }
                    } catch (JSONException e) {
                        G.goMainPageFromG();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Prefixing with an empty string turns a null value into the text null, so the map
                // never receives a null from these fields.
                params.put("device_id", "" + G.getDeviceIDTelephony(G.context));
                params.put("username", "" + _username);
                params.put("api", "" + _api);
                params.put("product_id", "" + product_id_temp);
                params.put("market", "3");
                params.put("type", "" + type);
                params.put("mobile", "" + G.mobile);
                params.put("phone", model_name);

                return params;
            }
        };
        RequestQueue queue = G.requestQueue;
        queue.add(r);
    }

    /**
     * Returns true when PackageManager finds the package; the NameNotFoundException thrown for an
     * absent package is the false case.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installed = false;
        }
        return installed;
    }

    static final int RC_REQUEST = 10001; // arbitrary request code for the purchase
    String SKU_PREMIUM = "";

    /**
     * Runs after the inventory query that starts once the user is logged in. On failure it shows
     * the support dialog; if SKU_PREMIUM is already owned it unlocks the app without a new
     * payment, otherwise it registers the sale and opens the purchase flow.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Raised first so a buy press during this handling gets the wait message; the failure
            // branch and markPurchasedLocally lower it again.
            is_back = true;
            if (result.isFailure()) {
                is_back = false;
                goBackisFailure();
                return;
            }

            // Checked against the sku copied into SKU_PREMIUM at the last buy press, not against
            // the value the product response holds now.
            mIsPremium = inventory.hasPurchase(SKU_PREMIUM);

            if (mIsPremium) {
                loaded();
                open_succeed_dialog();
                start_sell(16);
                markPurchasedLocally();
                temp_buy = true;
            } else {
                start_sell(14);
                start_buy_bazar();
            }
        }
    };

    /**
     * Hides the loader and starts the purchase for SKU_PREMIUM with G.currentActivity as host and
     * a fixed developer payload; the result comes back through onActivityResult, where mHelper
     * hands it to mPurchaseFinishedListener under RC_REQUEST.
     */
    private void start_buy_bazar() {
        loaded();
        mHelper.launchPurchaseFlow(G.currentActivity, SKU_PREMIUM, RC_REQUEST,
                mPurchaseFinishedListener, "arfcerfcvsrvsrtbvsrtbvdstrbdrtb");
    }

    /**
     * Every early exit hides the loader and clears is_back so a later buy press can start again;
     * only a purchase whose SKU equals SKU_PREMIUM is saved locally and sent to verify().
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            is_back = true;
            if (mHelper == null) {
                loaded();
                is_back = false;
                return;
            }

            if (result.isFailure()) {
                loaded();
                goBackisFailure();
                is_back = false;
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                loaded();
                is_back = false;
                return;
            }
            if (purchase.getSku().equals(SKU_PREMIUM)) {
                loaded();
                mIsPremium = true;
                open_succeed_dialog();
                // The purchase token becomes the paycode that verify() sends, together with
                // whatever payment_id start_sell's reply has stored by then.
                PayCode = purchase.getToken();
                markPurchasedLocally();
                verify();
                temp_buy = true;
            }
        }
    };
    String PayCode = "";

    /**
     * Posts the token and payment id for server-side confirmation; VERIFY_SUCCESS only hides the
     * loader, other statuses and network errors change nothing, and a body that is not JSON sends
     * the user to the main page. The local unlock has already been written before this call.
     */
    private void verify() {
        StringRequest r = new StringRequest(Request.Method.POST, G.URL_VERIFY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("STATUS").toString().equals("VERIFY_SUCCESS")) {
                            loaded();
                        }
                    } catch (JSONException e) {
                        G.goMainPageFromG();
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", "" + _username);
                params.put("api", "" + _api);
                params.put("paycode", PayCode);
                params.put("payment", G.payment_id);
                return params;
            }
        };
        RequestQueue queue = G.requestQueue;
        queue.add(r);
    }

    /**
     * Shows a disconnect toast and finishes whatever activity G.currentActivity points to at that
     * moment.
     */
    private void goBack() {
        Toast.makeText(G.context, "ارتباط قطع شد ، لطفا مجدد تلاش کنید.", Toast.LENGTH_SHORT).show();
        G.currentActivity.finish();
    }

    /**
     * Shows the support dialog in mode 1 at 90% width and 75% height; on a 720x1280 display that
     * is 648x960 pixels.
     */
    private void goBackisFailure() {
        DialogSupport dialogSupport;
        dialogSupport = new DialogSupport(this, 1);
        dialogSupport.setCancelable(true);
        dialogSupport.show();
        final int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.90);
        final int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.75);
        dialogSupport.getWindow().setLayout(width, height);
    }

    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    boolean mIsPremium = false;

    /**
     * Shows only the loader and hides the content; loaded() reverses this, and the verify panel
     * stays hidden in both.
     */
    public static void loading() {
        lytLoader.setVisibility(View.VISIBLE);
        lytproductcontent.setVisibility(View.GONE);
        lytVerify.setVisibility(View.GONE);
    }

    public static void loaded() {
        lytproductcontent.setVisibility(View.VISIBLE);
        lytLoader.setVisibility(View.GONE);
        lytVerify.setVisibility(View.GONE);
    }


    /**
     * Any exception while building or showing the dialog is swallowed, so the purchase handling
     * that follows the call still runs.
     */
    private void open_succeed_dialog() {
        try {
            DialogMessage_12 = new DialogMessage(this, "خرید انجام شد", "شما برنامه را خریداری کردید و برنامه برای شما فعال شد، به صفحه اول برنامه بروید و به صورت کامل از برنامه استفاده کنید.");
            DialogMessage_12.show();
            final int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 1);
            final int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.85);
            DialogMessage_12.getWindow().setLayout(width, height);
        } catch (Exception e) {
        }
    }

    /**
     * Sends ACTION_EDIT with this app's details URI to the market package; without the market app
     * only a toast is shown.
     */
    private void open_popup() {
        if (isPackageInstalled("com.farsitel.bazaar")) {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=" + G.context.getPackageName()));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        } else {
            Toast.makeText(G.context, "برنامه مارکت بازار نصب نمی باشد!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests the next comment page at offset cnt_comment times cnt_multiple and appends its
     * rows. Example: after two non-empty pages cnt_comment is 2, so the offset is 20; an empty
     * reply leaves the counter at 2, so the next scroll asks for offset 20 again.
     */
    private void get_comment() {
        // The progress bar and isLoading are set before queuing, and both the success and error
        // listeners reset them.
        prgComment.setVisibility(View.VISIBLE);
        isLoading = true;

        StringRequest r = new StringRequest(Request.Method.POST, G.URL_GET_COMMENTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONArray jsonarray = new JSONArray(response);

                        // the first page replaces any previously loaded comments
                        if (cnt_comment == 0) {
                            comments.clear();
                        }
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject jsonobject = jsonarray.getJSONObject(i);
                            // Each field is read strictly, so a row missing one throws
                            // JSONException: rows already appended stay in the list, but the
                            // adapter is not notified and the page counter does not advance.
                            int comment_id = jsonobject.getInt("comment_id");
                            String comment_text = jsonobject.getString("comment_text");
                            String comment_mobile = jsonobject.getString("comment_mobile");
                            int comment_reply = jsonobject.getInt("comment_reply");
                            ModelComment singleJsonData = new ModelComment(comment_id, comment_text, comment_mobile, comment_reply);
                            comments.add(singleJsonData);
                        }
                        // An empty later page is the end of the list: without a new layout the list
                        // asks for no further page until it scrolls.
                        if (jsonarray.length() > 0 || cnt_comment == 0) {
                            listViewAdapter.notifyDataSetChanged();
                            cnt_comment++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Reset even when the body was not valid JSON, so the next scroll can retry the
                // same offset.
                isLoading = false;
                prgComment.setVisibility(View.GONE);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                prgComment.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product", "" + G.product_id);
                params.put("offset", "" + (cnt_comment * cnt_multiple));

                return params;
            }
        };
        RequestQueue queue = G.requestQueue;
        queue.add(r);
    }

    /**
     * Shows the loader, requests the first comment page and then the product record. On
     * PRODUCT_FOUND it fills the name, price and description and stores the logo and the sku used
     * by the buy handler; any other status leaves those fields as they were.
     */
    private void get_data_product() {

        loading();
        get_comment();
        StringRequest r = new StringRequest(Request.Method.POST, G.URL_GET_PRODUCT, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        // The content is revealed as soon as any response arrives, before its
                        // status is checked.
                        loaded();
                        lytProductBox.setVisibility(View.VISIBLE);
                        lytLoader.setVisibility(View.GONE);
                        lytproductcontent.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("STATUS").toString().equals("PRODUCT_FOUND")) {
                            amount = jsonObject.getString("price");
                            txtProductName.setText("گام به گام " + jsonObject.getString("name").toString());
                            txtProductPrice.setText("قیمت: " + jsonObject.getString("price").toString() + " تومان ");
                            txtProductDes.setText(jsonObject.getString("text").toString());
                            logo = jsonObject.getString("image").toString();
                            sku = jsonObject.getString("sku").toString();
                        }
                    } catch (JSONException e) {

                        G.goMainPageFromG();
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Switches servers before scheduling the retry, so the repeated request goes to
                // the other address.
                G.changeServer();
                // retry once on the other server, then give up
                G.HANDLER.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!server2try) {
                            Toast.makeText(G.context, "درحال تلاش مجدد", Toast.LENGTH_LONG).show();
                            server2try = true;
                            prgComment.setVisibility(View.GONE);
                            // The retry calls get_data_product again, which shows the loader once
                            // more and queues another comment request as well.
                            get_data_product();
                        } else {
                            Toast.makeText(G.context, "مشکل در اتصال به سرور از برنامه خارج و چند دقیقه بعد تلاش کنید", Toast.LENGTH_LONG).show();
                            // After the single retry has also failed, the server choice goes back
                            // to the first one before leaving the screen.
                            G.changeServerTo_1();
                            G.goMainPageFromG();
                        }
                    }
                }, 2000);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", "" + G.product_id);
                return params;
            }
        };
        RequestQueue queue = G.requestQueue;
        queue.add(r);
    }


    /**
     * Back first closes an open drawer; otherwise it opens the book list and finishes
     * G.currentActivity, which onResume set to this screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent intent = new Intent(G.currentActivity, ActivityBookList.class);
            G.currentActivity.startActivity(intent);
            G.currentActivity.finish();
            super.onBackPressed();
        }
    }

    /**
     * Returns true without inflating anything, so the toolbar carries no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * nav_vip starts this same screen anew and finishes the current one; every branch ends by
     * closing the drawer and reporting the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_vip) {
            Intent intent = new Intent(G.currentActivity, ActivityProduct.class);
            G.currentActivity.startActivity(intent);
            G.currentActivity.finish();
        } else if (id == R.id.nav_apps) {
            Intent UrlIntent = new Intent(Intent.ACTION_VIEW);
            UrlIntent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=YOUR_AUTHOR_ID"));
            UrlIntent.setPackage("com.farsitel.bazaar");
            startActivity(UrlIntent);
        } else if (id == R.id.nav_teacher) {
            Intent intent = new Intent(G.currentActivity, ActivityTeacher.class);
            G.currentActivity.startActivity(intent);
            G.currentActivity.finish();
        } else if (id == R.id.nav_giud) {
            open_url("http://studyapp.example/guide/");
        } else if (id == R.id.nav_questoin) {
            open_url("http://studyapp.example/question/");
        } else if (id == R.id.nav_support) {
            if (G.isNetworkAvailable(G.context)) {
                openSupport();
            } else {
                Toast.makeText(this, "به اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, G.share_message);
            intent.setType("text/plain");
            startActivity(intent);
        } else if (id == R.id.nav_add_teacher) {
            open_url("http://tutors.example/teacher/");
        } else if (id == R.id.nav_site) {
            open_url("http://studyapp.example/");
        } else if (id == R.id.nav_ad) {
            open_url("https://t.me/examplegroup");
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Wraps the base context so view inflation in this activity passes through ViewPump's
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW for it, with no package restriction.
     */
    private void open_url(String url) {
        Intent UrlIntent = new Intent(Intent.ACTION_VIEW);
        UrlIntent.setData(Uri.parse(url));
        startActivity(UrlIntent);
    }

    /**
     * Records the purchase on the device: sets G.type, clears is_back, stores the encrypted flag
     * under is_buy in the settings table and writes install_pid 20 to preferences. Both the
     * owned-inventory path and the new-purchase path call it before any server confirmation.
     */
    private void markPurchasedLocally() {
        G.type = true;
        is_back = false;
        String type = "true";
        try {
            // If encryption throws, the plain value is stored instead of the encrypted one.
            type = CryptoHelper.encrypt(type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
        // The database is opened, updated and closed around this single write.
        databaseAccess.open();
        databaseAccess.update_setting("is_buy", type);
        databaseAccess.close();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("install_pid", 20);
        // commit() writes synchronously, so the value is saved before the method returns.
        editor.commit();
    }

    /**
     * Support dialog in its default mode, sized like the failure dialog at 90% width and 75%
     * height.
     */
    public void openSupport() {
        DialogSupport dialogSupport = new DialogSupport(this);
        dialogSupport.setCancelable(true);
        dialogSupport.show();
        final int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.90);
        final int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.75);
        dialogSupport.getWindow().setLayout(width, height);
    }

    /**
     * Delays the explanation dialog by one second and skips it if the activity is finishing by
     * then; it cannot be cancelled, so the user has to act on it.
     */
    private void open_permistion_dialog() {
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                permistion_dialog = new DialogPermistion(ActivityProduct.this, 2);
                permistion_dialog.setCancelable(false);
                permistion_dialog.show();
                final int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                final int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.75);
                permistion_dialog.getWindow().setLayout(width, height);
            }
        }, 1000);
    }

    /**
     * Example: on SDK 29 this returns true without asking anything; on SDK 28 or lower the runtime
     * grant of READ_PHONE_STATE decides.
     */
    private static boolean hasPhonePermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
            return true;
        return EasyPermissions.hasPermissions(G.context, Manifest.permission.READ_PHONE_STATE);
    }

    @AfterPermissionGranted(RC_PHONE_PERM)
    public static void PhoneTask() {
        if (!ActivityProduct.hasPhonePermission()) {
            EasyPermissions.requestPermissions(
                    G.currentActivity,
                    "برنامه نیازمند مجوز است",
                    RC_PHONE_PERM,
                    PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Closes the explanation dialog and retries initService, which now passes the permission check
     * and binds the login service.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        permistion_dialog.dismiss();
        initService();
    }

    /**
     * Only a permanent denial opens the app settings screen; on return onActivityResult reports
     * the current grant state.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * The settings return shows whether the permission is now granted; every result, including
     * that one, is then offered to mHelper, and only codes it does not handle reach super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String yes = getString(R.string.yes);
            String no = getString(R.string.no);
            boolean granted = hasPhonePermission();
            Toast.makeText(this, getString(R.string.name_1402, granted ? yes : no), Toast.LENGTH_LONG
            ).show();
        }

        if (!mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Opens the market's login screen inside the market app.
     */
    private void openLogin() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("bazaar://login"));
        i.setPackage("com.farsitel.bazaar");
        startActivity(i);
    }

    /**
     * Drops any previous binding first so repeated buy presses never hold two connections, then
     * binds to the market's login-check service; the flow continues in onServiceConnected.
     */
    private void initService_lgin() {
        releaseService();
        connection = new LoginCheckServiceConnection();
        Intent i = new Intent(
                "com.farsitel.bazaar.service.LoginCheckService.BIND");
        i.setPackage("com.farsitel.bazaar");
        bindService(i, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * If unbindService throws, the exception is swallowed and connection keeps its old value.
     */
    private void releaseService() {
        if (connection != null) {
            try {
                unbindService(connection);
                connection = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Receives the login-check binding: a logged-out user is sent to the market's login screen,
     * while for a logged-in user the inventory is queried with mGotInventoryListener. Nothing in
     * this class retries after the login screen opens.
     */
    public class LoginCheckServiceConnection implements ServiceConnection {
        private static final String TAG = "LoginCheck";

        public void onServiceConnected(ComponentName name, IBinder boundService) {
            service = ILoginCheckService.Stub.asInterface(boundService);
            try {
                if (!service.isLoggedIn()) {
                    openLogin();
                } else {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Only the service reference is cleared; connection stays set so releaseService can still
         * unbind it later.
         */
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    }

    /**
     * Unbinds first, then disposes the helper and nulls it, which the purchase listener treats as
     * its signal to stop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseService();
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
}
