/*
 * Opens dialogs directly on a bare Activity and checks what they show. The text helper reads every
 * visible string in a dialog's window, and the buyText helper builds and shows a DialogBuy, then
 * reads only its body field. The tests check that MessageLog puts its text into the toast view it
 * is given, that the offline, guide and message dialogs show their texts, and that the message
 * dialog's close image dismisses it. They also check how DialogBuy's body changes with count and
 * kind, and that its buy button opens ActivityProduct.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Dialogs that no screen opens, opened directly. */
public class DialogsTest extends AppTestBase {

    static String text(Dialog dialog) {
        // innerText collects the text of every view under the decor view, so a test can search for
        // a phrase without knowing which view holds it.
        return shadowOf(dialog.getWindow().getDecorView()).innerText();
    }

    static String buyText(Activity activity, int count, int kind) {
        DialogBuy dialog = new DialogBuy(activity, count, kind);
        dialog.show();
        // Only R.id.txtBuyText is read, so the title and buttons cannot satisfy the startsWith
        // checks below.
        return ((TextView) dialog.findViewById(R.id.txtBuyText)).getText().toString();
    }

    @Test
    public void messageLogShowsTextInItsToast() {
        Activity activity = start(Activity.class, null);
        View view = LayoutInflater.from(activity).inflate(R.layout.toast_message, null);
        MessageLog.message(activity, "پیام آزمایشی", view);
        // The toast's view is searched for R.id.text, an id from the toast_message layout, so this
        // passes only if MessageLog uses the view passed to it.
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("پیام آزمایشی", shown.getText().toString());
    }

    @Test
    public void dialogsOpenWithTheirTexts() {
        Activity activity = start(Activity.class, null);
        Dialog offline = new DialogOffline(activity);
        offline.show();
        assertTrue(text(offline).contains("خرید آفلاین"));
        Dialog guide = new DialogGuide(activity);
        guide.show();
        assertTrue(text(guide).contains("راهنمای خرید"));

        DialogMessage message = new DialogMessage(activity, "عنوان", "متن پیام");
        message.show();
        assertEquals("عنوان", ((TextView) message.findViewById(R.id.txtTitleMessage)).getText().toString());
        assertEquals("متن پیام", ((TextView) message.findViewById(R.id.txtBodyMessage)).getText().toString());
        message.findViewById(R.id.imgPopupClose).performClick();
        assertFalse(message.isShowing());
    }

    @Test
    public void buyDialogTextsByCountAndKindAndBuyOpensProduct() {
        Activity activity = start(Activity.class, null);
        String plain = "برای دسترسی کامل به همه امکانات این برنامه، ابتدا باید برنامه را خریداری کنید.\n";
        // For kind 1, each count from 1 to 5 must appear between quote-and-space marks, for
        // example "' 3 '", and must not fall back to the plain sentence. Counts 0 and 6 just
        // outside that range must fall back to it.
        for (int count = 1; count <= 5; count++) {
            String text = buyText(activity, count, 1);
            assertTrue(text.contains("' " + count + " '"));
            assertFalse(text.startsWith(plain));
        }
        assertTrue(buyText(activity, 0, 1).startsWith(plain));
        assertTrue(buyText(activity, 6, 1).startsWith(plain));
        // Kind 0 opens with different sentences: with count 3 the sentence names the 3, and with
        // count 0 it opens another way.
        assertTrue(buyText(activity, 3, 0).startsWith("شما می توانید فقط 3 آموزش دیگر"));
        assertTrue(buyText(activity, 0, 0).startsWith("برای مشاهده فایل های آموزشی"));

        DialogBuy dialog = new DialogBuy(activity, 0, 1);
        dialog.show();
        // Clicking buy must both start ActivityProduct and finish the activity hosting the dialog.
        dialog.findViewById(R.id.btnBuyBuy).performClick();
        assertEquals(ActivityProduct.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
