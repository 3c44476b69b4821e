/*
 * Runs QuestionsActivity on the course that MainActivity downloads from StandInServer into AppDao.
 * It covers moving between questions with Previous and Next, keeping answers, confirming and
 * sending them, and the paths for no network, cancel, a revoked session and an unreadable reply.
 * Tests open a chapter with the same extras the app passes, tick options by their label, and
 * compare what the server stored for a chapter through the compact string sent() builds. Network
 * steps are waited for with waitFor or waitForToast. The main looper is idled after dialog clicks.
 */
package com.nortevia.rahesukoon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.rahesukoon.database.AppDao;
import com.nortevia.rahesukoon.model.Question;
import com.nortevia.rahesukoon.model.QuestionOption;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static com.nortevia.rahesukoon.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuestionsActivityTest {

    /**
     * The same store the app uses. setUp waits until it is filled.
     */
    private AppDao dao;

    /** Signs in and lets the dashboard download the course into the store, as the app does. */
    @Before
    public void setUp() throws Exception {
        freshApp();
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        dao = AppDao.getInstance(context());
        // The download counts as done once listQuestions returns two rows for both ("en", 1, 1)
        // and ("en", 1, 2).
        waitFor(() -> dao.listQuestions("en", 1, 1).size() == 2 && dao.listQuestions("en", 1, 2).size() == 2);
        // Empties the queue of started activities, so later getNextStartedActivity calls see only
        // what a test caused.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the dashboard started
        }
    }

    /** Opens the questions of a chapter of part 1 with the extras ChapterContentFragment gives. */
    private QuestionsActivity open(int chapterId, String chapterTitle) {
        Intent intent = new Intent(context(), QuestionsActivity.class).putExtra("part_no", 1).putExtra("part_id", 1)
                .putExtra("course_id", 1).putExtra("chapter_id", chapterId).putExtra("chapter_title", chapterTitle)
                .putExtra("part_title", "Understanding stress");
        return Robolectric.buildActivity(QuestionsActivity.class, intent).setup().get();
    }

    private static String question(QuestionsActivity a) {
        return ((TextView) a.findViewById(R.id.question)).getText().toString();
    }

    private static void click(QuestionsActivity a, int id) {
        a.findViewById(id).performClick();
    }

    /** The visible options (radio buttons or check boxes) of the question on screen. */
    private static List<CompoundButton> options(View view) {
        List<CompoundButton> found = new ArrayList<>();
        // A hidden view and everything under it are skipped, so only the options of the question
        // on screen are found, in layout order.
        if (view.getVisibility() == View.VISIBLE && view instanceof CompoundButton) {
            found.add((CompoundButton) view);
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(options(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    private static void tick(QuestionsActivity a, String... texts) {
        for (CompoundButton option : options(a.findViewById(R.id.scroll_Layout))) {
            // Clicking toggles a check box, so naming an already ticked option would clear it.
            if (Arrays.asList(texts).contains(option.getText().toString())) {
                option.performClick();
            }
        }
    }

    private static List<String> ticked(QuestionsActivity a) {
        List<String> texts = new ArrayList<>();
        for (CompoundButton option : options(a.findViewById(R.id.scroll_Layout))) {
            if (option.isChecked()) {
                texts.add(option.getText().toString());
            }
        }
        return texts;
    }

    private static String nextLabel(QuestionsActivity a) {
        return ((Button) a.findViewById(R.id.button_next)).getText().toString();
    }

    /** Next on the last question, then a button of the confirm dialog. */
    private static AlertDialog confirm(QuestionsActivity a, int button) {
        // On the last question Next acts as Submit and opens the confirm dialog.
        click(a, R.id.button_next);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.confirm_submit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Idling lets work posted by the button handler run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** What the stand-in stored for a chapter, as "question:answer|answer ..." and the locale. */
    private static String sent(int chapterId) throws Exception {
        // Maps chapter id to the body posted for it. Example: question 3 answered with two
        // options, question 4 with one, and lang en give "3:Slow breathing|A short walk 4:Six en".
        // A JSON null element prints as null.
        JSONObject body = StandInServer.answers(EMAIL).get(chapterId);
        JSONArray answers = body.getJSONArray("answers");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < answers.length(); i++) {
            JSONArray answer = answers.getJSONObject(i).getJSONArray("answer");
            out.append(answers.getJSONObject(i).getInt("question_id")).append(':');
            for (int k = 0; k < answer.length(); k++) {
                out.append(k > 0 ? "|" : "").append(answer.get(k));
            }
            out.append(' ');
        }
        return out.append(body.getString("lang")).toString();
    }

    private static void submit(QuestionsActivity a, int chapterId) throws Exception {
        confirm(a, DialogInterface.BUTTON_POSITIVE);
        // Done once the server holds a body for that chapter.
        waitFor(() -> StandInServer.answers(EMAIL).containsKey(chapterId));
    }

    @Test
    public void answersAreKeptAcrossPreviousAndNextAndSent() throws Exception {
        // Chapter 2: a multiple-choice question, then a single-choice one.
        QuestionsActivity a = open(2, "Calm breathing");
        assertEquals("Which of these help you relax?", question(a));
        // On the first question Previous is hidden, and Next keeps its normal label until the last
        // question, where it reads Submit.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.button_prev).getVisibility());
        assertEquals(a.getString(R.string.button_text_next), nextLabel(a));
        tick(a, "Slow breathing", "A short walk");
        click(a, R.id.button_next);
        assertEquals("For how many counts do you breathe out?", question(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.button_prev).getVisibility());
        assertEquals(a.getString(R.string.button_text_submit), nextLabel(a));
        tick(a, "Six");
        click(a, R.id.button_prev);
        // Going back restores both ticks of the multiple-choice question.
        assertEquals(Arrays.asList("Slow breathing", "A short walk"), ticked(a));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.button_prev).getVisibility());
        assertEquals(a.getString(R.string.button_text_next), nextLabel(a));
        click(a, R.id.button_next);
        assertEquals(Arrays.asList("Six"), ticked(a));
        submit(a, 2);
        // Answers go out as option labels, in question order, with the locale.
        assertEquals("3:Slow breathing|A short walk 4:Six en", sent(2));
        waitForToast(a.getString(R.string.answer_submit_success_message));
        Intent dashboard = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Back on the dashboard, the chapter is stored as waiting for the instructor.
        Robolectric.buildActivity(MainActivity.class, dashboard).setup();
        // The dashboard is built from the returned intent. get(1), the second chapter listed, must
        // come to read "wait".
        waitFor(() -> dao.listChapters("en", 1).get(1).getResult().equals("wait"));

        // Chapter 1: a single-choice question, then a fill-in one.
        a = open(1, "What is stress?");
        tick(a, "Poor sleep");
        click(a, R.id.button_next);
        ((EditText) a.findViewById(R.id.blank_answer_view)).setText("  Exams  ");
        click(a, R.id.button_prev);
        assertEquals(Arrays.asList("Poor sleep"), ticked(a));
        click(a, R.id.button_next);
        assertEquals("Exams", ((EditText) a.findViewById(R.id.blank_answer_view)).getText().toString());
        submit(a, 1);
        assertEquals("1:Poor sleep 2:Exams en", sent(1));
    }

    @Test
    public void submitIsHeldOfflineAndOnCancelAndSendsUnansweredAsNull() throws Exception {
        QuestionsActivity a = open(1, "What is stress?");
        click(a, R.id.button_next);
        ((EditText) a.findViewById(R.id.blank_answer_view)).setText("   ");
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the submit must be refused.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(a, R.id.button_next);
        waitForToast(a.getString(R.string.internet_connection));
        // No new confirm dialog appeared, so the refusal came before asking.
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
        // The earlier network is put back for the rest of the test.
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // Cancel closes the dialog, keeps the last question on screen and sends nothing.
        assertFalse(confirm(a, DialogInterface.BUTTON_NEGATIVE).isShowing());
        assertEquals("Name one thing that causes you stress.", question(a));
        assertEquals(a.getString(R.string.button_text_submit), nextLabel(a));
        assertTrue(StandInServer.answers(EMAIL).isEmpty());
        assertFalse(a.isFinishing());

        // The network drops once the submit is confirmed: Back and Next still work.
        click(a, R.id.button_next);
        // The network is cut between opening the dialog and pressing OK, then restored. Previous
        // and Next must still work afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        click(a, R.id.button_prev);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.button_prev).getVisibility());
        click(a, R.id.button_next);

        submit(a, 1);
        // Nothing ticked and a blank fill-in are both sent as null.
        assertEquals("1:null 2:null en", sent(1));
    }

    @Test
    public void revokedSessionOnSubmitLogsOut() throws Exception {
        // The session now holds a token the server rejects. The app must clear it, open
        // LoginActivity and store no answers.
        new SessionManager(context()).createLoginSession("Amina Khan", EMAIL, "revoked-token", "en", "");
        QuestionsActivity a = open(2, "Calm breathing");
        click(a, R.id.button_next);
        confirm(a, DialogInterface.BUTTON_POSITIVE);
        waitFor(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(new SessionManager(context()).getUserDetails().get("access_token"));
        assertTrue(StandInServer.answers(EMAIL).isEmpty());
    }

    @Test
    public void unreadableReplyToSubmitHidesProgressAndKeepsTheQuestions() throws Exception {
        // POST /courses is set to fail with status 200, so the submit gets a success code whose
        // reply cannot be used.
        StandInServer.fail("POST /courses", 200);
        QuestionsActivity a = open(2, "Calm breathing");
        click(a, R.id.button_next);
        confirm(a, DialogInterface.BUTTON_POSITIVE);
        // The progress dialog shown on confirming must close even though the reply failed.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // The questions stay usable after the failure.
        click(a, R.id.button_prev);
        assertEquals("Which of these help you relax?", question(a));
    }

    @Test
    public void chapterWithoutQuestionsHasNoNext() {
        // A chapter with no questions hides Next entirely (GONE), so there is no submit path.
        assertEquals(View.GONE, open(3, "Summary").findViewById(R.id.button_next).getVisibility());
    }

    @Test
    public void storedQuestionsAreUpdatedInPlaceAndShownInOrder() {
        // Saving again, as a later download does, updates the rows instead of adding new ones.
        Question question = dao.listQuestions("en", 1, 2).get(0);
        question.setQuestion("Which of these calm you?");
        dao.saveQuestion(question);
        // The second option of question 3, in chapter 2.
        QuestionOption option = dao.listOptions("en", 1, 2, 3).get(1);
        option.setOptionText("Humming");
        dao.saveOption(option);

        QuestionsActivity a = open(2, "Calm breathing");
        assertEquals("Which of these calm you?", question(a));
        // The count still ends in "1 out of 2", so the updates added no duplicate questions.
        assertTrue(((TextView) a.findViewById(R.id.question_count)).getText().toString().endsWith("1 "
                + a.getString(R.string.out_of) + " 2"));
        List<String> shown = new ArrayList<>();
        for (CompoundButton box : options(a.findViewById(R.id.scroll_Layout))) {
            shown.add(box.getText().toString());
        }
        // Options keep their order, with the edited one in its old place.
        assertEquals(Arrays.asList("Slow breathing", "Humming", "A short walk"), shown);
    }
}
