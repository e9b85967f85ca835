/*
 * Runs the launch screen. It starts the logo and text animations, reads the stored install and
 * registration flags, and decides where to go next. If the app is not yet installed and there is
 * no network, it schedules only an internet dialog. Otherwise main_function sends the install
 * request when needed and, without waiting for the reply, schedules either the book list or the
 * register dialog 4000 ms later. A successful install reply stores the install flag and install_id
 * in the "MyDataStack" preferences, which the next launch reads. pre_install must run first so
 * that the install request carries the device model and app version.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_splash extends AppCompatActivity {
    Animation logo, fadein, fadeout, splash_rotion, apear;
    ImageView logosplash, logominiblure, logooverflow, logolow, logobigblure, imgStudent, imgFooter, logobg;
    Animation animate, slideup;
    TextView txtMiniName, txtTitle, txtSemiTitle, txtSemiTitle2, txtPercent;
    ProgressBar prgDownloader;
    boolean check_db = false;
    /**
     * Static so that install_server_again, which has no instance, can write the install result; it
     * is set in starter, so starter must have run before any install reply arrives.
     */
    private static SharedPreferences sharedPreferences;
    boolean check_register = false;
    boolean install = false;
    private static final boolean DEFAULT = false;
    static String URL_INSTALL = "install";
    /**
     * The device model and app version name are sent with each install request; they stay empty
     * until pre_install fills them, or if the version lookup throws.
     */
    static String model_name = "";
    static String model_version = "";
    private long megAvailable = 0;
    int download_counter = 1;
    /**
     * Set by the first failed install request, so that only one retry is made for each activity
     * instance.
     */
    boolean server2try = false;
    DialogInternet internet_dialog;
    DialogRegister register_dialog;
    /**
     * Set to true when the internet dialog is shown; nothing in this class clears it.
     */
    static boolean internetDialog = false;

    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Runs before starter so that model_name and model_version are filled before
        // install_server builds its parameters.
        pre_install();
        animate = AnimationUtils.loadAnimation(this, R.anim.animate);
        splash_rotion = AnimationUtils.loadAnimation(this, R.anim.splash_rotion);
        logo = AnimationUtils.loadAnimation(this, R.anim.logo);
        fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);
        slideup = AnimationUtils.loadAnimation(this, R.anim.slideup);
        apear = AnimationUtils.loadAnimation(this, R.anim.apear);
        logobigblure = findViewById(R.id.logobigblure);
        logominiblure = findViewById(R.id.logominiblure);
        logosplash = findViewById(R.id.logosplash);
        logooverflow = findViewById(R.id.logooverflow);
        logolow = findViewById(R.id.logolow);
        imgStudent = findViewById(R.id.imgStudent);
        imgFooter = findViewById(R.id.imgFooter);
        logobg = findViewById(R.id.logobg);
        txtMiniName = findViewById(R.id.txtMiniName);
        txtTitle = findViewById(R.id.txtTitle);
        txtSemiTitle = findViewById(R.id.txtSemiTitle);
        txtSemiTitle2 = findViewById(R.id.txtSemiTitleg);
        txtSemiTitle2.setText(" گام به گام " + G.APP_NAME_FA_MINI);

        logobigblure.startAnimation(animate);
        logominiblure.startAnimation(splash_rotion);
        logosplash.startAnimation(logo);

        imgStudent.startAnimation(slideup);
        txtMiniName.startAnimation(slideup);
        txtTitle.startAnimation(slideup);
        txtSemiTitle.startAnimation(slideup);
        txtSemiTitle2.startAnimation(slideup);
        imgFooter.startAnimation(apear);

        logobg.startAnimation(apear);

        logooverflow.startAnimation(fadeout);
        logolow.startAnimation(fadein);

        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        // starter runs while the animations are still playing; each screen change it leads to
        // waits 4000 ms, so the animations stay on screen at least that long.
        starter();
        txtMiniName.setText(G.APP_NAME_FA);

    }

    private void pre_install() {
        model_name = Build.MODEL;
        try {
            model_version = G.context.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void starter() {
        // These stored values decide the flow; with an empty file both flags default to false and
        // install_id to 0.
        sharedPreferences = getSharedPreferences("MyDataStack", Context.MODE_PRIVATE);
        check_db = true;
        check_register = sharedPreferences.getBoolean("check_register", DEFAULT);
        install = sharedPreferences.getBoolean("install", DEFAULT);
        G.install_id = sharedPreferences.getInt("install_id", 0);
        // An app that is already installed goes on even offline; one that is not installed needs
        // the network before anything else runs.
        if (!install) {
            if (G.isNetworkAvailable(G.context)) {
                main_function();
            } else {
                open_internet_dialog();
            }
        } else {
            main_function();
        }
    }

    private void main_function() {
        // The install request is only sent, not awaited, so the branch below runs at once; its
        // reply may arrive before or after the delayed navigation.
        start_install();
        if (check_register) {
            go_book_list();
        } else {
            open_register_popup();
        }
    }

    private void open_internet_dialog() {
        // Shown 4000 ms later, and only if the splash is not finishing; it is not cancelable, so
        // the back key does not dismiss it.
        G.HANDLER.postDelayed(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                internetDialog = true;
                internet_dialog = new DialogInternet(Activity_splash.this);
                internet_dialog.setCancelable(false);
                internet_dialog.show();
                int dialogWindowWidth = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                int dialogWindowHeight = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.75);
                internet_dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
            }
        }, 4000);
    }

    /**
     * Repeats starter's network check; when the app is already installed it does nothing.
     */
    private void start_install() {
        if (!install) {
            if (G.isNetworkAvailable(G.context)) {
                install_server();
            } else {
                open_internet_dialog();
            }
        }
    }

    /**
     * Posts the device id, model, type "3" and app version. The URL is read from
     * G.SERVER_ADDRESS_SETUP each time this runs, so the retry reads it again after
     * G.changeServer() has been called.
     */
    private void install_server() {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                G.SERVER_ADDRESS_SETUP + URL_INSTALL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // INSTALL_SUCCESS and DATA_REPETITIVE both count as success: the
                                // returned install_id is stored and install is set true, so later
                                // launches skip this request.
                                if (jsonObject.getString("STATUS").toString().equals("INSTALL_SUCCESS") || jsonObject.getString("STATUS").toString().equals("DATA_REPETITIVE")) {
                                    G.install_id = Integer.parseInt(jsonObject.getString("install_id"));
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("install", true);
                                    editor.putInt("install_id", G.install_id);
                                    // commit() writes the preferences synchronously on the calling
                                    // thread.
                                    editor.commit();

                                }
                                // The other statuses lead to empty branches, so a failed or
                                // invalid install leaves the stored flags unchanged, and the
                                // request is sent again on the next launch that has a network.
                                if (jsonObject.getString("STATUS").toString().equals("INSTALL_FAILED")) {

                                } else if (jsonObject.getString("STATUS").toString().equals("DATA_NOT_VALID")) {
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        G.changeServer();
                        // Retry once against the other server, then give up with a message
                        G.HANDLER.postDelayed(new Runnable() {
                            public void run() {
                                // On the first error the request is sent again 2000 ms later and
                                // server2try is set; an error on that retry shows a long toast
                                // instead, and no further request follows.
                                if (!server2try) {
                                    Toast.makeText(G.context, "در حال تلاش مجدد", Toast.LENGTH_LONG).show();
                                    server2try = true;
                                    install_server();
                                } else {
                                    Toast.makeText(G.context, "مشکل در اتصال به سرور از برنامه خارج و چند دقیقه بعد تلاش کنید", Toast.LENGTH_LONG).show();
                                }
                            }
                        }, 2000);
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device", G.device_id);
                params.put("mobile", model_name);
                params.put("type", "3");
                params.put("version", model_version);
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(request);
    }

    /**
     * Sends the same install request as install_server but from a static context, with no retry
     * and no message on error; success is handled the same way and written through the static
     * sharedPreferences.
     */
    public static void install_server_again() {
        StringRequest request = new StringRequest(
                Request.Method.POST,
                G.SERVER_ADDRESS_SETUP + URL_INSTALL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.getString("STATUS").toString().equals("INSTALL_SUCCESS") || jsonObject.getString("STATUS").toString().equals("DATA_REPETITIVE")) {
                                    G.install_id = Integer.parseInt(jsonObject.getString("install_id"));
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putBoolean("install", true);
                                    editor.putInt("install_id", G.install_id);
                                    editor.commit();

                                }
                                if (jsonObject.getString("STATUS").toString().equals("INSTALL_FAILED")) {

                                } else if (jsonObject.getString("STATUS").toString().equals("DATA_NOT_VALID")) {
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("device", G.device_id);
                params.put("mobile", model_name);
                params.put("type", "3");
                params.put("version", model_version);
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(request);
    }

    /**
     * Shown 4000 ms later and not cancelable; unlike go_book_list, it leaves the splash open
     * beneath the dialog.
     */
    private void open_register_popup() {
        G.HANDLER.postDelayed(new Runnable() {
            public void run() {
                // A splash that was left in the meantime has no window for the dialog.
                if (isFinishing()) return;
                register_dialog = new DialogRegister(Activity_splash.this);
                register_dialog.setCancelable(false);
                register_dialog.show();
                int dialogWindowWidth = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
                int dialogWindowHeight = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.75);
                register_dialog.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);

            }
        }, 4000);
    }

    /**
     * After 4000 ms it opens ActivityBookList and finishes the splash, so pressing back from the
     * book list does not return here.
     */
    private void go_book_list() {
        G.HANDLER.postDelayed(new Runnable() {
            public void run() {
                if (isFinishing()) return;
                Intent my_intent = new Intent(Activity_splash.this, ActivityBookList.class);
                startActivity(my_intent);
                finish();
            }
        }, 4000);
    }

    /**
     * Wraps the base context with ViewPump so that its inflation interceptors also apply to this
     * screen's views.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
