/*
 * Shows the stored content version and brings the current year's database up to date with the
 * server. start_update POSTs the stored version to get_updates. When STATUS is UPDATE_FOUND,
 * apply_update replays the changes array against the chapter and practice tables and stores the
 * new version. show_version then re-reads that version, so the next request sends the new number.
 * From the request until either callback the button is disabled and the progress bar shown, which
 * keeps the button from starting a second update.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Settings: brings the current year's database up to the server's content. With ON_FORCE the
 * update starts at once.
 */
public class ActivitySetting extends AppCompatActivity {

    /**
     * Request code that links the permission request to the method annotated with it.
     */
    private static final int RC_STORAGE_PERM = 125;
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    TextView txtContentVersion, txtUpdateStatus;
    Button btnUpdateContent;
    ProgressBar prgUpdate;
    DatabaseAccess databaseAccess;
    /**
     * Last content_version read from the database and the value sent with the update request, so
     * show_version has to run before any request.
     */
    String version = "";

    @Override
    protected void onResume() {
        // Makes this screen the host G's helpers use.
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("تنظیمات");
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

        txtContentVersion = findViewById(R.id.txtContentVersion);
        txtUpdateStatus = findViewById(R.id.txtUpdateStatus);
        btnUpdateContent = findViewById(R.id.btnUpdateContent);
        prgUpdate = findViewById(R.id.prgUpdate);
        databaseAccess = DatabaseAccess.getInstance(G.context);
        show_version();

        btnUpdateContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start_update();
            }
        });
        // A forced update starts as soon as the views are ready, sending the version show_version
        // has just loaded.
        if (getIntent().getBooleanExtra("ON_FORCE", false)) {
            start_update();
        }
    }

    private void show_version() {
        databaseAccess.open();
        // Loaded into the field as well as the label, because start_update's request body reads
        // the field.
        version = databaseAccess.get_setting("content_version");
        databaseAccess.close();
        txtContentVersion.setText("نسخه محتوا: " + version);
    }

    private void start_update() {
        prgUpdate.setVisibility(View.VISIBLE);
        btnUpdateContent.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_CONTENT + "get_updates",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // A missing STATUS, version or changes key throws here and lands in
                            // the catch below.
                            if (obj.getString("STATUS").equals("UPDATE_FOUND")) {
                                apply_update(obj.getJSONArray("changes"), obj.getInt("version") + "");
                                txtUpdateStatus.setText("محتوا به روز شد.");
                            } else {
                                txtUpdateStatus.setText("محتوا به روز است.");
                            }
                            // Cleared after any parsed reply, whether or not changes came, so no
                            // pending update is reported afterwards.
                            G.needUpdate = 0;
                            // Re-read so the field and the label show the version apply_update has
                            // just stored.
                            show_version();
                        } catch (JSONException e) {
                            // On a JSONException, including one thrown inside apply_update, the
                            // status text, needUpdate and the shown version stay as they were.
                            e.printStackTrace();
                        }
                        // Runs after both outcomes of the try, so the controls always come back
                        // after a reply.
                        prgUpdate.setVisibility(View.GONE);
                        btnUpdateContent.setEnabled(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure it shows a connection message and restores
                        // the controls so the user can try again.
                        txtUpdateStatus.setText("اتصال به سرور امکان پذیر نیست.");
                        prgUpdate.setVisibility(View.GONE);
                        btnUpdateContent.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Sends the text last read from the database, for example "12".
                params.put("version", version);
                return params;
            }
        };
        G.requestQueue.add(request);
    }

    /**
     * Applies the changes in order; in an edit an empty text or a 0 keeps the stored value.
     */
    private void apply_update(JSONArray changes, String new_version) throws JSONException {
        // Each change carries id, action and table; a delete removes the row by id from the
        // chapter or practice table, whatever other fields it has.
        databaseAccess.open();
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            int id = change.getInt("id");
            String action = change.getString("action");
            // Any table name other than "chapter" is handled as a practice.
            boolean chapter = change.getString("table").equals("chapter");
            if (action.equals("delete")) {
                if (chapter) {
                    databaseAccess.deletePart(id);
                } else {
                    databaseAccess.deletePractice(id);
                }
            } else if (chapter) {
                if (action.equals("insert")) {
                    // Inserts use the get* methods, so a missing field throws, stops the remaining
                    // changes and leaves the stored version as it was.
                    databaseAccess.insertPart(change.getInt("id_book"), change.getString("name"), change.getString("nicname"), id);
                } else {
                    // Edits use optInt and optString, which give 0 and "" for absent keys; under
                    // the rule above these keep the stored value.
                    databaseAccess.editePart(change.optInt("id_book"), change.optString("name"), change.optString("nicname"), id);
                }
            } else {
                String title = change.optString("type");
                // An absent or empty type gives 0, so an edit keeps the stored type; otherwise the
                // title is looked up.
                int type_id = title.isEmpty() ? 0 : databaseAccess.findTypePractice(title);
                if (action.equals("insert")) {
                    databaseAccess.insertPractice(change.getString("practice"), change.getInt("id_chapter"), change.getInt("page"), type_id, id);
                } else {
                    databaseAccess.editePractice(change.optString("practice"), change.optInt("id_chapter"), change.optInt("page"), type_id, id);
                }
            }
        }
        // The version row is inserted the first time and updated afterwards: with nothing stored
        // and new version 5 it inserts "5", and with "5" stored and new version 7 it updates to
        // "7".
        if (databaseAccess.get_setting("content_version").isEmpty()) {
            databaseAccess.insert_setting("content_version", new_version);
        } else {
            databaseAccess.update_setting("content_version", new_version);
        }
        databaseAccess.close();
    }

    /**
     * EasyPermissions runs this again once RC_STORAGE_PERM is granted; it asks for write storage
     * only when that is not held yet, using G.currentActivity as the host.
     */
    @AfterPermissionGranted(RC_STORAGE_PERM)
    public static void StorageandPhoneTask() {
        if (!EasyPermissions.hasPermissions(G.context, STORAGE)) {
            EasyPermissions.requestPermissions(G.currentActivity, "برنامه نیازمند مجوز است", RC_STORAGE_PERM, STORAGE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
