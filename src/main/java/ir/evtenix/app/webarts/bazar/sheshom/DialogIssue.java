/*
 * Collects a problem report for one practice item and posts it with Volley. The send button checks
 * the text length first. send_issue builds a POST whose form fields combine the typed text with
 * the practice id and app-wide values from G. A success or duplicate status closes the dialog,
 * while a network error leaves it open with a toast.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class DialogIssue extends Dialog implements View.OnClickListener{

    //region Element's
    public Activity activity;

    ImageView imgPopupClose;
    Button btnSendIssue;
    EditText edtIssue;
    //endregion

    //region Variable's
    int practice_id;
    //endregion

    public DialogIssue(Activity a,int _id){
        super(a);
        this.activity = a;
        // Sent to the server as the practice_id field.
        this.practice_id = _id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_issue);

        //region Declar's
        imgPopupClose = findViewById(R.id.imgPopupClose);
        btnSendIssue = findViewById(R.id.btnSendIssue);
        edtIssue = findViewById(R.id.edtIssue);
        //endregion

        //region Listener's
        imgPopupClose.setOnClickListener(this);
        btnSendIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String _issue = edtIssue.getText().toString();

                // Text shorter than five characters, including empty text, gets a toast and
                // nothing is sent. For example "abcd" is refused and "abcde" goes through.
                if(_issue.matches("") || _issue.length() < 5)
                {
                    Toast.makeText(G.context,"توضیحات کاملی وارد کنید", Toast.LENGTH_LONG).show();
                }
                else
                    send_issue();

            }
        });
        //endregion

    }

    private void send_issue() {

        // The endpoint is G.SERVER_ADDRESS_ISSUE with "add_issue" appended, sent through the
        // shared queue below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_ISSUE + "add_issue",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String YourResponse) {
                        // STATUS "ISSUE_SUCCESS" means the report was stored and "ISSUE_REP" means
                        // it was already on record; both close the dialog. Any other status leaves
                        // it open silently, and a body that is not JSON only prints a stack trace.
                        if (YourResponse != null)
                        {
                            try {
                                JSONObject Response_JsonForm = new JSONObject(YourResponse);

                                if(Response_JsonForm.getString("STATUS").toString().equals("ISSUE_SUCCESS"))
                                {
                                    Toast.makeText(G.context,"گزارش با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                                    dismiss();
                                }

                                if(Response_JsonForm.getString("STATUS").toString().equals("ISSUE_REP"))
                                {
                                    Toast.makeText(G.context,"قبلا ثبت شده است", Toast.LENGTH_LONG).show();
                                    dismiss();
                                }
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog stays open after a connection error, so the same text can be
                        // sent again.
                        Toast.makeText(G.context, "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }
        )

        {
            @Override
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<String, String>();

                params.put("username",  G.username + "");
                params.put("product_id", G.product_id + "");
                params.put("practice_id",  practice_id + "");
                params.put("book_id",  G.book_id + "");
                params.put("issue",  edtIssue.getText().toString() + "");
                params.put("version",  G.app_version + "");

                return params;

            }
        };

        RequestQueue MyRequestQueue = G.requestQueue;
        MyRequestQueue.add(stringRequest);

    }

    //region ClickPart
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imgPopupClose:
                dismiss();
                break;
        }
    }
    //endregion

}
