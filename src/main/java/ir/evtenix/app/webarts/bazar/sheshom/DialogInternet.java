/*
 * Shows a connection notice whose retry button plays the translate animation on the button box.
 * After 1.5 seconds it closes the dialog and restarts the app from Activity_splash, finishing
 * whichever activity G.currentActivity holds.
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

public class DialogInternet extends Dialog implements View.OnClickListener{

    //region Element's
    public Activity activity;

    ImageView imgLayout;
    Button btnReInternet;
    ViewGroup lytBtnBox;
    //endregion

    //region Variable's
    Animation myAnim;
    //endregion

    public DialogInternet(){
        super(null);
    }

    public DialogInternet(Activity a){
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_internet);

        //region Declar's
        myAnim = AnimationUtils.loadAnimation(G.context, R.anim.translate);
        lytBtnBox = findViewById(R.id.lytBtnBox);
        btnReInternet = findViewById(R.id.btnReInternet);
        //endregion

        //region Listener's
        btnReInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lytBtnBox.startAnimation(myAnim);

                // The 1500 ms delay gives the animation time to play before the screen changes.
                // The Handler is created on the UI thread inside the click callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();

                        Intent intent_re = new Intent(G.currentActivity,Activity_splash.class);
                        G.currentActivity.startActivity(intent_re);
                        // Finishing the old activity keeps back navigation from returning to the
                        // screen that showed this notice.
                        G.currentActivity.finish();
                    }
                },1500);
            }
        });
        //endregion


    }

    //region ClickPart
    @Override
    public void onClick(View v) {


    }
    //endregion

}
