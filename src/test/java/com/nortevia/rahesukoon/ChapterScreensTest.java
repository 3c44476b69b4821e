/*
 * Robolectric tests of the course screens inside MainActivity. Each test starts from a fresh,
 * signed-in app and waits until the seeded course is stored. It then clicks a part to reach
 * ChapterListFragment and checks one of three things: the chapter list, a chapter's content with
 * its floating menu, or back-key handling. Helpers lay out RecyclerViews, click rows, read the
 * fragment in content_frame and read the text of views by id.
 */
package com.nortevia.rahesukoon;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.nortevia.rahesukoon.database.AppDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChapterScreensTest {

    @Before
    public void setUp() throws Exception {
        freshApp();
        signIn();
    }

    /** Opens the dashboard once the course is stored and clicks a part; gives the chapter list fragment. */
    private static MainActivity openPart(int position) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls until AppDao lists two courses for "hi"; only then does the part list have rows to
        // click.
        waitFor(() -> AppDao.getInstance(context()).listCourses("hi").size() == 2);
        click(activity, R.id.course_part_list, position);
        return activity;
    }

    /** Lays a list out, clicks a row if asked, and gives the texts of its rows. */
    private static List<List<String>> click(MainActivity activity, int id, int position) {
        RecyclerView list = activity.findViewById(id);
        // Rows are read before the click, since the click can replace the fragment and its list.
        List<List<String>> rows = rows(list);
        // A negative position only reads the rows, as the locale test does with -1.
        if (position >= 0) {
            list.getChildAt(position).performClick();
            // Idling the main looper runs the fragment change the click posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void partOpensItsChaptersInTheStoredLocale() throws Exception {
        // Stored before the activity starts, so the part and chapter texts come out in the fa
        // locale.
        new SessionManager(context()).setLocale("fa");
        MainActivity activity = openPart(0);
        assertTrue(shown(activity) instanceof ChapterListFragment);
        // The expected texts come from the same seed file, so the test follows changes to the
        // seeded course. Index 0 matches the part clicked by openPart(0).
        JSONObject part = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")),
                StandardCharsets.UTF_8)).getJSONObject("course").getJSONArray("parts").getJSONObject(0);
        assertEquals(part.getJSONObject("name").getString("fa"), text(activity, R.id.part_title));
        List<List<String>> expected = new ArrayList<>();
        JSONArray chapters = part.getJSONArray("chapters");
        for (int i = 0; i < chapters.length(); i++) {
            // Each row shows a numbering cell and the title, so the first chapter gives "1. " and
            // its fa title.
            expected.add(Arrays.asList((i + 1) + ". ", chapters.getJSONObject(i).getJSONObject("title").getString("fa")));
        }
        assertEquals(expected, click(activity, R.id.chapter_list_view, -1));
    }

    @Test
    public void chapterShowsTitleAndTextAndItsFloatingMenu() throws Exception {
        MainActivity activity = openPart(0);
        // Row 2 opens the third chapter, which is why its title carries the 3. prefix.
        click(activity, R.id.chapter_list_view, 2);
        assertTrue(shown(activity) instanceof ChapterContentFragment);
        assertEquals("3. Summary", text(activity, R.id.content_title));
        assertEquals("You have learned what stress is and one way to calm it.", text(activity, R.id.content_text));

        View menu = activity.findViewById(R.id.fab_menu_options);
        View shadow = activity.findViewById(R.id.shadowView);
        View option = activity.findViewById(R.id.fab_option);
        // The option button toggles the menu and its shadow view together: the first click shows
        // both, the second hides both.
        option.performClick();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(menu.getVisibility(), shadow.getVisibility()));
        option.performClick();
        assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(menu.getVisibility(), shadow.getVisibility()));

        // The summary chapter has no questions.
        option.performClick();
        // Asking for questions only shows a toast; it starts nothing and closes the menu.
        activity.findViewById(R.id.fab_question).performClick();
        assertEquals(context().getString(R.string.no_question_messsage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, menu.getVisibility());

        option.performClick();
        activity.findViewById(R.id.fab_notes).performClick();
        assertEquals(NotesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onlyTheBackKeyLeavesTheChapterListAndOnce() throws Exception {
        MainActivity activity = openPart(0);
        View view = shown(activity).getView();
        // Volume up is sent first. The checks at the top of the second pass prove it started
        // nothing and left the activity running before back is sent.
        for (int key : new int[] {KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_BACK}) {
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(activity.isFinishing());
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // Back starts MainActivity once, since the second poll finds nothing, and finishes the
        // current activity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
