/*
 * Shows a list of parcelable result items handed over by the launching screen and, on tap, sends
 * redo items to QuestionsActivity. The list taken from the intent extras feeds the adapter and is
 * also what the click listener indexes, so an adapter position maps straight to an item. For a
 * redo item the listener copies that item's part and chapter titles and its course, part and
 * chapter ids into the extras of the new screen.
 */
package com.nortevia.rahesukoon;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.nortevia.rahesukoon.adapter.ResultListAdapter;
import com.nortevia.rahesukoon.model.ParcelItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the list passed in the "resultList" extra. Tapping an item whose result is "redo"
 * opens QuestionsActivity for it.
 */
public class ResultActivity extends AppCompatActivity
{
    RecyclerView resultList;
    /**
     * Shared by the adapter and the click listener, so position i from the adapter indexes this
     * list directly.
     */
    ArrayList<ParcelItem> results;
    SessionManager session;
    HashMap<String, String> userData;
    private ProgressDialog progressDialog;
    String requestTag = "json_obj_req";
    //========================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_status);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbar_title_result));
        toolbar.setTitleTextColor(Color.WHITE);
        this.setSupportActionBar(toolbar);
        // The toolbar's back arrow runs onBackPressed, so it acts like the system back button.
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.arrow_light, null));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        resultList = (RecyclerView) findViewById(R.id.result_list);

        this.session = new SessionManager(getApplicationContext());
        this.userData = this.session.getUserDetails();

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.please_wait));
        this.progressDialog.setCancelable(false);

        Bundle bundle = getIntent().getExtras();
        // A null result here, or missing extras, would fail when the adapter or the click handler
        // uses it.
        results = bundle.getParcelableArrayList("resultList");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // The adapter receives the list exactly as read from the extras; no sorting or filtering
        // happens here.
        ResultListAdapter adapter = new ResultListAdapter(getApplicationContext(), results);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(adapter);

        // The listener is set after setAdapter, on the same adapter instance the RecyclerView
        // uses.
        adapter.setListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int i)
            {
                // The comparison ignores case. Every other result does nothing on tap.
                if(results.get(i).getResult().equalsIgnoreCase("redo"))
                {
                    // A new Bundle carries the item's two titles and three ids as separate extras;
                    // this screen stays on the back stack underneath.
                    Intent questionsIntent = new Intent(getApplicationContext(), QuestionsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("part_title", results.get(i).getPartName());
                    bundle.putString("chapter_title", results.get(i).getChapterName());
                    bundle.putInt("course_id", results.get(i).getCourseId());
                    bundle.putInt("part_id", results.get(i).getPartId());
                    bundle.putInt("chapter_id", results.get(i).getChapterId());
                    questionsIntent.putExtras(bundle);
                    startActivity(questionsIntent);
                }
            }
        });
    }
    //========================================================================================================================
}
