/*
 * Receives push messages, digs a reply id out of nested JSON in each one, saves it, and then asks
 * any open main or settings screen to refresh its notice. Parsing runs in onMessage, while the
 * screen refresh is posted to a Handler so it runs on that handler's thread.
 */
package com.umeng.fb.example;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.NormeLio.browser.MApplication;
import com.NormeLio.browser.utils.SPUtil;
import com.NormeLio.browser.utils.TLog;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengBaseIntentService {

    private final static String TAG = MyPushIntentService.class.getName();

    private static final int ON_MESSAGE_WHAT = 1111;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * handleMessage runs there and not inside onMessage.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ON_MESSAGE_WHAT:
                    // Each screen is touched only if the application currently holds a reference
                    // to it.
                    if (MApplication.getInstance().mainActivity != null) {
                        MApplication.getInstance().mainActivity.setNotice();
                        if (MApplication.getInstance().mainActivity.popupWindow != null) {
                            MApplication.getInstance().mainActivity.popupWindow.refreshNotice();
                        }
                    }

                    if (MApplication.getInstance().settingActivity != null) {
                        MApplication.getInstance().settingActivity.setNotice();
                    }

                    break;

                default:
                    break;
            }

        }
    };

    public MyPushIntentService() {
        super();
    }

    /**
     * 接收到推送消息后的处理
     *
     */
    @Override
    protected void onMessage(Context context, Intent intent) {

        super.onMessage(context, intent);

        try {
            String message = intent.getStringExtra("body");

            // The extra "body" is a JSON string. Its own "body" field is again a JSON string
            // holding "custom", which is a JSON string holding "reply_id", so three parses are
            // needed.
            UMessage msg = new UMessage(new JSONObject(message));
            TLog.e(TAG, msg.getRaw().toString());//消息体

            String bodyStr = null;
            String replyId = null;

            if (msg != null && msg.getRaw() != null && !msg.getRaw().isNull("body")) {//获取body
                bodyStr = msg.getRaw().getString("body");
                if (bodyStr != null) {
                    JSONObject bodyObject = new JSONObject(bodyStr);
                    if (!bodyObject.isNull("custom")) {
                        String customStr = bodyObject.getString("custom");
                        if (customStr != null) {
                            JSONObject customObject = new JSONObject(customStr);
                            if (!customObject.isNull("reply_id")) {
                                replyId = customObject.getString("reply_id");//获取replyId
                            }
                        }
                    }
                }
                // An absent or empty reply id ends here without saving or refreshing.
                if (replyId != null && !replyId.equals("")) {
                    SPUtil.saveNewReplyId(this, replyId);//保存replyId至sharedpreferences
                    if (handler != null) {
                        Message handlerMessage = new Message();
                        handlerMessage.what = ON_MESSAGE_WHAT;
                        handler.sendMessage(handlerMessage);
                    }
                }
            }

        } catch (Exception e) {
            // Any parse or lookup failure, including a missing body extra, is only logged.
            TLog.e(TAG, e.getMessage());
        }
    }
}
