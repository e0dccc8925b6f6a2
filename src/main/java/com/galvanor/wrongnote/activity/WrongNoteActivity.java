/*
 * Shows two tabs over one content frame and swaps the fragment in that frame on each tab click.
 * Both fragments come from FragmentFactory, which caches them by index, so a switch reuses the
 * same knowledge (0) and favourites (2) instances rather than creating new ones. The selected
 * state of the two TextViews marks which tab is shown.
 */
package com.galvanor.wrongnote.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galvanor.wrongnote.R;
import com.galvanor.wrongnote.fragment.FragmentFactory;

/**
 * The main screen: the knowledge-point tab and the favourites tab. A tab switch replaces the shown
 * fragment, so each tab stops when left and starts and resumes when shown.
 */
public class WrongNoteActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView knowledgeTab;
    private TextView collectionTab;
    private Fragment knowledgeFragment;
    private Fragment collectionFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_note);
        knowledgeTab = (TextView) findViewById(R.id.tv_tab_knowledge);
        collectionTab = (TextView) findViewById(R.id.tv_tab_collection);
        knowledgeTab.setOnClickListener(this);
        collectionTab.setOnClickListener(this);
        knowledgeFragment = FragmentFactory.getFragment(0);
        collectionFragment = FragmentFactory.getFragment(2);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_content, knowledgeFragment)
                .commit();
        // The first tab is marked selected by hand because no click has happened yet; after this,
        // onClick keeps exactly one of the two tabs selected.
        knowledgeTab.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the knowledge tab counts as the favourites tab.
        boolean knowledge = v.getId() == R.id.tv_tab_knowledge;
        knowledgeTab.setSelected(knowledge);
        collectionTab.setSelected(!knowledge);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, knowledge ? knowledgeFragment : collectionFragment)
                .commit();
    }
}
