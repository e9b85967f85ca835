/*
 * Shows an update prompt. Its button plays an animation on lytBtnBox and, 1500 ms later, closes
 * the dialog and opens ActivitySetting with the ON_FORCE extra set to true.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

public class DialogUpdater extends Dialog implements View.OnClickListener {
    public Activity activity;
    Button btnUpdate;
    ImageView imgLayout;
    ViewGroup lytBtnBox;
    Animation myAnim;

    public DialogUpdater() {
        super(null);
    }

    public DialogUpdater(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_update);

        myAnim = AnimationUtils.loadAnimation(G.context, R.anim.translate);
        lytBtnBox = findViewById(R.id.lytBtnBox);

        btnUpdate = findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lytBtnBox.startAnimation(myAnim);

                // The Handler posts to the main thread's looper, so the dismiss and the launch run
                // on the UI thread 1500 ms after the tap.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        DialogUpdater.this.dismiss();
                        // G.currentActivity supplies the context for the launch; the stored
                        // activity field is not used.
                        Intent i = new Intent(G.currentActivity, ActivitySetting.class);
                        i.putExtra("ON_FORCE", true);
                        G.currentActivity.startActivity(i);

                    }
                }, 1500);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
