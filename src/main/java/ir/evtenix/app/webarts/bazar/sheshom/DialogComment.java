/*
 * Shows a title-less popup where the user types a comment about a product and sends it to the
 * server with Volley. The product id, username and api values from the constructor, plus the typed
 * text, become the POST form fields. onClick refuses empty text; otherwise it queues the request
 * and closes the dialog at once. The reply arrives later through the request's listeners, and it
 * can only show a toast.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogComment extends Dialog implements android.view.View.OnClickListener {

    public Activity activity;
    TextView txtTeacherName;
    EditText edtComment;
    Button btnSendComment;
    int product_id=0;
    ImageView imgPopupClose;
    String _username="";
    String _api="";
    /**
     * Path appended to G.SERVER_ADDRESS_COMMENT to form the request URL.
     */
    private static final String URL_ADD_COMMENT = "add_comment";
    public DialogComment() {
        super(null);
    }

    /**
     * _un and _a are sent unchanged as the username and api fields. Only send_comment reads them;
     * onCreate does not.
     */
    public DialogComment(Activity a,int _product_id,String _un,String _a) {
        super(a);
        this.activity = a;
        this.product_id = _product_id;
        this._username = _un;
        this._api = _a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_add_comment);
        txtTeacherName = findViewById(R.id.txtTeacherName);
        btnSendComment = findViewById(R.id.btnSendComment);
        btnSendComment.setOnClickListener(this);
        edtComment = findViewById(R.id.edtComment);
        imgPopupClose = findViewById(R.id.imgPopupClose);
        imgPopupClose.setOnClickListener(this);
    }

    /**
     * POSTs form fields to G.SERVER_ADDRESS_COMMENT + "add_comment". Only STATUS "COMMENT_SUCCESS"
     * shows the confirmation; a network or server error says that the comment was not sent. Other
     * statuses and bad JSON show nothing.
     */
    private void send_comment() {
        StringRequest request = new StringRequest(Request.Method.POST, G.SERVER_ADDRESS_COMMENT + URL_ADD_COMMENT,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            if (response != null) {
                                jsonObject = new JSONObject(response);
                                // getString throws JSONException when STATUS is missing, and the
                                // catch below only prints the stack trace.
                                String status = jsonObject.getString("STATUS").toString();
                                if (status.equals("COMMENT_SUCCESS")) {
                                    G.commented();
                                    Toast.makeText(G.context, "نظر شما ثبت شد ، بعد از تایید قابل مشاهده است.", Toast.LENGTH_LONG).show();
                                    dismiss();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(G.context, "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("comment", "" + edtComment.getText().toString());
                params.put("product_id", "" + product_id);
                params.put("username", "" + _username);
                params.put("api", "" + _api);
                return params;
            }
        };
        // Adding to the queue returns immediately; the listeners above run only once the request
        // completes or fails.
        G.requestQueue.add(request);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgPopupClose:
                dismiss();
                break;
            case R.id.btnSendComment:
                // matches("") is true only for an empty string, so text made only of spaces is
                // still sent.
                if(edtComment.getText().toString().matches("")){
                    Toast.makeText(G.context, "محتوا نمی تواند خالی باشد.", Toast.LENGTH_LONG).show();
                    break;
                }
                send_comment();
                // Closes right away, before any reply; the outcome is only reported by a toast.
                dismiss();
            default:
                break;
        }
    }
}
