/*
 * Shows the main screen: a grid of books with a navigation drawer, filled either from the
 * current-year database or from the older-years one. onCreate sets up the toolbar, drawer and
 * menu, copies the OLD_YEAR extra into G.old_active, builds the grid through createView, then
 * queues the ad dialog, the banner, an update dialog and a notice about an older purchase, and on
 * Android 13 and later asks for notification permission. onResume rebuilds the grid each time the
 * screen comes back, so it picks up flags in G that other screens changed. The delayed tasks run
 * 1000 or 2000 ms later and read G fields when they run, not when they are queued.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

public class ActivityBookList extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Application context saved by onCreate; it stays null until the first instance is created.
     */
    public static Context conntex;

    public static ArrayList<ModelBooks> TEMPbooks = new ArrayList<>();
    /**
     * Static list that createView hands to a new AdapterBooks right after the database call, so
     * the grid shows whatever the list holds at that moment; every instance of this screen shares
     * it.
     */
    public static ArrayList<ModelBooks> books = new ArrayList<>();

    GridView grdBookList;
    WebView standrad_banner;
    ArrayAdapter<ModelBooks> listViewAdapter;
    ImageView imgLogoLowBookList, imgLogoBookList, imgLogoOverBookList, imgMoon;
    Animation rotate180, fadein, fadeout;


    boolean force_new_year=false;
    DatabaseAccess databaseAccess;
    DatabaseAccessOld databaseAccessOld;
    DialogUpdater d_update;

    TextView txtMainTitle;

    /**
     * Static, so it holds only the dialog from the most recent showAd1 task, whichever screen it
     * was shown on.
     */
    static DialogAd dialog_add;

    /**
     * Stays true for 2000 ms after a first back press; a second press within that time closes the
     * screen.
     */
    boolean doubleBackToExitPressedOnce=false;

    static DialogMessage DialogMessage__know_you_have_old_buy;

    @Override
    protected void onResume() {
        // Set before createView so that the delayed ad task and the drawer handlers, which act
        // through G.currentActivity, target this screen once it is visible again.
        G.currentActivity = this;
        createView();
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        conntex = getApplicationContext();
        // Forces right-to-left layout for the whole window, whatever the device locale is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        Animate();

        getSupportActionBar().setTitle("");
        getSupportActionBar().setElevation(0);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);


        // If the package lookup fails, the version menu item gets this empty title.
        String version = "";
        try {
            version = G.context.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Menu nav_menu = navigationView.getMenu();
        nav_menu.findItem(R.id.nav_version).setTitle(version);

        MenuItem nav_teacher = nav_menu.findItem(R.id.nav_teacher);
        // The teacher entry is visible only when G.ad_4_available is set when the screen is
        // created; it is not rechecked on resume.
        if (G.ad_4_available) {
            nav_teacher.setVisible(true);
        } else {
            nav_teacher.setVisible(false);
        }

        grdBookList = findViewById(R.id.grdBookList);
        txtMainTitle = findViewById(R.id.txtMainTitle);


       // With no OLD_YEAR extra, G.old_active keeps the value an earlier screen left in it. An
       // extra of true selects the older-years database and false selects the current one.
       Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("OLD_YEAR")) {
                if (extras.getBoolean("OLD_YEAR", false) == true) {
                    force_new_year = false;
                    G.old_active = true;
                } else {
                    force_new_year = true;
                    G.old_active = false;
                }
            }
        }

        // Must run after G.old_active is set from the extra, since createView chooses the database
        // and title from that flag.
        createView();

        showAd1();
        showAd2();

        // Any positive value queues the update dialog; zero or a negative value skips it.
        if (G.needUpdate > 0) {
            open_update_dialog();
        }

        if (G.know_you_have_old_buy ==1 ){
            open_know_you_have_old_buy();
        }

        // The POST_NOTIFICATIONS runtime permission exists only from API 33. post_notification is
        // still false here on a new instance, so the check always runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            if (post_notification == false)
                requestPermisition();
        }
    }

    private boolean post_notification = false;
    private static final String[] NOTIFICATIONS = {Manifest.permission.POST_NOTIFICATIONS};

    /**
     * If the permission is already held, it only sets the flag; otherwise it starts the system
     * request, and the launcher callback records the answer.
     */
    public void requestPermisition() {
        if (ContextCompat.checkSelfPermission(this,
                NOTIFICATIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            post_notification = true;
        } else {
            requestPermisstionLunchernoti.launch(NOTIFICATIONS[0]);
        }
    }

    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * built, before it is started, which registerForActivityResult requires.
     */
    private ActivityResultLauncher<String> requestPermisstionLunchernoti =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    post_notification = true;
                } else {
                    post_notification = false;
                    // The settings prompt appears only when ad_count is a multiple of 5, for
                    // example 0, 5 or 10. A missing key counts as 0, so a first refusal shows it.
                    if (G.sharedPreferences.getInt("ad_count", 0) % 5 == 0) {
                        showPermisDilog("مجوز ارسال نوتیفیکیشن همیاربوک");
                    }
                }
            });

    /**
     * The positive button opens this app's system details settings through a package: URI, where
     * the user can turn the permission on. The negative button runs no code, and the dialog just
     * closes.
     */
    public void showPermisDilog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(msg)
                .setPositiveButton("تایید در تنظیمات",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("بیخیال", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }


    /**
     * Stored in a static field and shown right away. The window size is set after show: full
     * screen width and 85% of the height, so a 1080x2400 display gives 1080x2040.
     */
    private void open_know_you_have_old_buy(){

        DialogMessage__know_you_have_old_buy = new DialogMessage(this,
                "اطلاعیه نسخه جدید",
                        "کاربر عزیز شما نسخه جدید برنامه را به روز رسانی کرده اید ولی خرید قبلی شما مرتبط با سال های تحصیلی گذشته هست\n"+
                        "بنابراین فقط می توانید از سال تحصیلی خریداری شده استفاده کنید\n\n"+
                        "دکمه منو سمت راست بالا را بزنید ؛ سال های گذشته را انتخاب کنید و سپس سال تحصیلی که قبلا خرید کرده بودید را فعال سازی و استفاده بفرمایید.\n\n"+
                        "در صورتی که در این فرایند مشکلی داشتید به پشتیبانی برنامه پیام بدهید.");
        DialogMessage__know_you_have_old_buy.show();

        int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels * 1);
        int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels * 0.85);
        DialogMessage__know_you_have_old_buy.getWindow().setLayout(width, height);
    }


    /**
     * Chooses the database and the title suffix, loads books, and replaces the grid adapter;
     * onCreate and each onResume both call it.
     */
    private void createView() {
        try {
            // If the call throws, G.x keeps its earlier value and the branch below uses that.
            G.x = G.y();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // تشخیص وجود دیتابیس مورد نظر
        G.validationExistDB();

        // In this branch an older year is used only if G.old_active is set. The title is picked by
        // matching G.old_active_year against five fixed strings; any other value leaves the title
        // text as it was.
        if (G.x==false) {

            if (G.old_active) {// بر حسب اولویت سال قدیمی در حال استفاده باشد
                if (G.old_active_year.toString().equals("97")) {
                    txtMainTitle.setText(G.APP_NAME_FA + " " + getString(R.string.name_97));
                }
                if (G.old_active_year.toString().equals("98")) {
                    txtMainTitle.setText(G.APP_NAME_FA + " " + getString(R.string.name_98));
                }
                if (G.old_active_year.toString().equals("99")) {
                    txtMainTitle.setText(G.APP_NAME_FA + " " + getString(R.string.name_99));
                }
                if (G.old_active_year.toString().equals("1400")) {
                    txtMainTitle.setText(G.APP_NAME_FA + " " + getString(R.string.name_1400));
                }
                if (G.old_active_year.toString().equals("1401")) {
                    txtMainTitle.setText(G.APP_NAME_FA + " " + getString(R.string.name_1401));
                }


                // The old-years database is opened, queried and closed within this call, so no
                // connection stays open between refreshes.
                databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
                databaseAccessOld.open();

                databaseAccessOld.getBook();

                databaseAccessOld.close();

            } else {
                // If no older year is active, the current-year title and database are used.
                txtMainTitle.setText(G.APP_NAME_FA + " " + getString(R.string.name_1402));
                databaseAccess = DatabaseAccess.getInstance(G.context);
                databaseAccess.open();

                databaseAccess.getBook();

                databaseAccess.close();
            }

        }
        else{

            // In this branch an active older year is dropped: the user gets a toast and
            // G.reset_to_new_year is called, and then the current-year database is always loaded.
            if (G.old_active) {// بر حسب اولویت سال قدیمی در حال استفاده باشد
                Toast.makeText(ActivityBookList.this, "اولویت مشاهده با آخرین سال تحصیلی فعال شده است.", Toast.LENGTH_LONG).show();
                G.reset_to_new_year();
            }

            txtMainTitle.setText(G.APP_NAME_FA + " " + getString(R.string.name_1402));
            databaseAccess = DatabaseAccess.getInstance(G.context);
            databaseAccess.open();

            databaseAccess.getBook();

            databaseAccess.close();
        }

        // A new adapter is made on every refresh and is never updated in place.
        listViewAdapter = new AdapterBooks(books);
        grdBookList.setAdapter(listViewAdapter);
    }

    /**
     * G.ad_1_available is checked when this is called, but the dialog appears only 2000 ms later.
     */
    private void showAd1() {


        if (G.ad_1_available) {
            new Handler().postDelayed(new Runnable() {

                public void run() {
                    // Uses the activity current when the delay ends, 2000 ms later, not
                    // necessarily this one; a screen that was closed meanwhile gets no dialog.
                    if (G.currentActivity.isFinishing()) return;
                    dialog_add = new DialogAd(G.currentActivity, G.ad_1_content);
                    dialog_add.show();

                    // A factor of 1 gives the full screen width, and the height is 85% of the
                    // screen.
                    int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels * 1);
                    int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels * 0.85);
                    dialog_add.getWindow().setLayout(width, height);
                }

            }, 2000);



        }

    }

    /**
     * Unlike showAd1, this reads G.ad_2_available inside the task, 1000 ms after the call. The
     * banner is shown if the flag is set then, and removed otherwise.
     */
    private void showAd2() {
        standrad_banner = findViewById(R.id.standrad_banner);

        new Handler().postDelayed(new Runnable() {

            public void run() {

                if (G.ad_2_available) {
                    standrad_banner.setVisibility(View.VISIBLE);
                    // G.ad_2_url and G.ad_2_content are inserted into the link and image
                    // attributes with spaces around them, and the markup is not escaped.
                    String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><link rel=\"stylesheet\" href=\"style.css\"></head>" +
                            "<body dir=rtl>" +
                            "<table id=\"wrapper\">" +
                            "<tr><td>" +
                            "<a href=\" "+ G.ad_2_url +" \">" +
                            " <img target=\"_blank\"  \" src=\" " + G.ad_2_content + " \" ></a>" +
                            "</td></tr>" +
                            "</table>" +
                            "</body>" +
                            "</html>";
                    // The assets base URL lets the relative style.css link load from the app's
                    // assets folder.
                    standrad_banner.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");

                }
                else {
                    disableAdvertise();
                }
            }

        }, 1000);


    }


    /**
     * Looks up the logo and moon views and starts the rotate, fade-in and fade-out animations on
     * three of them. imgLogoBookList is found here but gets no animation.
     */
    private void Animate() {
        imgMoon = findViewById(R.id.imgMoon);

        imgLogoLowBookList = findViewById(R.id.imgLogoLowBookList);
        imgLogoBookList= findViewById(R.id.imgLogoBookList);
        imgLogoOverBookList = findViewById(R.id.imgLogoOverBookList);

        rotate180 = AnimationUtils.loadAnimation(this, R.anim.rotate);
        fadein = AnimationUtils.loadAnimation(this, R.anim.fadein);
        fadeout = AnimationUtils.loadAnimation(this, R.anim.fadeout);

        imgMoon.startAnimation(rotate180);
        imgLogoLowBookList.startAnimation(fadein);
        imgLogoOverBookList.startAnimation(fadeout);

    }

    /**
     * Gives the grid new wrap-content layout parameters with zero margins, which replace its
     * earlier parameters, and hides the banner.
     */
    private void disableAdvertise() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        params.setMargins(0, 0, 0, 0);
        grdBookList.setLayoutParams(params);

        // Any exception from hiding the banner is swallowed, so a missing banner view does not
        // stop the screen.
        try {
            standrad_banner.setVisibility(View.GONE);
        }
        catch (Exception ex){}

    }

    /**
     * Queued on the shared G.HANDLER. The dialog is sized to 90% of the width and 75% of the
     * height, for example 972x1800 on a 1080x2400 display.
     */
    private void open_update_dialog() {

        G.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check is needed because the screen may close during the 2000 ms delay, and
                // then there is no window left to show a dialog in.
                if (isFinishing()) return;
                d_update = new DialogUpdater(ActivityBookList.this);
                d_update.setCancelable(true);
                d_update.show();

                int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels * (0.9));
                int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels * (0.75));
                d_update.getWindow().setLayout(width, height);
            }
        }, 2000);
    }

    /**
     * Back first closes an open drawer. Otherwise the first press only shows a toast, and a second
     * press within 2000 ms leaves the screen.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "برای خروج مجدد برگشت بزنید.", Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                public void run() {
                    doubleBackToExitPressedOnce=false;
                }

            }, 2000);

        }
    }

    /**
     * Adds no handling of its own, so every item goes to the default behaviour.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer item is handled in its own branch. In all cases, including ids with no branch,
     * the drawer is then closed and true is returned.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Starts a new copy of this screen with OLD_YEAR false, so it resets G.old_active, and
        // finishes the current copy so only one stays in the back stack.
        if (id == R.id.nav_old_99) {
            // start new activity
             Intent intent = new Intent(G.currentActivity, ActivityBookList.class);
             intent.putExtra("OLD_YEAR",false);
             G.currentActivity.startActivity(intent);
             G.currentActivity.finish();
        }
        else if (id == R.id.nav_old) { // سایر سال ها

            // Switches to the older-years view only if G.verify_old_year returns true; otherwise
            // the drawer simply closes.
            if (G.verify_old_year()) {
                // start new activity
                Intent intent = new Intent(G.currentActivity, ActivityBookList.class);
                intent.putExtra("OLD_YEAR", true);
                G.currentActivity.startActivity(intent);
                G.currentActivity.finish();
            }
        }
        else if (id == R.id.nav_vip) {

                Intent intent = new Intent(G.currentActivity, ActivityProduct.class);
                G.currentActivity.startActivity(intent);

        }
        else if (id == R.id.nav_apps) { // نرم افزارهای دیگر
            // setPackage limits the intent to that one store app. If the app is not installed,
            // startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=AUTHOR_ID"));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        }
        else if (id == R.id.nav_teacher) { // صفحه اساتید

            Intent intent = new Intent(G.currentActivity, ActivityTeacher.class);
             G.currentActivity.startActivity(intent);

        }
        else if (id == R.id.nav_giud) { // صفحه راهنما

            open_url("http://bookhelper.example/guide/");


        }
        else if (id == R.id.nav_questoin) { // صفحه سوالات

           open_url("http://bookhelper.example/question/");

        }
        else if (id == R.id.nav_support) { // پشتیبانی

            // The support dialog opens only when G.isNetworkAvailable reports a connection;
            // otherwise a short toast asks the user to connect.
            if(G.isNetworkAvailable(G.context)){
                openSupport();
            }
            else{
                Toast.makeText(ActivityBookList.this, "به اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();
            }

        }
        else if (id == R.id.nav_share) { // به دوستانتان معرفی کنید

            // A plain-text ACTION_SEND with G.share_message and no chooser, so the system decides
            // how to show the apps that can receive it.
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, G.share_message);
            intent.setType("text/plain");
            startActivity(intent);

        }
        else if (id == R.id.nav_add_teacher) { // اضافه کردن استاد جدید

            open_url("http://advisor.example/teacher/");
        }

        else if (id == R.id.nav_site) { // سایت ما
            open_url("http://bookhelper.example/");
        }
        else if (id == R.id.nav_ad) { // تبلیغات
            open_url("https://t.me/examplegroup");
        }

        else if (id == R.id.nav_version) {

        }
        else if (id == R.id.nav_setting) {

            Intent intent = new Intent(G.currentActivity, ActivitySetting.class);
            G.currentActivity.startActivity(intent);

        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * A generic ACTION_VIEW with no package set, so the system picks whichever app handles the URL
     * scheme.
     */
    private void open_url(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The support dialog can be cancelled and is sized after show to 90% of the width and 75% of
     * the height.
     */
    public void openSupport() {
        DialogSupport support_dialog = new DialogSupport(ActivityBookList.this);
        support_dialog.setCancelable(true);
        support_dialog.show();

        int width = (int)(G.context.getResources().getDisplayMetrics().widthPixels * (0.9));
        int height = (int)(G.context.getResources().getDisplayMetrics().heightPixels * (0.75));
        support_dialog.getWindow().setLayout(width, height);
    }


    /**
     * Wraps the base context with ViewPump so that views inflated for this activity go through its
     * interceptors.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Returns true without inflating anything, so the toolbar shows no options menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
