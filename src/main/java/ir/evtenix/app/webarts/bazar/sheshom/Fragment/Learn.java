/*
 * Fragment listing the same chapters as Gambegam: it reloads them through Gambegam.loadChapters,
 * then binds that shared static list to an AdapterChapterLearn.
 */
package ir.evtenix.app.webarts.bazar.sheshom.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ir.evtenix.app.webarts.bazar.sheshom.AdapterChapterLearn;
import ir.evtenix.app.webarts.bazar.sheshom.R;

/**
 * The book's chapters, each opening its learning items.
 */
public class Learn extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        Gambegam.loadChapters();
        ListView lstFragment = view.findViewById(R.id.lstFragment);
        lstFragment.setAdapter(new AdapterChapterLearn(Gambegam.chapters));
        return view;
    }
}
