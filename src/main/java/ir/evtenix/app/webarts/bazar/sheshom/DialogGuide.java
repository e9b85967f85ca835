/*
 * Shows the fixed guide text from the dialog_guide layout with the app's font on its title, and
 * closes when the close icon is tapped.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogGuide extends Dialog implements View.OnClickListener{

    //region Element's
    public Activity activity;

    TextView txtTitleMessage;
    ImageView imgPopupClose;

    //endregion

    public DialogGuide(){
        super(null);
    }

    public DialogGuide(Activity a){
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, or the framework rejects the
        // request.
        setContentView(R.layout.dialog_guide);

        //region Declar's
        txtTitleMessage = findViewById(R.id.txtTitleMessage);
        imgPopupClose = findViewById(R.id.imgPopupClose);

        //endregion

        //region Listener's

        imgPopupClose.setOnClickListener(this);

        //endregion

        //region Stage

        txtTitleMessage.setTypeface(G.yekan);

        //endregion

    }

    //region ClickPart
    @Override
    public void onClick(View v) {
        // Only the close icon is registered with this listener, so its case is the one that acts.
        switch (v.getId()){

            case R.id.imgPopupClose:
                dismiss();
                break;

        }
    }
    //endregion

}
