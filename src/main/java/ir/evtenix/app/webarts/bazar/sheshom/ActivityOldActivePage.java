/*
 * Buys or restores a product passed in through intent extras using market in-app billing, then
 * activates it on the device. onCreate starts the billing helper setup and, 5 seconds later, reads
 * the stored username and api and the product extras, then queries the inventory. If the SKU is
 * already owned, it reports sale type 16 to the pre-sell endpoint and activates; if not, it
 * reports type 14 and launches the purchase flow. A successful purchase activates and sends a
 * verify request with the purchase token and the payment_id saved from the pre-sell reply.
 * Activation writes preferences and G fields, then shows a database download dialog or finishes.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOldActivePage extends AppCompatActivity{

    private final String URL_INITIALIZE = G.SERVER_ADDRESS_PAYMENT + "initialize";
    private final String URL_VERIFY = G.SERVER_ADDRESS_PAYMENT + "verify";
    DialogMessage DialogMessage_12;
    String getDeviceID_work = "";
    private SharedPreferences sharedPreferences;
    String sku = "";
    String _username="";
    String _api="";
    int product_id = 0;
    String action = "";
    String product_id_temp = "0";
    boolean mIsPremium = false;
    String SKU_PREMIUM = "";
    /**
     * The purchase request code. handleActivityResult matches incoming results against it.
     */
    final int RC_REQUEST = 10001;
    Boolean is_back=false;
    /**
     * The purchase token. It is set before verify, and verify's getParams reads it.
     */
    String PayCode = "";
    TextView txtLoding;
    private final String TAG = "TAG";

    @Override
    protected void onResume() {
        G.currentActivity = ActivityOldActivePage.this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handler_older);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        txtLoding = findViewById(R.id.txtLoding);

        // Helper setup is asynchronous. The inventory query does not wait for the setup callback;
        // it runs on a fixed 5000 ms timer.
        start_bazar();
        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                start_load_data();
            }
        }, 5000);
    }

    private void start_load_data() {
        // The stored username and api default to "" when missing. Both are sent in the pre-sell
        // and verify requests.
        sharedPreferences = getSharedPreferences ("MyDataStack", Context.MODE_PRIVATE);
        _username = sharedPreferences.getString("username","");
        _api = sharedPreferences.getString("api","");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // P_SKU is required, and without it the activity finishes. If there are no extras at
            // all, nothing is loaded and the activity stays open.
            if (extras.containsKey("P_SKU")) {
                String _sku = extras.getString("P_SKU","");
                String _action = extras.getString("P_ACTION","");
                String deviceId = "";
                int _product_id = extras.getInt("P_PRODUCT_ID",0);
                // Actions "98" and "99" use the telephony device id and "97" uses G.getDeviceID.
                // Any other action leaves deviceId as "".
                if(_action.toString().equals("98") || _action.toString().equals("99"))
                {
                    deviceId = G.getDeviceIDTelephony(G.context);
                }
                if(_action.toString().equals("97"))
                {
                    deviceId = G.getDeviceID(G.context);
                }
                getDeviceID_work = deviceId;
                sku = _sku;
                action = _action;
                product_id = _product_id;
                // ActivityOldActive builds its database file name from this string; product 7
                // becomes "7".
                G.product_id_old = product_id+"";
                SKU_PREMIUM = sku;
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }else {
                G.currentActivity.finish();
            }
        }
    }

    private void start_bazar()
    {
        mHelper = new IabHelper(this, G.base64EncodedPublicKey);
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    // Problem setting up in-app billing
                }
            }
        });
    }

    private void goBack()
    {
       G.currentActivity.finish();
    }
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            if (result.isFailure()) {
                return;
            }
            // On failure the listener returns without doing anything. Otherwise ownership of the
            // SKU decides between restoring and buying.
            mIsPremium = inventory.hasPurchase(SKU_PREMIUM);
            if(mIsPremium)
            {
                // 16 marks an already-owned product and 14 a new purchase; the number is sent as
                // the type field.
                start_sell(16);
                buy_old();
            }
            else {
                start_sell(14);
                start_buy_bazar();
            }
        }
    };

    IabHelper mHelper;

    private void start_buy_bazar()
    {
        String payload = "arfcerfcvsrvsrtbvsrtbvdstrbdrtb";
        try
        {
            // Any exception from launching the flow is swallowed, so the activity simply stays on
            // screen.
            mHelper.launchPurchaseFlow(G.currentActivity, SKU_PREMIUM, RC_REQUEST, mPurchaseFinishedListener, payload);
        }catch (Exception e){

        }
    }
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {

            // mHelper is null after onDestroy, so a late callback stops here. A failed purchase
            // closes the current activity.
            if (mHelper == null) return;
            if (result.isFailure()) {
                goBack();
                return;
            } else if (!verifyDeveloperPayload(purchase)) {
                return;
            }

            if (purchase.getSku().equals(SKU_PREMIUM)) {
                //بعد از خرید انجام شود
                mIsPremium = true;
                Toast.makeText(G.currentActivity, "پرداخت با موفقیت انجام شد.", Toast.LENGTH_LONG).show();
                // The token is stored before buy_old and verify so that verify's getParams can
                // send it.
                PayCode = purchase.getToken();
                buy_old();
                verify();
            }
        }
    };

    private boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    private void start_sell(int _type)
    {
        // The device model is read once and captured for the request parameters.
        String phone = Build.MODEL;

        StringRequest stringRequest = new StringRequest(Request.Method.POST, G.URL_PRE_SELL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response != null)
                {
                    try
                    {
                        JSONObject JsonData = new JSONObject(response);
                        if(JsonData.getString("STATUS").toString().equals("PREESELL_SUCCESS"))
                        {
                            // Only a PREESELL_SUCCESS status stores payment_id, which verify later
                            // sends. A parse error calls G.goMainPageFromG, and an HTTP error is
                            // ignored.
                            G.payment_id = JsonData.getString("payment_id").toString();
                        }
                    }catch (JSONException e)
                    {
                        G.goMainPageFromG();
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // The telephony device id is sent whatever the action was; market is always "3".
                params.put("device_id",G.getDeviceIDTelephony(G.context)+"");
                params.put("username",_username+"");
                params.put("api",_api+"");
                params.put("product_id",G.product_id_old+"");
                params.put("market","3");
                params.put("type",_type+"");
                params.put("mobile",G.mobile+"");
                params.put("phone",phone);
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(stringRequest);
    }

    private void verify()
    {
        // Sends the token with G.payment_id. A VERIFY_SUCCESS reply takes no action, a malformed
        // reply calls G.goMainPageFromG, and HTTP errors are ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, G.URL_VERIFY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response != null)
                {
                    try
                    {
                        JSONObject JsonData = new JSONObject(response);
                        if(JsonData.getString("STATUS").toString().equals("VERIFY_SUCCESS"))
                        {

                        }
                    }catch (JSONException e)
                    {
                        G.goMainPageFromG();
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ){
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("username",_username+"");
                params.put("api",_api+"");
                params.put("paycode",PayCode);
                params.put("payment",G.payment_id);
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(stringRequest);
    }

    private void buy_old()
    {
        // sharedPreferences is set in start_load_data, which runs before the inventory query that
        // leads here. commit writes synchronously, so the values are saved before the file check.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("buy_old", true);
        editor.putInt("db_number", product_id);
        editor.putString("year", action);
        editor.commit();
        G.product_id_old = product_id+"";
        G.old_active_year = action;
        G.old_active = true;
        // The file name comes from product_id, e.g. 7 gives database7.db. If it is missing, a
        // non-cancelable download dialog opens; otherwise the activity finishes.
        File myfile = new File(G.DB_PATH + "/database" + product_id + ".db");
        if(!myfile.exists())
        {
            DialogDownload dialog = new DialogDownload(G.currentActivity, "http://files.example/database/database" + product_id + ".db", "database" + product_id + ".db" , "database");
            dialog.setCancelable(false);
            dialog.show();
            int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels * 1);
            // On a 1080x2400 screen the download dialog is 1080 x 720, which is full width and 30%
            // of the height.
            int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels * 0.3);
            dialog.getWindow().setLayout(width,height);
        }
        else
        {
            Toast.makeText(G.currentActivity, "برنامه فعال شده است به صفحه اول مراجعه کنید و استفاده کنید.", Toast.LENGTH_LONG).show();
            G.currentActivity.finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposes the helper and sets it to null, so a purchase callback that arrives later
        // returns early at its null check.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
}
