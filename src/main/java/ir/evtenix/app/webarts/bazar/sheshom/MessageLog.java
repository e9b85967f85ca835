/*
 * Shows a long toast whose custom view is the given view, after setting that view's R.id.text
 * TextView to the text in the G.yekan typeface.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MessageLog {
    public static void message(Context context, String text, View view) {
        TextView toastText = view.findViewById(R.id.text);
        toastText.setTypeface(G.yekan);
        toastText.setText(text);

        Toast toast = new Toast(G.context);
        toast.setDuration(Toast.LENGTH_LONG);

        toast.setView(view);
        toast.show();
    }
}
