/*
 * Backs a list of preset cities read from array resources, chosen by the CityType constructor
 * argument. Value 0 loads names with integer ids, 1 loads scenic names with string ids and full
 * names, and 2 loads world names with string ids and full names. Any other value loads nothing and
 * gives an empty list. The separate type argument controls how rows look and what getItemId
 * returns. getView marks a row as added when mAddedCitys contains that row's id as a string.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;

import java.util.List;

public class HotCityAdapter extends BaseAdapter
{

    private Context mContext;

    private String[] mHotCitys = null;
    private int[] mHotCityIds = null;
    private String[] mHotSceneIds = null;
    private String[] mHotWorldIds = null;
    private String[] mHotSceneFullName = null;
    private String[] mHotWorldFullName = null;

    /**
     * Holds ids in string form, compared against getItemId converted to a string.
     */
    private List<String> mAddedCitys = null;

    /**
     * Only the value 0 enables the location icon on the first row and real ids from getItemId.
     */
    private int type = 0;

    public HotCityAdapter(Context context, List<String> addedCitys, int CityType, int type)
    {
        this.mContext = context;
        this.type = type;
        switch (CityType)
        {
            // 默认热门城市
            case 0:
                mHotCitys = mContext.getResources().getStringArray(R.array.hot_city);
                mHotCityIds = mContext.getResources().getIntArray(R.array.hot_city_id);
                break;
            // 景点城市
            case 1:
                mHotCitys = mContext.getResources().getStringArray(R.array.hot_scene);
                mHotSceneIds = mContext.getResources().getStringArray(R.array.hot_scene_id);
                mHotSceneFullName = mContext.getResources().getStringArray(
                        R.array.hot_scene_full_name);
                break;
            // 全世界城市
            case 2:
                mHotCitys = mContext.getResources().getStringArray(R.array.hot_world);
                mHotWorldIds = mContext.getResources().getStringArray(R.array.hot_world_id);
                mHotWorldFullName = mContext.getResources().getStringArray(
                        R.array.hot_world_full_name);
                break;
            default:
                break;
        }

        this.mAddedCitys = addedCitys;
    }

    @Override
    public int getCount()
    {
        return mHotCitys == null ? 0 : mHotCitys.length;
    }

    @Override
    public String getItem(int position)
    {
        return mHotCitys[position];
    }

    @Override
    public long getItemId(int position)
    {
        // For any type other than 0 every row reports id 0. With type 0 the id comes from
        // hot_city_id at the same index, so that array must be loaded and parallel to the names.
        return type == 0 ? mHotCityIds[position] : 0;
    }

    public String getItemIdForScene(int pos)
    {
        // Returns "" when the scene ids were not loaded or are empty; otherwise pos must be a
        // valid index into them.
        return mHotSceneIds != null && mHotSceneIds.length > 0 ? mHotSceneIds[pos] : "";
    }

    public String getItemIdForWorld(int pos)
    {
        // Same rule as the scene lookup, applied to the world ids.
        return mHotWorldIds != null && mHotWorldIds.length > 0 ? mHotWorldIds[pos] : "";
    }
    
    public String getHotSceneFullName(int position)
    {
        // Returns "" unless the scene full names were loaded for CityType 1.
        return mHotSceneFullName != null && mHotSceneFullName.length>0 ? mHotSceneFullName[position] : "";
    }
    
    public String getHotWorldFullName(int position)
    {
        return mHotWorldFullName != null && mHotWorldFullName.length>0 ? mHotWorldFullName[position] : "";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        HolderView holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.city_list_hot_city_item, null);
            holder = new HolderView();
            holder.ivLoc = (ImageView) convertView
                    .findViewById(R.id.ivLoc_city_list_hot_city_item);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tvName_city_list_hot_city_item);
            holder.ivSelected = (ImageView) convertView
                    .findViewById(R.id.ivSelected_city_list_hot_city_item);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HolderView) convertView.getTag();
        }

        String name = getItem(position);

        holder.tvName.setText(name);
        // The location icon is tied to the first row only.
        if (position == 0)
        {
            holder.ivLoc.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.ivLoc.setVisibility(View.GONE);
        }

        // This overrides the first-row rule above, so the location icon shows only when position
        // is 0 and type is 0.
        if (type != 0)
        {
            holder.ivLoc.setVisibility(View.GONE);
        }

        if (mAddedCitys != null)
        {
            // The id is turned into a string before the lookup, so id 123 matches the entry "123".
            // When type is not 0, the key is "0" for every row.
            if (mAddedCitys.contains(getItemId(position) + ""))
            {
                holder.ivSelected.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.ivSelected.setVisibility(View.GONE);
            }
        }
        else
        {
            // With no added-city list every row hides the selected mark. Each branch sets
            // visibility explicitly because recycled rows keep the previous row's state.
            holder.ivSelected.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    private class HolderView
    {
        public ImageView ivLoc;
        public TextView tvName;
        public ImageView ivSelected;

    }

}
