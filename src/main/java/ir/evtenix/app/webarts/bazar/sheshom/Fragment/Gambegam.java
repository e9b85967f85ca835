/*
 * Fragment listing the book's chapters through an AdapterChapter bound to the shared static
 * chapters list. loadChapters fills that list from the older year's database when G.old_active is
 * set, else from the current one. Learn reuses both the method and the list.
 */
package ir.evtenix.app.webarts.bazar.sheshom.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ir.evtenix.app.webarts.bazar.sheshom.AdapterChapter;
import ir.evtenix.app.webarts.bazar.sheshom.DatabaseAccess;
import ir.evtenix.app.webarts.bazar.sheshom.DatabaseAccessOld;
import ir.evtenix.app.webarts.bazar.sheshom.G;
import ir.evtenix.app.webarts.bazar.sheshom.ModelChapter;
import ir.evtenix.app.webarts.bazar.sheshom.R;

import java.util.ArrayList;

/**
 * The book's chapters, each opening its solved practices.
 */
public class Gambegam extends Fragment {

    /**
     * Static so Learn's adapter can bind the same list.
     */
    public static ArrayList<ModelChapter> chapters = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Loaded before the adapter is created, so the list already holds what the database call
        // left in it.
        loadChapters();
        ListView lstFragment = view.findViewById(R.id.lstFragment);
        lstFragment.setAdapter(new AdapterChapter(chapters));
        return view;
    }

    /**
     * Fills chapters with G.book_id's chapters from the year's database.
     */
    static void loadChapters() {
        // Each database is opened and closed around its single call.
        if (G.old_active) {
            DatabaseAccessOld databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
            databaseAccessOld.open();
            databaseAccessOld.getChapter();
            databaseAccessOld.close();
        } else {
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
            databaseAccess.open();
            databaseAccess.getChapter();
            databaseAccess.close();
        }
    }
}
