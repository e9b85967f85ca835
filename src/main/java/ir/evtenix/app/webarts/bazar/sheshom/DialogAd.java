/*
 * Dialog that shows an ad image in a WebView, with a close button. The constructor keeps the image
 * source. onCreate wraps it in a small right-to-left HTML page and loads it with the assets folder
 * as base, so style.css and relative paths resolve there.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * The pop-up ad: the server's ad image, with a close button.
 */
public class DialogAd extends Dialog implements View.OnClickListener {

    //region Element's
    public Activity activity;

    WebView webAd;
    ImageView imgPopupClose;
    //endregion

    //region String_Variable's
    String _content;
    //endregion

    public DialogAd(Activity a, String _c) {
        super(a);
        this.activity = a;
        // Placed as it is into the img src attribute of the page.
        _content = _c;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; asking for a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ad);

        webAd = findViewById(R.id.webAd);
        imgPopupClose = findViewById(R.id.imgPopupClose);
        imgPopupClose.setOnClickListener(this);

        String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><link rel=\"stylesheet\" href=\"style.css\"></head>" +
                "<body dir=rtl><table id=\"wrapper\"><tr><td><img src=\"" + _content + "\"></td></tr></table></body></html>";
        webAd.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The close image is the only view registered here; it dismisses the dialog.
            case R.id.imgPopupClose:
                dismiss();
                break;
        }
    }
}
