/*
 * Walks the user through one chapter's quiz questions read from the local database, one question
 * per screen, and posts the collected answers to a remote API. onCreate reads the part and chapter
 * from the launching intent, builds the chapter's API path and calls loadQuestions, which fills
 * the questions list, sizes the position-indexed questionIds and answerLists arrays and draws the
 * first question. Each Next or Back click first stores the visible answer with saveCurrentAnswer
 * and then redraws with displayQuestion, so currentIndex must still point at the question on
 * screen while saving. Pressing Next on the last question builds a JSON payload from all stored
 * answers, asks for confirmation and sends it with submitAnswers through the app's Volley request
 * queue.
 */
package com.nortevia.rahesukoon;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.nortevia.rahesukoon.database.AppDao;
import com.nortevia.rahesukoon.model.Question;
import com.nortevia.rahesukoon.model.QuestionOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionsActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener {

    /**
     * Tag for Log calls; only the cancel branch of the submit dialog logs with it.
     */
    private final String logTag = getClass().getSimpleName();

    /**
     * Json keys.
     */
    private final String jsonKeyQuestions = "questions";
    private final String jsonKeyId = "id";
    private final String jsonKeyText = "text";
    private final String jsonKeyOption = "option";
    private final String jsonKeyType = "type";
    private final String jsonKeyChapterId = "chapter_id";
    /**
     * answers and lang are the two top-level keys of the submit payload; question_id and answer
     * are the keys of each entry inside the answers array.
     */
    private final String jsonKeyAnswers = "answers";
    private final String jsonKeyQuestionId = "question_id";
    private final String jsonKeyAnswer = "answer";
    private final String jsonKeyLang = "lang";

    /**
     * Value selected for next type.
     */
    String questionType;

    /**
     * Variable for Radio Group.
     */
    RadioGroup radioGroup;

    /**
     * Variable for check box.
     */
    CheckBox checkBox;
    /**
     * Arraylist saving checkbox Ids.
     */
    ArrayList<Integer> checkBoxIds;
    /**
     * ArrayList saving radio group Ids.
     */
    ArrayList<Integer> radioGroupIds;

    /**
     * Hold question title.
     */
    TextView questionView;
    /**
     * Hold chapter title.
     */
    TextView chapterTitleView;
    /**
     * Hold question count(question currently rendering).
     */
    TextView questionCountView;

    /**
     * Current chapter id.
     */
    int chapterId;

    /**
     * Current Part id.
     */
    int partId;

    /**
     * Current Course id.
     */
    int courseId;

    /**
     * Current Part no.
     */
    int partNo;

    /**
     * Title of current part.
     */
    String partTitle;

    /**
     * Chapter title.
     */
    String chapterTitle;

    /**
     * JSON body to post to server
     */
    JSONObject answerPayload;

    /**
     * Base URL to form URL for API
     */
    StringBuilder baseUrl;

    /**
     * onClick shows it once the index moves above 0 and makes it INVISIBLE when Back reaches 0.
     */
    Button prevButton;

    /**
     * Its label becomes the submit text on the last question and goes back to the next text on
     * every Back click; loadQuestions hides it when the chapter has no questions.
     */
    Button nextButton;

    /**
     * Array of question Ids for current rendering chapter
     */
    String[] questionIds;

    /**
     * Array of list of answers for current rendering chapter
     */
    ArrayList<String>[] answerLists;

    /**
     * List of questions for current rendering chapter.
     */
    private ArrayList<Question> questions;
    /**
     * Created non-cancelable in onCreate; showProgress and hideProgress check isShowing first, so
     * repeated calls do not show or dismiss it twice.
     */
    private ProgressDialog progressDialog;
    /**
     * Input for fill questions; its trimmed text is the saved answer and is written back when the
     * user returns to that question.
     */
    EditText blankAnswerView;
    /**
     * Visible only for fill questions, while the option containers are hidden, and the other way
     * round for single and multiple questions.
     */
    LinearLayout blankAnswerLayout;
    /*
    Scroll view
     */
    ScrollView scrollLayout;
    /**
     * Emptied and refilled for each multiple question, with one check box per option.
     */
    LinearLayout checkBoxLayout;
    /**
     * Emptied for each single question, so it holds only the radio group of the question on
     * screen.
     */
    LinearLayout radioGroupLayout;

    /**
     * Taken from AppController in onCreate; onResume sends a screen view hit through it.
     */
    private com.google.android.gms.analytics.Tracker analyticsTracker;
    SessionManager sessionManager;
    /**
     * App settings from SessionManager; the "locale" entry chooses the questions' language, the
     * payload's lang value and whether the custom typeface and larger text are used.
     */
    HashMap<String, String> settings;
    /**
     * Logged-in user details; the access_token entry becomes the Bearer token of the submit
     * request.
     */
    HashMap<String, String> authData;


    /**
     * Set in onCreate and used for applyTypeface and for the analytics tracker.
     */
    AppController appController;

    /**
     * Tag passed to the request queue together with the submit request.
     */
    String requestTag = "json_obj_req";


    /**
     * Position of the shown question, the shared index into questions, questionIds and
     * answerLists; displayQuestion and saveCurrentAnswer read it instead of taking a position of
     * their own.
     */
    int currentIndex = 0;

    /**
     * Handles the Next and Previous buttons.
     *
     * @param view the clicked button
     */
    @Override
    public void onClick(View view) {


        // Both buttons save the visible answer before moving, so an answer survives moving away
        // from a question and back.
        switch (view.getId()) {
            // Saves current answer and loads the next question
            case R.id.button_next:
                // Save the current answer
                saveCurrentAnswer();
                // The index is advanced before the bounds checks; every branch that does not move
                // to a new question steps it back so the index stays on the question on screen.
                currentIndex++;
                // The keyboard opened for a fill answer is closed before the next question is
                // drawn.
                hideKeyboard();
                // Example with 4 questions: Next at index 2 moves to 3, the last one, labelled
                // submit; Next at 3 makes the index 4, equal to the size, and starts submission.
                if (currentIndex < questions.size()) {
                    nextButton.setText(getString(R.string.button_text_next));
                    // The label is reset to next first and overridden only for the last position.
                    if (currentIndex == questions.size() - 1)
                        nextButton.setText(getString(R.string.button_text_submit));
                    questionType = questions.get(currentIndex).getType();
                    // A type other than these three is not drawn, so the previous question's views
                    // and counter stay on screen.
                    switch (questionType) {
                        case "single":
                        case "multiple":
                        case "fill":
                            displayQuestion(currentIndex, questionType);
                            break;
                    }
                    if (currentIndex > 0) prevButton.setVisibility(View.VISIBLE);
                } else if (currentIndex == questions.size()) {
                    // Connectivity is checked before the payload is built; when offline the index
                    // steps back and the user stays on the last question with every answer kept.
                    if (isNetworkAvailable()) {
                        try {
                            JSONArray answerArray = new JSONArray();
                            ArrayList<String> answerList;


                            JSONArray answerObj;

                            // One entry per question; questionIds[i] and answerLists[i] were
                            // filled by saveCurrentAnswer as the user passed each position with
                            // Next.
                            for (int i = 0; i < questions.size(); i++) {
                                answerList = new ArrayList<>();
                                // Empty strings from unchecked boxes, an unselected radio group or
                                // a blank field are dropped. Example: a multiple question with
                                // options A, B, C and only B checked was saved as ["", "B", ""]
                                // and is sent as ["B"].
                                for (String answer : answerLists[i])
                                    if (answer != null && answer.length() > 0)
                                        answerList.add(answer);

                                JSONObject answer = new JSONObject();

                                // Ids are kept as strings in questionIds and turned back into
                                // numbers here for the payload.
                                answer.put(jsonKeyQuestionId, Integer.parseInt(questionIds[i]));

                                answerObj = new JSONArray(answerList);

                                // A question with no answers left is sent with the array [null]
                                // rather than an empty array.
                                if (answerObj.length() == 0) answerObj.put(null);

                                answer.put(jsonKeyAnswer, answerObj);


                                answerArray.put(answer);
                            }
                            // put replaces the keys of any earlier attempt, because answerPayload
                            // lives for the whole screen and is reused on every submit.
                            answerPayload.put(jsonKeyAnswers, answerArray);
                            answerPayload.put(jsonKeyLang, settings.get("locale"));

                            // The dialog cannot be dismissed without choosing a button, and both
                            // buttons step the index back from the size to the last question.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

                            dialog
                                    .setMessage(getString(R.string.confirm_submit))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.button_text_submit), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Back on the last question, so Back and Next work if the submit fails.
                                            currentIndex--;
                                            // submitAnswers checks connectivity again and leaves
                                            // this screen only when the server's reply parses as
                                            // JSON.
                                            submitAnswers(answerPayload);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Cancel strips both keys so the next attempt rebuilds
                                            // them from the answers as the user edits them.
                                            answerPayload.remove(jsonKeyAnswers);
                                            answerPayload.remove(jsonKeyLang);
                                            try {
                                                Log.d(logTag, "New AnswerArray" + answerArray.remove(2));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            currentIndex--;
                                            dialog.cancel();
                                        }
                                    });

                            dialog.create().show();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Undoes the increment so the last question stays current while offline.
                        currentIndex--;
                        Toast.makeText(getApplicationContext(), R.string.internet_connection, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Undoes the increment so the index does not grow beyond the number of
                    // questions.
                    currentIndex--;
                }
                break;
            case R.id.button_prev:
                // After a Back step the shown question is not the last one, so the label returns
                // to next.
                nextButton.setText(getString(R.string.button_text_next));
                // Save the current visible answer
                saveCurrentAnswer();
                hideKeyboard();
                // At index 0 Back only saves the answer and stays put.
                if (currentIndex > 0) {
                    currentIndex--;
                    String prevType = questions.get(currentIndex).getType();
                    switch (prevType) {
                        case "single":
                        case "multiple":
                        case "fill":
                            displayQuestion(currentIndex, prevType);
                            break;
                    }
                    // INVISIBLE rather than GONE keeps the button's space in the layout.
                    if (currentIndex == 0) prevButton.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    /**
     * Saves the currently rendered answers in answerLists
     */
    public void saveCurrentAnswer() {
        int index;
        // The id is recorded on every save, so questionIds matches questions at each position the
        // user has left.
        questionIds[currentIndex] = String.valueOf(questions.get(currentIndex).getQuestionId());
        // Get all the checked options

        ArrayList<String> answerList = new ArrayList<>();
        // Overwrites the shared questionType field with the type of the question on screen.
        questionType = questions.get(currentIndex).getType();

        switch (questionType) {
            case "single":
                // radioGroupIds holds only the group displayQuestion built last, so the index
                // resolves to 0 for every currentIndex. Example: at currentIndex 3 the list has
                // one id, index becomes 0 and the group with id 103 is read.
                index = (currentIndex >= radioGroupIds.size()) ? radioGroupIds.size() - 1 : currentIndex;
                radioGroup = (RadioGroup) findViewById(radioGroupIds.get(index));


                // -1 means no button in the group is checked.
                int selectedId = radioGroup.getCheckedRadioButtonId();

                if (selectedId != -1) {
                    // Radio button ids equal their position in the group
                    RadioButton radioButton = (RadioButton) radioGroup.getChildAt(selectedId);
                    answerList.add(String.valueOf(radioButton.getText()));
                } else {
                    // An empty placeholder keeps one entry for the question; submission drops it.
                    answerList.add("");
                }
                answerLists[currentIndex] = answerList;
                break;
            case "multiple":
                // checkBoxIds follows option order, so i indexes both the box and its option; a
                // checked box saves the option's text, an unchecked one an empty string.
                for (int i = 0; i < checkBoxIds.size(); i++) {
                    checkBox = ((CheckBox) findViewById(checkBoxIds.get(i)));
                    answerList.add(((checkBox.isChecked()) ? String.valueOf(questions.get(currentIndex).getOptions().get(i).getOptionText()) : ""));

                }
                answerLists[currentIndex] = answerList;
                break;
            case "fill":
                // Trimming makes a whitespace-only answer empty, so it is dropped on submit.
                answerList.add(blankAnswerView.getText().toString().trim());
                answerLists[currentIndex] = answerList;
                break;
        }
    }

    /**
     * Rebuilds the screen for the question at currentIndex, which both callers pass as
     * questionIndex: it sets the counter, the text and the containers, then creates fresh option
     * views and checks the options matching the answers saved at that position.
     */
    private void displayQuestion(int questionIndex, String questionType) {
        // Example: part title "Part 2", index 1 of 5 questions shows "Part 2: 2", the out_of
        // string and "5".
        questionCountView.setText(partTitle + ": " + (currentIndex + 1) + " " + getString(R.string.out_of) + " " + questions.size());
        questionView.setText(questions.get(currentIndex).getQuestion());
        // Only switches to submit; the next label is restored by onClick.
        if (currentIndex == questions.size() - 1)
            nextButton.setText(getString(R.string.button_text_submit));
        switch (questionType) {
            case "single":
                blankAnswerLayout.setVisibility(View.GONE);
                scrollLayout.setVisibility(View.VISIBLE);
                checkBoxLayout.setVisibility(View.GONE);
                radioGroupLayout.setVisibility(View.VISIBLE);
                // Old views are removed so only the new group exists, matching the single id kept
                // in radioGroupIds.
                radioGroupLayout.removeAllViewsInLayout();
                radioGroup = new RadioGroup(this);
                // Offset by 100 so the group's id differs from its buttons' ids 0..n-1 while a
                // question has at most 100 options; index 2 gives id 102.
                radioGroup.setId(currentIndex + 100);
                radioGroupIds = new ArrayList<>();
                radioGroupIds.add(radioGroup.getId());
                for (int j = 0; j < questions.get(currentIndex).getOptions().size(); j++) {
                    RadioButton btn = new RadioButton(this);
                    Drawable radioCustomGraphic = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.radio_selector, null);
                    btn.setButtonDrawable(radioCustomGraphic);
                    // The id is the button's position in the group, which saveCurrentAnswer relies
                    // on when it calls getChildAt with the checked id.
                    btn.setId(j);
                    if(settings.get("locale").equalsIgnoreCase("fa")){
                        ((AppController) getApplication()).applyTypeface(getApplicationContext(), btn);
                        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    }
                    btn.setText(questions.get(currentIndex).getOptions().get(j).getOptionText());
                    try {
                        // Matches option text against the saved answers ignoring case; a position
                        // not yet saved has a null entry, so size() throws, the catch leaves the
                        // button unchecked and it is still added to the group.
                        for (int l = 0; l < answerLists[currentIndex].size(); l++) {
                            try {
                                if (questions.get(currentIndex).getOptions().get(j).getOptionText().equalsIgnoreCase(answerLists[currentIndex].get(l))) {
                                    btn.setChecked(true);
                                    break;
                                }
                                btn.setChecked(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    radioGroup.addView(btn);
                }

                radioGroupLayout.addView(radioGroup);

                break;

            case "multiple":
                blankAnswerLayout.setVisibility(View.GONE);
                scrollLayout.setVisibility(View.VISIBLE);
                checkBoxLayout.setVisibility(View.VISIBLE);
                radioGroupLayout.setVisibility(View.GONE);
                checkBoxLayout.removeAllViewsInLayout();
                checkBoxIds = new ArrayList<>();

                for (int j = 0; j < questions.get(currentIndex).getOptions().size(); j++) {


                    checkBox = new CheckBox(this);

                    Drawable checkBoxCustomGraphic = android.support.v4.content.res.ResourcesCompat.getDrawable(getResources(), R.drawable.checkbox_selector, null);

                    checkBox.setButtonDrawable(checkBoxCustomGraphic);
                    // Ids 0..n-1 in option order, the same values stored in checkBoxIds for
                    // saveCurrentAnswer.
                    checkBox.setId(j);
                    if(settings.get("locale").equalsIgnoreCase("fa")){
                        ((AppController) getApplication()).applyTypeface(getApplicationContext(), checkBox);
                        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    }
                    checkBox.setText(questions.get(currentIndex).getOptions().get(j).getOptionText());
                    checkBoxIds.add(checkBox.getId());
                    try {
                        // Example: saved ["", "B", ""] checks only the box for B; a null entry
                        // throws and leaves every box unchecked.
                        for (int l = 0; l < answerLists[currentIndex].size(); l++) {
                            if (questions.get(currentIndex).getOptions().get(j).getOptionText().equalsIgnoreCase(answerLists[currentIndex].get(l))) {
                                checkBox.setChecked(true);
                                break;
                            }
                            checkBox.setChecked(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    checkBoxLayout.addView(checkBox);
                }
                break;
            case "fill":
                // The scroll view holding the option lists is hidden for fill questions.
                scrollLayout.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.GONE);
                radioGroupLayout.setVisibility(View.GONE);
                blankAnswerLayout.setVisibility(View.VISIBLE);
                // Cleared first so a question with no saved answer, whose null entry throws below,
                // shows an empty field instead of the previous text.
                blankAnswerView.setText("");
                try {
                    blankAnswerView.setText((answerLists[currentIndex].get(0)));
                    // Puts the cursor at the end of the restored text.
                    blankAnswerView.setSelection(blankAnswerView.getText().length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
    /**
     * Sets visibility for the type and then calls displayQuestion, which sets the same visibility
     * again; an unknown type returns without drawing anything.
     */
    private void showLayoutForType(String questionType, int questionIndex) {
        switch (questionType) {
            case "single":
                blankAnswerLayout.setVisibility(View.GONE);
                scrollLayout.setVisibility(View.VISIBLE);
                checkBoxLayout.setVisibility(View.GONE);
                radioGroupLayout.setVisibility(View.VISIBLE);
                break;

            case "multiple":
                blankAnswerLayout.setVisibility(View.GONE);
                scrollLayout.setVisibility(View.VISIBLE);
                checkBoxLayout.setVisibility(View.VISIBLE);
                radioGroupLayout.setVisibility(View.GONE);
                break;

            case "fill":
                blankAnswerLayout.setVisibility(View.VISIBLE);
                scrollLayout.setVisibility(View.GONE);
                checkBoxLayout.setVisibility(View.GONE);
                radioGroupLayout.setVisibility(View.GONE);
                break;

            default:
                return;
        }
        displayQuestion(questionIndex, questionType);
    }
    /**
     * Copies the questions and their options for this locale, part and chapter into the questions
     * list and sizes the per-question arrays to match. If there are none, nothing is rendered, the
     * arrays stay null and Next is hidden.
     */
    private void loadQuestions(String locale, int partId, int chapterId) {
        AppDao appDao = AppDao.getInstance(getApplicationContext());
        // The same listQuestions call is repeated for this check, for the loop bound and for each
        // element, so the loop reads element i from a new result every time.
        if (appDao.listQuestions(locale, partId, chapterId).size() > 0) {

            for (int i = 0; i < appDao.listQuestions(locale, partId, chapterId).size(); i++) {
                Question dbQuestion = appDao.listQuestions(locale, partId, chapterId).get(i);

                // Copies chapter id, question id, text and type into a new Question; options are
                // appended to the list its getOptions returns.
                Question question = new Question();
                question.setChapterId(dbQuestion.getChapterId());
                question.setQuestionId(dbQuestion.getQuestionId());
                question.setQuestion(dbQuestion.getQuestion());
                question.setType(dbQuestion.getType());

                // Fill questions have no options, so none are read for them.
                if (!dbQuestion.getType().equalsIgnoreCase("fill")) {
                    for (int j = 0; j < appDao.listOptions(locale, partId, chapterId, dbQuestion.getQuestionId()).size(); j++) {
                        QuestionOption dbOption = appDao.listOptions(locale, partId, chapterId, dbQuestion.getQuestionId()).get(j);

                        QuestionOption option = new QuestionOption();
                        // Only the option text is copied; it is both the shown label and the value
                        // saved and sent as the answer.
                        option.setOptionText(dbOption.getOptionText());
                        question.getOptions().add(option);
                    }
                }
                questions.add(question);
            }
            // Both arrays have one slot per question; a slot stays null until saveCurrentAnswer
            // fills that position.
            questionIds = new String[questions.size()];
            answerLists = new ArrayList[questions.size()];
            if (questions.size() == 0) {
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }
            // currentIndex is still 0 here when loadQuestions runs from onCreate, so the first
            // question is drawn.
            questionView.setText(questions.get(currentIndex).getQuestion());
            showLayoutForType(questions.get(currentIndex).getType(), currentIndex);
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the payload to the chapter's path plus /answers; with partId 2 and chapterId 5 the
     * path is /courses/1/parts/2/chapters/5/answers after the base address.
     */
    private void submitAnswers(final JSONObject answers) {
        if (isNetworkAvailable()) {
            // baseUrl was built once in onCreate from the course, part and chapter ids.
            String url = baseUrl.toString() + "/answers";

            // showing progress dialog before making http call
            showProgress();

            // make POST request to the given URL
            com.android.volley.toolbox.StringRequest jsonObjReq = new com.android.volley.toolbox.StringRequest(Request.Method.POST, url,

                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String rawResponse) {
                            try {
                                // Success is decided by the body parsing as a JSON object; a body
                                // that does not parse lands in the catch, which only hides the
                                // progress dialog and keeps the user on this screen.
                                JSONObject response = new JSONObject(rawResponse);
                                String status = response.optString("status");
                                hideProgress();

                                //Success
                                Toast.makeText(getApplicationContext(), getString(R.string.answer_submit_success_message), Toast.LENGTH_LONG).show();

                                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                // NEW_TASK with CLEAR_TASK empties the task, so Back from the main
                                // screen does not return to this quiz.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                                hideProgress();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Status codes are handled only when the error carries a response body; any
                    // code other than 401 and 500 just hides the progress dialog.
                    if (error.networkResponse != null && error.networkResponse.data != null) {
                        switch (error.networkResponse.statusCode) {
                            case 401:
                                // A 401 logs the user out through SessionManager and closes this
                                // screen.
                                sessionManager.logoutUser();
                                finish();
                                break;
                            case 500:
                                showAlert(getString(R.string.internal_error));
                                break;
                        }
                    } else if (error.getClass().equals(TimeoutError.class)) {
                        showAlert(getString(R.string.json_time_out_error));
                    } else if (error.getClass().equals(com.android.volley.NoConnectionError.class)) {
                        showAlert(getString(R.string.json_server_connect_error));
                    }
                    hideProgress();
                }
            }
            ) {
                /**
                 * Passing some request headers
                 */
                @Override
                public Map<String, String> getHeaders() {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Accept", "application/json");
                    // The token comes from the user details read in onCreate.
                    headers.put("Authorization", "Bearer " + authData.get("access_token"));
                    return headers;
                }

                /**
                 * Request body: the answers as JSON.
                 */
                @Override
                public byte[] getBody() {
                    JSONObject body = new JSONObject();
                    try {
                        // The body is the payload passed in, serialized with toString and encoded
                        // in the default charset, which on Android is UTF-8.
                        body = answers;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return body.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    // Volley sends this value as the request's Content-Type.
                    return "application/json";
                }

            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, requestTag);

        } else {
            // Offline at this point, no request is queued and the user stays on the last question.
            showAlert(getString(R.string.internet_connection));
        }
    }

    private boolean isNetworkAvailable() {
        // Checks only that the device has a connected active network; an unreachable server shows
        // up later as NoConnectionError or TimeoutError.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    // Hides the soft keyboard if a view has focus
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    public void showAlert(String message) {
        // Empty title, a single OK button and no cancel on outside touch, so the user must tap OK.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("")
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.button_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_title_question));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Progress dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // The containers and views must be found before loadQuestions, because it draws the first
        // question straight away.
        blankAnswerLayout = (LinearLayout) findViewById(R.id.blank_answer_layout);
        scrollLayout = (ScrollView) findViewById(R.id.scroll_Layout);
        checkBoxLayout = (LinearLayout) findViewById(R.id.checkBox_layout);
        radioGroupLayout = (LinearLayout) findViewById(R.id.radio_group_btn);
        // session manager
        sessionManager = new SessionManager(getApplicationContext());
        // Settings are read before loadQuestions and the typeface code, which both use the locale
        // entry.
        settings = sessionManager.getSettings();
        authData = sessionManager.getUserDetails();

        // Created before loadQuestions, which appends to it.
        questions = new ArrayList<Question>();

        // The launching intent is expected to carry part_title, chapter_id, part_id, part_no and
        // chapter_title.
        final Bundle b = getIntent().getExtras();
        partTitle = b.getString("part_title", null);
        this.chapterId = b.getInt("chapter_id");

        // Course id is always 1
        this.courseId = 1;

        this.partId = b.getInt("part_id");
        this.partNo = b.getInt("part_no");
        this.chapterTitle = b.getString("chapter_title");

        questionView = (TextView) findViewById(R.id.question);
        chapterTitleView = (TextView) findViewById(R.id.chapter_title);
        questionCountView = (TextView) findViewById(R.id.question_count);
        chapterTitleView.setText(this.chapterTitle);
        blankAnswerView = (EditText) findViewById(R.id.blank_answer_view);

        prevButton = (Button) findViewById(R.id.button_prev);
        nextButton = (Button) findViewById(R.id.button_next);

        // The activity handles both buttons in its own onClick.
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Builds the chapter path once, e.g. /courses/1/parts/2/chapters/5 for part 2 and chapter
        // 5; submitAnswers appends /answers.
        baseUrl = new StringBuilder(400);
        baseUrl.append("https://api.example/api/v1");
        baseUrl.append("/courses/");
        baseUrl.append(this.courseId);
        baseUrl.append("/parts/");
        baseUrl.append(this.partId);
        baseUrl.append("/chapters/");
        baseUrl.append(this.chapterId);

        // Draws the first question; answerPayload is created afterwards because it is only used
        // from Next clicks.
        loadQuestions(settings.get("locale"), this.partId, this.chapterId);
        answerPayload = new JSONObject();

        // Apply the custom typeface for the "fa" locale
        appController = (AppController) getApplication();
        // The typeface is applied here to the fixed views only; option buttons and check boxes get
        // it when displayQuestion creates them.
        if (settings.get("locale").equalsIgnoreCase("fa")) {
            appController.applyTypeface(getApplicationContext(), questionView);
            appController.applyTypeface(getApplicationContext(), questionCountView);
            appController.applyTypeface(getApplicationContext(), chapterTitleView);
            appController.applyTypeface(getApplicationContext(), blankAnswerView);

            // Larger text size for the custom typeface
            questionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            questionCountView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            chapterTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
        this.analyticsTracker = appController.getDefaultTracker();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics screen view
        analyticsTracker.setScreenName("Question Screen");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

}
