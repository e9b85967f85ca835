/*
 * Shows a title-less popup that asks the user to buy, picking one of four fixed messages from
 * _count and _is_practice. The buy button opens ActivityProduct and finishes G.currentActivity.
 * The guide button opens a DialogGuide on top, and the close icon only dismisses this dialog.
 * onCreate reads _count and _is_practice, so they must be set through the three-argument
 * constructor before show().
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class DialogBuy extends Dialog implements android.view.View.OnClickListener {

    public Activity activity;
    TextView txtBuyName, txtBuyText;
    Button btnBuyBuy;
    ImageView imgPopupClose;
    Button btnBuyGuide;
    Button btnShowAd;
    int _is_practice = 0;
    int _count = 0;
    public DialogBuy() {
        super(null);
    }

    /**
     * count and is_practice are only stored here; onCreate uses them to choose the message.
     */
    public DialogBuy(Activity a, int count,int is_practice) {
        super(a);
        this.activity = a;
        this._count = count;
        this._is_practice = is_practice;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy);
        txtBuyName = findViewById(R.id.txtBuyName);
        txtBuyText = findViewById(R.id.txtBuyText);
        btnBuyBuy = findViewById(R.id.btnBuyBuy);
        btnBuyBuy.setTypeface(G.yekan);
        txtBuyText.setTypeface(G.yekan);
        txtBuyName.setTypeface(G.yekan);

        imgPopupClose = findViewById(R.id.imgPopupClose);
        imgPopupClose.setOnClickListener(this);
        btnBuyGuide = findViewById(R.id.btnBuyGuide);
        btnBuyGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogGuide dialogGuide = new DialogGuide(G.currentActivity);
                dialogGuide.show();
                // The size is set after show() so it replaces the dialog's default size: full
                // screen width and 85% of the height, so a 1080×1920 screen gives 1080×1632.
                int width = (int) (G.context.getResources().getDisplayMetrics().widthPixels * 1);
                int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.85);
                dialogGuide.getWindow().setLayout(width, height);
            }
        });
        btnBuyBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(G.currentActivity, ActivityProduct.class);
                G.currentActivity.startActivity(intent);
                // Finishing the current activity takes it off the back stack, so pressing back on
                // the product screen does not return to it.
                G.currentActivity.finish();
            }
        });

        // Only counts 1 through 5 use the messages that include _count; 0, negative values and
        // anything above 5 take the else branch. In each branch, _is_practice above zero selects
        // the first of the two messages.
        if(_count>0&&_count<6) {
            if (_is_practice>0)
                txtBuyText.setText("شما می توانید فقط  ' " + _count + " '  تمرین دیگر را به صورت رایگان مشاهده نمایید.برای دسترسی کامل به همه امکانات این برنامه، ابتدا باید برنامه را خریداری کنید.برای خرید از دکمه زیر (تبدیل به نسخه کامل) استفاده کنید.\n");
            else
                txtBuyText.setText("شما می توانید فقط "+_count +" آموزش دیگر را به صورت رایگان مشاهده نمایید." +
                        "\nنکته مهم : این بخش برای کاربرانی که گام به گام را (خریداری) کرده اند رایگان است.\nبرای خرید از دکمه زیر (تبدیل به نسخه کامل) استفاده کنید.\n");
        }
        else{
                                if (_is_practice>0)
                                    txtBuyText.setText("برای دسترسی کامل به همه امکانات این برنامه، ابتدا باید برنامه را خریداری کنید.\n" +
                                            "نکته :اگر قبلا برنامه را خریده اید و به هر دلیلی پاک شده است،به صفحه خرید بروید و روی خرید آنلاین بزنید تا برنامه مجدد فعال شود.در غیر این صورت با پشتیبان در تلگرام در تماس باشید.\n" +
                                            "برای خرید از دکمه زیر (تبدیل به نسخه کامل) استفاده کنید.\n");
                                else
                                    txtBuyText.setText("برای مشاهده فایل های آموزشی، ابتدا باید برنامه را خریداری کنید.\n" +
                                            "نکته :اگر قبلا برنامه را خریده اید و به هر دلیلی پاک شده است،به صفحه خرید بروید و روی خرید آنلاین بزنید تا برنامه مجدد فعال شود.در غیر این صورت با پشتیبان در تلگرام در تماس باشید.\n" +
                                            "نکته مهم : این بخش برای کاربرانی که گام به گام را (خریداری) کرده اند رایگان است.\n");
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgPopupClose:
                dismiss();
            default:
                break;
        }
    }
}
