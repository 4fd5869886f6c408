/*
 * Shows a single feedback conversation in a FeedbackFragment placed in feed_back_content, with a
 * back button and a title. The conversation id arrives as an intent extra, and a later intent to
 * the running activity only refreshes the fragment.
 */
package com.umeng.fb.example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.NormeLio.browser.R;
import com.umeng.fb.fragment.FeedbackFragment;

/**
 * 对话界面
 */
public class ConversationDetailActivity extends FragmentActivity {
    private FeedbackFragment mFeedbackFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        iniTitle();
        // On recreation the fragment manager restores the fragment, so it is only added on first
        // creation and otherwise taken back from the fragment manager.
        if (savedInstanceState == null) {
            // getStringExtra gives null when the extra is absent, and that value is passed on to
            // the fragment as is.
            String conversation_id = getIntent().getStringExtra("conversation_id");
            mFeedbackFragment = FeedbackFragment.newInstance(conversation_id);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.feed_back_content, mFeedbackFragment)
                    .commit();
        } else {
            mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.feed_back_content);
        }
    }

    /**
     * Reveals the back area and the title view in the layout, then sets the title text. Tapping
     * back finishes the activity.
     */
    private void iniTitle() {
        RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLay);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title_title_tv = (TextView) findViewById(R.id.title_title_tv);
        title_title_tv.setVisibility(View.VISIBLE);
        title_title_tv.setText(R.string.setup_name_idea);
    }
    /**
     * The new intent is not stored; only the existing conversation is refreshed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Relies on mFeedbackFragment having been set in onCreate, which has already run on any
        // instance that receives a new intent.
        mFeedbackFragment.onRefresh();
    }
}
