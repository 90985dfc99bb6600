/*
 * Shows one page per life-index entry; each entry is a map of strings keyed IndexTitle,
 * IndexSumary, IndexSumaryColor, IndexTime and IndexContent. instantiateItem inflates a fresh
 * life_index_item view per page, fills its three text views from the entry at that position, adds
 * it to the container and returns it as the page key. destroyItem removes that view, and
 * isViewFromObject matches by identity.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.nqweather.R;

import java.util.List;
import java.util.Map;

public class LifeIndexAdapter extends PagerAdapter
{
    /**
     * The Context
     */
    private Context mContext = null;
    
    /**
     * The Life Index Data
     */
    private List<Map<String, String>> mIndexs = null;
    
    /**
     * The Constructor
     * 
     * @param context
     *            : The context
     * @param datas
     *            : The Data
     */
    public LifeIndexAdapter(Context context, List<Map<String, String>> datas)
    {
        mContext = context;
        mIndexs = datas;
    }
    
    @Override
    public int getCount()
    {
        return mIndexs != null ? mIndexs.size() : 0;
    }
    
    /*
     * (non-Javadoc)
     * @see android.support.v4.view.PagerAdapter#getPageTitle(int)
     */
    @Override
    public CharSequence getPageTitle(int position)
    {
        // The title is the map's IndexTitle value, or null if that key is absent. With a null list
        // every title is "".
        return mIndexs != null ? mIndexs.get(position).get("IndexTitle") : "";
    }
    
    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.view.PagerAdapter#isViewFromObject(android.view.View,
     * java.lang.Object)
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1)
    {
        return arg0 == arg1;
    }
    
    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup,
     * int, java.lang.Object)
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
    
    /*
     * (non-Javadoc)
     * @see
     * android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup
     * , int)
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // A new holder is built for every page because pages are not recycled; it only groups the
        // lookups.
        ViewHolder holder = new ViewHolder();
        View rv = LayoutInflater.from(mContext).inflate(R.layout.life_index_item, null);
        holder.sumaryTv = (TextView) rv.findViewById(R.id.tvSumary_index_item);
        holder.timeTv = (TextView) rv.findViewById(R.id.tvTime_index_item);
        holder.contentTv = (TextView) rv.findViewById(R.id.tvContent_index_item);
        // With a null list the page is still added, showing the layout's default text.
        if (mIndexs != null)
        {
            Map<String, String> map = mIndexs.get(position);
            // IndexSumaryColor must hold a color resource id as a decimal string; a missing or
            // non-numeric value makes Integer.valueOf throw NumberFormatException.
            holder.sumaryTv.setTextColor(mContext.getResources().getColor(
                    Integer.valueOf(map.get("IndexSumaryColor"))));
            holder.sumaryTv.setText(map.get("IndexSumary"));
            holder.timeTv.setText(map.get("IndexTime"));
            holder.contentTv.setText(map.get("IndexContent"));
        }
        container.addView(rv);
        
        return rv;
    }
    
    /**
     * The ViewHolder
     */
    class ViewHolder
    {
        TextView sumaryTv;
        TextView timeTv;
        TextView contentTv;
    }
    
}
