/*
 * Shows a permission prompt whose button plays the translate animation. After 1.5 seconds it calls
 * a static permission routine on one of three activities, chosen by the number passed to the
 * constructor.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;

public class DialogPermistion extends Dialog implements View.OnClickListener{

    //region Element's
    public Activity activity;

    ImageView imgLayout;
    Button btnGroundP;
    ViewGroup lytBtnBox;
    //endregion

    //region Variable's
    Animation myAnim;
    //endregion

    //region String_Variable's
    int _type = 0;
    //endregion

    public DialogPermistion(){
        super(null);
    }

    public DialogPermistion(Activity a,int _t){
        super(a);
        this.activity = a;

        // 1 selects ActivityOldActive.StorageandPhoneTask, 2 selects ActivityProduct.PhoneTask and
        // 3 selects ActivitySetting.StorageandPhoneTask; any other value does nothing.
        _type = _t;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permistion);

        //region Declar's
        myAnim = AnimationUtils.loadAnimation(G.context, R.anim.translate);
        lytBtnBox = findViewById(R.id.lytBtnBox);
        btnGroundP = findViewById(R.id.btnGroundP);
        //endregion

        //region Listener's
        btnGroundP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                lytBtnBox.startAnimation(myAnim);

                // The delay lets the animation finish first. The dialog is not dismissed here, so
                // it stays open while the chosen routine runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // These are separate ifs, but each tests a different value, so one call at
                        // most is made.
                        if(_type == 1)
                            ActivityOldActive.StorageandPhoneTask();

                        if(_type == 2)
                            ActivityProduct.PhoneTask();

                        if(_type == 3)
                            ActivitySetting.StorageandPhoneTask();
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
