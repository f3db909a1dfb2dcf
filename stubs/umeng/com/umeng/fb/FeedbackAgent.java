// Stand-in for the Umeng feedback SDK: the feedback screen is the app's own SuggestionActivity.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.evtetro.mengmeng.activity.SuggestionActivity_;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    /**
     * Fetches no replies, unlike Umeng's.
     */
    public void sync() {
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, SuggestionActivity_.class));
    }
}
