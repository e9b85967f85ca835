/*
 * Walks the app as a person would and records each step: the visible texts of a screen go to
 * standard output and its rendered view tree to a numbered PNG. Fixed idle times and polls stand
 * in for a user's waiting. The optional mobile branch follows the same register, book list and
 * restart sequence that the tests check.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app from its launcher, Activity_splash, under Robolectric
 * against the server's replacement, prints what each screen shows and saves it as a PNG in
 * target/screens. With -Dmobile=<11 digits> it also registers that mobile, as a new user would, and
 * starts the app a second time. Not part of the test run (its name is no test's).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity splash = Robolectric.buildActivity(Activity_splash.class).setup().get();
        idleFor(1500);
        show("splash", splash.getWindow().getDecorView());
        idleFor(2500);
        waitFor(() -> latestDialog() != null);
        DialogRegister register = (DialogRegister) latestDialog();
        waitFor(() -> ((TextView) register.findViewById(R.id.txtRule)).getText().length() > 0);
        show("register dialog (rules)", register.getWindow().getDecorView());

        // Without the mobile property the run ends at the rules page and registers nothing.
        String mobile = System.getProperty("mobile", "");
        if (mobile.isEmpty()) {
            return;
        }
        register.findViewById(R.id.btnRule).performClick();
        ((EditText) register.findViewById(R.id.edtMobile)).setText(mobile);
        show("register dialog (mobile form)", register.getWindow().getDecorView());
        register.findViewById(R.id.btnRegister).performClick();
        idleFor(1500);
        waitFor(() -> !register.isShowing());
        Intent next = nextOfApp();
        assertTrue(next != null);
        // Robolectric only records started activities, so the intent the dialog produced is built
        // into an ActivityBookList here to render it.
        Activity bookList = Robolectric.buildActivity(ActivityBookList.class, next).setup().get();
        idleFor(1000);
        show("book list", bookList.getWindow().getDecorView());

        // A new splash after registration; the printed short class name shows which activity that
        // start opened.
        Activity again = Robolectric.buildActivity(Activity_splash.class).setup().get();
        idleFor(4000);
        System.out.println("== second start opens: " + nextOfApp().getComponent().getShortClassName());
    }

    /**
     * Shared by every show call in this JVM, it gives each PNG a rising prefix so files sort in
     * capture order.
     */
    private static int shot = 0;

    private static void show(String title, View root) throws Exception {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + title + ":" + texts);
        File folder = new File("target/screens");
        folder.mkdirs();
        // A view not yet laid out reports 0 width or height, and createBitmap rejects sizes of 0,
        // hence the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Each run of characters outside a-z becomes one underscore: the second shot "register
        // dialog (rules)" is saved as 2-register_dialog_rules_.png.
        File file = new File(folder, (++shot) + "-" + title.replaceAll("[^a-z]+", "_") + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file);
    }

    /**
     * Depth-first walk that stops at any view that is not VISIBLE, so hidden subtrees add nothing.
     * An empty EditText contributes its hint, and line breaks are flattened so each view prints as
     * one line.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.append("\n   ").append(text.toString().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
