/*
 * Shows the book picked in G.book_id as a four-tab pager, with the toolbar titled by that book's
 * name. onCreate reads the name through getBookName, builds a FragmentPagerAdapter whose getItem
 * switch makes one fragment per position, and then lets the TabLayout build its tabs from the
 * adapter's titles before icons are attached by the same index. TITLES, ICONS and the switch are
 * all read by position, so they must stay in the same order. G.book_id and G.old_active must be
 * set before the activity starts, because getBookName reads them during creation.
 */
package ir.evtenix.app.webarts.bazar.sheshom.ViewPager;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import ir.evtenix.app.webarts.bazar.sheshom.DatabaseAccess;
import ir.evtenix.app.webarts.bazar.sheshom.DatabaseAccessOld;
import ir.evtenix.app.webarts.bazar.sheshom.Fragment.Book;
import ir.evtenix.app.webarts.bazar.sheshom.Fragment.Gambegam;
import ir.evtenix.app.webarts.bazar.sheshom.Fragment.Learn;
import ir.evtenix.app.webarts.bazar.sheshom.Fragment.Question;
import ir.evtenix.app.webarts.bazar.sheshom.G;
import ir.evtenix.app.webarts.bazar.sheshom.R;

/**
 * The book screen (G.book_id): practice chapters, learning chapters, sample questions and the
 * text book, one tab each.
 */
public class TabWithIconActivity extends AppCompatActivity {

    /**
     * TITLES and ICONS share their index with getItem's switch: 0 gives the practice list, 1
     * learning, 2 questions and 3 the text book. A new tab needs an entry in both arrays and a
     * case in the switch.
     */
    private static final String[] TITLES = {"گام به گام", "آموزش", "نمونه سوال", "کتاب درسی"};
    private static final int[] ICONS = {R.drawable.icon_tab_practice, R.drawable.icon_tab_learn,
            R.drawable.icon_tab_question, R.drawable.icon_tab_book};

    @Override
    protected void onResume() {
        // G.currentActivity is set again on every resume, so coming back from another screen
        // points it at this one again.
        G.currentActivity = this;
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_with_icon);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Forces right-to-left layout on the whole window, so the toolbar and the tab order run
        // right to left whatever the device language is.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        // getBookName reads the database on the main thread before the pager exists; G.book_id
        // must already hold the chosen book.
        getSupportActionBar().setTitle(getBookName());

        ViewPager viewPager = findViewById(R.id.viewpager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the tab on screen reaches RESUMED and
        // its neighbours stay STARTED; the tests rely on this to find the visible list.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when the fragment manager holds no fragment
                // for the position yet, so each call builds a fresh instance.
                switch (position) {
                    case 0:
                        return new Gambegam();
                    case 1:
                        return new Learn();
                    case 2:
                        return new Question();
                    // Position 3, and any index outside 0 to 2, falls through to Book.
                    default:
                        return new Book();
                }
            }

            @Override
            public int getCount() {
                // The count comes from TITLES, so getPageTitle is never asked for an index past
                // its end.
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        TabLayout tabs = findViewById(R.id.tabs);
        // setupWithViewPager rebuilds the tabs from getPageTitle, so icons have to be set after
        // this call, or they would be dropped with the old tabs.
        tabs.setupWithViewPager(viewPager);
        for (int i = 0; i < ICONS.length; i++) {
            // getTabAt returns null for an index with no tab, so this loop works only while ICONS
            // has no more entries than TITLES; both hold four.
            tabs.getTabAt(i).setIcon(ICONS[i]);
        }
    }

    /**
     * Static and driven by G: G.old_active picks the older year's database over the current one,
     * and G.book_id picks the row. Each branch opens its database, reads the name and closes it
     * before returning.
     */
    public static String getBookName() {
        String name;
        if (G.old_active) {
            DatabaseAccessOld databaseAccessOld = DatabaseAccessOld.getInstance(G.context);
            databaseAccessOld.open();
            name = databaseAccessOld.getBook_name(G.book_id);
            databaseAccessOld.close();
        } else {
            DatabaseAccess databaseAccess = DatabaseAccess.getInstance(G.context);
            databaseAccess.open();
            name = databaseAccess.getBook_name(G.book_id);
            databaseAccess.close();
        }
        return name;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes every view inflated in this activity go through
        // ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
