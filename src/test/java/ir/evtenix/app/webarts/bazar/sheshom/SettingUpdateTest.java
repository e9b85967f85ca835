/*
 * Checks the content update started from ActivitySetting, either forced at start or by the update
 * button. It reads the results through DatabaseAccess and through the book and chapter screens.
 * bookChapters and practices turn each screen's adapter items into short strings, so whole lists
 * can be compared at once. The forced test waits for server state first and sets G.needUpdate
 * before starting the settings screen. The other test shows that nothing runs without the button
 * and that a second run changes nothing.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import ir.evtenix.app.webarts.bazar.sheshom.ViewPager.TabWithIconActivity;

/** Settings and the content update. */
public class SettingUpdateTest extends AppTestBase {

    static String status(ActivitySetting setting) {
        return ((TextView) setting.findViewById(R.id.txtUpdateStatus)).getText().toString();
    }

    String setting(String name) {
        DatabaseAccess db = DatabaseAccess.getInstance(app);
        // The database is opened and closed around each read, so every lookup stands alone.
        db.open();
        String value = db.get_setting(name);
        db.close();
        return value;
    }

    /** Chapters of book 1 as the book screen lists them: "id name nickname". */
    List<String> bookChapters() {
        // G.book_id is set before the screen starts so that the chapters listed are those of book
        // 1.
        G.book_id = 1;
        TabWithIconActivity book = start(TabWithIconActivity.class, null);
        ListAdapter adapter = ((ListView) book.findViewById(R.id.lstFragment)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ModelChapter chapter = (ModelChapter) adapter.getItem(i);
            out.add(chapter.getChapter_id() + " " + chapter.getChapter_name() + " " + chapter.getChapter_nickname());
        }
        return out;
    }

    /** Practices of a chapter as its list shows them: "id/type id". */
    List<String> practices(int chapter) {
        Intent intent = new Intent(app, ActivityList.class).putExtra("CHAPTER_ID", chapter)
                .putExtra("CHAPTER_NAME", "").putExtra("TYPE", "GAMBEGAM_PRACTICE");
        // Each call starts a fresh ActivityList for the chapter and reads its adapter, so the list
        // reflects the database at that moment.
        ListAdapter adapter = ((ListView) start(ActivityList.class, intent).findViewById(R.id.lstList)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ModelList item = (ModelList) adapter.getItem(i);
            out.add(item.getList_id() + "/" + item.getList_name());
        }
        return out;
    }

    @Test
    public void forcedUpdateAppliesServerChanges() throws Exception {
        // G's own request at start would set the count again after the update
        waitForServerState();
        // G.needUpdate at 1 with the ON_FORCE extra starts the update without a click. Afterwards
        // the content version must be "2" and G.needUpdate back at 0.
        G.needUpdate = 1;
        ActivitySetting setting = start(ActivitySetting.class, new Intent(app, ActivitySetting.class).putExtra("ON_FORCE", true));
        waitFor(() -> status(setting).equals("محتوا به روز شد."));
        assertEquals("2", setting("content_version"));
        assertEquals(0, G.needUpdate);

        // The added chapter has id 6 but lists third, after ids 1 and 2.
        assertEquals(List.of("1 فصل اول عدد و الگوهای عددی", "2 فصل دوم کسرها", "6 فصل سوم عدد اعشاری"), bookChapters());
        assertEquals(List.of("1/1", "2/2"), practices(1));
        List<String> added = practices(6);
        // The new chapter gets practices 8 and 9, with type ids 1 and 4.
        assertEquals(List.of("8/1", "9/4"), added);

        DatabaseAccess db = DatabaseAccess.getInstance(app);
        db.open();
        // Practice 2 is rewritten with new text and page 12, and practice 9's type id resolves to
        // a type name.
        assertEquals("<p>پاسخ تازه فعالیت صفحه ۱۲</p>", db.getPractice(2));
        assertEquals("12", db.getPractice_page(2));
        assertEquals("مسئله", db.getTypePractice(db.getPracticeTypeId(9)));
        assertEquals("<p>پاسخ مسئله صفحه ۳۱</p>", db.getPractice(9));
        db.close();
    }

    @Test
    public void updateWaitsForButtonAndSecondFindsNothing() throws Exception {
        ActivitySetting setting = start(ActivitySetting.class, null);
        // The sleep and idle give an automatic update time to run. An empty status and version "1"
        // show that none started without the button.
        Thread.sleep(300);
        idleFor(1000);
        assertEquals("", status(setting));
        assertEquals("1", setting("content_version"));

        setting.findViewById(R.id.btnUpdateContent).performClick();
        waitFor(() -> status(setting).equals("محتوا به روز شد."));
        // Chapters are captured after the first update, so the second run's result can be compared
        // with them.
        List<String> chapters = bookChapters();

        setting.findViewById(R.id.btnUpdateContent).performClick();
        // The second click reports up to date, keeps version "2" and leaves the chapters and
        // chapter 6's practices unchanged.
        waitFor(() -> status(setting).equals("محتوا به روز است."));
        assertEquals("2", setting("content_version"));
        assertEquals(chapters, bookChapters());
        assertEquals(List.of("8/1", "9/4"), practices(6));
    }
}
