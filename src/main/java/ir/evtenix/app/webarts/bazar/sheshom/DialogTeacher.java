/*
 * Shows one teacher's profile for the id given to the constructor. onCreate binds the views, wires
 * the close image and posts the id to the teacher endpoint. A TEACHER_FOUND reply fills the name,
 * city, lesson and text, and loads the avatar through Picasso with rounded corners. Only then does
 * the call button get a listener that opens the phone dialer with the teacher's number; any other
 * reply leaves the layout as it is.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogTeacher extends Dialog implements View.OnClickListener {
    public Activity activity;

    TextView txtTeacherName, txtTeacherCity, txtTeacherLessen, txtTeacherText;
    Button txtTeacherCall;
    ImageView imgTeacherAvatar, imgPopupClose;

    /**
     * Set from the reply and read when the call button is tapped, so the dialer gets the number
     * that was loaded last.
     */
    String mobile = "";
    String Avatar = "";
    /**
     * Teacher id sent as the id parameter; the no-argument constructor leaves it 0.
     */
    int _id = 0;

    private static final String URL_GET_TEACHER = G.SERVER_ADDRESS_TEACHER + "get_teacher";

    public DialogTeacher() {
        super(null);
    }

    public DialogTeacher(Activity activity, int id) {
        super(activity);
        this.activity = activity;
        this._id = id;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_teacher);

        txtTeacherName = findViewById(R.id.txtTeacherName);
        txtTeacherCity = findViewById(R.id.txtTeacherCity);
        txtTeacherLessen = findViewById(R.id.txtTeacherLessen);
        txtTeacherText = findViewById(R.id.txtTeacherText);
        txtTeacherCall = findViewById(R.id.txtTeacherCall);

        imgTeacherAvatar = findViewById(R.id.imgTeacherAvatar);
        imgPopupClose = findViewById(R.id.imgPopupClose);

        imgPopupClose.setOnClickListener(this);


        // Sent after the views are bound. Volley delivers the reply on the main thread after
        // onCreate returns, so the handler finds the views set.
        get_teacher_data();
    }

    private void get_teacher_data() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_GET_TEACHER,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Any other STATUS, or a body that is not JSON, leaves the layout
                                // texts and gives the call button no listener, so tapping it does
                                // nothing. A missing key throws midway and keeps the texts set
                                // before it.
                                if (obj.getString("STATUS").toString().equals("TEACHER_FOUND")) {
                                    txtTeacherName.setText(obj.getString("teacher_name").toString());
                                    txtTeacherCity.setText(obj.getString("teacher_city").toString());
                                    txtTeacherLessen.setText(obj.getString("teacher_book").toString());
                                    txtTeacherText.setText(obj.getString("teacher_text").toString());

                                    mobile = obj.getString("teacher_mobile").toString();
                                    Avatar = obj.getString("teacher_avatar").toString();

                                    // A 250 dp corner radius with oval turned off rounds the
                                    // corners of the loaded image.
                                    Transformation transformation = new RoundedTransformationBuilder()
                                            .cornerRadiusDp(250)
                                            .oval(false)
                                            .build();
                                    // Picasso loads the URL in the background into
                                    // imgTeacherAvatar, using G.currentActivity as its context.
                                    Picasso.with(G.currentActivity).load(Avatar).transform(transformation).into(imgTeacherAvatar);

                                    txtTeacherCall.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            String phone = mobile;
                                            // ACTION_DIAL only opens the dialer with the number
                                            // filled in; the user still places the call.
                                            // Uri.fromParts builds the tel: URI from the raw
                                            // number and encodes characters such as spaces.
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));
                                            G.currentActivity.startActivity(intent);

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Connection failures and HTTP error statuses only show a toast; the
                        // dialog stays open with its default texts.
                        Toast.makeText(G.context, "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.", Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The id is sent as text, e.g. 42 becomes "42".
                params.put("id", _id + "");
                return params;
            }
        };
        RequestQueue requestQueue = G.requestQueue;
        requestQueue.add(stringRequest);
    }

    @Override
    public void onClick(View v) {
        // imgPopupClose is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.imgPopupClose:
                dismiss();
                break;
        }
    }
}
