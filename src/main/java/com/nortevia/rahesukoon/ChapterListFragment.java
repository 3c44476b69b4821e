/*
 * Lists the chapters of one course part and opens a chosen chapter's content in place of the list.
 * onCreate builds the SessionManager that onCreateView then uses to read the locale, so the
 * Fragment lifecycle's order of those two calls matters. onCreateView sets up the host toolbar and
 * drawer lock, labels the part from the arguments and calls loadChapters. The click listener in
 * loadChapters builds the arguments that ChapterContentFragment reads. Both the toolbar's
 * navigation and the back key start MainActivity and finish the current activity instead of
 * popping fragments.
 */
package com.nortevia.rahesukoon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortevia.rahesukoon.adapter.ChapterListAdapter;
import com.nortevia.rahesukoon.database.AppDao;
import com.nortevia.rahesukoon.model.ChapterResult;

import java.util.ArrayList;
import java.util.HashMap;

public class ChapterListFragment extends android.support.v4.app.Fragment {

    /**
     * Toolbar
     */
    Toolbar toolbar;

    /**
     * Chapter list screen UI view
     */
    TextView partTitleView;

    /**
     * Both maps come from separate settings reads; only localeMap's "locale" entry is used, and it
     * must exist because equalsIgnoreCase is called on it.
     */
    HashMap<String, String> settingsMap;
    HashMap<String, String> localeMap;

    RecyclerView recyclerView;
    View separatorView;

    /**
     * This is the list handed to the adapter; loadChapters puts a single empty ChapterResult in
     * it.
     */
    private ArrayList<ChapterResult> chapters;

    /*
    * Session manager class instance
    */
    SessionManager settings;

    private String idKey = "id";
    private String nameKey = "name";
    private String chapterKey = "chapter";
    private String itemIdKey = "id";
    private String titleKey = "title";
    private String pdfFileKey = "pdf_file";
    String requestTag = "json_obj_req";

    /**
     * Progress dialog
     */
    private ProgressDialog progressDialog;

    /**
     * It is stored as a field and also passed into loadChapters, so it reaches each chapter click.
     */
    private int partNo;

    public ChapterListFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chapter, container, false);
        setHasOptionsMenu(false);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        LinearLayout btnLayout = (LinearLayout)toolbar.findViewById(R.id.menu_btn_layout);
        btnLayout.setVisibility(View.GONE);
        toolbar.setTitle(getString(R.string.toolbar_title_chapter));
        ((android.support.v7.app.AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The handler casts the host to MainActivity, so this fragment expects MainActivity as its
        // host; it starts a new MainActivity without animation and finishes the current one.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * Change activity
                 */
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                ((MainActivity) getActivity()).overridePendingTransition(0, 0);
                getActivity().finish();
            }
        });

        /**
         * Enable toolbar navigation
         */
        ((NavHost) getActivity()).setDrawerLocked(true);
        TextView partIdView = (TextView) view.findViewById(R.id.input_part_id);
        this.partTitleView = (TextView) view.findViewById(R.id.part_title);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.chapter_list_view);
        this.separatorView = view.findViewById(R.id.seperator_view);

        /**
         * Initialize chapters list
         */
        chapters = new ArrayList<>();

        /**
         * Get app setting values
         */
        settingsMap = settings.getSettings();
        localeMap = settings.getSettings();
        if(localeMap.get("locale").equalsIgnoreCase("fa")) {
            AppController appController = (AppController)getActivity().getApplication();
            appController.applyTypeface(getActivity(), partTitleView);
            appController.applyTypeface(getActivity(), partIdView);
            this.partTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            partIdView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }

        Bundle bundle =  getArguments();
        if (bundle != null) {
            // Missing int keys default to 0, while part_title has no default and can be null,
            // which leaves the title view empty.
            partNo = bundle.getInt("part_no", 0);
            int partId = bundle.getInt("part_id", 0);
            int courseId = bundle.getInt("course_id", 0);
            String partTitle = bundle.getString("part_title");

            partIdView.setText(getString(R.string.title_part)+" "+partNo);
            partTitleView.setText(partTitle);

            loadChapters(partId, partNo, partTitle);
        }
        return view;
    }

    /**
     * This runs before onCreateView, which reads settings created here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Create and initialize session manager
         */
        settings = new SessionManager(getContext());

        /**
         * Progress dialog
         */
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
    }

    /**
     * The adapter receives the part id, the locale and the single-entry chapters list. The
     * listener maps a tapped position back to a chapter by listing the part's chapters from the
     * DAO again, so adapter positions must follow that list's order.
     */
    private void loadChapters(final int partId, final int partNo, final String partTitle) {
        final AppDao dao = AppDao.getInstance(getActivity());

        ChapterResult chapter = new ChapterResult();
        chapters.add(chapter);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

        ChapterListAdapter adapter = new ChapterListAdapter(getActivity(), partId, localeMap.get("locale"), chapters);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        adapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 gives the first chapter the DAO lists and chapter_number 1, which
                // ChapterContentFragment shows as "1. " before the chapter name.
                ChapterResult chapter = dao.listChapters(localeMap.get("locale"), partId).get(position);
                ChapterContentFragment fragment = new ChapterContentFragment();
                Bundle bundle = new Bundle();
                bundle.putString("part_title", partTitle);
                bundle.putInt("part_no", partNo);
                bundle.putInt("part_id", partId);
                bundle.putInt("chapter_id", chapter.getChapterId());
                bundle.putInt("chapter_number", position+1);
                fragment.setArguments(bundle);

                //Show chapter content fragment
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, fragment);
                // The back stack entry lets ChapterContentFragment, whose up button calls
                // onBackPressed, return to this list.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        /**
         * disable toolbar navigation
         */
        ((NavHost) getActivity()).setDrawerLocked(false);
        // The drawer is unlocked and the navigation listener dropped because the toolbar belongs
        // to the activity and stays after this view is gone.
        toolbar.setNavigationOnClickListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable in touch mode and hold focus for its key listener to
        // receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the back key leaves, once, when it is let go.
                if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) return false;
                /**
                 * Change activity
                 */
                Intent intent = new Intent(getActivity(), MainActivity.class);
                // Back from the list reloads MainActivity with no transition and ends the current
                // activity, the same as the toolbar's navigation.
                startActivity(intent);
                ((MainActivity) getActivity()).overridePendingTransition(0, 0);
                getActivity().finish();

                return true;
            }
        } );
    }
}
