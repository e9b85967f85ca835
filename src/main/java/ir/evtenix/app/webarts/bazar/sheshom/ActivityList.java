/*
 * Shows one chapter's list in a ListView and picks the source from the TYPE extra. For LEARN it
 * clears the shared static lists, binds an AdapterLearnList to it and fills it later from the
 * server's get_learn reply. Otherwise it reads the chapter's practices from the older-year or the
 * current database, chosen by G.old_active, and binds an AdapterPractice. Both branches use the
 * same static list and ListView, so the adapter must exist before the setAdapter call that ends
 * onCreate. The network callback refreshes the list with notifyDataSetChanged.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chapter's list: its practices from the year's database (TYPE GAMBEGAM_PRACTICE), or its
 * learning items from the server (TYPE LEARN).
 */
public class ActivityList extends AppCompatActivity {

    /**
     * Static, so this one list object is shared with the adapters and outlives this screen; the
     * learning branch clears it before loading.
     */
    public static ArrayList<ModelList> lists = new ArrayList<>();

    ListView lstList;
    ArrayAdapter<ModelList> listViewAdapter;
    int chapter_id = 0;

    @Override
    protected void onResume() {
        // Registers this screen as the one G's helpers start activities and dialogs from.
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        lstList = findViewById(R.id.lstList);

        Bundle extras = getIntent().getExtras();
        // getInt gives 0 when CHAPTER_ID is absent; the value is kept in a field so the request
        // body can read it later.
        chapter_id = extras.getInt("CHAPTER_ID");
        if ("LEARN".equals(extras.getString("TYPE"))) {
            getSupportActionBar().setTitle("آموزش");
            // Cleared first so the learning adapter starts empty, rather than showing rows left by
            // an earlier screen while the request runs.
            lists.clear();
            listViewAdapter = new AdapterLearnList(lists);
            get_learn();
        } else {
            getSupportActionBar().setTitle(extras.getString("CHAPTER_NAME"));
            // Reads from the older year's database file while that mode is on, else from the
            // current one; each access is opened and closed around its single call.
            if (G.old_active) {
                DatabaseAccessOld databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
                databaseAccessOld.open();
                databaseAccessOld.getPracticeList(chapter_id);
                databaseAccessOld.close();
            } else {
                DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
                databaseAccess.open();
                databaseAccess.getPracticeList(chapter_id);
                databaseAccess.close();
            }
            // The adapter is built over the static lists after the database call, so it shows
            // whatever lists holds at that point.
            listViewAdapter = new AdapterPractice(lists);
        }
        lstList.setAdapter(listViewAdapter);
    }

    /**
     * Learning items: name, price in thousands of toman and the address a tap opens.
     */
    private void get_learn() {
        // POSTs chapter_id to the content server; the reply is parsed as a JSON array of objects
        // with id, name, price and url.
        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_CONTENT + "get_learn",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            // Cleared again inside the callback so a repeated reply replaces the
                            // rows instead of appending to them.
                            lists.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                lists.add(new ModelList(obj.getInt("id"), obj.getString("name"), obj.getInt("price"), obj.getString("url")));
                            }
                            listViewAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // On a network error nothing is shown or retried, and the list keeps its
                    // current rows.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley form parameters are strings, so the int is turned into text.
                params.put("chapter_id", chapter_id + "");
                return params;
            }
        };
        G.requestQueue.add(request);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its interceptors apply to the views inflated
        // here.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
