package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.NormeLio.browser.R;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Umeng feedback SDK's FeedbackFragment (com.umeng.fb.fragment), which no public
 * registry serves: shows the conversation kept on the device (user replies on the right,
 * developer replies on the left) and adds what the user types and sends.
 */
public class FeedbackFragment extends Fragment {

	private static final String KEY_CONVERSATION_ID = "conversation_id";

	private Conversation conversation;
	private ReplyAdapter adapter;
	private EditText contentEdit;

	public static FeedbackFragment newInstance(String conversationId) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle args = new Bundle();
		args.putString(KEY_CONVERSATION_ID, conversationId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.umeng_fb_fragment, container, false);
		loadConversation();
		adapter = new ReplyAdapter(inflater);
		ListView listView = (ListView) root.findViewById(R.id.umeng_fb_reply_list);
		listView.setEmptyView(root.findViewById(R.id.umeng_fb_empty));
		listView.setAdapter(adapter);
		contentEdit = (EditText) root.findViewById(R.id.umeng_fb_reply_content);
		root.findViewById(R.id.umeng_fb_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
		return root;
	}

	/** Reads the conversation again and shows it. */
	public void onRefresh() {
		loadConversation();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadConversation() {
		String id = getArguments() == null ? null : getArguments().getString(KEY_CONVERSATION_ID);
		conversation = id == null ? new FeedbackAgent(getActivity()).getDefaultConversation()
				: Conversation.findById(getActivity(), id);
	}

	private void sendReply() {
		String content = contentEdit.getText().toString().trim();
		if (content.length() == 0) {
			return;
		}
		contentEdit.setText("");
		conversation.addUserReply(content);
		adapter.notifyDataSetChanged();
		conversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				adapter.notifyDataSetChanged();
			}
		});
	}

	private class ReplyAdapter extends BaseAdapter {

		private final LayoutInflater inflater;
		private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

		ReplyAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return conversation.getReplyList().size();
		}

		@Override
		public Reply getItem(int position) {
			return conversation.getReplyList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.umeng_fb_reply_item, parent, false);
			}
			Reply reply = getItem(position);
			((LinearLayout) convertView).setGravity(Reply.TYPE_DEV_REPLY.equals(reply.type)
					? Gravity.LEFT : Gravity.RIGHT);
			((TextView) convertView.findViewById(R.id.umeng_fb_reply_item_content)).setText(reply.content);
			((TextView) convertView.findViewById(R.id.umeng_fb_reply_item_date))
					.setText(format.format(new Date(reply.created_at)));
			return convertView;
		}
	}
}
