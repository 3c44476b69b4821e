/*
 * Robolectric tests of the dashboard in MainActivity: its three progress bars, its badges, the
 * course part list, the content stored per language through AppDao, the update dialog and where
 * the result bar leads. setUp gives each test a fresh app with the seed user signed in. Each test
 * then sets up server state through StandInServer before it builds MainActivity, either through
 * dashboard or with a plain Robolectric builder. Helpers turn the screen into plain values:
 * progress joins the bars into one string and badges lists drawable resource ids. stored and
 * seeded print the same tree of parts, chapters, questions and options, one from the store and one
 * from stubs/seed.json, so the two can be compared as strings. Several tests build a second
 * activity to check what a later load shows.
 */
package com.nortevia.rahesukoon;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nortevia.rahesukoon.database.AppDao;
import com.nortevia.rahesukoon.model.ChapterResult;
import com.nortevia.rahesukoon.model.Part;
import com.nortevia.rahesukoon.model.Question;
import com.nortevia.rahesukoon.model.QuestionOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Language codes that content is stored under; the loops below check each copy separately.
     */
    private static final String[] LANGS = {"en", "fa", "hi"};

    /**
     * freshApp comes before signIn, so the sign-in lands in the newly reset app state.
     */
    @Before
    public void setUp() throws Exception {
        freshApp();
        signIn();
    }

    /** Opens the dashboard and waits until the course summary has been shown. */
    private static MainActivity dashboard(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before shown waits on its
        // summary.
        return shown(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /**
     * The result text is taken as filled in once it ends with "%"; callers that assert on the bars
     * rely on this wait.
     */
    private static MainActivity shown(MainActivity activity) throws Exception {
        TextView result = activity.findViewById(R.id.result_text);
        waitFor(() -> result.getText().toString().endsWith("%"));
        return activity;
    }

    /** Waits until both parts' content, in every language, has been stored. */
    private static void waitForContent() throws Exception {
        // Only the "hi" list is counted, against the two parts the seed holds; callers then
        // compare every language.
        waitFor(() -> AppDao.getInstance(context()).listCourses("hi").size() == 2);
    }

    /** The three bars (task, marked, result), each as its progress and its text. */
    private static String progress(MainActivity a) {
        String s = "";
        // Each pair is a bar id followed by the id of its text, in the order task, marked, result.
        for (int[] bar : new int[][] {{R.id.task_progress_bar, R.id.task_complete_text},
                {R.id.marked_progress_bar, R.id.marked_text}, {R.id.result_progress_bar, R.id.result_text}}) {
            // getProgress is a float, so it is rounded: 60.0 prints as 60 and, with its text,
            // gives "60 60%". Each pair starts with a space that trim removes at the end, giving
            // "60 60% 40 40% 20 20%".
            s += " " + Math.round(((CircularProgressBar) a.findViewById(bar[0])).getProgress()) + " "
                    + ((TextView) a.findViewById(bar[1])).getText();
        }
        return s.trim();
    }

    private static List<Integer> badges(MainActivity a) {
        ViewGroup holder = a.findViewById(R.id.badge_holder);
        List<Integer> badges = new ArrayList<>();
        for (int i = 0; i < holder.getChildCount(); i++) {
            // The drawable's shadow reports the resource id it was inflated from, so badges are
            // compared as R.drawable ids rather than as images.
            badges.add(shadowOf(((ImageView) holder.getChildAt(i)).getDrawable()).getCreatedFromResId());
        }
        return badges;
    }

    private static JSONObject seed() throws Exception {
        // The path is relative to the working directory, and the file is read again on every call.
        // Decoding as UTF-8 keeps the fa and hi texts intact.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "seed.json")), StandardCharsets.UTF_8));
    }

    private static String local(JSONObject o, String key, String lang) throws Exception {
        // Returns the lang entry of the localized object under key, or its "en" entry when lang is
        // absent. getString throws if "en" is missing too.
        return o.getJSONObject(key).optString(lang, o.getJSONObject(key).getString("en"));
    }

    /** One language's parts, chapters, questions and options as the store holds them. */
    private static String stored(String lang) {
        // Layout: a part line "id name"; a chapter line indented one space, "id title content"; a
        // question line indented two spaces, "id type text", followed by " / option" for each
        // option. seeded writes the same layout, so the strings match only when every field and
        // its order agree.
        AppDao dao = AppDao.getInstance(context());
        StringBuilder s = new StringBuilder();
        for (Part p : dao.listCourses(lang)) {
            s.append(p.getPartId()).append(' ').append(p.getPartName()).append('\n');
            for (ChapterResult c : dao.listChapters(lang, p.getPartId())) {
                s.append(' ').append(c.getChapterId()).append(' ').append(c.getChapterName()).append(' ')
                        .append(c.getPartNameContent()).append('\n');
                for (Question q : dao.listQuestions(lang, p.getPartId(), c.getChapterId())) {
                    s.append("  ").append(q.getQuestionId()).append(' ').append(q.getType()).append(' ').append(q.getQuestion());
                    for (QuestionOption o : dao.listOptions(lang, p.getPartId(), c.getChapterId(), q.getQuestionId())) {
                        s.append(" / ").append(o.getOptionText());
                    }
                    s.append('\n');
                }
            }
        }
        return s.toString();
    }

    /** The same, from the stand-in's seed. */
    private static String seeded(String lang) throws Exception {
        // Matches stored field for field: title and content stand for getChapterName and
        // getPartNameContent, and text for getQuestion.
        StringBuilder s = new StringBuilder();
        JSONArray parts = seed().getJSONObject("course").getJSONArray("parts");
        for (int i = 0; i < parts.length(); i++) {
            JSONObject p = parts.getJSONObject(i);
            s.append(p.getInt("id")).append(' ').append(local(p, "name", lang)).append('\n');
            JSONArray chapters = p.getJSONArray("chapters");
            for (int k = 0; k < chapters.length(); k++) {
                JSONObject c = chapters.getJSONObject(k);
                s.append(' ').append(c.getInt("id")).append(' ').append(local(c, "title", lang)).append(' ')
                        .append(local(c, "content", lang)).append('\n');
                // A chapter without a "questions" array counts as having none, so it prints no
                // question lines.
                JSONArray questions = c.optJSONArray("questions") == null ? new JSONArray() : c.getJSONArray("questions");
                for (int q = 0; q < questions.length(); q++) {
                    JSONObject question = questions.getJSONObject(q);
                    s.append("  ").append(question.getInt("id")).append(' ').append(question.getString("type")).append(' ')
                            .append(local(question, "text", lang));
                    // Options are kept per language under "option". getJSONArray(lang) throws when
                    // a question lacks that language's array; a question without "option" prints
                    // no options.
                    JSONArray options = question.has("option") ? question.getJSONObject("option").getJSONArray(lang) : new JSONArray();
                    for (int o = 0; o < options.length(); o++) {
                        s.append(" / ").append(options.getString(o));
                    }
                    s.append('\n');
                }
            }
        }
        return s.toString();
    }

    @Test
    public void dashboardShowsProgressAndBadgeStoresEveryLanguageAndListsOnlyFirstPart() throws Exception {
        // Seed: chapter 1 passed, 2 to redo; chapter 4 answered, waiting: 3 of 5 done, 2 marked, 1 passed.
        StandInServer.evaluate(EMAIL, 4, "wait");
        MainActivity activity = dashboard(new Intent());
        waitForContent();
        // Out of 5 chapters: 3 done gives 60, 2 marked gives 40 and 1 passed gives 20. Each shows
        // as a bar value and as a percent text.
        assertEquals("60 60% 40 40% 20 20%", progress(activity));
        assertEquals(Arrays.asList(R.drawable.ic_trophy), badges(activity));
        // lang is the assertion message, so a mismatch names the language whose stored tree
        // differs from the seed.
        for (String lang : LANGS) {
            assertEquals(lang, seeded(lang), stored(lang));
        }
        // Part 1 has a chapter to redo and one not done, so part 2 stays hidden.
        assertEquals(Arrays.asList(Arrays.asList("Part 1", "Understanding stress", "2/3")),
                rows(activity.findViewById(R.id.course_part_list)));
    }

    @Test
    public void unchangedCourseShowsStoredListAndEvaluationsReachItOnTheNextLoad() throws Exception {
        // Sets the seed user's badge field on the server to 0 before any load; the last assertion
        // then expects two ic_star badges.
        StandInServer.user(EMAIL).badge = 0;
        dashboard(new Intent());
        waitForContent();
        // Nothing changed since: the list is shown from the store as soon as the summary is in.
        MainActivity activity = dashboard(new Intent());
        assertEquals(Arrays.asList(Arrays.asList("Part 1", "Understanding stress", "2/3")),
                rows(activity.findViewById(R.id.course_part_list)));

        // The instructor passes the rest of part 1: the next load stores it and lists part 2.
        StandInServer.evaluate(EMAIL, 2, "pass");
        StandInServer.evaluate(EMAIL, 3, "pass");
        // This third load must notice the two new passes, store them and add part 2.
        MainActivity passed = dashboard(new Intent());
        RecyclerView parts = passed.findViewById(R.id.course_part_list);
        // The second row arrives after the summary, so the test waits on the row count rather than
        // on shown alone.
        waitFor(() -> rows(parts).size() == 2);
        assertEquals(Arrays.asList(Arrays.asList("Part 1", "Understanding stress", "3/3"),
                Arrays.asList("Part 2", "Daily care", "0/2")), rows(parts));
        assertEquals(Arrays.asList(R.drawable.ic_star, R.drawable.ic_star), badges(passed));
    }

    @Test
    public void offlineShowsWhatIsStored() throws Exception {
        dashboard(new Intent());
        waitForContent();
        // Chapter 3 passes on the server after content is stored. The device goes offline next, so
        // the dashboard must not see this pass.
        StandInServer.evaluate(EMAIL, 3, "pass");
        shadowOf((ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // Offline, shown's wait is skipped; the stored values must already be on screen when setup
        // returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Without the first test's wait on chapter 4, 2 of 5 chapters count as done, giving 40.
        // The result stays at 20, as before chapter 3's pass.
        assertEquals("40 40% 40 40% 20 20%", progress(activity));
        assertEquals(Arrays.asList(R.drawable.ic_trophy), badges(activity));
        assertEquals(Arrays.asList(Arrays.asList("Part 1", "Understanding stress", "2/3")),
                rows(activity.findViewById(R.id.course_part_list)));
    }

    @Test
    public void failedPartDownloadIsTriedAgainOnTheNextLoad() throws Exception {
        // The parts request answers 500, so the first load ends in an alert instead of stored
        // content.
        StandInServer.fail("GET /courses/1/parts", 500);
        dashboard(new Intent());
        waitFor(() -> alerts().size() > 0);
        // Clears the forced failure, so the next load downloads the parts again.
        StandInServer.fail(null, 0);
        MainActivity activity = dashboard(new Intent());
        waitForContent();
        assertEquals(Arrays.asList(Arrays.asList("Part 1", "Understanding stress", "2/3")),
                rows(activity.findViewById(R.id.course_part_list)));
    }

    @Test
    public void offlineWithNothingStoredListsNoParts() throws Exception {
        shadowOf((ConnectivityManager) context().getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // No network and nothing stored, so the list must have zero rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0, rows(activity.findViewById(R.id.course_part_list)).size());
    }

    private static List<AlertDialog> alerts() {
        List<AlertDialog> alerts = new ArrayList<>();
        // Only AlertDialog instances are kept, so other shown dialogs are not counted.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog) {
                alerts.add((AlertDialog) d);
            }
        }
        return alerts;
    }

    @Test
    public void updateDialogOnlyFromSplashWhenServerVersionDiffers() throws Exception {
        // This extra marks the intent as coming from the splash screen.
        Intent fromSplash = new Intent().putExtra("splash", "splashActivity");
        // Loaded from the splash before the server version changes; the next load changes the
        // version but has no splash extra.
        dashboard(fromSplash);
        StandInServer.setUpdateVersion("2.0");
        dashboard(new Intent());
        // Neither of the first two loads may show an alert.
        assertEquals(0, alerts().size());

        // From the splash, after the version changed: exactly one alert, carrying the seed's
        // update message.
        dashboard(fromSplash);
        assertEquals(1, alerts().size());
        TextView message = alerts().get(0).findViewById(android.R.id.message);
        assertEquals(seed().getJSONObject("updates").getString("message"), message.getText().toString());
    }

    @Test
    public void resultBarOpensEvaluatedChaptersOnceAndRedoOpensItsQuestions() throws Exception {
        // The controller is kept so the same activity can be paused and resumed later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shown(controller.get());
        // Back on the dashboard after the instructor passed chapter 3: the results are listed anew.
        StandInServer.evaluate(EMAIL, 3, "pass");
        TextView resultText = controller.get().findViewById(R.id.result_text);
        // Pause and resume stand for coming back to the dashboard. The resume must reload results,
        // so the text reaches 40%: 2 of 5 chapters passed.
        controller.pause().resume();
        waitFor(() -> resultText.getText().toString().equals("40%"));

        controller.get().findViewById(R.id.result_progress_bar).performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), opened.getComponent().getClassName());
        ResultActivity results = Robolectric.buildActivity(ResultActivity.class, opened).setup().get();
        RecyclerView list = results.findViewById(R.id.result_list);
        assertEquals(Arrays.asList(Arrays.asList("Understanding stress", "What is stress?", "Passed"),
                Arrays.asList("Understanding stress", "Calm breathing", "Redo"),
                Arrays.asList("Understanding stress", "Summary", "Passed")), rows(list));

        // A Passed row opens nothing. The Redo row opens QuestionsActivity with part 1, chapter 2
        // and that chapter's title as extras.
        list.getChildAt(0).performClick();
        assertNull(shadowOf(results).getNextStartedActivity());
        list.getChildAt(1).performClick();
        Intent questions = shadowOf(results).getNextStartedActivity();
        assertEquals(QuestionsActivity.class.getName(), questions.getComponent().getClassName());
        assertEquals(1, questions.getIntExtra("part_id", 0));
        assertEquals(2, questions.getIntExtra("chapter_id", 0));
        assertEquals("Calm breathing", questions.getStringExtra("chapter_title"));
    }

    @Test
    public void resultBarWithNothingEvaluatedOnlyToasts() throws Exception {
        // Chapters 1 and 2 are both set to wait, leaving no evaluated chapter, so the click only
        // shows the no_result_message toast.
        StandInServer.evaluate(EMAIL, 1, "wait");
        StandInServer.evaluate(EMAIL, 2, "wait");
        MainActivity activity = dashboard(new Intent());
        activity.findViewById(R.id.result_progress_bar).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(context().getString(R.string.no_result_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingContentAgainUpdatesItsOneRowPerLanguage() {
        AppDao dao = AppDao.getInstance(context());
        // Every row is saved twice, first with "old" and then with "new" texts, under all three
        // languages and the same ids.
        for (String text : new String[] {"old", "new"}) {
            for (String lang : LANGS) {
                Part part = new Part();
                part.setLanguage(lang); part.setPartId(1); part.setPartName(text + lang);
                dao.saveCourse(part);
                ChapterResult chapter = new ChapterResult();
                chapter.setLanguage(lang); chapter.setPartId(1); chapter.setChapterId(2); chapter.setChapterName(text);
                dao.saveChapter(chapter);
                Question question = new Question();
                question.setLanguage(lang); question.setPartId(1); question.setChapterId(2); question.setQuestionId(3);
                question.setQuestion(text);
                dao.saveQuestion(question);
                QuestionOption option = new QuestionOption();
                option.setLanguage(lang); option.setPartId(1); option.setChapterId(2); option.setQuestionId(3);
                option.setOptionId(0); option.setOptionText(text + lang);
                dao.saveOption(option);
            }
        }
        for (String lang : LANGS) {
            // One row per key and language remains, holding the new texts. Fields never set print
            // as "null": the chapter content and the question type. For en this reads "1 newen\n 2
            // new null\n  3 null new / newen\n".
            assertEquals("1 new" + lang + "\n 2 new null\n  3 null new / new" + lang + "\n", stored(lang));
        }
    }
}
