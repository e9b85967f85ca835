/*
 * Shows a list of products fetched from the server and checks, through the market app's
 * login-check service, whether the user is signed in. onCreate points the list adapter at the
 * shared static products list. If the com.farsitel.bazaar package is installed and the network
 * check passes, it may schedule a permission dialog and then runs main_function. main_function
 * sends the product request, shows an error dialog when the launching intent asks for it, and
 * binds the login service, whose callback opens the market's login screen if the user is not
 * signed in. onResume closes the activity once a downloaded product database exists, and onDestroy
 * unbinds the service.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.farsitel.bazaar.ILoginCheckService;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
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

public class ActivityOldActive extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    private static final String TAG = "TAG";
    boolean internetDialog = false;
    ListView lst_old_product;
    /**
     * Built over the static products list, so clearing and refilling that list and then calling
     * notifyDataSetChanged is enough to update the view.
     */
    ArrayAdapter<ModelProduct> listViewAdapter;
    private static final String URL_GET_PRODUCTS=G.SERVER_ADDRESS_OLD_BUY+"products";
    /**
     * Static, so the contents outlive this activity instance; get_products clears it before
     * refilling, so entries are not duplicated across visits.
     */
    public static ArrayList<ModelProduct> products = new ArrayList<>();
    DialogMessage DialogMessage_error;
    DialogInternet internet_dialog;
    DialogPermistion permistion_dialog;
    /**
     * Both permissions are requested together under RC_STORAGE_AND_PHONE_PERM, the same code the
     * AfterPermissionGranted annotation is keyed on.
     */
    private static final String[] WRITE_AND_PHONE = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE};
    private static final int RC_STORAGE_AND_PHONE_PERM = 124;
    /**
     * Kept so releaseService can unbind the same connection object; null means nothing is bound or
     * it was already unbound.
     */
    private LoginCheckServiceConnection connection_old;
    @Override
    protected void onResume() {
        // Registered before the check because the finish below goes through G.currentActivity, and
        // that must refer to this activity.
        G.currentActivity = ActivityOldActive.this;
        File myfile = new File(G.DB_PATH + "database" + G.product_id_old + ".db");
        // Both conditions are needed: the file database<product_id_old>.db must exist and the flag
        // must be set. For id "7" the file is G.DB_PATH + "database7.db". Clearing the flag stops
        // later resumes from closing the activity again.
        if (myfile.exists() && G.old_db_downloaded) {
            G.old_db_downloaded = false;
            G.currentActivity.finish();
        }
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_active);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        listViewAdapter = new AdapterProduct(products);
        lst_old_product = findViewById(R.id.lst_old_product);
        lst_old_product.setAdapter(listViewAdapter);
        // Without the market package nothing else runs: there is no product fetch and no login
        // binding, only a toast.
        if (isPackageInstalled("com.farsitel.bazaar"))
        {
            if (G.isNetworkAvailable(G.context)) {
                // Above Android Q (API 30 and up) only the phone-state permission is checked; on Q
                // and below, storage is checked as well.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    if (!hasPhonePermission())
                    {
                        open_permistion_dialog();
                    }
                }else {
                    if (!hasPhonePermission() || !hasStoragePermission())
                        open_permistion_dialog();
                }
                // Runs at once whatever the permission state, because the permission dialog is
                // only scheduled and does not block.
                main_function();
            }else {
                open_internet_dialog();
            }
        }else {
            Toast.makeText(G.context, "برنامه مارکت بازار نصب نمی باشد!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, so true means only
     * that the lookup succeeded.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * The product request is asynchronous, so the extras check and the service binding run before
     * any response arrives.
     */
    private void main_function() {
        get_products();

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.containsKey("NEED_DOWNLOAD")) {
                // The error dialog appears only when NEED_DOWNLOAD is present and true; a missing
                // or false value shows nothing.
                if (extras.getBoolean("NEED_DOWNLOAD", false)) {
                    DialogMessage_error = new DialogMessage(ActivityOldActive.this, "خطا", "فایل سال تحصیلی فعال شده به خوبی دانلود نشده است یا مشکلی برای آن پیش آمده است،ابتدا فیلترشکن موبایل را خاموش کنید و روی دکمه خرید یا فعال سازی بزنید و تا انتهای دانلود صبر کنید بعد از اتمام دانلود قادر به مشاهده تمرین های سال تحصیلی انتخاب شده هستید.اگر همچنان مشکلی دارید به پشتیبانی برنامه پیام بدید.");
                    DialogMessage_error.show();
                    // The size is applied after show so the window exists. On a 1080x2400 screen
                    // this gives 1080 x 2040 (full width, 85% of height).
                    int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels * 1);
                    int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels * 0.85);
                    DialogMessage_error.getWindow().setLayout(width, height);
                }
            }
        }
        initService_lgin();
    }

    private void open_internet_dialog() {
        // The dialog is delayed by 4000 ms. The isFinishing check stops it from appearing on an
        // activity that was closed during the wait.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                internetDialog = true;
                internet_dialog = new DialogInternet(ActivityOldActive.this);
                internet_dialog.setCancelable(false);
                internet_dialog.show();
                // For 1080x2400 this gives 972 x 1800. Because the dialog is not cancelable, it
                // stays open until its own code dismisses it.
                int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels * 0.75);
                internet_dialog.getWindow().setLayout(width, height);
            }
        }, 4000);
    }
    private void open_permistion_dialog() {
        // The permission dialog is delayed by 1000 ms. The second constructor argument is 1.
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                permistion_dialog = new DialogPermistion(ActivityOldActive.this, 1);
                permistion_dialog.setCancelable(false);
                permistion_dialog.show();
                int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels * 0.75);
                permistion_dialog.getWindow().setLayout(width, height);
            }
        }, 1000);
    }

    private void get_products() {
        // Volley form-encodes the map from getParams as the POST body. The reply must be a JSON
        // array of objects with product_id, product_name, product_sku, product_price and
        // product_action.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_PRODUCTS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response != null)
                {
                    try
                    {
                        // A reply that is not an array throws here, before the clear, so the
                        // previous list stays as it was.
                        JSONArray JsonData = new JSONArray(response);

                        // Items are added one at a time after the clear. If a later element lacks
                        // a key, the earlier ones stay in the list but notifyDataSetChanged is
                        // skipped.
                        products.clear();
                        for (int i = 0; i < JsonData.length(); i++)
                        {
                            JSONObject json_data = JsonData.getJSONObject(i);
                            ModelProduct product = new ModelProduct(json_data.getInt("product_id"),
                                    json_data.getString("product_name"),
                                    json_data.getString("product_sku"),
                                    json_data.getString("product_price"),
                                    json_data.getInt("product_action")
                            );
                            products.add(product);
                        }
                        listViewAdapter.notifyDataSetChanged();
                    }catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the list is left untouched and only a toast
                        // is shown.
                        Toast.makeText(G.context, "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Appending "" turns the G values into strings for the form map.
                params.put("paye",G.paye_id+"");
                params.put("level",G.field_id+"");
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context in ViewPump so view inflation for this activity passes through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


//متد های دریافت مجوز
    //دوطع مجوز
    private static boolean hasPhonePermission() {
        return EasyPermissions.hasPermissions(G.context, android.Manifest.permission.READ_PHONE_STATE);
    }
    private static boolean hasStoragePermission() {
        return EasyPermissions.hasPermissions(G.context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @AfterPermissionGranted(RC_STORAGE_AND_PHONE_PERM)
    public static void StorageandPhoneTask() {
        if (!hasPhonePermission() || !hasStoragePermission()) {
            EasyPermissions.requestPermissions(G.currentActivity,
                    "برنامه نیازمند مجوز است",
                    RC_STORAGE_AND_PHONE_PERM, WRITE_AND_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Closes the dialog created in open_permistion_dialog once any permission in the request
        // is granted.
        permistion_dialog.dismiss();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // The settings dialog starts its screen with DEFAULT_SETTINGS_REQ_CODE, which
            // onActivityResult checks for below.
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from the settings screen, the string name_1402 is filled with a yes or
        // no for phone and then for storage.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            String yes = getString(R.string.yes);
            String no = getString(R.string.no);

            // Do something after user returned from app settings screen, like showing a Toast.
            Toast.makeText(
                    this,
                    getString(
                            R.string.name_1402,
                            hasPhonePermission() ? yes : no,
                            hasStoragePermission() ? yes : no
                    ),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    private void openLogin() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("bazaar://login"));
        i.setPackage("com.farsitel.bazaar");
        startActivity(i);
    }

    /**
     * Set when the service connects and cleared when it disconnects.
     */
    ILoginCheckService service;
    private void initService_lgin() {
        connection_old = new LoginCheckServiceConnection();
        Intent serviceIntent =
                new Intent("com.farsitel.bazaar.service.LoginCheckService.BIND");
        serviceIntent.setPackage("com.farsitel.bazaar");
        // Binding is asynchronous: BIND_AUTO_CREATE starts the service if needed, and the result
        // arrives in onServiceConnected.
        bindService(serviceIntent, connection_old, Context.BIND_AUTO_CREATE);
    }

    private void releaseService() {
        if (connection_old != null) {
            try {
                // unbindService throws if the connection is not bound; the exception is swallowed.
                // Setting the field to null after a successful unbind stops a second attempt.
                unbindService(connection_old);
                connection_old = null;
            }catch (Exception e)
            {

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseService();
    }

    /**
     * An inner class and not a static one, so it can set the outer service field and call
     * openLogin.
     */
    public class LoginCheckServiceConnection implements ServiceConnection {
        private static final String TAG = "LoginCheck";

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            // asInterface wraps the binder in a proxy. isLoggedIn is a remote call, so a
            // RemoteException ends up in the catch.
            service = ILoginCheckService.Stub.asInterface(iBinder);
            try {
                if (!service.isLoggedIn())
                    openLogin();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    }
}
