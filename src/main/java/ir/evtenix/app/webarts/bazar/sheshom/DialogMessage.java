/*
 * Shows a title and body passed to the constructor in the dialog_message layout, both in the app's
 * font, and closes when the close icon is tapped.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogMessage extends Dialog implements View.OnClickListener{

    //region Element's
    public Activity activity;

    TextView txtTitleMessage;
    ImageView imgPopupClose;

    //endregion

    //region Variable's
    TextView txtBodyMessage;

    //endregion

    //region String_Variable's

    String _title;
    String _body;

    //endregion

    public DialogMessage(Activity a,String _t,String _b){
        super(a);
        this.activity = a;

        // The texts are kept until onCreate, because the TextViews do not exist before
        // setContentView.
        _title = _t;
        _body = _b;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);

        //region Declar's
        txtTitleMessage = findViewById(R.id.txtTitleMessage);
        txtBodyMessage = findViewById(R.id.txtBodyMessage);
        imgPopupClose = findViewById(R.id.imgPopupClose);

        //endregion

        //region Listener's

        imgPopupClose.setOnClickListener(this);

        //endregion

        //region Stage

        txtTitleMessage.setTypeface(G.yekan);
        txtBodyMessage.setTypeface(G.yekan);

        txtTitleMessage.setText(_title);
        txtBodyMessage.setText(_body);

        //endregion

    }

    //region ClickPart
    @Override
    public void onClick(View v) {
        // The close icon is the only view registered with this listener.
        switch (v.getId()){

            case R.id.imgPopupClose:
                dismiss();
                break;

        }
    }
    //endregion

}
