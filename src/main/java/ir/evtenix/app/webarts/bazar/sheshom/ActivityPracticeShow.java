/*
 * Shows one practice entry, loaded from one of two databases by the id passed in the launching
 * Intent, as HTML in a WebView with a navigation drawer and an optional delayed ad banner.
 * onCreate builds the drawer, may prompt a rating, reads the extras and calls show_data, which
 * fetches the content and title and then loads part_one plus the content into the WebView. The
 * zoom buttons change imageWidthPercent, rebuild part_one with the new image width and call
 * show_data again. Navigation uses G.currentActivity, which onResume sets.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.evtenix.app.webarts.bazar.sheshom.helper.CryptoHelper;

public class ActivityPracticeShow extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set from the PRACTICE_ID extra in onCreate and then used by show_data and btnissue; it stays
     * 0 if the extra is absent.
     */
    int practice_id = 0;
    DatabaseAccess databaseAccess;
    DatabaseAccessOld databaseAccessOld;
    String practice_page = "";
    String practice_type = "";
    String content = "";
    WebView webPracticeShow;
    WebView standrad_banner_practice;
    Button btnBig;
    Button btnLow;
    ViewGroup lytAdvertise;
    ViewGroup lytPractice_box;
    /**
     * Declared before part_one, so part_one's initializer sees 100; the zoom buttons move it in
     * steps of 30.
     */
    int imageWidthPercent = 100;
    /**
     * Opening HTML with an img width rule; show_data prepends it to the content and appends the
     * closing body and html tags.
     */
    String part_one =
            "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><style>img{width: "+ imageWidthPercent +"% !important;height: inherit !important} </style><body dir=rtl> ";
    SharedPreferences sharedPreferences;


    @Override
    protected void onResume() {
        // Assigned before super so navigation handlers that start and finish G.currentActivity act
        // on this screen while it is resumed.
        G.currentActivity = this;
        super.onResume();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_show);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        getSupportActionBar().setTitle("نمایش تمرین");

        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // دسترسی به آیتم‌های منوی ناوبری
        Menu menu = navigationView.getMenu();

        // This item is visible only when G.ad_4_available is true at creation time.
        MenuItem target = menu.findItem(R.id.nav_teacher);

        // نمایش و یا مخفی کردنش بر اساس شرطی که دارید
        if (G.ad_4_available){
            target.setVisible(true);
        } else {
            target.setVisible(false);
        }

        MenuItem target_old = menu.findItem(R.id.nav_old);
        MenuItem target_old_99 = menu.findItem(R.id.nav_old_99);
        target_old.setVisible(false);
        target_old_99.setVisible(false);

        //get form Sharedpreference
        sharedPreferences = getSharedPreferences("MyDataStack", Context.MODE_PRIVATE);
        boolean isCommented = sharedPreferences.getBoolean("comment", false);

        try {
            // The rating prompt runs only for a full purchase when the "comment" flag is still
            // false; G.increaseComment is called in both branches. The prompt fires when
            // comment_count is a nonzero multiple of 20, e.g. 20 or 40, but not at 0 or 19.
            if (G.isFullyPurchased()) {
                if (!isCommented) {
                    int count = sharedPreferences.getInt("comment_count", 0);
                    if (count % 20 == 0  && !(count == 0)){
                        Toast.makeText( G.context, "کاربر عزیز نظرتون رو درباره این برنامه برای ما بفرستید.", Toast.LENGTH_LONG).show();
                        open_popup();
                        G.increaseComment();
                    }
                    else {
                        G.increaseComment();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        webPracticeShow = findViewById(R.id.webPracticeShow);
        standrad_banner_practice = findViewById(R.id.standrad_banner_practice);
        btnBig = findViewById(R.id.btnBig);
        btnLow = findViewById(R.id.btnLow);
        Bundle Bundledata = getIntent().getExtras();
        // Content is shown only when PRACTICE_ID is present; a missing bundle or key sends the
        // user to the main page through G.
        if (Bundledata != null) {
            if (Bundledata.containsKey("PRACTICE_ID")) {
                practice_id = Bundledata.getInt("PRACTICE_ID");
                show_data();
                // NUMBER_SHOW is checked only after the practice is loaded, so the purchase dialog
                // opens over content that is already shown.
                if (Bundledata.containsKey("NUMBER_SHOW")) {
                    int number = Bundledata.getInt("NUMBER_SHOW");


                    DialogBuy dialog = new DialogBuy(this, number, 1);
                    dialog.show();

                    double width = 1;
                    double height = 0.85;

                    // Fractions of the display size in pixels, e.g. on a 1080x1920 screen the
                    // dialog becomes 1080x1632; the size is applied to the window after show is
                    // called.
                    int dialogWidth = (int) (width * G.context.getResources().getDisplayMetrics().widthPixels);
                    int dialogHeight = (int) (height * G.context.getResources().getDisplayMetrics().heightPixels);

                    dialog.getWindow().setLayout(dialogWidth, dialogHeight);
                }
            } else {
                G.goMainPageFromG();
            }
        } else {
            G.goMainPageFromG();
        }


        lytAdvertise = findViewById(R.id.lytAdvertise);
        lytPractice_box = findViewById(R.id.lytPractice_box);
        // The banner shows only when ad 2 is available and G.temp_is_buy is 0; otherwise
        // disableAdvertise gives the practice box the freed space.
        if (G.ad_2_available && G.temp_is_buy == 0) {
            lytAdvertise.setVisibility(View.VISIBLE);
            // show the advertise
            final Handler handler = new Handler();
            // The Handler is created on the main thread in onCreate, so the banner HTML loads on
            // that thread one second later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String page = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><link rel=\"stylesheet\" href=\"style.css\"></head><body dir=rtl>" +
                            "<table id=\"wrapper\"><tr><td><a href=\" " + G.ad_2_url + " \">"+
                            " <img target=\"_blank\"  \" src=\" " + G.ad_2_content + " \" ></a></td></" + "tr></table></body></html>";
                    // The asset base URL lets the relative style.css link resolve to the app's
                    // assets folder.
                    standrad_banner_practice.loadDataWithBaseURL("file:///android_asset/", page, "text/html", "UTF-8", "");
                }
            }, 1000);
        } else {
            // hide advertise
            disableAdvertise();
        }
    }

    /**
     * Opens the issue dialog for the current practice_id at 90% by 75% of the screen, or shows a
     * toast when G reports no network.
     */
    public void btnissue(View view){
        if (G.isNetworkAvailable(G.context)) {
            DialogIssue dialog = new DialogIssue(this, practice_id);
            dialog.show();

            double width = 0.9;
            double height = 0.75;

            int dialogWidth = (int) (width * G.context.getResources().getDisplayMetrics().widthPixels);
            int dialogHeight = (int) (height * G.context.getResources().getDisplayMetrics().heightPixels);

            dialog.getWindow().setLayout(dialogWidth, dialogHeight);

        } else {
            Toast.makeText(ActivityPracticeShow.this, "برای گزارش مشکل در تمرین باید به اینترنت متصل باشید.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar gets no option items.
        return true;
    }

    private void disableAdvertise() {
        lytAdvertise.setVisibility(View.GONE);
        // The practice box is given full width and height with zero margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        lytPractice_box.setLayoutParams(params);
    }

    /**
     * Shrinks images only while above 100%, so the width never drops below 100, e.g. 160 to 130 to
     * 100, after which further taps leave it at 100.
     */
    public void btnMidQ(View view) {
        int step = 30;
        if (imageWidthPercent > 100) {
            imageWidthPercent -= step;
        }
        part_one = "<html><head><meta charset=\"utf-8\" /><style>img{width: " + imageWidthPercent + "% !important;" +
                "height: inherit !important} </style></head><body dir=rtl>";
        show_data();
    }

    /**
     * Grows without an upper bound, e.g. 100 to 130 to 160, and then reloads the page.
     */
    public void btnBigQ(View view) {
        int step = 30;
        imageWidthPercent += step;
        part_one = "<html><head><meta charset=\"utf-8\" /><style>img{width: " + imageWidthPercent + "% !important;" +
                "height: inherit !important}</style></head><body dir=rtl>";
        show_data();
    }

    private void show_data(){
        // G.old_active picks the database, and G.type records the choice: false for the old one,
        // true for the current one. Each branch opens its database, reads the content, page and
        // type name, and closes it before rendering.
        if (G.old_active){
            G.type = false;
            databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
            databaseAccessOld.open();
            content = databaseAccessOld.getPractice(practice_id);
            practice_page = databaseAccessOld.getPractice_page(practice_id);
            int temp_practice_type_id = databaseAccessOld.getPracticeTypeId(practice_id);
            practice_type = databaseAccessOld.getTypePractice(temp_practice_type_id);
            databaseAccessOld.close();
        }else {
            G.type = true;
            databaseAccess = DatabaseAccess.getInstance(G.context);
            databaseAccess.open();
            content = databaseAccess.getPractice(practice_id);
            practice_page = databaseAccess.getPractice_page(practice_id);
            int temp_practice_type_id = databaseAccess.getPracticeTypeId(practice_id);
            practice_type = databaseAccess.getTypePractice(temp_practice_type_id);
            databaseAccess.close();
        }
        // The type name and page number form the toolbar title, shown after this activity's
        // creation title is replaced.
        getSupportActionBar().setTitle(practice_type + " صفحه " + practice_page);

        // a fixed segment of long content is stored encrypted
        int index = 1950;
        int index2 = 1974;
        // content is reloaded from the database on every call, so the splice below always works on
        // fresh stored text and never on an already decrypted copy.
        int max_index = content.length();
        String content1 = "";
        String content2 = "";
        String content3 = "";
        // Only content longer than 2000 characters is spliced: characters 1950 to 1973 (24 of
        // them) go through CryptoHelper.decrypt, and the text is rebuilt around the result. If
        // decrypt throws, the stored segment is kept unchanged.
        if (max_index > 2000) {
            content1 = content.substring(0, index);
            content2 = content.substring(index, index2);
            try {
                content2 = CryptoHelper.decrypt(content2);
            } catch (Exception e) {
                e.printStackTrace();
            }
            content3 = content.substring(index2, max_index);
            content = content1 + content2 + content3;
        }

        String html = part_one + content;
        // The closing tags are built from split literals; the page is then loaded with the asset
        // base URL.
        html = html + "</" + "body></" + "html>";
        webPracticeShow.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and leaves the activity only when the drawer is already
        // shut.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }



    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // The VIP and teacher entries start their screen and finish this one; the other entries
        // leave it on the back stack.
        if (id == R.id.nav_vip) {
            Intent i = new Intent(G.currentActivity, ActivityProduct.class);
            G.currentActivity.startActivity(i);
            G.currentActivity.finish();

        } else if (id == R.id.nav_apps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=AUTHOR_ID"));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);

        } else if (id == R.id.nav_teacher) {
            Intent intent = new Intent(G.currentActivity, ActivityTeacher.class);
            G.currentActivity.startActivity(intent);
            G.currentActivity.finish();

        } else if (id == R.id.nav_giud) {
            open_url("http://book-helper.example/guide/");

        } else if (id == R.id.nav_questoin) {
            open_url("http://book-helper.example/question/");

        } else if (id == R.id.nav_support) {
            // Support opens only when G reports a network; otherwise a short toast is shown.
            if (G.isNetworkAvailable(G.context)) {
                openSupport();
            } else {
                Toast.makeText(ActivityPracticeShow.this, "به اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, G.share_message);
            intent.setType("text/plain");
            startActivity(intent);

        }   else if (id == R.id.nav_add_teacher) {
            open_url("http://advisor-site.example/teacher/");

        } else if (id == R.id.nav_site) {
            open_url("http://book-helper.example/");

        } else if (id == R.id.nav_ad) {
            open_url("https://t.me/example_channel");

        }

        // Every selection, even an unmatched id, closes the drawer and returns true so the item
        // shows as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }



    /**
     * Starts a plain ACTION_VIEW for the given URL with no check that any app can handle it.
     */
    private void open_url(String url) {
        Intent intent1 = new Intent(Intent.ACTION_VIEW);
        intent1.setData(Uri.parse(url));
        startActivity(intent1);
    }


    /**
     * Same sizing as the issue dialog, 90% by 75% of the screen, and the dialog is cancelable.
     */
    public void openSupport(){
        DialogSupport dialog = new DialogSupport(this);
        dialog.setCancelable(true);
        dialog.show();

        double width = 0.90;
        double height = 0.75;

        int dialogWidth = (int) (width * G.context.getResources().getDisplayMetrics().widthPixels);
        int dialogHeight = (int) (height * G.context.getResources().getDisplayMetrics().heightPixels);

        dialog.getWindow().setLayout(dialogWidth, dialogHeight);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context sends this activity's view inflation through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void open_popup(){
        boolean bazaar_is_installed = isPackageInstalled("com.farsitel.bazaar");
        // G.commented() is called before the market app is launched, and only when the app is
        // installed; if it is missing, only a toast is shown.
        if (bazaar_is_installed) {
            G.commented();

            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=" + G.context.getPackageName()));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);
        } else {
            Toast.makeText( G.context, "برنامه مارکت بازار نصب نمی باشد!", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns true when getPackageInfo succeeds and false when it throws NameNotFoundException for
     * the package name.
     */
    public boolean isPackageInstalled(String packagename) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
