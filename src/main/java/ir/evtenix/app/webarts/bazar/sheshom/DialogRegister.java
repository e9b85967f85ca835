/*
 * Shows a two-page dialog: a rules page whose text comes from the server, then a form for a mobile
 * number. The rules button switches pages. The register button is guarded by btnPressed: it plays
 * an animation, waits 1500 ms, checks the number and posts it with device and install data. An
 * accepted STATUS in the reply stores the user data through G, dismisses the dialog and opens the
 * main page. Other replies and errors show the button box again so the user can retry.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogRegister extends Dialog implements View.OnClickListener {
    public Activity activity;

    /**
     * Page containers and button rows that setVisibleRule and setVisibleRegister switch between
     * the two pages.
     */
    ViewGroup RltBtnRule, RltBtnRegister;
    ViewGroup lytRegisterContent, lytRuleContent,lytRegisterBox;
    EditText edtMobile;

    /**
     * Filled from edtMobile when the delayed check runs, then read by getParams and
     * G.setUserMeta2. The number that is sent and saved is therefore the one that passed the
     * length check.
     */
    String mobile;
    /**
     * Endpoint name that Register_server appends to G.SERVER_ADDRESS_SETUP.
     */
    String URL_REGISTER = "register_user_v2";

    TextView txtVipTitle, txtRule;

    ViewGroup lytBtnBox;
    Animation myAnim;
    /**
     * Set on the first accepted tap. It is cleared only by a failed length check, a non-null
     * server reply, a JSON error or a network error. Taps made while it is true are ignored, so
     * one tap can start at most one request.
     */
    Boolean btnPressed = false;

    /**
     * Passes a null context to Dialog and leaves activity null; only the Activity constructor sets
     * that field.
     */
    public DialogRegister() {
        super(null);
    }

    public DialogRegister(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_register);

        // Played on lytBtnBox at each accepted register tap.
        myAnim = AnimationUtils.loadAnimation(G.context, R.anim.translate);
        lytBtnBox = findViewById(R.id.lytBtnBox);

        lytRegisterContent = findViewById(R.id.lytRegisterContent);
        lytRuleContent = findViewById(R.id.lytRuleContent);

        RltBtnRule = findViewById(R.id.RltBtnRule);
        RltBtnRegister = findViewById(R.id.RltBtnRegister);

        lytRegisterBox = findViewById(R.id.lytRegisterBox);

        txtVipTitle = findViewById(R.id.txtVipTitle);
        txtRule = findViewById(R.id.txtRule);

        // The request is asynchronous. txtRule keeps its layout text until a GET_VALUE reply
        // arrives, and keeps it for good if the call fails.
        get_rule_text();

        // The dialog opens on the rules page; the register form appears only after btnRule is
        // tapped.
        setVisibleRule();


        Button btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (!btnPressed) {
                    btnPressed = true;
                    lytBtnBox.startAnimation(myAnim);

                    // A zero install_id makes the splash screen's install call run again.
                    // getParams reads G.install_id only when the request body is built, after the
                    // 1500 ms delay below.
                    if (G.install_id == 0) {
                        Activity_splash.install_server_again();
                    }

                    // The Handler is tied to the main thread's looper, so the check and the
                    // request run on the UI thread 1500 ms after the tap.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            mobile = edtMobile.getText().toString();
                            // Only the length is checked, so any 11 characters pass, e.g.
                            // "09123456789". With 10 or 12 characters, btnPressed is cleared and
                            // an error toast is shown.
                            if (mobile.length() == 11) {
                                Toast.makeText(G.context, "لطفا صبر کنید.", Toast.LENGTH_LONG).show();

                                // Hiding the box removes the button until the reply or error
                                // handler shows it again.
                                lytBtnBox.setVisibility(View.GONE);
                                Register_server();
                            } else {
                                btnPressed = false;
                                Toast.makeText(G.context, "موبایل اشتباه هست", Toast.LENGTH_LONG).show();
                            }
                        }
                    }, 1500);
                }
            }
        });

        // The click listener reads edtMobile only inside the delayed runnable, which runs after
        // onCreate has returned and this assignment is done.
        edtMobile = findViewById(R.id.edtMobile);
        Button btnRule = findViewById(R.id.btnRule);
        btnRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibleRegister();
            }
        });


        // Read from shared preferences with an empty default. A missing or empty value becomes
        // "nadarad", which is sent as the najvaclient parameter at registration.
        G.firebaseClientID = G.sharedPreferences.getString("firebaseClientID","");

        if (G.firebaseClientID==null || G.firebaseClientID.length()==0) {
            G.firebaseClientID = "nadarad";
        }


    }

    /**
     * Shows the rules text and its button row and hides every register part; called once from
     * onCreate.
     */
    private void setVisibleRule() {

        lytRuleContent.setVisibility(View.VISIBLE);
        RltBtnRule.setVisibility(View.VISIBLE);
        RltBtnRegister.setVisibility(View.GONE);

        lytRegisterBox.setVisibility(View.GONE);
        lytRegisterContent.setVisibility(View.GONE);


        txtVipTitle.setText("قوانین");
    }

    /**
     * Hides only the rules parts and retitles the dialog. It shows nothing itself and leaves that
     * to setVisibleRegister.
     */
    private void setVisibleRuleoff() {

        lytRuleContent.setVisibility(View.GONE);
        RltBtnRule.setVisibility(View.GONE);

        txtVipTitle.setText("ثبت نام کنید");
    }

    /**
     * Switches to the register page. It is called from btnRule, and nothing here switches back.
     */
    private void setVisibleRegister() {
        setVisibleRuleoff();

        lytRegisterContent.setVisibility(View.VISIBLE);
        RltBtnRegister.setVisibility(View.VISIBLE);
        lytRegisterBox.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the fields from getParams to G.SERVER_ADDRESS_SETUP plus URL_REGISTER on the shared
     * G.requestQueue. Volley delivers the reply or error on the main thread, where the handlers
     * change views and btnPressed.
     */
    protected void Register_server() {
        String URL = G.SERVER_ADDRESS_SETUP + URL_REGISTER;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // True for any of the three accepted statuses and passed to
                                // setUserMeta. Any other status leaves the dialog open with
                                // nothing stored and the button shown again.
                                boolean demo = false;
                                // getString throws JSONException when STATUS is missing; that
                                // lands in the catch below and shows the button again. Each check
                                // shows only its own toast, e.g. "USER_LOGIN" fails the first two
                                // checks and matches the third.
                                if (obj.getString("STATUS").toString().equals("USER_REGISTER")) {
                                    Toast.makeText(G.context, "ثبت نام با موفقیت انجام شد", Toast.LENGTH_LONG).show();
                                    demo = true;
                                }
                                if (obj.getString("STATUS").toString().equals("USER_SET_PARENT")) {
                                    Toast.makeText(G.context, "با موفقیت وارد شدید", Toast.LENGTH_LONG).show();
                                    demo = true;
                                }
                                if (obj.getString("STATUS").toString().equals("USER_LOGIN")) {
                                    Toast.makeText(G.context, "با موفقیت وارد شدید", Toast.LENGTH_LONG).show();
                                    demo = true;
                                }
                                // Accepts the same three statuses. USERNAME, API and DEMO are all
                                // read before anything is saved, so a missing key throws and
                                // nothing is stored.
                                if (obj.getString("STATUS").toString().equals("USER_REGISTER") || obj.getString("STATUS").toString().equals("USER_SET_PARENT") || obj.getString("STATUS").toString().equals("USER_LOGIN")) {
                                    String username = obj.getString("USERNAME");
                                    String API = obj.getString("API");
                                    int dementHesab = 0;
                                    int dementHesabxxx = 0;
                                    // A DEMO of "ALLOWED" sets both G counters to 10 and both
                                    // local values to 136. Any other value sets the counters to 0,
                                    // and the local values stay 0.
                                    if (obj.getString("DEMO").equals("ALLOWED")) {
                                        G.demo_counter = 10;
                                        G.demo_counter_xxx = 10;
                                        dementHesab = 136;
                                        dementHesabxxx = 136;
                                    } else {
                                        G.demo_counter = 0;
                                        G.demo_counter_xxx = 0;
                                    }
                                    // The counters are written to G first, so setUserMeta gets the
                                    // values just chosen. For example, ALLOWED passes (username,
                                    // API, 10, true, 136, 10, 136).
                                    G.setUserMeta(username, API, G.demo_counter, demo, dementHesab, G.demo_counter_xxx, dementHesabxxx);
                                    G.setUserMeta2(mobile);
                                    // The dialog closes only after the user data and mobile are
                                    // saved, and the user goes on to the book list.
                                    dismiss();
                                    G.goMainPageFromG();
                                }
                                // Runs for every reply that parses. After an unaccepted status it
                                // lets the user retry; after success it resets state on the dialog
                                // that is already dismissed.
                                btnPressed = false;
                                lytBtnBox.setVisibility(View.VISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                btnPressed = false;
                                lytBtnBox.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        btnPressed = false;
                        lytBtnBox.setVisibility(View.VISIBLE);
                        Toast.makeText(G.context, "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                params.put("device_id", G.device_id);
                params.put("install_id", G.install_id + "");
                params.put("product_id", G.product_id);
                params.put("najvaclient", G.firebaseClientID);
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(stringRequest);
    }

    /**
     * Posts param=rule to the option endpoint and puts VALUE into txtRule when STATUS is
     * GET_VALUE. Other statuses, bad JSON and network errors are ignored without a message.
     */
    private void get_rule_text() {
        String URL = G.SERVER_ADDRESS_OPTION + "get_option";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);

                                if (obj.getString("STATUS").toString().equals("GET_VALUE")) {
                                    txtRule.setText(obj.getString("VALUE"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("param", "rule");
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {

    }
}
