package com.galvanor.wrongnote.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvanor.wrongnote.util.SpUtils;

import java.util.Collections;

/**
 * The test page in a web view: a knowledge point's questions (type 0, "kid") or one question
 * (type 1, "qid"), from the server, with the pupil's token as a header.
 */
public class ShowTestWebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int type = intent.getIntExtra("type", 0);
        String url = SpUtils.getServerUrl(this) + "/api/student/test/showTest?type=" + type
                + (type == 0 ? "&kid=" + intent.getIntExtra("kid", 0) : "&qid=" + intent.getIntExtra("qid", 0))
                + "&studentId=" + intent.getIntExtra("studentId", 0)
                + "&subjectId=" + intent.getIntExtra("subjectId", 0);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(url, Collections.singletonMap("token", intent.getStringExtra("token")));
    }
}
