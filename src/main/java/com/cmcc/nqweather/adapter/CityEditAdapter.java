/*
 * Backs the city-editing list: it shows at most nine MessageItem rows, each either an add-city
 * tile or a city with its weather icon and its low and high temperatures. Calling setDelShow
 * switches delete mode and redraws every row. In delete mode, rows that are not the add tile show
 * a delete button and play one shared shake animation. A tap on that button passes the row
 * position to the registered OnClickDelBtnListener. The list is held by reference, and setData
 * does not itself redraw the views.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.core.Globals;
import com.cmcc.nqweather.model.MessageItem;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.WeatherFormartUtil;

import java.util.List;

public class CityEditAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<MessageItem> mListItem;
    /**
     * Delete-mode flag read by getView for every row; change it through setDelShow so the rows are
     * redrawn.
     */
    private boolean delShow = false;
    private OnClickDelBtnListener mOnClickDelBtnListener;
    /**
     * A single Animation instance, loaded once and started on every row that shakes in delete
     * mode.
     */
    private Animation animation;

    /**
     * Keeps the caller's list by reference, so changes made to it show up on the next redraw.
     */
    public CityEditAdapter(Context act, List<MessageItem> data, int screenWidth) {
        this.mContext = act;
        this.mListItem = data;
        mInflater = LayoutInflater.from(mContext);
        animation = AnimationUtils.loadAnimation(mContext, R.anim.shake_anim);
    }

    public void setOnClickDelBtnListener(OnClickDelBtnListener l) {
        this.mOnClickDelBtnListener = l;
    }

    public void setDelShow(boolean show) {
        this.delShow = show;
        notifyDataSetChanged();
    }

    public boolean isShow() {
        return delShow;
    }

    /**
     * Only swaps the list reference; the caller must then trigger a redraw, for example through
     * notifyDataSetChanged or setDelShow.
     */
    public void setData(List<MessageItem> data) {
        this.mListItem = data;
    }

    @Override
    public int getCount() {
        // Caps the rows at nine. With 12 items the count is 9, so getItem is never asked for
        // positions 9 to 11. With 4 items the count is 4, and a null list gives 0.
        int count = 0;

        // 最多显示9项
        if (mListItem == null) {
            count = 0;
        } else if (mListItem.size() < 9) {
            count = mListItem.size();
        } else {
            count = 9;
        }

        return count;
    }

    @Override
    public MessageItem getItem(int position) {
        return mListItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever its previous item left behind, so each visibility and text
        // below is set again on every call.
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.new_city_edit_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MessageItem item = getItem(position);

        // The add tile hides the city fields with INVISIBLE, which keeps their space, while the
        // add icon is shown.
        if (item.isAddBtn) {
            holder.icoAdd.setVisibility(View.VISIBLE);
            holder.ivDel.setVisibility(View.GONE);
            holder.ivLoc.setVisibility(View.GONE);
            holder.tvCityName.setVisibility(View.INVISIBLE);
            holder.tvHighTemp.setVisibility(View.INVISIBLE);
            holder.tvLowTemp.setVisibility(View.INVISIBLE);
            holder.ivIcon.setVisibility(View.INVISIBLE);
            holder.line.setVisibility(View.INVISIBLE);
        } else {
            holder.icoAdd.setVisibility(View.GONE);
            holder.tvCityName.setVisibility(View.VISIBLE);
            holder.tvHighTemp.setVisibility(View.VISIBLE);
            holder.tvLowTemp.setVisibility(View.VISIBLE);
            holder.ivIcon.setVisibility(View.VISIBLE);
            holder.line.setVisibility(View.VISIBLE);
        }

        // Without a weather object, the row gets blank text, no location marker and the default
        // cloudy icon.
        if(item.weatherObj != null) {
            if (!TextUtils.isEmpty(item.weatherObj.regionShowName)) {
                holder.tvCityName.setText(item.weatherObj.regionShowName);
                // The location marker appears only on the first row. It also needs the located
                // city in Globals to equal the item's regionName, while the text shown is
                // regionShowName.
                if (position == 0
                        && !TextUtils.isEmpty(Globals.sLocateCity)
                        && Globals.sLocateCity.equals(item.weatherObj.regionName)) {
                    holder.ivLoc.setVisibility(View.VISIBLE);
                } else {
                    holder.ivLoc.setVisibility(View.GONE);
                }

            } else {
                holder.tvCityName.setText("");
                holder.ivLoc.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(item.weatherObj.weather)) {
                holder.ivIcon.setImageResource(R.drawable.cloudy_trend0);
            } else {
                // The icon comes from ImageUtil, using the sign that WeatherFormartUtil derives
                // from the whole weather object; an empty weather string falls back to the default
                // cloudy icon.
                holder.ivIcon.setImageResource(ImageUtil.getTrendWeatherDayIcon(0
                    , WeatherFormartUtil.convertWeather(item.weatherObj).weatherSignButtom));
            }

            // A degree sign is appended to each raw value, so a lowTemp of 12 shows as 12°.
            holder.tvLowTemp.setText(item.weatherObj.lowTemp + "\u00b0");
            holder.tvHighTemp.setText(item.weatherObj.highTemp + "\u00b0");
        } else {
            holder.tvCityName.setText("");
            holder.ivLoc.setVisibility(View.GONE);
            holder.ivIcon.setImageResource(R.drawable.cloudy_trend0);
            holder.tvLowTemp.setText("");
            holder.tvHighTemp.setText("");
        }

        // The position is stored as the button's tag and parsed back on click, so the listener
        // gets the index of the item this row was last bound to.
        holder.ivDel.setTag(position);
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickDelBtnListener != null) {
                    mOnClickDelBtnListener.onClickDelBtn(Integer.parseInt(v.getTag().toString()));
                }
            }
        });

        // In delete mode, the add tile stays still and has no delete button, while the other rows
        // show the button and shake. Outside delete mode, every row hides the button and clears
        // its animation.
        if (delShow) {
            if (item.isAddBtn) {
                holder.ivDel.setVisibility(View.GONE);
                holder.baseView.clearAnimation();
            } else {
                holder.ivDel.setVisibility(View.VISIBLE);
                holder.baseView.startAnimation(animation);
            }
        } else {
            holder.ivDel.setVisibility(View.GONE);
            holder.baseView.clearAnimation();
        }

        return convertView;
    }

    /**
     * Caches the child views that are looked up once for each inflated row.
     */
    class ViewHolder {
        public View baseView;
        public TextView tvCityName;
        public ImageView ivIcon;
        public Button ivDel;
        public ImageView icoAdd;
        public ImageView ivLoc;
        public TextView tvLowTemp;
        public TextView tvHighTemp;
        public View line;

        ViewHolder(View view) {
            baseView = view.findViewById(R.id.item_basecontent_view);
            tvCityName = (TextView)view.findViewById(R.id.tv_cityname);
            ivIcon = (ImageView) view.findViewById(R.id.iv_weather_icon);
            icoAdd = (ImageView) view.findViewById(R.id.city_item_add);
            ivDel = (Button) view.findViewById(R.id.city_item_del);
            ivLoc = (ImageView) view.findViewById(R.id.iv_loc);
            tvLowTemp = (TextView)view.findViewById(R.id.low_temperature_tv);
            tvHighTemp = (TextView)view.findViewById(R.id.high_temperature_tv);
            line = view.findViewById(R.id.item_view_line);
        }
    }

    /**
     * Receives the list position of the row whose delete button was tapped.
     */
    public interface OnClickDelBtnListener {
        void onClickDelBtn(int position);
    }
}
