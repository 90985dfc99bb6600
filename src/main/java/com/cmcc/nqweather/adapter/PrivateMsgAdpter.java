/*
 * Renders one of two message lists, chosen by the type passed to the constructor. Type 0 shows
 * PrivateMsgObject entries as system messages, and type 1 shows AtMeObj entries as lines of the
 * form sender, verb, me. Each constructor fills only the list for its own kind. getCount, getItem
 * and getView all branch on type and return zero, null or the passed view for any other value.
 * Type 0 rows open MessageDetailActivity with the tapped message.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cmcc.nqweather.MessageDetailActivity;
import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.AtMeObj;
import com.cmcc.nqweather.model.PrivateMsgObject;
import com.cmcc.nqweather.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 私信适配器
 */
public class PrivateMsgAdpter extends BaseAdapter
{

    List<PrivateMsgObject> datas;

    ArrayList<AtMeObj> atData;

    Context context;

    /**
     * Shared holder for type 0 rows, reassigned on each getView call.
     */
    ViewHolder holder;

    // 0,系统消息  1，@我的消息
    private int type = 0;

    public PrivateMsgAdpter(List<PrivateMsgObject> datas, Context ct, int t)
    {
        this.type = t;
        this.context = ct;
        this.datas = datas;
        if (datas == null)
        {
            datas = new ArrayList<PrivateMsgObject>();
        }

    }

    /**
     * Used for the type 1 list; the PrivateMsgObject list stays null here.
     */
    public PrivateMsgAdpter(ArrayList<AtMeObj> data, Context ct, int t)
    {
        this.type = t;
        this.context = ct;
        this.atData = data;
    }

    @Override
    public int getCount()
    {
        if (type == 0)
        {
            return datas == null ? 0 : datas.size();
        }
        else if (type == 1)
        {
            return atData == null ? 0 : atData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        if (type == 0)
        {
            return datas == null ? null : datas.get(position);
        }
        if (type == 1)
        {
            return atData == null ? null : atData.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Views of a type 1 row: sender name, action verb, the fixed target, the optional suffix and
     * the message text.
     */
    class ViewHolder2
    {
        TextView left;

        TextView middle;

        TextView right;

        TextView content;

        TextView about;
    }

    class ViewHolder
    {
        TextView tvSummary;

        TextView tvTitle;

        TextView tvTime;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (type == 0)
        {
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.message_item, null);
                holder.tvSummary = (TextView) convertView
                        .findViewById(R.id.tvSummary_meassge_item);
                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime_message_item);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle_message_item);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvSummary.setText(datas.get(position).q);
            // replyTime must be the decimal text of a long, or Long.parseLong throws
            // NumberFormatException. The value is shown as year.month.day.
            holder.tvTime
                    .setText(DateUtil.formatTime(Long.parseLong(datas.get(position).replyTime),
                            "yyyy.MM.dd"));
            // A null or empty title falls back to the fixed system-message label.
            holder.tvTitle.setText(TextUtils.isEmpty(datas.get(position).title) ? "系统消息"
                    : datas.get(position).title);

            // The listener is set again on each bind, so a recycled row opens the message at its
            // current position.
            convertView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(PrivateMsgAdpter.this.context,
                            MessageDetailActivity.class);
                    intent.putExtra("flag", 1);
                    // The message object travels as an Intent extra, so it must be serializable or
                    // parcelable.
                    intent.putExtra("msg", datas.get(position));
                    PrivateMsgAdpter.this.context.startActivity(intent);
                }
            });
        }
        else if (type == 1)
        {
            ViewHolder2 vh2;
            if (convertView == null)
            {
                // Inflating with parent and false applies the parent's layout params without
                // attaching the row, which the list does itself.
                convertView = LayoutInflater.from(context).inflate(R.layout.meitu_private_msg_at_me, parent,
                         false);
                vh2 = new ViewHolder2();
                vh2.left = (TextView) convertView.findViewById(R.id.tv_from_user_comment_item);
                vh2.middle = (TextView) convertView.findViewById(R.id.tv_middle);
                vh2.right = (TextView) convertView.findViewById(R.id.tv_to_user_comment_item);
                vh2.about = (TextView) convertView.findViewById(R.id.tv_about_what);
                vh2.content = (TextView) convertView.findViewById(R.id.tv_reply_content_comment_item);
                convertView.setTag(vh2);
            }
            else
            {
                vh2 = (ViewHolder2) convertView.getTag();
            }
            AtMeObj amo = atData.get(position);
            vh2.left.setText(amo.exename);
            // Status "0" reads as a comment on my work and shows the suffix; status "1" reads as a
            // reply and hides it. Any other status leaves the verb and suffix as they were on the
            // reused view.
            if (amo.status.equals("0"))
            {
                vh2.middle.setText("评论了");
                vh2.about.setText("的作品");
                vh2.about.setVisibility(View.VISIBLE);
            }
            else if(amo.status.equals("1"))
            {
                vh2.middle.setText("回复了");
                vh2.about.setText("");
                vh2.about.setVisibility(View.GONE);
            }
            // The target of every line is fixed to the current user, shown as "我".
            vh2.right.setText("我");
            vh2.content.setText(amo.content);
        }
        return convertView;
    }
}
