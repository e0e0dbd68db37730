package com.melvirex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.R;
import com.zalneren.DbManger;
import com.util.Tools;
import com.util.pushMsg;
import com.util.timeConversion;

import java.util.ArrayList;
import java.util.List;

/**
 * @file pushMsgDetails.java
 * @brief One push message without a map: device, time and content. Extras "from" (int) and
 * "pushMsg" (Parcelable pushMsg). Opening it marks the message read.
 * <Li>package：com.melvirex</Li>
 */
public class pushMsgDetails extends AppBaseActivity
{
    private pushMsg m_msg = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_msg_details);

        parserBundle();
        initWidget();
        if (m_msg != null)
        {
            showMsg();
            setReaded();
        }
    }

    private void parserBundle()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("pushMsg"))
            {
                m_msg = bundle.getParcelable("pushMsg");
            }
        }
    }

    private void initWidget()
    {
        ((TextView) findViewById(R.id.app_items_textView_title)).setText(R.string.str_push_msg_details_view);
        findViewById(R.id.app_items_imageButton_left).setOnClickListener(v -> toExit(RESULT_OK, true));
    }

    private void showMsg()
    {
        TextView tvTitle = findViewById(R.id.app_items_textView_title);
        tvTitle.setText(m_msg.getM_szType().equals("1") ? R.string.str_push_msg_details_type_1_alarm : R.string.str_push_msg_details_type_2_report);
        ((TextView) findViewById(R.id.push_msg_details_name_txt_val)).setText(m_msg.m_szDevName);
        ((TextView) findViewById(R.id.push_msg_details_time_txt_val)).setText(new timeConversion().parseSvrTime2Locale(m_msg.m_szTime));
        // Type "3" holds a command reply, which Tools turns into text.
        ((TextView) findViewById(R.id.push_msg_details_content_txt_val)).setText(
                pushMsg.MT_CMD.equals(m_msg.getM_szType()) ? Tools.getCmdResult(this, m_msg) : m_msg.m_szContxt);
    }

    /**
     * Marks the message read in the db and tells the lists (pushReaded2history), as the map views do.
     */
    private void setReaded()
    {
        m_msg.m_iStatus = pushMsg.STATUS_READED;
        List<String> lst = new ArrayList<>();
        lst.add(m_msg.m_szId);
        DbManger db = new DbManger(getApplicationContext());
        db.setMsgStatus(lst, pushMsg.STATUS_READED);
        db.close();
        sendBroadcast(new Intent("com.lorvetix.tracker.pushReaded2history"));
    }
}
