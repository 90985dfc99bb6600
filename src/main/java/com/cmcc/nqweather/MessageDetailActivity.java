/*
 * Shows one message in full, taken from the Serializable "msg" extra. Flag 0 reads it as a system
 * message with publishTime; flag 1 reads it as a private message with replyTime and its body in q.
 * The time string is read as milliseconds since the epoch and shown as yyyy.MM.dd in the default
 * time zone: for example, "86400000" becomes 1970.01.02 under UTC. A non-numeric string makes
 * Long.parseLong throw, and any other flag leaves all three text views empty.
 */
package com.cmcc.nqweather;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmcc.nqweather.model.PrivateMsgObject;
import com.cmcc.nqweather.model.SysMessageObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessageDetailActivity extends BaseActivity {

    private SysMessageObject sMsg;
    private PrivateMsgObject pMsg;
    private TextView mTvTitle;
    private TextView mTvPublish;
    private TextView mTvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_detail);
        super.onCreate(savedInstanceState);

        int flag = getIntent().getIntExtra("flag", 0);
        String title = "";
        String time = "";
        String content = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        if (flag == 0) {
            sMsg = (SysMessageObject) getIntent().getSerializableExtra("msg");
            title = sMsg.title;
            Date d = new Date(Long.parseLong(sMsg.publishTime));
            time = format.format(d);
            content = sMsg.content;
        } else if (flag == 1) {
            pMsg = (PrivateMsgObject) getIntent().getSerializableExtra("msg");
            if (TextUtils.isEmpty(pMsg.title)) {
                // A private message with a null or empty title gets a fixed heading instead.
                title = "私信";
            } else {
                title = pMsg.title;
            }
            Date d = new Date(Long.parseLong(pMsg.replyTime));
            time = format.format(d);
            content = pMsg.q;
        }
        mTvContent = (TextView) findViewById(R.id.tvContent_message_detail);
        mTvPublish = (TextView) findViewById(R.id.tvPublish_message_detail);
        mTvTitle = (TextView) findViewById(R.id.tvTitle_message_detail);

        mTvContent.setText(content);
        mTvPublish.setText(time);
        mTvTitle.setText(title);

        findViewById(R.id.ivBack_edit_message_detail).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }


}
