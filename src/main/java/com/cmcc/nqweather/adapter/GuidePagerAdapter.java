/*
 * Supplies the pages of a swipeable guide from an array of image resource ids, one page per id.
 * instantiateItem builds each page, adds it to the container and returns the view itself as the
 * page key. isViewFromObject compares that key by identity, and destroyItem removes the view
 * again. When the entry flag is set, the last page is inflated from a layout with an entry button
 * whose clicks go to the ClickListener given to the constructor; every other page is a bare
 * full-size ImageView.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.AQueryUtil;

public class GuidePagerAdapter extends PagerAdapter
{
    /**
     * The context
     */
    private Context mContext = null;
    
    /**
     * The Guide Image Data Array
     */
    private int[] mGuideImgAry = null;
    
    /**
     * Whether has the entry button
     */
    private boolean hasEntryBtn = false;
    
    /**
     * The click listener
     */
    private ClickListener mClickListener = null;
    
    /**
     * The aq
     */
    AQueryUtil aQueryUtil = null;
    
    /**
     * The Constructor
     * 
     * @param context
     *            : The context
     * @param data
     *            : The Data Array
     * @param entryBtn
     *            : Whether has the entry button
     */
    public GuidePagerAdapter(Context context, int[] data, boolean entryBtn,
            ClickListener l)
    {
        mContext = context;
        mGuideImgAry = data;
        hasEntryBtn = entryBtn;
        mClickListener = l;
        
        // The helper is built once here and reused for every page's image load.
        aQueryUtil = new AQueryUtil(mContext);
    }
    
    @Override
    public int getCount()
    {
        // A null array yields zero pages instead of failing.
        return mGuideImgAry != null ? mGuideImgAry.length : 0;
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
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key object.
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
        View v = null;
        // Only the final position gets the button layout, and only when hasEntryBtn is true. With
        // four ids and the flag set, position 3 gets the entry button and positions 0 to 2 are
        // plain images; with the flag clear, all four are plain.
        if (position == getCount() - 1 && hasEntryBtn)
        {
            v = LayoutInflater.from(mContext).inflate(R.layout.guide_last_page_layout,
                    null);
            ImageView iv = (ImageView) v.findViewById(R.id.guide_page_iv);
            aQueryUtil.id(iv).image(mGuideImgAry[position]);
            
            v.findViewById(R.id.entry_btn).setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // A null listener makes the entry button do nothing.
                    if(mClickListener != null)
                    {
                        mClickListener.onClickListener(v);
                    }
                }
            });
            
            container.addView(v);
        }
        else
        {
            ImageView iv = new ImageView(mContext);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            iv.setLayoutParams(lp);
            // FIT_XY stretches each guide image to fill the page, ignoring its aspect ratio.
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            aQueryUtil.id(iv).image(mGuideImgAry[position]);
            container.addView(iv);
            v = iv;
        }
        
        return v;
    }
    
    /**
     * The click listener
     */
    public interface ClickListener
    {
        /**
         * Receives the entry button view that was clicked.
         */
        public void onClickListener(View view);
    }
    
}
