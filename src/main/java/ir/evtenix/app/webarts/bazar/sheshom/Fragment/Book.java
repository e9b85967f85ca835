/*
 * Fragment that shows the current book's name and a button that opens its PDF. On each tap the
 * path is built from G.DB_BOOK and G.book_id, for example book 3 gives DB_BOOK/3.pdf. If the file
 * is there it opens through G.goPDF. Otherwise a DialogDownload fetches files/book/3.pdf from the
 * server under the name "3".
 */
package ir.evtenix.app.webarts.bazar.sheshom.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ir.evtenix.app.webarts.bazar.sheshom.DialogDownload;
import ir.evtenix.app.webarts.bazar.sheshom.G;
import ir.evtenix.app.webarts.bazar.sheshom.R;
import ir.evtenix.app.webarts.bazar.sheshom.ViewPager.TabWithIconActivity;

import java.io.File;

/**
 * The text book: downloaded once as G.DB_BOOK/<book_id>.pdf, then opened.
 */
public class Book extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book, container, false);
        TextView txtBookName = view.findViewById(R.id.txtBookName);
        txtBookName.setTypeface(G.yekan);
        txtBookName.setText(TabWithIconActivity.getBookName());
        Button btnBookDownload = view.findViewById(R.id.btnBookDownload);
        btnBookDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built inside the click handler, so it follows G.book_id as it is at tap time.
                String path = G.DB_BOOK + "/" + G.book_id + ".pdf";
                if (new File(path).exists()) {
                    G.goPDF(path);
                } else {
                    DialogDownload dialog = new DialogDownload(G.currentActivity, G.SERVER_ADDRESS_FILES + "book/" + G.book_id + ".pdf", G.book_id + "", "book");
                    // Not cancelable, so back or an outside tap cannot close it while it runs.
                    dialog.setCancelable(false);
                    dialog.show();
                    int width = G.context.getResources().getDisplayMetrics().widthPixels;
                    // Sized after show(): the full screen width and 30% of the height, for example
                    // 576 px on a 1920 px tall screen.
                    int height = (int) (G.context.getResources().getDisplayMetrics().heightPixels * 0.3);
                    dialog.getWindow().setLayout(width, height);
                }
            }
        });
        return view;
    }
}
