/*
 * Lists comments on a post, each with an author name, relative time, text, a rounded avatar and a
 * nested list of replies. getView puts the row's view holder into the shared holder field and then
 * calls setViewItem, which reads that field, so the two must run in that order on one thread.
 * Tapping a comment header or a reply sends the same broadcast action. It carries the comment id
 * and the id and nickname of the user being answered. setItems and addItems change the data and
 * refresh the list.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.model.MeituCommentObject;
import com.cmcc.nqweather.model.MeituReplyObject;
import com.cmcc.nqweather.util.DateUtil;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.StringUtil;
import com.cmcc.nqweather.view.MultItemListView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

/**
 * @description 美途评论列表的适配器
 */
public class MeituCommentAdapter extends BaseAdapter
{
    
    private List<MeituCommentObject> mItems;
    
    private Context mContext;
    
    /**
     * Holds the holder of the row currently being bound. It is only meaningful between getView
     * setting it and setViewItem finishing.
     */
    private ViewHolder holder = null;
    
    public MeituCommentAdapter(Context context, List<MeituCommentObject> items)
    {
        mItems = items;
        mContext = context;
    }
    
    @Override
    public int getCount()
    {
        return mItems == null ? 0 : mItems.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        // Every row reports id 0, so nothing may rely on stable ids.
        return 0;
    }
    
    public void setItems(List<MeituCommentObject> items)
    {
        mItems = items;
        notifyDataSetChanged();
    }
    
    /**
     * A null or empty current list is replaced by the given list object; otherwise the new items
     * are appended into the held list, which also changes the list passed in earlier. With 10
     * items held and 5 added, getCount becomes 15.
     */
    public void addItems(List<MeituCommentObject> items)
    {
        if (mItems == null || mItems.size() == 0)
        {
            mItems = items;
        }
        else
        {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }
    
    @Override
    public int getViewTypeCount()
    {
        // Every row uses the meitu_comment_item layout, so one view type is enough for recycling.
        return 1;
    }
    
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.meitu_comment_item, null);
            holder.rlComment = (RelativeLayout)convertView.findViewById(R.id.rl_comment_header_comment_item);
            holder.tvUserName = (TextView) convertView
                    .findViewById(R.id.tv_user_name_comment_item);
            holder.tvPublishTime = (TextView) convertView
                    .findViewById(R.id.tv_publish_time_comment_item);
            holder.tvContent = (TextView) convertView
                    .findViewById(R.id.tv_content_comment_item);
            holder.ivUserHeader = (ImageView) convertView.findViewById(R.id.iv_user_header_comment_item);
            holder.mlvReply = (MultItemListView) convertView.findViewById(R.id.mlv_reply_list_comment_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // This must come after holder is set above, because setViewItem binds through that field.
        setViewItem(pos);
        
        return convertView;
    }
    
    private void setViewItem(final int pos)
    {
        holder.tvContent.setText(mItems.get(pos).getContent());
        holder.tvPublishTime.setText(DateUtil.getRecent2DayByDate(mItems.get(pos).getTime()));
        holder.tvUserName.setText(mItems.get(pos).getNickName());
        String headImg = mItems.get(pos).getHeadImg();
        if(StringUtil.isNotEmpty(headImg)){
            // 图标转化为圆角的
            Picasso.with(mContext)
            .load(headImg)
            .transform(new Transformation()
            {
                
                @Override
                public Bitmap transform(Bitmap source)
                {
                    // When rounding returns a new bitmap, the source is recycled because it is no
                    // longer needed. If the same bitmap came back, recycling it would destroy the
                    // result.
                    Bitmap result = ImageUtil.toRoundedImage(source);
                    if (result != source)
                    {
                        source.recycle();
                    }
                    return result;
                }
                
                @Override
                public String key()
                {
                    // Picasso uses this key to tell transformed results apart in its cache keys,
                    // so it must stay stable for this transformation.
                    return "head";
                }
            })
            .skipMemoryCache()
            .placeholder(R.drawable.ico_default_avater)
            .error(R.drawable.ico_default_avater)
            .into(holder.ivUserHeader);
        }
        else
        {
            // Cancelling matters for recycled rows: a load started for an earlier comment could
            // otherwise finish later and overwrite the default avatar.
            Picasso.with(mContext).cancelRequest(holder.ivUserHeader);
            holder.ivUserHeader.setImageResource(R.drawable.ico_default_avater);
        }
        //点击回复内容的，则回复内容
        holder.rlComment.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                // A header tap addresses the reply to the comment's own author.
                Intent intent = new Intent("action_meitu_reply_commment");
                intent.putExtra("cid", mItems.get(pos).getId());
                intent.putExtra("ruid", mItems.get(pos).getUserId());
                intent.putExtra("runame", mItems.get(pos).getNickName());
                mContext.sendBroadcast(intent);
            }
        });
        // Rows without replies hide the nested list, so a recycled row does not show the previous
        // comment's replies.
        if(mItems.get(pos).getReplys()==null||mItems.get(pos).getReplys().size() == 0)
        {
            holder.mlvReply.setVisibility(View.GONE);
        }
        else
        {
            holder.mlvReply.setVisibility(View.VISIBLE);
            // The nested list is sized to the reply count before getItemView is called for each
            // index below.
            holder.mlvReply.setItem(mItems.get(pos).getReplys().size(), R.layout.meitu_comment_reply_item);
            holder.mlvReply.setViewIndex(pos);
            holder.mlvReply.setOnItemClick(new MultItemListView.OnItemClick()
            {
                
                @Override
                public void onClick(int curId, int rpos)
                {
                    Intent intent = new Intent("action_meitu_reply_commment");
                    // The callback indexes comments with curId and replies with rpos, so a reply
                    // tap targets that reply's author instead of the comment's author.
                    intent.putExtra("cid", mItems.get(curId).getId());
                    intent.putExtra("ruid", mItems.get(curId).getReplys().get(rpos).getUserId());
                    intent.putExtra("runame", mItems.get(curId).getReplys().get(rpos).getNickName());
                    mContext.sendBroadcast(intent);
                }
            });
            for(int i = 0;i<mItems.get(pos).getReplys().size();i++)
            {
                View view = holder.mlvReply.getItemView(i);
                TextView tvFromUser = (TextView) view.findViewById(R.id.tv_from_user_comment_item);
                TextView tvToUser = (TextView) view.findViewById(R.id.tv_to_user_comment_item);
                TextView tvTime = (TextView) view.findViewById(R.id.tv_reply_time_comment_item);
                TextView tvContent = (TextView) view.findViewById(R.id.tv_reply_content_comment_item);
                MeituReplyObject replyObject = mItems.get(pos).getReplys().get(i);
                tvFromUser.setText(replyObject.getNickName());
                tvToUser.setText(replyObject.getTargetNickName());
                tvTime.setText(DateUtil.getRecent2DayByDate(replyObject.getTime()));
                tvContent.setText(replyObject.getContent());
            }
        }
    }
    
    /**
     * The View Holder
     */
    class ViewHolder
    {
        public RelativeLayout rlComment;
        public TextView tvUserName;
        public TextView tvPublishTime;
        public TextView tvContent;
        public ImageView ivUserHeader;
        public MultItemListView mlvReply;
    }
}
