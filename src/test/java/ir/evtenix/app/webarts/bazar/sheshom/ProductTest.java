/*
 * Checks ActivityProduct and DialogComment against the test server's data. The product page must
 * show the name, price and description, and load its comments ten at a time as the list scrolls.
 * The comment button is open only to buyers. A buy must report an unpaid or paid payment, or send
 * a logged-out store user to its login. The comment dialog must refuse empty text, post other text
 * as an unapproved comment, and report a lost connection. openProduct returns only after the
 * product name has arrived, so each test starts with the page filled.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.StoreAccount;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The full version, and DialogComment. */
public class ProductTest extends AppTestBase {

    @Before
    public void userOnServer() throws Exception {
        register(3);
    }

    private ActivityProduct openProduct() throws Exception {
        ActivityProduct activity = start(ActivityProduct.class, null);
        TextView name = activity.findViewById(R.id.txtProductName);
        // The name is set from the server reply after start, so an empty name means the page is
        // not ready yet.
        waitFor(() -> name.getText().length() > 0);
        return activity;
    }

    private static String text(android.app.Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void showsProductAndCommentsPageByPage() throws Exception {
        ActivityProduct activity = openProduct();
        JSONObject product = server.data.getJSONArray("products").getJSONObject(0);
        assertEquals("گام به گام " + product.getString("name"), ((TextView) activity.findViewById(R.id.txtProductName)).getText().toString());
        // The price text is expected to carry a trailing space after the currency word.
        assertEquals("قیمت: 49000 تومان ", ((TextView) activity.findViewById(R.id.txtProductPrice)).getText().toString());
        assertEquals(product.getString("text"), ((TextView) activity.findViewById(R.id.txtProductDes)).getText().toString());

        ListView list = activity.findViewById(R.id.lstComment);
        // The first page brings 10 comments, and selecting the last row loads the next page,
        // bringing the total to 13.
        waitFor(() -> list.getCount() == 10);
        settle();
        assertEquals(10, list.getCount());
        assertEquals("برنامه خیلی خوبی است.", ActivityProduct.comments.get(0).getComment_text());
        list.setSelection(9);
        settle();
        waitFor(() -> list.getCount() == 13);
        // the empty page after the last asks for no further page
        list.setSelection(12);
        settle();
        // Two settle calls give the request for the empty page time to finish before the counter
        // is checked, which must read 2.
        settle();
        assertEquals(2, ActivityProduct.cnt_comment);

        // a reply's tinted row, reused for an ordinary comment
        assertEquals(1, ActivityProduct.comments.get(3).getReply());
        View row = list.getAdapter().getView(3, null, list);
        // The row built for the reply at position 3 is passed back as convertView for position 0.
        // The adapter must therefore reset the background to transparent for ordinary comments
        // rather than only tint replies.
        row = list.getAdapter().getView(0, row, list);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.findViewById(R.id.lytCommentList).getBackground()).getColor());
    }

    @Test
    public void commentButtonIsForBuyersOnly() throws Exception {
        installStore(true);
        ActivityProduct activity = openProduct();
        // Without a purchase the button only shows a toast and starts no activity.
        activity.findViewById(R.id.btnProductComment).performClick();
        assertEquals("کاربرانی که برنامه را خرید کرده اند می توانند نظر ارسال کنند.", lastToast());
        assertEquals(null, next(activity));

        buyCurrentYear();
        activity.findViewById(R.id.btnProductComment).performClick();
        // After buying, the button opens the store's edit intent for this package's details page,
        // addressed to the Bazaar package.
        Intent rate = next(activity);
        assertEquals(Intent.ACTION_EDIT, rate.getAction());
        assertEquals("bazaar://details?id=" + app.getPackageName(), rate.getDataString());
        assertEquals("com.farsitel.bazaar", rate.getPackage());
    }

    @Test
    public void unpaidPurchaseShowsSupportDialog() throws Exception {
        installStore(true);
        ActivityProduct activity = openProduct();
        activity.findViewById(R.id.btnProductBuy).performClick();
        // The support dialog appears after the store answers. The payment record then carries type
        // 14 and the username, and the product stays unpurchased.
        waitFor(() -> latestDialog() instanceof DialogSupport);
        assertEquals("خرید انجام نشد", text(latestDialog(), R.id.txtTitleMessage));
        assertTrue(text(latestDialog(), R.id.txtBodyMessage).startsWith("پرداخت شما کامل نشد."));
        waitFor(() -> server.data.has("payments"));
        JSONObject payment = server.data.getJSONArray("payments").getJSONObject(0);
        assertEquals("14", payment.getString("type"));
        assertEquals("user1", payment.getString("username"));
        assertFalse(G.isFullyPurchased());
    }

    @Test
    public void paidPurchaseIsKeptAndOpensPracticesWithoutFreeViews() throws Exception {
        installStore(true);
        StoreAccount.own("gambegam_6_1402");
        ActivityProduct activity = openProduct();
        activity.findViewById(R.id.btnProductBuy).performClick();
        // The stored install_pid reaching 20 marks the end of a paid purchase. Type 16 is reported
        // here, unlike the 14 of an unpaid one.
        waitFor(() -> prefs().getInt("install_pid", 0) == 20);
        assertTrue(G.y());
        assertTrue(G.isFullyPurchased());
        assertEquals("خرید انجام شد", text(latestDialog(), R.id.txtTitleMessage));
        waitFor(() -> server.data.has("payments"));
        assertEquals("16", server.data.getJSONArray("payments").getJSONObject(0).getString("type"));

        // Back from the product page goes to the book list, which is then started from that
        // intent.
        activity.onBackPressed();
        Intent bookList = next(activity);
        assertEquals(ActivityBookList.class.getName(), bookList.getComponent().getClassName());
        start(ActivityBookList.class, bookList);
        Intent chapter = new Intent(app, ActivityList.class).putExtra("CHAPTER_ID", 1)
                .putExtra("CHAPTER_NAME", "فصل اول").putExtra("TYPE", "GAMBEGAM_PRACTICE");
        ActivityList practices = start(ActivityList.class, chapter);
        ListView list = practices.findViewById(R.id.lstList);
        settle();
        // After purchase, the first practice opens ActivityPracticeShow with no NUMBER_SHOW extra,
        // and G.xx() still returns 3.
        list.getChildAt(0).findViewById(R.id.lytPracticeList).performClick();
        Intent practice = next(practices);
        assertEquals(ActivityPracticeShow.class.getName(), practice.getComponent().getClassName());
        assertFalse(practice.hasExtra("NUMBER_SHOW"));
        assertEquals(3, G.xx());
    }

    @Test
    public void loggedOutStoreOpensItsLogin() throws Exception {
        installStore(false);
        ActivityProduct activity = openProduct();
        // With the store logged out, the buy button opens the store's login view and no payment is
        // posted.
        activity.findViewById(R.id.btnProductBuy).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent login = next(activity);
        assertEquals(Intent.ACTION_VIEW, login.getAction());
        assertEquals("bazaar://login", login.getDataString());
        assertFalse(server.data.has("payments"));
    }

    @Test
    public void commentDialogSendsTextUnlessEmpty() throws Exception {
        ActivityProduct activity = openProduct();
        DialogComment dialog = new DialogComment(activity, 1, "user1", "api1");
        dialog.show();
        // Empty text only shows a toast and the dialog stays open.
        dialog.findViewById(R.id.btnSendComment).performClick();
        assertEquals("محتوا نمی تواند خالی باشد.", lastToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.edtComment)).setText("پاسخ‌ها عالی است");
        dialog.findViewById(R.id.btnSendComment).performClick();
        JSONArray comments = server.data.getJSONArray("comments");
        // The same JSONArray object is polled, so the new comment is found as the 16th entry after
        // the 15 the server already held, with approved false.
        waitFor(() -> comments.length() == 16);
        JSONObject added = comments.getJSONObject(15);
        assertEquals("پاسخ‌ها عالی است", added.getString("text"));
        assertEquals(1, added.getInt("product"));
        assertFalse(added.getBoolean("approved"));
        waitFor(() -> "نظر شما ثبت شد ، بعد از تایید قابل مشاهده است.".equals(lastToast()));

        // With the server stopped, a second send must end in the connection-failure toast instead
        // of the success one.
        stopServer();
        dialog = new DialogComment(activity, 1, "user1", "api1");
        dialog.show();
        ((EditText) dialog.findViewById(R.id.edtComment)).setText("نظر دوم");
        dialog.findViewById(R.id.btnSendComment).performClick();
        waitFor(() -> "اتصال به سرور امکان پذیر نیست،در ساعاتی دیگر تلاش کنید.".equals(lastToast()));
    }
}
