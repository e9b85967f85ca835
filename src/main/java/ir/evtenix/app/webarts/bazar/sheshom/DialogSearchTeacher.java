/*
 * Lets the user choose a lesson and a city to filter the teacher list. Lessons come from the local
 * DatabaseAccess. Cities come from the server, filling the static cities list and a matching list
 * of names for the spinner. Search turns the chosen names into ids, writes them into
 * ActivityTeacher's static book_id and city_id, reloads that list and closes the dialog; reset
 * clears both values first.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogSearchTeacher extends Dialog implements View.OnClickListener {
    public Activity activity;

    Spinner spnLesson, spnCity;
    Button btnDoSearchTeacher, btnDoResetSearch;

    /**
     * Static, so every instance shares it and it outlives the dialog; each successful city reply
     * clears and refills it.
     */
    public static ArrayList<ModelCity> cities = new ArrayList<>();
    ArrayAdapter<String> adapterCity;
    /**
     * Spinner labels: index 0 is a placeholder and index i+1 holds the name of cities.get(i).
     */
    ArrayList<String> array_city = new ArrayList<String>();
    private static final String URL_GET_CITIES = G.SERVER_ADDRESS_TEACHER + "get_city";


    DatabaseAccess databaseAccess;

    public DialogSearchTeacher() {
        super(null);
    }

    public DialogSearchTeacher(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_teacher_search);

        // The reply runs on the main thread after onCreate returns, so spnCity is already bound
        // when the handler sets its adapter.
        get_city();

        databaseAccess = DatabaseAccess.getInstance(G.context);
        // The database is opened only for this read and closed again; onClick opens it the same
        // way for the book lookup.
        databaseAccess.open();
        ArrayList<String> Lesson_item_list = databaseAccess.getLesson();
        databaseAccess.close();

        spnLesson = findViewById(R.id.spnLesson);
        ArrayAdapter adapter = new ArrayAdapter<String>(G.context, R.layout.spinner_item_my, Lesson_item_list);
        spnLesson.setAdapter(adapter);

        spnCity = findViewById(R.id.spnCity);
        // Not attached here. The city spinner stays empty until the city reply sets this adapter,
        // and stays empty if the call fails.
        adapterCity = new ArrayAdapter<String>(G.context, R.layout.spinner_item_my, array_city);


        btnDoSearchTeacher = findViewById(R.id.btnDoSearchTeacher);
        btnDoSearchTeacher.setOnClickListener(this);

        btnDoResetSearch = findViewById(R.id.btnDoResetSearch);
        btnDoResetSearch.setOnClickListener(this);
    }

    private void get_city() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_CITIES,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONArray arr = new JSONArray(response);
                                cities.clear();
                                // For example, [{"id":3,"name":"A"}] gives cities [(3, A)] and
                                // labels [placeholder, A].
                                array_city.add("انتخاب کنید");
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    // A missing id or name throws JSONException. The adapter is
                                    // then never attached, and cities keeps the entries added
                                    // before the bad one.
                                    ModelCity c = new ModelCity(obj.getInt("id"), obj.getString("name"));
                                    cities.add(c);
                                    array_city.add(obj.getString("name"));
                                }
                                spnCity.setAdapter(adapterCity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(G.context, "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDoSearchTeacher:

                databaseAccess.open();
                // The book id is looked up by the lesson's display name, because the spinner holds
                // names only.
                String   book_id = databaseAccess.getBook_id(spnLesson.getSelectedItem().toString());
                databaseAccess.close();

                // City ids are matched by display name, and the last match wins. An unmatched name,
                // the placeholder or a city list that did not arrive leaves city_id empty, the same
                // as a reset.
                String city_id = "";
                for (ModelCity c : cities) {
                    // The selected item is null when the city spinner has no adapter, e.g. after
                    // the city call failed.
                    if (c.getCity_name() == null || spnCity.getSelectedItem() == null) continue;
                    if (c.getCity_name().equals(spnCity.getSelectedItem().toString())) {
                        city_id = "" + c.getCity_id();
                    }
                }

                // getTeacherList reads these statics, so they must be set before it is called.
                ActivityTeacher.book_id = "" + book_id;
                ActivityTeacher.city_id = "" + city_id;

                ActivityTeacher.getTeacherList();
                dismiss();
                break;
            case R.id.btnDoResetSearch:
                // Empty strings here give the same city_id as a search whose city matched nothing.
                ActivityTeacher.book_id = "";
                ActivityTeacher.city_id = "";

                ActivityTeacher.getTeacherList();
                dismiss();
                break;
        }
    }
}
