/*
 * Shows a paged grid of teachers fetched with Volley POST requests and hosts the shared navigation
 * drawer. onCreate sets up the drawer, progress bar and grid, then calls getTeacherList, which
 * empties the static teachers list, resets cnt and asks for offset 0. When the last item is
 * visible, the grid's scroll listener calls get_more_teacher with offset cnt * cnt_multiple. Both
 * requests append parsed ModelTeachers to the same static list and refresh the static adapter,
 * while isLoading keeps only one next-page request in flight. The search button opens
 * DialogSearchTeacher, and drawer items start other screens, open web pages or show support and
 * share options.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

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
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityTeacher extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static, so the list outlives one activity instance; each onCreate builds a new adapter over
     * it, and getTeacherList empties it before reloading.
     */
    public static ArrayList<ModelTeachers> teachers = new ArrayList<>();
    private static final String URL_GET_TEACHERS = G.SERVER_ADDRESS_TEACHER + "get_teachers";
    /**
     * Static so that the static getTeacherList can refresh it; it points at the adapter made by
     * the latest onCreate, so that onCreate must have run before any reply arrives.
     */
    static ArrayAdapter<ModelTeachers> listViewAdapterTeacher;
    /**
     * Pages held so far, counted in units of cnt_multiple; getTeacherList resets it to 1 and each
     * non-empty extra page adds 1.
     */
    static int cnt = 1;
    /**
     * Filters sent as "book" and "city" with every request; both are empty until other code sets
     * them, and they are read again each time a request builds its parameters.
     */
    public static String book_id = "";
    public static String city_id = "";
    GridView grdTeacher;
    ProgressBar prgLoader;
    /**
     * Page size, used for the offset and by the scroll check.
     */
    int cnt_multiple = 10;
    /**
     * Set before a page request and cleared when its reply or error arrives. This stops repeated
     * onScroll calls from sending the same offset while a request is in flight.
     */
    boolean isLoading = false;
    Button btnTeacherSearch;
    DialogSearchTeacher dialogSearchTeacher;

    /**
     * Records this activity in G.currentActivity before the base call; the search button and the
     * drawer's screen changes go through that field.
     */
    @Override
    protected void onResume() {
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Forces right-to-left layout on the whole window, so the drawer, toolbar and grid are
        // mirrored.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu nav_Menu = navigationView.getMenu();

        MenuItem ad4 = nav_Menu.findItem(R.id.nav_teacher);
        // The teacher entry is shown only when G.ad_4_available is true; the two old entries below
        // are hidden on this screen in every case.
        if (G.ad_4_available) {
            ad4.setVisible(true);
        } else {
            ad4.setVisible(false);
        }

        MenuItem old = nav_Menu.findItem(R.id.nav_old);
        MenuItem old99 = nav_Menu.findItem(R.id.nav_old_99);
        old.setVisible(false);
        old99.setVisible(false);

        getSupportActionBar().setTitle("معلم خصوصی ها");

        prgLoader = findViewById(R.id.prgLoader);
        prgLoader.setIndeterminate(true);
        // SRC_IN tints only the spinner drawable's own pixels with the given colour, leaving its
        // shape unchanged.
        prgLoader.getIndeterminateDrawable().setColorFilter(Color.rgb(242, 110, 79), android.graphics.PorterDuff.Mode.SRC_IN);

        grdTeacher = findViewById(R.id.grdTeacher);
        // The adapter wraps the static list itself, so adding to teachers and then calling
        // notifyDataSetChanged is how both requests update the grid.
        listViewAdapterTeacher = new AdapterTeachers(teachers);
        grdTeacher.setAdapter(listViewAdapterTeacher);
        // The first page is requested before the scroll listener is attached; until its reply
        // fills at least cnt_multiple items, the scroll check cannot fire.
        getTeacherList();
        grdTeacher.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Load the next page once the last item becomes visible
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires only when the final item is visible and the grid holds at least one page.
                // On an empty grid both sides can be -1, and the count check blocks that case.
                if (view.getLastVisiblePosition() == totalItemCount - 1 && grdTeacher.getCount() >= cnt_multiple) {
                    if (!isLoading) {
                        // The offset counts the items already expected. After the first page cnt
                        // is 1, so the request sends "10"; once that page returns rows cnt becomes
                        // 2, and the next scroll to the end sends "20".
                        get_more_teacher("" + (cnt * cnt_multiple));
                    }
                }
            }
        });

        btnTeacherSearch = findViewById(R.id.btnTeacherSearch);
        btnTeacherSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSearchTeacher = new DialogSearchTeacher(G.currentActivity);
                dialogSearchTeacher.show();
                // A width factor of 1 gives the full screen width and 0.85 leaves part of the
                // height uncovered; the layout is set after show() on the dialog's window.
                int dialogWindowWidth = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 1);
                int dialogWindowHeight = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.85);
                dialogSearchTeacher.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
            }
        });

    }

    /**
     * Restarts the list from offset 0. The list is cleared and cnt reset as soon as this is
     * called, before any reply, and the grid learns of the change only when a reply arrives.
     * Static, so it can run without an instance of this activity.
     */
    public static void getTeacherList() {
        cnt = 1;
        teachers.clear();
        StringRequest request = new StringRequest(Request.Method.POST,
                URL_GET_TEACHERS,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        // Any successful reply ends in notifyDataSetChanged, even one that fails
                        // to parse, so the grid then shows the rows added before the failure, or
                        // none.
                        if (result != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject teachers_object = jsonArray.getJSONObject(i);
                                    // Each element needs teacher_id as an int plus the four string
                                    // fields; a missing key throws JSONException, which ends the
                                    // loop and keeps the teachers already added.
                                    ModelTeachers teacher = new ModelTeachers(teachers_object.getInt("teacher_id"), teachers_object.getString("teacher_name"), teachers_object.getString("teacher_avatar"), teachers_object.getString("teacher_city"), teachers_object.getString("teacher_book"));
                                    teachers.add(teacher);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        listViewAdapterTeacher.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failure only shows a toast; the list, already cleared above, stays
                        // empty.
                        Toast.makeText(G.context, "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("paye_id", G.paye_id);
                params.put("field_id", G.field_id);
                // The first page always starts at offset 0, whatever cnt held before.
                params.put("offset", "0");
                params.put("book", ActivityTeacher.book_id);
                params.put("city", ActivityTeacher.city_id);
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(request);
    }

    /**
     * Requests the page that starts at off_set and appends it to teachers, showing the progress
     * bar and holding isLoading until the reply or error returns. Unlike getTeacherList, it
     * neither clears the list nor resets cnt.
     */
    private void get_more_teacher(String off_set) {
        prgLoader.setVisibility(View.VISIBLE);
        isLoading = true;
        StringRequest request = new StringRequest(Request.Method.POST,
                URL_GET_TEACHERS,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            try {
                                JSONArray jsonArray = new JSONArray(result);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject teachers_object = jsonArray.getJSONObject(i);
                                    ModelTeachers teacher = new ModelTeachers(teachers_object.getInt("teacher_id"), teachers_object.getString("teacher_name"), teachers_object.getString("teacher_avatar"), teachers_object.getString("teacher_city"), teachers_object.getString("teacher_book"));
                                    teachers.add(teacher);
                                }
                                // The page counter advances only for a page that parsed and
                                // was not empty. An empty page is the end of the list: without a
                                // new layout the grid asks for no further page until it scrolls.
                                if (jsonArray.length() > 0) {
                                    listViewAdapterTeacher.notifyDataSetChanged();
                                    cnt++;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // Cleared for any reply, even one that failed to parse, so the next scroll
                        // to the end asks again.
                        isLoading = false;
                        prgLoader.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed page leaves cnt unchanged, so the next scroll to the end asks
                        // again for the same offset.
                        isLoading = false;
                        prgLoader.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("paye_id", G.paye_id);
                params.put("field_id", G.field_id);
                // off_set is fixed when get_more_teacher is called, so later changes to cnt do not
                // alter a request that is already queued.
                params.put("offset", off_set);
                params.put("book", ActivityTeacher.book_id);
                params.put("city", ActivityTeacher.city_id);
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(request);
    }

    /**
     * The back key first closes an open drawer; only when the drawer is shut does it leave the
     * activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Returns true without inflating any menu, so the toolbar shows no option items.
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
     * Each branch starts an activity, opens a page or shows a dialog; afterwards the drawer is
     * closed and true marks the item as handled.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.nav_vip) {
            // The product and teacher entries start the new screen from G.currentActivity and
            // finish it, so this screen is not kept behind it; choosing the teacher entry here
            // recreates this activity and reloads the list.
            Intent my_intent = new Intent(G.currentActivity, ActivityProduct.class);
            G.currentActivity.startActivity(my_intent);
            G.currentActivity.finish();

        } else if (id == R.id.nav_apps) {
            // Uses a custom scheme limited to the package set below; if no activity there handles
            // it, startActivity throws ActivityNotFoundException.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=YOUR_DEVELOPER_ID"));
            intent.setPackage("com.farsitel.bazaar");
            startActivity(intent);

        } else if (id == R.id.nav_teacher) {
            Intent my_intent = new Intent(G.currentActivity, ActivityTeacher.class);
            G.currentActivity.startActivity(my_intent);
            G.currentActivity.finish();

        } else if (id == R.id.nav_giud) {
            open_url("http://app-site.example/guide/");

        } else if (id == R.id.nav_questoin) {
            open_url("http://app-site.example/question/");

        } else if (id == R.id.nav_support) {
            // The support dialog opens only with a network connection; otherwise a short toast
            // asks the user to connect.
            if (G.isNetworkAvailable(G.context)) {
                openSupport();
            } else {
                Toast.makeText(this, "به اینترنت متصل شوید.", Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.nav_share) {
            // Hands G.share_message as plain text to an app that accepts ACTION_SEND with type
            // text/plain.
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, G.share_message);
            sendIntent.setType("text/plain");
            startActivity(sendIntent);

        } else if (id == R.id.nav_add_teacher) {
            open_url("http://tutor-site.example/teacher/");

        } else if (id == R.id.nav_site) {
            open_url("http://app-site.example/");

        } else if (id == R.id.nav_ad) {
            open_url("https://t.me/example_channel");
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Passes the address to whichever app handles ACTION_VIEW for it.
     */
    private void open_url(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Wraps the base context with ViewPump so that its inflation interceptors apply to every view
     * this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Shows DialogSupport at 90% of the screen width and 75% of its height; because it is
     * cancelable, the back key dismisses it.
     */
    public void openSupport() {
        DialogSupport dialogSupport = new DialogSupport(this);
        dialogSupport.setCancelable(true);
        dialogSupport.show();
        int dialogWindowWidth = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 0.9);
        int dialogWindowHeight = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.75);
        dialogSupport.getWindow().setLayout(dialogWindowWidth, dialogWindowHeight);
    }

}
