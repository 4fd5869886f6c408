package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Umeng feedback SDK's Conversation (com.umeng.fb.model), which no public
 * registry serves. The conversation is kept on the device, in the "umeng_feedback" shared
 * preferences as a JSON array of replies; there is no feedback server, so sync only marks the
 * user's new replies as sent and receives no developer replies.
 */
public class Conversation {

	private static final String TAG = "Conversation";
	private static final String PREFS = "umeng_feedback";
	private static final String KEY_DEFAULT = "default_conversation";
	private static final String KEY_PREFIX = "conversation_";

	private final Context context;
	private final String id;
	private final List<Reply> replyList = new ArrayList<Reply>();

	private Conversation(Context context, String id) {
		this.context = context.getApplicationContext();
		this.id = id;
		String json = prefs().getString(KEY_PREFIX + id, "[]");
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				replyList.add(Reply.fromJson(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	/** The conversation with this id, empty if nothing was said in it yet. */
	public static Conversation findById(Context context, String id) {
		return new Conversation(context, id);
	}

	/** The device's one conversation, made on first use. */
	public static Conversation findDefault(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_DEFAULT, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sp.edit().putString(KEY_DEFAULT, id).commit();
		}
		return new Conversation(context, id);
	}

	public String getId() {
		return id;
	}

	public List<Reply> getReplyList() {
		return replyList;
	}

	public void addUserReply(String content) {
		replyList.add(new Reply(UUID.randomUUID().toString(), content, Reply.TYPE_USER_REPLY,
				Reply.STATUS_NOT_SENT, System.currentTimeMillis()));
		save();
	}

	public void sync(final SyncListener listener) {
		final List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replyList) {
			if (Reply.TYPE_USER_REPLY.equals(reply.type) && !Reply.STATUS_SENT.equals(reply.status)) {
				reply.status = Reply.STATUS_SENT;
				sent.add(reply);
			}
		}
		save();
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onSendUserReply(sent);
				listener.onReceiveDevReply(new ArrayList<Reply>());
			}
		});
	}

	private void save() {
		JSONArray array = new JSONArray();
		try {
			for (Reply reply : replyList) {
				array.put(reply.toJson());
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		prefs().edit().putString(KEY_PREFIX + id, array.toString()).commit();
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
