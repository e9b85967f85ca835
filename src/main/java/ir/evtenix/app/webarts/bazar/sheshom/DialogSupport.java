/*
 * Dialog with a title, a message and a button that opens the support chat link in another app. The
 * type is fixed at construction and read once in onCreate. Type 1 picks the purchase text and any
 * other value the general text.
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

/**
 * How to reach support. Type 1 tells of a purchase that did not go through.
 */
public class DialogSupport extends Dialog implements View.OnClickListener {

    //region Element's
    public Activity activity;

    TextView txtTitleMessage, txtBodyMessage;
    ImageView imgPopupClose;
    Button btnSupport;
    //endregion

    int _type = 0;

    public DialogSupport(Activity a) {
        // Default type 0 selects the general support message.
        this(a, 0);
    }

    public DialogSupport(Activity a, int _t) {
        super(a);
        this.activity = a;
        _type = _t;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_support);

        txtTitleMessage = findViewById(R.id.txtTitleMessage);
        txtBodyMessage = findViewById(R.id.txtBodyMessage);
        imgPopupClose = findViewById(R.id.imgPopupClose);
        btnSupport = findViewById(R.id.btnSupport);
        imgPopupClose.setOnClickListener(this);
        btnSupport.setOnClickListener(this);

        // Both texts use the Yekan typeface that G loads once at startup.
        txtTitleMessage.setTypeface(G.yekan);
        txtBodyMessage.setTypeface(G.yekan);
        // Only 1 is special; for example type 2 falls through to the general text.
        if (_type == 1) {
            txtTitleMessage.setText("خرید انجام نشد");
            txtBodyMessage.setText("پرداخت شما کامل نشد. اگر مبلغی از حساب شما کم شده است، با شماره موبایل ثبت نام شده به پشتیبانی پیام بدهید تا برنامه برای شما فعال شود.");
        } else {
            txtTitleMessage.setText("پشتیبانی");
            txtBodyMessage.setText("سوال یا مشکلی دارید؟ با شماره موبایل ثبت نام شده در تلگرام به پشتیبانی پیام بدهید.");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSupport:
                // ACTION_VIEW on the link lets the system pick the app that opens it; the dialog
                // stays open behind it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/example_support")));
                break;
            case R.id.imgPopupClose:
                dismiss();
                break;
        }
    }
}
