/*
 * Exercises the tutor grid: paged loading as the list is scrolled to its end, filtering through
 * the search dialog, recovery after a failed page request, and opening a tutor whose call link
 * dials. ActivityTeacher keeps its results and filter in static fields (teachers, book_id,
 * city_id, cnt), so tests read them directly. The @After hook empties the filter so one test's
 * search cannot carry into the next.
 */
package ir.evtenix.app.webarts.bazar.sheshom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Tutors. */
public class TeacherTest extends AppTestBase {

    @After
    public void clearFilter() {
        ActivityTeacher.book_id = "";
        ActivityTeacher.city_id = "";
    }

    @Test
    public void gridLoadsPagesAndSearchFiltersByBookAndCity() throws Exception {
        ActivityTeacher activity = start(ActivityTeacher.class, null);
        GridView grid = activity.findViewById(R.id.grdTeacher);
        View loader = activity.findViewById(R.id.prgLoader);
        // The loader is hidden while the first page arrives; the server pages up to ten entries,
        // so the first fill is ten.
        assertEquals(View.GONE, loader.getVisibility());
        waitFor(() -> grid.getCount() == 10);
        assertEquals("مریم احمدی", ActivityTeacher.teachers.get(0).getTeacher_name());
        // Checking again after settle shows that no further page is fetched until the list is
        // scrolled.
        settle();
        assertEquals(10, grid.getCount());

        // Selecting the last row reaches the end of the list, and the next page brings the count
        // to 13 with the loader hidden again.
        grid.setSelection(9);
        settle();
        waitFor(() -> grid.getCount() == 13);
        assertEquals(View.GONE, loader.getVisibility());

        activity.findViewById(R.id.btnTeacherSearch).performClick();
        DialogSearchTeacher search = (DialogSearchTeacher) latestDialog();
        Spinner lesson = search.findViewById(R.id.spnLesson);
        Spinner city = search.findViewById(R.id.spnCity);
        // The city list comes from the server, so the test polls for it, while the lesson spinner
        // already holds its five entries.
        waitFor(() -> city.getCount() == 4);
        assertEquals(5, lesson.getCount());
        lesson.setSelection(1);
        city.setSelection(1);
        assertEquals("ریاضی", lesson.getSelectedItem());
        assertEquals("تهران", city.getSelectedItem());
        // Searching closes the dialog and reloads the grid with the chosen lesson and city; each
        // returned tutor must be in the chosen city.
        search.findViewById(R.id.btnDoSearchTeacher).performClick();
        assertFalse(search.isShowing());
        waitFor(() -> grid.getCount() == 4);
        for (ModelTeachers t : ActivityTeacher.teachers) {
            assertEquals("تهران", t.getTeacher_city());
        }

        activity.findViewById(R.id.btnTeacherSearch).performClick();
        search = (DialogSearchTeacher) latestDialog();
        // Reset empties both static filters and the grid returns to the unfiltered first page of
        // ten.
        search.findViewById(R.id.btnDoResetSearch).performClick();
        assertEquals("", ActivityTeacher.book_id);
        assertEquals("", ActivityTeacher.city_id);
        waitFor(() -> grid.getCount() == 10);

        // the cities of an earlier dialog are known, but this dialog's did not arrive
        stopServer();
        activity.findViewById(R.id.btnTeacherSearch).performClick();
        search = (DialogSearchTeacher) latestDialog();
        settle();
        search.findViewById(R.id.btnDoSearchTeacher).performClick();
        assertFalse(search.isShowing());
        // city_id stays empty: the search takes no city from the earlier dialog's list.
        assertEquals("", ActivityTeacher.city_id);
    }

    @Test
    public void failedPageIsAskedAgainAndTheEndOfTheListAsksNoMore() throws Exception {
        ActivityTeacher activity = start(ActivityTeacher.class, null);
        GridView grid = activity.findViewById(R.id.grdTeacher);
        waitFor(() -> grid.getCount() == 10);
        settle();
        // With the server stopped the second page fails; the test only requires the loader to hide
        // again.
        stopServer();
        grid.setSelection(9);
        settle();
        waitFor(() -> activity.findViewById(R.id.prgLoader).getVisibility() == View.GONE);

        startServer();
        // Scrolling away and back to the end asks for the same page again, which the restarted
        // server now answers.
        grid.setSelection(0);
        settle();
        grid.setSelection(9);
        settle();
        waitFor(() -> grid.getCount() == 13);
        // Scrolling to the last of the 13 rows must fetch no more, and the test expects
        // ActivityTeacher.cnt to end at 2.
        grid.setSelection(12);
        settle();
        settle();
        assertEquals(2, ActivityTeacher.cnt);
    }

    @Test
    public void rowOpensTutorWhoseCallButtonDials() throws Exception {
        ActivityTeacher activity = start(ActivityTeacher.class, null);
        GridView grid = activity.findViewById(R.id.grdTeacher);
        waitFor(() -> grid.getCount() == 10);
        settle();
        // The test pairs grid row 1 with entry 1 of the server's teachers array; the dialog fills
        // its fields later, so it polls for the name.
        grid.getChildAt(1).findViewById(R.id.btnTeacherView).performClick();
        DialogTeacher dialog = (DialogTeacher) latestDialog();
        JSONObject tutor = server.data.getJSONArray("teachers").getJSONObject(1);
        String tutorName = tutor.getString("name");
        TextView name = dialog.findViewById(R.id.txtTeacherName);
        waitFor(() -> name.getText().toString().equals(tutorName));
        assertEquals("تهران", ((TextView) dialog.findViewById(R.id.txtTeacherCity)).getText().toString());
        assertEquals("ریاضی", ((TextView) dialog.findViewById(R.id.txtTeacherLessen)).getText().toString());
        assertEquals(tutor.getString("text"), ((TextView) dialog.findViewById(R.id.txtTeacherText)).getText().toString());

        // The call link yields an ACTION_DIAL intent whose data is a tel: URI of the tutor's
        // mobile, read back through next(activity).
        dialog.findViewById(R.id.txtTeacherCall).performClick();
        Intent dial = next(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:09121000002", dial.getData().toString());
    }
}
