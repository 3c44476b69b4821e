/*
 * Shows one chapter's text from the local database and lets the reader pinch to resize it and open
 * notes, questions or responses from a floating button menu. onCreateView wires the toolbar,
 * buttons and gestures, then reads the fragment arguments and calls loadContent. loadContent fills
 * the title and body and, through updateResultView, decides whether the question button is
 * offered. onClick routes taps on the menu buttons and the responses area, and toggleFabMenu keeps
 * the menu's visibility, clickability, animations and menuOpen in step. FontScaleListener turns
 * pinch steps into 2-pixel text size changes that it saves to preferences, and the drawer stays
 * locked until onDestroyView.
 */
package com.nortevia.rahesukoon;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortevia.rahesukoon.database.AppDao;

import java.util.HashMap;

public class ChapterContentFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private final String logTag = this.getClass().getSimpleName();
    /**
     * The open and close animations are shared by both secondary buttons, while the rotate pair
     * only plays on the main option button.
     */
    private Animation fabOpenAnim;
    private Animation fabCloseAnim;
    private Animation rotateForwardAnim;
    private Animation rotateBackwardAnim;

    private FloatingActionButton fabOption;
    private FloatingActionButton fabNotes;
    private FloatingActionButton fabQuestion;

    private String chapterName;
    private String partTitle;

    LinearLayout fabMenuOptions;
    LinearLayout responsesLayout;
    /**
     * Wraps the question button; updateResultView shows or hides it according to the chapter's
     * stored result.
     */
    LinearLayout fabQuestionLayout;

    /**
     * Toolbar
     */
    Toolbar toolbar;

    /**
     *  Chapter content screen UI view
     */
    TextView contentTitle;
    TextView contentText;

    /**
     * Both maps come from separate getSettings calls, and only localeMap's "locale" entry is read;
     * it must be present because equalsIgnoreCase is called on it directly.
     */
    HashMap<String, String> settingsMap, localeMap;

    /*
     * Session manager class instance
     */
    SessionManager settings;

    /**
     * Application Controller instance
     */
    AppController appController;

    /**
     * Progress dialog
     */
    ProgressDialog progressDialog;

    private String idKey = "id";
    private String titleKey = "title";
    private String partIdKey = "part_id";
    private String contentKey = "content";
    private String pdfFileKey = "pdf_file";
    private String resultKey = "result";
    String requestTag = "json_obj_req";

    /**
     * These are copied from the arguments in onCreateView, falling back to 0 when a key is
     * missing, and passed on when the questions screen is opened.
     */
    int partId, courseId, chapterId, partNo;

    /**
     * True while the option menu is expanded; it starts collapsed and only toggleFabMenu flips it.
     */
    private Boolean menuOpen = false;

    //View for shadow background
    View shadowView;

    /**
     * It is fed only from contentText's touch listener and reports each scale step to
     * FontScaleListener.
     */
    ScaleGestureDetector scaleDetector;

    /**
     * Analytics
     */
    private com.google.android.gms.analytics.Tracker tracker;

    public ChapterContentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_chapter_content, container, false);
        setHasOptionsMenu(false);
        // The toolbar belongs to the host activity, so changes made to it here outlive this view;
        // onDestroyView removes the navigation listener again.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        LinearLayout btnLayout = (LinearLayout)toolbar.findViewById(R.id.menu_btn_layout);
        btnLayout.setVisibility(View.GONE);
        toolbar.setTitle(getString(R.string.toolbar_title_chapter_content));
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((NavHost) getActivity()).setDrawerLocked(true);
        // Up navigation acts like the back key, so getting back to the chapter list relies on the
        // back stack entry the list adds when it opens this fragment.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        /**
         * Floating Action Bar
         */
        fabOption = (FloatingActionButton) view.findViewById(R.id.fab_option);
        fabNotes = (FloatingActionButton) view.findViewById(R.id.fab_notes);
        fabQuestion = (FloatingActionButton) view.findViewById(R.id.fab_question);
        fabMenuOptions = (LinearLayout) view.findViewById(R.id.fab_menu_options);
        fabQuestionLayout = (LinearLayout) view.findViewById(R.id.fab_question_layout);
        responsesLayout = (LinearLayout) view.findViewById(R.id.responses_layout);
        shadowView = view.findViewById(R.id.shadowView);
        scaleDetector = new ScaleGestureDetector(getActivity().getApplicationContext(), new FontScaleListener());

        /**
         * Application Controller instance
         */
        appController = (AppController) getActivity().getApplication();

        TextView partIdView = (TextView) view.findViewById(R.id.input_part_id);
        contentTitle = (TextView) view.findViewById(R.id.content_title);
        contentText = (TextView) view.findViewById(R.id.content_text);

        /**
         * Create and initialize session manager
         */
        settings = new SessionManager(getContext());

        /**
         * Get app setting values
         */
        settingsMap = settings.getSettings();
        localeMap = settings.getSettings();
        // For the "fa" locale the three text views get the app typeface and fixed sp sizes; other
        // locales keep the layout's fonts and sizes.
        if(localeMap.get("locale").equalsIgnoreCase("fa")) {
            appController.applyTypeface(getActivity(), contentTitle);
            appController.applyTypeface(getActivity(), contentText);
            appController.applyTypeface(getActivity(), partIdView);
            partIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            contentTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        /**
         * Listener to support pinch to zoom functionality for changing content text size
         */
        contentText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A single finger is consumed without reaching the scale detector, so one-finger
                // touches on the body text have no effect here.
                if (event.getPointerCount() == 1) {
                    return true; // consume the touch event
                }

                // getAction is compared without masking, so only plain DOWN, MOVE and UP match;
                // pointer-down and pointer-up events from the second finger fall through to the
                // last return and are consumed.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // While two fingers move, the parent is told not to intercept, which keeps
                        // a scrolling container from taking the gesture away from the scale
                        // detector.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        scaleDetector.onTouchEvent(event);
                        return true;
                }
                return true;
            }
        });

        /**
         * Load the animation
         */
        fabOpenAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fab_open);
        fabCloseAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.fab_close);
        rotateForwardAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate_forward);
        rotateBackwardAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.rotate_backward);
        // All four listeners point to this fragment, and onClick tells them apart by view id.
        fabOption.setOnClickListener(this);
        fabNotes.setOnClickListener(this);
        fabQuestion.setOnClickListener(this);
        responsesLayout.setOnClickListener(this);

        /**
         * Progress dialog
         */
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // Without arguments nothing is loaded, and the title, body and part label keep their
        // layout defaults.
        Bundle bundle =  getArguments();
        if (bundle != null) {
            partTitle = bundle.getString("part_title", null);
            partNo = bundle.getInt("part_no", 0);
            partId = bundle.getInt("part_id", 0);
            chapterId = bundle.getInt("chapter_id", 0);
            courseId = bundle.getInt("course_id", 0);
            int chapterNumber = bundle.getInt("chapter_number", 0);

            // With part_no 3, the label is the part title string followed by " 3".
            partIdView.setText(getString(R.string.title_part)+" "+partNo);

            loadContent(localeMap.get("locale"), partId, chapterId, chapterNumber);
        }
        return view;
    }

    /**
     * This runs before onCreateView and onResume, so the tracker is ready when onResume sends the
     * screen view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getActivity().getApplication();
        tracker = application.getDefaultTracker();
    }

    /**
     * Queries the chapter for the locale, part and chapter, and for each row returned overwrites
     * the title, body and question button state. With several rows the last one shows, and with
     * none the views and chapterName stay unchanged. The title joins the display number and the
     * name, so chapterNo 2 and name "Calm" give "2. Calm". Body text is used as-is for "fa" and is
     * parsed as HTML otherwise, using the flag-taking fromHtml on Android N and later.
     */
    private void loadContent(final String locale, final int partId, final int chapterId, final int chapterNo ) {
        AppDao dao = AppDao.getInstance(getActivity());
        Cursor data = dao.queryChapter(locale, partId, chapterId);
        while (data.moveToNext()) {
            chapterName = data.getString(data.getColumnIndex("chapter_name"));
            contentTitle.setText(String.valueOf(chapterNo).concat(". ").concat(chapterName));

            String contentText = data.getString(data.getColumnIndex("part_name_content"));

            String result = data.getString(data.getColumnIndex("result"));
            updateResultView(result);

            if(locale.equalsIgnoreCase("fa")) {
                this.contentText.setText(contentText);
            }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                this.contentText.setText(Html.fromHtml(contentText, Html.FROM_HTML_MODE_LEGACY));
            }else{
                this.contentText.setText(Html.fromHtml(contentText));
            }
        }
        data.close();
    }

    /**
     * Checks whether an active network connection is available
     * **/
    private boolean isNetworkAvailable(){
        // Returns true only when an active network exists and reports itself connected; with no
        // active network the info is null and the result is false.
        ConnectivityManager connectivityManager =
                (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set screen name.
        tracker.setScreenName("Chapter Content Screen");

        // Send a screen view.
        tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Helper method to open the Responses activity
     */
    public void openResponses() {
        // onClick calls this only after the network check and then returns before its own
        // zero-length transition, so these slide animations stay in effect.
        Intent intent = new Intent(getActivity(), ResponseActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public void toggleFabMenu() {
        // Both branches keep menuOpen, the secondary buttons' clickability and the visibility of
        // the menu and the shadow in step, so the hidden buttons take no taps after the menu
        // closes.
        if (menuOpen) {
            fabOption.startAnimation(rotateBackwardAnim);
            fabNotes.startAnimation(fabCloseAnim);
            fabQuestion.startAnimation(fabCloseAnim);
            fabNotes.setClickable(false);
            fabQuestion.setClickable(false);
            fabMenuOptions.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
            menuOpen = false;
        } else {
            fabOption.startAnimation(rotateForwardAnim);
            fabNotes.startAnimation(fabOpenAnim);
            fabQuestion.startAnimation(fabOpenAnim);
            fabNotes.setClickable(true);
            fabQuestion.setClickable(true);
            fabMenuOptions.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
            menuOpen = true;
        }
    }

    /**
     * Shows the question button for "none" and "redo" and hides it for "pass" and "wait"; any
     * other value leaves it as it was. result must not be null, since a switch on a null String
     * throws NullPointerException.
     */
    public void updateResultView(String result) {
        switch (result) {
            case "pass":
            case "wait":
                fabQuestionLayout.setVisibility(View.GONE);
                break;
            case "none":
            case "redo":
                fabQuestionLayout.setVisibility(View.VISIBLE);
                break;
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        /**
         *  disable toolbar navigation
         */
        ((NavHost) getActivity()).setDrawerLocked(false);
        // The toolbar belongs to the activity, so the listener set in onCreateView is removed
        // here, together with unlocking the drawer.
        toolbar.setNavigationOnClickListener(null);
    }

    /**
     * Handle click actions
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // The option button only toggles the menu, while the notes and question buttons toggle it
        // first and then start their screen. The notes path and a successful question launch reach
        // the zero-length transition after the switch; every other path returns before it.
        switch (view.getId()) {
            case R.id.fab_option:
                toggleFabMenu();
                return;
            case R.id.fab_notes:
                toggleFabMenu();
                startActivity(new Intent(getActivity(), NotesActivity.class));
                break;
            case R.id.fab_question:
                toggleFabMenu();
                AppDao dao = AppDao.getInstance(getActivity().getApplicationContext());
                // The questions screen opens only when the DAO lists at least one question for
                // this locale, part and chapter; otherwise a toast is shown, although the menu has
                // already been toggled.
                if(dao.listQuestions(localeMap.get("locale"), partId, chapterId).size()>0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("part_no", partNo);
                    bundle.putInt("part_id", partId);
                    bundle.putInt("course_id", courseId);
                    bundle.putInt("chapter_id", chapterId);
                    // chapterName holds whatever loadContent last read, or null if no row was
                    // found.
                    bundle.putString("chapter_title", chapterName);
                    bundle.putString("part_title", partTitle);
                    Intent intent = new Intent(getActivity(), QuestionsActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent); //call intent
                } else {
                    Toast.makeText(getActivity(), R.string.no_question_messsage, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.responses_layout:
                if (isNetworkAvailable()) {
                    openResponses();
                } else {
                    Toast.makeText(getActivity(), R.string.internet_connection, Toast.LENGTH_SHORT).show();
                }
                return;
            default:
                return;
        }
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Each scale callback moves the body text by 2 pixels, up when the fingers spread and down
     * when they pinch, however far they moved.
     */
    public class FontScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float currentFontSize = contentText.getTextSize();
            float scaleFactor = detector.getScaleFactor();
            // getTextSize is in pixels, so the new size is applied with COMPLEX_UNIT_PX; for
            // example, 40px with a factor of 1.1 gives 42px.
            float fontSize = currentFontSize+((scaleFactor >1) ?2 : (scaleFactor <1) ? -2 : 0);

            // A new size must be above 28 and at most 48 pixels, so from 30px a pinch computes 28
            // and is refused, and a size already outside that band, such as 60px, cannot change in
            // either direction. Returning false tells the detector the event was not handled, so
            // it keeps accumulating scale.
            if (fontSize <=28  || fontSize>48) return false;  // keep within size limits
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            try {
                // Each accepted step blocks the calling thread for 10 ms, and an interruption is
                // only logged.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //Store the new size to preferences
            SharedPreferences.Editor editor = getActivity().getApplicationContext()
            .getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
            // The accepted pixel size is saved under "TXTSIZE" in the private "MyPref" file, and
            // commit writes it synchronously before onScale returns.
            editor.putFloat("TXTSIZE", fontSize);
            editor.commit();
            return true;
        }
    }
}
