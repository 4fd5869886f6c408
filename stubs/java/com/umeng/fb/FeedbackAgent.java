package com.umeng.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.push.FeedbackPush;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackAgent (com.umeng.fb), which no public registry
 * serves. The conversation is kept on the device (see Conversation); the feedback screen is the
 * app's com.umeng.fb.example.ConversationDetailActivity.
 */
public class FeedbackAgent {

	private final Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public Conversation getDefaultConversation() {
		return Conversation.findDefault(context);
	}

	public void openFeedbackPush() {
		FeedbackPush.getInstance(context).init(true);
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent();
		intent.setClassName(context, "com.umeng.fb.example.ConversationDetailActivity");
		intent.putExtra("conversation_id", getDefaultConversation().getId());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
