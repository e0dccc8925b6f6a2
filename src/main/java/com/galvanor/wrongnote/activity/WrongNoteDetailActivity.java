package com.galvanor.wrongnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.galvanor.wrongnote.fragment.FragmentFactory;
import com.galvanor.wrongnote.util.SpUtils;

/**
 * Shows the fragment its "index" extra names; the knowledge point it was opened for (subjectId,
 * kid, knowledge) is stored in the settings, where that fragment reads it.
 */
public class WrongNoteDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        SpUtils.putInt(this, "subjectId", intent.getIntExtra("subjectId", SpUtils.getInt(this, "subjectId", 1)));
        SpUtils.putInt(this, "kid", intent.getIntExtra("kid", SpUtils.getInt(this, "kid", 1)));
        SpUtils.putString(this, "knowledge", intent.getStringExtra("knowledge"));
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, FragmentFactory.getFragment(intent.getIntExtra("index", 1)))
                .commit();
    }
}
