/*
 * Shows the dialog_offline layout without a title bar. No view is given a listener here, so
 * onClick is never called from this code.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class DialogOffline extends Dialog implements View.OnClickListener{

    //region Element's
    public Activity activity;
    //endregion

    public DialogOffline(){
        super(null);
    }

    public DialogOffline(Activity a){
        super(a);
        this.activity = a;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_offline);

    }

    //region ClickPart
    @Override
    public void onClick(View v) {


    }
    //endregion

}
