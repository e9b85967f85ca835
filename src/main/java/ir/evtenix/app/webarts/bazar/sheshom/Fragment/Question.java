/*
 * Fragment listing the book's sample question files from the server. onCreateView clears the
 * static questions list, binds an AdapterQuestion to it and sends get_questions with G.book_id.
 * The reply callback refills the list and notifies the adapter. Each row is a ModelList holding
 * the file's id, name and url, with 0 as price.
 */
package ir.evtenix.app.webarts.bazar.sheshom.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import ir.evtenix.app.webarts.bazar.sheshom.AdapterQuestion;
import ir.evtenix.app.webarts.bazar.sheshom.G;
import ir.evtenix.app.webarts.bazar.sheshom.ModelList;
import ir.evtenix.app.webarts.bazar.sheshom.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The book's sample question files, listed by the server.
 */
public class Question extends Fragment {

    /**
     * Static and shared; cleared each time the view is created, so rows from an earlier book do
     * not show while the request runs.
     */
    public static ArrayList<ModelList> questions = new ArrayList<>();
    AdapterQuestion adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        questions.clear();
        // The adapter is kept in a field so the network callback can notify it.
        adapter = new AdapterQuestion(questions);
        ListView lstFragment = view.findViewById(R.id.lstFragment);
        lstFragment.setAdapter(adapter);
        get_questions();
        return view;
    }

    private void get_questions() {
        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_CONTENT + "get_questions",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            // Cleared inside the callback as well, so a reply replaces the rows
                            // rather than adding to them.
                            questions.clear();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                // The price slot of ModelList is filled with 0 here.
                                questions.add(new ModelList(obj.getInt("id"), obj.getString("name"), 0, obj.getString("url")));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            // A reply that is not the expected array is only logged, and the
                            // adapter is not notified.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // G.book_id is read when Volley builds the body, not when the request is created.
                params.put("book_id", G.book_id + "");
                return params;
            }
        };
        G.requestQueue.add(request);
    }
}
