/*
 * Drives the dashboard screen: on each resume it requests the course summary, turns its progress
 * counts into three percentages that are stored and then read back into circular progress bars and
 * a star or trophy row, and collects the chapters that already have a result for the results
 * screen. The server's updated_at value is compared with the one kept in shared preferences, and
 * only when it is newer is every part's full content requested and written to the local database
 * as parts, chapters, questions and options. Otherwise, offline or after recoverable errors, the
 * list is drawn from what is already held, and picking a part opens the chapter list for it.
 * session must be created in onCreate, before onCreateView reads user details from it.
 */
package com.nortevia.rahesukoon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.nortevia.rahesukoon.adapter.PartListAdapter;
import com.nortevia.rahesukoon.database.AppDao;
import com.nortevia.rahesukoon.model.ChapterResult;
import com.nortevia.rahesukoon.model.ParcelItem;
import com.nortevia.rahesukoon.model.Part;
import com.nortevia.rahesukoon.model.Question;
import com.nortevia.rahesukoon.model.QuestionOption;
import com.nortevia.rahesukoon.model.ResultStats;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends android.support.v4.app.Fragment {

    /**
     * Timeout in milliseconds for the course summary request only; the part requests keep Volley's
     * default retry policy.
     */
    private static int requestTimeout = 40000;

    /**
     * Created in onCreate, which the fragment lifecycle runs before onCreateView, so the user
     * details and settings read there are available.
     */
    SessionManager session;

    /**
     * Tracking classname
     */
    private final String screenTag = getClass()
            .getSimpleName();

    /**
     * keyId, keyCourseId and keyLessonId all hold "id": the same JSON name means the course id, a
     * part id or a chapter id depending on which object it is read from.
     */
    private String keyId = "id";
    private String keyParts = "part";
    private String keyAllContent = "all-content";

    /**
     * keyChapter names the chapter array inside each entry of the part content response, while
     * keyChapters names the chapter array of each part in the course summary.
     */
    private String keyChapter = "chapter";
    private String keyChapters = "chapters";
    private String keyQuestion = "question";

    private String keyCourseId = "id";
    private String keyName = "name";
    private String keyChapterCount = "chapter_count";
    private String keyCompletedChapter = "completed_chapter";

    private String keyProgress = "progress";
    private String keyProgressId = "id";
    private String keyTotalChapters = "total_chapters";
    private String keyChaptersCompleted = "chapters_completed";
    private String keyChaptersEvaluated = "chapters_evaluated";
    private String keyChaptersPassed = "chapters_passed";

    private String keyPartId = "part_id";
    private String keyLessonId = "id";
    private String keyTitle = "title";
    private String keyContent = "content";
    private String keyResult = "result";

    private String keyUpdates = "updates";
    private String keyVersion = "version";
    private String keyUpdateUrl = "update_url";
    private String keyUpdateMessage = "message";

    private String keyBadge = "badge";
    private String keyStars = "stars";

    /**
     * userInfo and accessInfo are both filled from the session's user details; the bearer token
     * for every request is read from accessInfo.
     */
    HashMap<String, String> userInfo;
    HashMap<String, String> accessInfo;
    /**
     * Its "locale" entry picks the language sent with the course request, the stored parts the
     * list falls back on and the adapter's display language.
     */
    HashMap<String, String> appSettings;

    /**
     * Tag attached to requests added to the request queue
     */
    String tag_json_obj = "json_obj_req";

    TextView nameView;
    TextView emailView;

    ImageView userImage;

    CircularProgressBar taskProgressBar;
    CircularProgressBar markedProgressBar;
    CircularProgressBar resultProgressBar;

    TextView taskCompleteText;
    TextView markedText;
    TextView resultText;

    private ProgressDialog progressDialog;
    private com.google.android.gms.analytics.Tracker analyticsTracker;

    /**
     * Parts built from the part content responses, one per entry key of each response; the adapter
     * shows this list and only loadParts appends to it.
     */
    private ArrayList<Part> partItems;
    /**
     * Chapters that already carry a result, rebuilt from each course summary and handed to the
     * results screen as a parcelable list.
     */
    private ArrayList<ParcelItem> chapterResults;

    RecyclerView partList;
    AppDao appDao;
    /**
     * Set from the course summary's id; it stays 0 until a summary has been parsed, and is used in
     * part URLs and in the chapter fragment's arguments.
     */
    int courseId;

    /**
     * Both are set by checkUpdatedAt: updatedAtValue keeps the timestamp stored before this load,
     * so a failed part request can write it back.
     */
    SharedPreferences updatedAtPrefs;
    String updatedAtValue;

    LinearLayout badgeHolder;
    ResultStats courseProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // The toolbar belongs to the host activity, so its menu button layout is hidden from here
        // while the dashboard is shown.
        Toolbar menuToolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        LinearLayout menuButtonLayout = (LinearLayout) menuToolbar.findViewById(R.id.menu_btn_layout);
        menuButtonLayout.setVisibility(View.GONE);

        getActivity().setTitle(R.string.dashboard_title);

        appDao = AppDao.getInstance(getActivity());

        nameView = (TextView) rootView.findViewById(R.id.name);
        emailView = (TextView) rootView.findViewById(R.id.email);
        badgeHolder = (LinearLayout) rootView.findViewById(R.id.badge_holder);

        taskCompleteText = (TextView) rootView.findViewById(R.id.task_complete_text);
        markedText = (TextView) rootView.findViewById(R.id.marked_text);
        resultText = (TextView) rootView.findViewById(R.id.result_text);

        //Image view reference for loading user image
        userImage = (ImageView) rootView.findViewById(R.id.user_image);

        userInfo = session.getUserDetails();
        appSettings = session.getSettings();
        String name = userInfo.get("name");
        String email = userInfo.get("email");

        nameView.setText(name);
        emailView.setText(email);

        //load user image
        com.squareup.picasso.Picasso.with(getActivity().getApplicationContext())
                .load(userInfo.get("photo"))
                .into(userImage);


        // Starts empty with each new view; only a parsed course summary fills it, so it stays
        // empty offline.
        chapterResults = new ArrayList<ParcelItem>();

        accessInfo = session.getUserDetails();

        //Reference to the list of course parts
        partList = (RecyclerView) rootView.findViewById(R.id.course_part_list);

        // The three bars show the completed, evaluated and passed percentages that loadProgress
        // reads back from the stored stats row.
        taskProgressBar = (CircularProgressBar) rootView.findViewById(R.id.task_progress_bar);
        markedProgressBar = (CircularProgressBar) rootView.findViewById(R.id.marked_progress_bar);
        resultProgressBar = (CircularProgressBar) rootView.findViewById(R.id.result_progress_bar);

        taskProgressBar.setColor(Color.CYAN);
        taskProgressBar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorProgressBg));

        markedProgressBar.setColor(Color.WHITE);
        markedProgressBar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorProgressBg));

        resultProgressBar.setColor(Color.YELLOW);
        resultProgressBar.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorProgressBg));

        // Created empty with each new view; loadParts only appends to it.
        partItems = new ArrayList<>();

        courseProgress = new ResultStats();

        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The tracker comes from the application object; the activity is already attached when
        // onCreate runs, so getActivity is usable here.
        analyticsTracker = ((AppController) getActivity().getApplication()).getDefaultTracker();

        // Session Manager
        session = new SessionManager(getContext());

        // One dialog serves the course request and every part request; it can't be cancelled by
        // the user, so only hideProgress closes it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Send a screen view.
        Log.i(screenTag, "Setting screen name: " + getActivity().getClass().getSimpleName());
        // The screen name and a view hit are sent on every resume, not once per creation.
        analyticsTracker.setScreenName("Dashboard");
        analyticsTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

        //Loadind the parts of the course in background on resume the activity
        loadCourse();
    }

    /**
     * Loads the course parts and all parts content from specified url.
     */
    private void loadParts(final int courseId, final int partId, final int chapterCount,
                           final int chapterCompleted) {

        // Offline, no request is made and the list is shown from partItems as they stand.
        if (isNetworkAvailable()) {
            StringBuilder requestURL = new StringBuilder(400);
            // For course 1 and part 4 the URL ends in /courses/1/parts/4?all-content=1, the flag
            // using the same key the response array is read from.
            requestURL.append("https://lessons.example/api/v1").append("/courses/");
            requestURL.append(courseId).append("/parts/").append(partId);
            requestURL.append("?" + keyAllContent + "=1");

            showProgress();

            // Request a string response from the provided URL.
            com.android.volley.toolbox.StringRequest jsonCourseRequest =
                    new com.android.volley.toolbox.StringRequest(Request.Method.GET, requestURL.toString(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {

                                    // The dialog is dismissed before parsing, so a parse failure
                                    // caught below never leaves it showing.
                                    hideProgress();

                                    JSONArray partsAllContent = null;

                                    try {
                                        JSONObject jsonAllContentObject =
                                                new JSONObject(response);
                                        // optJSONArray returns null when the key is absent; the
                                        // length call then throws and the outer catch ends the
                                        // handler without showing the list.
                                        partsAllContent =
                                                jsonAllContentObject.optJSONArray(keyAllContent);


                                        // Each element of the array is an object whose keys are
                                        // read one by one below; optJSONObject gives null for a
                                        // non-object element, which makes the keys call throw into
                                        // the outer catch.
                                        for (int i = 0; i < partsAllContent.length(); i++) {
                                            JSONObject allContentObject =
                                                    partsAllContent.optJSONObject(i);

                                            // Each key is stored through setLanguage on every
                                            // part, chapter, question and option built from its
                                            // value, so one part id can yield several Part
                                            // objects, one per key.
                                            Iterator<String> it = allContentObject.keys();
                                            while (it.hasNext()) {

                                                // A part that fails to parse is skipped; the others are still read
                                                try {
                                                    // next() is called inside the inner try so a bad
                                                    // entry only skips that key; the loop still moves on
                                                    // because the key was already taken before anything
                                                    // could throw.
                                                    String key = it.next();

                                                    JSONObject partJsonObject =
                                                            allContentObject.optJSONObject(key);

                                                    String name = partJsonObject.optString(keyName);

                                                    Part partObject = new Part();
                                                    // The part id comes from the caller and not from the
                                                    // response.
                                                    partObject.setPartId(partId);
                                                    partObject.setPartName(name);
                                                    partObject.setChapterCount(chapterCount);
                                                    partObject.setChapterCompleted(chapterCompleted);
                                                    partObject.setLanguage(key);

                                                    //Storing Part to local db
                                                    appDao.saveCourse(partObject);

                                                    // Collects this entry's chapters so the Part can
                                                    // carry them once every chapter has parsed.
                                                    ArrayList<ChapterResult> chapterList =
                                                            new ArrayList<>();

                                                    JSONArray chapters = partJsonObject
                                                            .optJSONArray(keyChapter);
                                                    // An entry without a chapter array throws here, and
                                                    // the inner catch drops the whole entry, although
                                                    // its Part has already been passed to saveCourse.
                                                    for (int j = 0; j < chapters.length(); j++) {
                                                        JSONObject chapterJsonObject =
                                                                chapters.optJSONObject(j);
                                                        ChapterResult chapterObject =
                                                                new ChapterResult();

                                                        // getInt throws if a chapter has no numeric id,
                                                        // which again drops the rest of that entry; title,
                                                        // content and result fall back to empty strings
                                                        // through optString.
                                                        int chapterId =
                                                                chapterJsonObject
                                                                        .getInt(keyLessonId);
                                                        String title =
                                                                chapterJsonObject
                                                                        .optString(keyTitle);
                                                        String content =
                                                                chapterJsonObject
                                                                        .optString(keyContent);
                                                        String result =
                                                                chapterJsonObject
                                                                        .optString(keyResult);

                                                        chapterObject.setLanguage(key);
                                                        chapterObject.setPartId(partId);
                                                        chapterObject.setChapterId(chapterId);
                                                        chapterObject.setChapterName(title);
                                                        chapterObject.setPartNameContent(content);
                                                        chapterObject.setResult(result);

                                                        chapterList.add(chapterObject);

                                                        //Storing chapter to local db
                                                        appDao.saveChapter(chapterObject);


                                                        JSONArray questions = chapterJsonObject
                                                                .optJSONArray(keyQuestion);
                                                        // Questions are optional per chapter; a chapter
                                                        // without them is still saved.
                                                        if (questions != null) {
                                                            for (int k = 0;
                                                                 k < questions
                                                                         .length(); k++) {
                                                                JSONObject questionObject =
                                                                        questions.optJSONObject
                                                                                (k);
                                                                // The question's chapter id is read from the
                                                                // question itself, not taken from the enclosing
                                                                // chapter.
                                                                int questionId =
                                                                        questionObject.getInt
                                                                                (
                                                                                        "id");
                                                                int chapter_id =
                                                                        questionObject.getInt(
                                                                                "chapter_id");
                                                                String text =
                                                                        questionObject.getString
                                                                                (
                                                                                        "text");
                                                                String type =
                                                                        questionObject.getString(
                                                                                "type");
                                                                Question question =
                                                                        new Question();

                                                                question.setLanguage(key);
                                                                question.setPartId(partId);
                                                                question.setChapterId(chapter_id);
                                                                question.setQuestionId(questionId);
                                                                question.setQuestion(text);
                                                                question.setType(type);

                                                                //Storing Question to local db
                                                                long rowsSaved = appDao
                                                                        .saveQuestion(question);

                                                                // The return value of saveQuestion only decides
                                                                // which message is logged; a non-positive value does
                                                                // not stop the options from being saved.
                                                                if (rowsSaved > 0) {
                                                                    Log.d("QuestionData ", "Databse " +
                                                                            "updated");
                                                                } else {
                                                                    Log.d("QuestionData ", "Databse " +
                                                                            "not " +
                                                                            "updated");
                                                                }

                                                                // Questions of type fill, in any case, carry no
                                                                // options; every other type must have an option
                                                                // array, or getJSONArray throws and the entry is
                                                                // dropped.
                                                                if (!(type
                                                                        .equalsIgnoreCase("fill"))) {
                                                                    JSONArray mcqArray =
                                                                            questionObject.getJSONArray
                                                                                    ("option");
                                                                    for (int optionIndex = 0;
                                                                         optionIndex < mcqArray
                                                                                 .length(); optionIndex++) {
                                                                        String mcq =
                                                                                mcqArray.optString(
                                                                                        optionIndex);
                                                                        QuestionOption optionQuestion =
                                                                                new QuestionOption();

                                                                        // The option id is its index in the array, so three
                                                                        // options are saved with ids 0, 1 and 2, each tagged
                                                                        // with its language, part, chapter and question.
                                                                        optionQuestion.setOptionId(optionIndex);
                                                                        optionQuestion.setLanguage(key);
                                                                        optionQuestion.setPartId(partId);
                                                                        optionQuestion.setChapterId(chapter_id);
                                                                        optionQuestion
                                                                                .setQuestionId(questionId);
                                                                        optionQuestion.setOptionText(mcq);

                                                                        //Storing Question Option to
                                                                        // local db
                                                                        appDao.saveOption
                                                                                (optionQuestion);


                                                                    }
                                                                }

                                                            }
                                                        }

                                                    }

                                                    // The Part joins partItems only after all of its
                                                    // chapters parsed, so the list never shows a partly
                                                    // read entry.
                                                    partObject.setChapters(chapterList);
                                                    partItems.add
                                                            (partObject);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        //Calling method to load parts in the list view.
                                        showPartList();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // The part is not stored, so the stored updated_at goes back to what it
                            // was and the next load downloads the content again.
                            updatedAtPrefs.edit().putString("updatedAt", updatedAtValue).commit();

                            // HTTP errors carry a networkResponse; timeouts and connection
                            // failures do not, and are told apart by their exact class. Any other
                            // error only hides the dialog.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                // A 401 logs the session out and closes the host activity.
                                if (error.networkResponse.statusCode == 401) {
                                    session.logoutUser();
                                    getActivity().finish();
                                } else if (error.networkResponse.statusCode == 500) {

                                    // For 500, timeout and no connection alike, stored parts for
                                    // the current locale let the list be shown; with none stored,
                                    // a dialog offers a retry or leaving.
                                    if (appDao.listCourses(appSettings
                                            .get("locale")).size() > 0) {

                                        showPartList();
                                    } else {

                                        showErrorDialog(HomeFragment.this.getString(R.string.internal_error));
                                    }

                                }
                            } else if (error.getClass().equals(TimeoutError.class)) {

                                if (appDao.listCourses(appSettings.get("locale")).size() > 0) {

                                    showPartList();
                                } else {
                                    showErrorDialog(HomeFragment.this.getString(R.string.json_time_out_error));
                                }


                            } else if (error.getClass().equals(com.android.volley.NoConnectionError.class)) {

                                if (appDao.listCourses(appSettings
                                        .get("locale")).size() > 0) {

                                    showPartList();
                                } else {

                                    showErrorDialog(HomeFragment.this.getString(R.string.json_server_connect_error));
                                }

                            }

                            hideProgress();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<>();
                            params.put("Accept", "application/json");
                            // Each request is authorised with the access token from the session's
                            // user details; the Accept header asks for a JSON response.
                            params.put("Authorization",
                                    "Bearer " + accessInfo.get("access_token"));
                            params.put("cache-control", "no-cache");
                            params.put("content-type", "application/x-www-form-urlencoded");

                            return params;
                        }

                    };


            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(jsonCourseRequest,
                    tag_json_obj);

        } else {
            // Without a network this shows whatever partItems already holds, which after a fresh
            // view is an empty list.
            showPartList();
        }

    }

    /**
     * Requests the summary of course 1 in the current locale and, from that one response, drives
     * the progress display, the result list, the part download decision and the update prompt.
     */
    private void loadCourse() {


        if (isNetworkAvailable()) {
            StringBuilder requestURL = new StringBuilder(400);
            // The course id in the URL is fixed at 1, while part requests use the id parsed from
            // the response; for the locale en the URL ends in /courses/1?lang=en.
            requestURL.append("https://lessons.example/api/v1").append("/courses/").append(1);
            requestURL.append("?lang=" + appSettings.get("locale"));

            showProgress();

            // Request a string response from the provided URL.
            com.android.volley.toolbox.StringRequest jsonCourseRequest =
                    new com.android.volley.toolbox.StringRequest(Request.Method.GET, requestURL.toString(),
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    hideProgress();

                                    try {
                                        // Parsing the response string into a JSONObject
                                        JSONObject jsonObject = new JSONObject(response);

                                        // optInt gives 0 when the id is absent.
                                        courseId = jsonObject.optInt(keyId);

                                        // getString throws when updated_at is missing, and the
                                        // outer catch then skips progress, results and parts for
                                        // this response.
                                        String updatedAt = jsonObject.getString("updated_at");

                                        JSONObject coureseProgress =
                                                jsonObject.optJSONObject(keyProgress);
                                        // A missing progress object leaves coureseProgress null,
                                        // so this first optInt throws and ends the handler.
                                        int localTotalChapter = coureseProgress
                                                .optInt(keyTotalChapters);

                                        // The counts are final because the bar's click listener
                                        // further down captures them.
                                        final int completedChapter = coureseProgress
                                                .optInt(keyChaptersCompleted);

                                        final int evaluatedChapter = coureseProgress
                                                .optInt(keyChaptersEvaluated);

                                        final int passedChapter = coureseProgress
                                                .optInt(keyChaptersPassed);

                                        final int gainedStars = coureseProgress
                                                .optInt(keyStars);

                                        final int gainedBadge = coureseProgress
                                                .optInt(keyBadge);

                                        // clearResults runs before the new stats are saved with id
                                        // 1, the id that loadProgress then reads back.
                                        appDao.clearResults();

                                        // Percentages are rounded to whole numbers: 3 completed of
                                        // 8 total gives 37.5, which rounds to 38.
                                        int taskCompletion = Math
                                                .round(completedPercent(completedChapter,
                                                        localTotalChapter));
                                        int markedCompletion = Math
                                                .round(evaluatedPercent(evaluatedChapter,
                                                        localTotalChapter));
                                        int resultCompletion = Math
                                                .round(passedPercent(passedChapter,
                                                        localTotalChapter));

                                        // The stats row always uses id 1, the same id the offline
                                        // branch reads back.
                                        ResultStats progressStats = new ResultStats();
                                        progressStats.setResultId(1);
                                        progressStats.setTaskCompleted(taskCompletion);
                                        progressStats.setMarked(markedCompletion);
                                        progressStats.setResults(resultCompletion);
                                        progressStats.setBadge(gainedBadge);
                                        progressStats.setStar(gainedStars);

                                        appDao.saveResult(progressStats);

                                        // The bars are filled from the stored row rather than from
                                        // the local values, the same path the offline branch
                                        // takes.
                                        loadProgress(progressStats.getResultId());

                                        JSONArray partArray = jsonObject.optJSONArray(keyParts);

                                        // Each load lists the results anew, so a resume does not list them twice.
                                        chapterResults.clear();

                                        // This pass only collects results; parts are requested in
                                        // the second pass below, once checkUpdatedAt has decided.
                                        for (int i = 0; i < partArray.length(); i++) {

                                            // getJSONObject throws for a non-object element, which
                                            // ends the handler through the outer catch.
                                            JSONObject partObject = partArray.getJSONObject(i);
                                            String partName = partObject.optString
                                                    (keyName);
                                            JSONArray chapterArray =
                                                    partObject.optJSONArray(keyChapters);

                                            // A part without a chapters array makes chapterArray
                                            // null, and the length call throws into the outer
                                            // catch.
                                            for (int j = 0; j < chapterArray.length(); j++) {

                                                JSONObject chapterObject =
                                                        chapterArray.getJSONObject(j);
                                                ParcelItem chapterItem = new ParcelItem();

                                                // Chapters whose result is none or wait, in any
                                                // case, are left out; a missing result reads as an
                                                // empty string and is kept.
                                                if (!(chapterObject.optString(keyResult)
                                                        .equalsIgnoreCase("none")
                                                        || chapterObject.optString(keyResult)
                                                        .equalsIgnoreCase("wait"))) {
                                                    // The part id comes from the chapter's own part_id,
                                                    // while the part name comes from the enclosing part.
                                                    chapterItem.setPartId(chapterObject.optInt
                                                            (keyPartId));
                                                    chapterItem.setChapterId(chapterObject.optInt(keyLessonId));
                                                    chapterItem.setPartName(partName);
                                                    chapterItem.setChapterName(chapterObject.optString(keyTitle));
                                                    chapterItem.setResult(chapterObject.optString(keyResult));
                                                    chapterItem.setCourseId(courseId);

                                                    chapterResults.add(chapterItem);
                                                }
                                            }
                                        }

                                        // checkUpdatedAt returns true on the first run, or when
                                        // the server timestamp is later than the stored one, after
                                        // storing the new value; every part is then requested
                                        // again. Otherwise the list is drawn from partItems as
                                        // already held.
                                        if (checkUpdatedAt(updatedAt)) {
                                            for (int i = 0; i < partArray.length(); i++) {

                                                JSONObject partObject =
                                                        partArray.getJSONObject(i);


                                                // keyCourseId holds "id" and is read from the part
                                                // object here, so it gives the part's id;
                                                // chapter_count and completed_chapter are passed
                                                // unchanged to each Part built from the download.
                                                int partId = partObject.optInt(keyCourseId);
                                                int totalChapterCount =
                                                        partObject.optInt(keyChapterCount);
                                                int totalCompletedChapter =
                                                        partObject.optInt(keyCompletedChapter);

                                                //Calling method to load all part of the course
                                                loadParts(courseId, partId,
                                                        totalChapterCount,
                                                        totalCompletedChapter);

                                            }
                                        }else{
                                            showPartList();
                                        }

                                        // A missing updates object leaves updateObject null and
                                        // the next line throws; progress, results and parts are
                                        // already handled by then, so only the click listener and
                                        // update prompt are skipped.
                                        JSONObject updateObject = jsonObject.optJSONObject
                                                (keyUpdates);

                                        final String version = updateObject.optString
                                                (keyVersion);
                                        final String updateUrl = updateObject.optString
                                                (keyUpdateUrl);
                                        final String updateMessage = updateObject.optString
                                                (keyUpdateMessage);

                                        // The listener is set only after a summary has been
                                        // parsed, so offline the bar gets none from this code. It
                                        // opens the results only when online with completedChapter
                                        // and evaluatedChapter both above zero; completed chapters
                                        // with none evaluated give a toast, and anything else does
                                        // nothing.
                                        resultProgressBar
                                                .setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        if (isNetworkAvailable()) {
                                                            if (completedChapter > 0) {
                                                                if (evaluatedChapter > 0) {
                                                                    Intent i = new Intent(getActivity(),
                                                                            ResultActivity.class);
                                                                    Bundle mbundle =
                                                                            new Bundle();
                                                                    // The result list from the latest summary goes into
                                                                    // the bundle under the key resultList.
                                                                    mbundle.putParcelableArrayList
                                                                            ("resultList",
                                                                                    chapterResults);

                                                                    i.putExtras(mbundle);
                                                                    HomeFragment.this.startActivity(i);
                                                                } else {

                                                                    Toast.makeText(getActivity()
                                                                            .getApplicationContext
                                                                                    (), R.string
                                                                            .no_result_message, Toast
                                                                            .LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            }
                                                        }
                                                    }
                                                });

                                        // The update check runs only when the host activity's
                                        // intent has the splash extra equal to splashActivity,
                                        // ignoring case; a missing extra gives null, which
                                        // equalsIgnoreCase treats as no match.
                                        if ("splashActivity".equalsIgnoreCase(getActivity()
                                                .getIntent()
                                                .getStringExtra("splash"))
                                                ) {


                                            try {

                                                PackageInfo packageInfo = getActivity()
                                                        .getPackageManager()
                                                        .getPackageInfo(getActivity().getPackageName(), 0);

                                                String versionName = packageInfo.versionName;


                                                // Any difference from the installed versionName,
                                                // ignoring case, prompts for an update, not only a
                                                // higher version; an empty server version never
                                                // prompts.
                                                if (!version.equalsIgnoreCase(versionName)) {
                                                    if (version.equals("")) {
                                                        //do nothing
                                                    } else {
                                                        showUpdateDialog(updateMessage, updateUrl);
                                                    }
                                                }
                                            } catch (PackageManager.NameNotFoundException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }


                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {

                            // Same handling as in the part request, except that the stored
                            // updated_at is left alone, since checkUpdatedAt only runs after a
                            // summary has been parsed.
                            if (error.networkResponse != null && error.networkResponse.data != null) {
                                if (error.networkResponse.statusCode == 401) {
                                    session.logoutUser();
                                    getActivity().finish();
                                } else if (error.networkResponse.statusCode == 500) {

                                    if (appDao.listCourses(appSettings.get("locale")).size() > 0) {

                                        showPartList();
                                    } else {

                                        showErrorDialog(HomeFragment.this.getString(R.string.internal_error));
                                    }

                                }
                            } else if (error.getClass().equals(TimeoutError.class)) {

                                if (appDao.listCourses(appSettings.get("locale")).size() > 0) {

                                    showPartList();
                                } else {
                                    showErrorDialog(HomeFragment.this.getString(R.string.json_time_out_error));
                                }


                            } else if (error.getClass().equals(com.android.volley.NoConnectionError.class)) {

                                if (appDao.listCourses(appSettings.get("locale")).size() > 0) {

                                    showPartList();
                                } else {

                                    showErrorDialog(HomeFragment.this.getString(R.string.json_server_connect_error));
                                }

                            }


                            hideProgress();
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> params = new HashMap<>();
                            params.put("Accept", "application/json");
                            params.put("Authorization",
                                    "Bearer " + accessInfo.get("access_token"));
                            params.put("cache-control", "no-cache");
                            params.put("content-type", "application/x-www-form-urlencoded");

                            return params;
                        }

                    };

            // Set the timeout for this request
            jsonCourseRequest.setRetryPolicy(
                    new com.android.volley.DefaultRetryPolicy(requestTimeout, 1, 1.0F));

            // Add the request to the RequestQueue.
            AppController.getInstance().addToRequestQueue(jsonCourseRequest,
                    tag_json_obj);

        } else {
            // Offline, the list shows partItems as they stand and the bars come from the last
            // stored stats row, id 1.
            showPartList();
            loadProgress(1);
        }

    }

    /**
     * Hides the progress dialog or spinner.
     */
    private void hideProgress() {

        //hides progress dialog if its showing
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    /**
     * Shows a progress dialog or spinner.
     */
    private void showProgress() {

        //shows progress dialog if its not already showing
        if (!progressDialog.isShowing()) {
            // The isShowing check lets the course request and several part requests call this in
            // turn without showing the dialog twice.
            progressDialog.show();
        }

    }

    /**
     * Shows the parts in the list view.
     */
    private void showPartList() {

        // A new adapter is built on every call, so the list reflects partItems at that moment;
        // each part response calls this again.
        final AppDao mAppDao = AppDao.getInstance(getActivity());

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        final PartListAdapter partListAdapter = new PartListAdapter(getActivity(), partItems, appSettings.get("locale"));

        partList.setLayoutManager(layoutManager);

        // specify an adapter
        partList.setAdapter(partListAdapter);

        // Set a listener interface for recycler view item click.
        partListAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked position indexes the stored parts for the current locale, not
                // partItems, so the two lists are taken to be in the same order.
                Part mPart = mAppDao.listCourses(appSettings.get("locale")).get(position);

                ChapterListFragment chapterFragment = new ChapterListFragment();

                int partId = mPart.getPartId();
                String partName = mPart.getPartName();

                // Sending the part object to the chapter fragment to show the chapter list
                Bundle mbundle = new Bundle();

                // part_no is the 1-based position, so the first row is part 1; course_id is 0 if
                // no summary has been parsed yet.
                mbundle.putInt("part_no", position + 1);
                mbundle.putInt("part_id", partId);
                mbundle.putInt("course_id", courseId);
                mbundle.putString("part_title", partName);

                chapterFragment.setArguments(mbundle);

                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replacing the content frame and adding to the back stack lets Back return to the
                // dashboard, whose onResume then loads the course again.
                transaction.replace(R.id.content_frame, chapterFragment);
                transaction.addToBackStack(null);
                transaction.commit();

            }

        });
    }

    /**
     * Decides whether part content must be downloaded again by comparing the server's updated_at
     * with the one in shared preferences, and stores the server value whenever it returns true.
     */
    private Boolean checkUpdatedAt(final String updatedAt) {

        updatedAtPrefs =getActivity().getApplicationContext().getSharedPreferences
                ("updatedAt", Context.MODE_PRIVATE);
        // updatedAtValue keeps this old value even after a new one is stored, and loadParts' error
        // listener writes it back.
        updatedAtValue = updatedAtPrefs.getString("updatedAt", "");

        try {
            // An empty stored value means nothing has been recorded yet, so the server value is
            // stored unparsed and a download is asked for.
            if (updatedAtValue.equalsIgnoreCase("")) {
                SharedPreferences.Editor editor = updatedAtPrefs.edit();

                editor.putString("updatedAt", updatedAt);
                editor.commit();

                return true;

            } else {
                //HH converts hour in 24 hours format (0-23)
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // Both strings are parsed with the same pattern. A stored value one second earlier
                // than the server's counts as before it, so the newer value is stored and true
                // returned; equal or later stored values return false, and a parse failure falls
                // through the catch to false.
                Date d1 = format.parse(updatedAt);
                Date d2 = format.parse(updatedAtValue);
                if (d2.before(d1)) {
                    SharedPreferences.Editor editor = updatedAtPrefs.edit();

                    editor.putString("updatedAt", updatedAt);
                    editor.commit();

                    return true;
                } else if (d2.after(d1)) {
                    return false;
                } else if (d2.equals(d1)) {
                    return false;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Reads the stored stats with the given id and applies each row to the badges, bars and
     * percentage labels; with several rows the last one wins, and with none the views keep what
     * they showed.
     */
    private void loadProgress(int resultId) {
        Cursor coursePart = AppDao.getInstance(getActivity()).queryResults(resultId);

        while (coursePart.moveToNext()) {

            int tasksCompletion = coursePart.getInt(coursePart.getColumnIndex
                    ("task_completed"));
            int tasksMarkedCompletion = coursePart.getInt(coursePart.getColumnIndex
                    ("marked"));
            int tasksResultCompletion = coursePart.getInt(coursePart.getColumnIndex
                    ("results"));

            int requiredStars = coursePart.getInt(coursePart.getColumnIndex
                    ("star"));

            int requiredBadge = coursePart.getInt(coursePart.getColumnIndex
                    ("badge"));

            showBadges(requiredStars, requiredBadge);

            taskProgressBar.setProgress(tasksCompletion);
            markedProgressBar.setProgress(tasksMarkedCompletion);
            resultProgressBar.setProgress(tasksResultCompletion);

            taskCompleteText.setText(tasksCompletion + "%");
            markedText.setText(tasksMarkedCompletion + "%");
            resultText.setText(tasksResultCompletion + "%");
        }
        // The cursor is closed only after every row has been read.
        coursePart.close();
    }


    /**
     * Rebuilds the badge row from scratch on each call. 3 stars with no badge show three star
     * images; any nonzero badge shows one trophy and no stars; both zero leave the row empty.
     */
    private void showBadges(final int requiredStars, final int requiredBadge) {
        badgeHolder.removeAllViews();

        // Stars are shown only while no badge has been earned
        if (requiredStars != 0 && requiredBadge == 0) {
            for (int i = 0; i < requiredStars; i++) {
                ImageView imageView = new ImageView(getActivity().getApplicationContext());
                // set the layout for image view
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // set layout to imageView
                imageView.setLayoutParams(lp);
                imageView.setImageResource(R.drawable.ic_star);

                badgeHolder.addView(imageView);
            }
        }

        if (requiredBadge != 0) {

            ImageView imageView = new ImageView(getActivity().getApplicationContext());
            // set the layout for image view
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // set layout to imageView
            imageView.setLayoutParams(lp);
            imageView.setImageResource(R.drawable.ic_trophy);

            badgeHolder.addView(imageView);
        }
    }


    /**
     * Offers the user to open the update url or to postpone the update.
     */
    public void showUpdateDialog(String message, final String updateUrl) {
        // The dialog cannot be dismissed by back or outside taps, so one of its two buttons must
        // be chosen.
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(message);
        // The positive button is the later choice and only closes the dialog; the negative button
        // is the update choice.
        builder.setPositiveButton(getString(R.string.title_later), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(getString(R.string.title_update),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The update url is opened with ACTION_VIEW, so whichever app handles that
                        // uri shows it.
                        Intent browserIntent =
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(updateUrl));
                        startActivity(browserIntent);

                    }
                });


        builder.show();
    }


    /**
     * Gives the share as a percentage in float: 5 of 20 gives 25.0. The float cast keeps the
     * fraction, which integer division would drop to 0.
     */
    public float completedPercent(int completedChapter, int totalChapter) {
        return ((float) completedChapter / totalChapter) * 100;
    }


    /**
     * Checks if the internet connection is available to app or not.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        // Only tells whether a network is connected, not whether the server is reachable, so the
        // request error listeners still handle connection failures.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }


    /**
     * Same formula as completedPercent, for evaluated chapters: 2 of 8 gives 25.0.
     */
    public float evaluatedPercent(int evaluatedChapter, int totalChapter) {
        return ((float) evaluatedChapter / totalChapter) * 100;
    }


    /**
     * Shows an error with the choice to retry loading the course or to close the screen.
     */
    public void showErrorDialog(String message) {

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        // Not cancelable, so the user must either retry or leave.
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Retry repeats the whole course load, including the update check and
                        // possibly the part downloads.
                        loadCourse();

                    }
                });
        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                        // Cancel closes the host activity, not just the dialog.
                        getActivity().finish();

                    }
                });

        builder.show();
    }


    public float passedPercent(int passedChapter, int totalChapter) {
        // Same formula, for passed chapters: 1 of 8 gives 12.5, which loadCourse rounds to 13.
        return ((float) passedChapter / totalChapter) * 100;
    }

}
