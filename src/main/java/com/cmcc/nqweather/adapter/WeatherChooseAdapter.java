/*
 * Shows a grid of weather strings whose look depends on the choose flag given at construction. The
 * entry equal to the "correctWeather" value saved in the "nqweather" preferences is marked: its
 * image is shown and its text is black. That preference is read again on every bind, so a new
 * value appears on cells bound afterwards.
 */
package com.cmcc.nqweather.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;

public class WeatherChooseAdapter extends BaseAdapter {

    private String[] mWeather = null;
    private Context mContext;
    /**
     * True gives cells the selector background and black text. False gives no background and
     * descText coloured text.
     */
    private boolean mIsChoose = true;
    private Resources resource;
    private SharedPreferences mPrefer;

    public WeatherChooseAdapter(Context context, String[] weather, boolean isChoose) {
        mContext = context;
        mWeather = weather;
        mIsChoose = isChoose;
        resource = mContext.getResources();
        mPrefer = mContext.getSharedPreferences("nqweather", Context.MODE_PRIVATE);
    }

    /**
     * This changes only cells bound after the call. Cells already on screen keep their old look
     * until they are rebound.
     */
    private void setFlag(boolean choose) {
        mIsChoose = choose;
    }

    @Override
    public int getCount() {
        // The array must be non-null, because its length is read here without a check.
        return mWeather.length;
    }

    @Override
    public String getItem(int position) {
        return mWeather[position];
    }

    @Override
    public long getItemId(int position) {
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeatherView wView =null;
        if (convertView == null) {
            wView = new WeatherView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.weather_choose_grid_items, null);
            wView.text = (TextView) convertView.findViewById(R.id.grid_items_text);
            wView.image = (ImageView) convertView.findViewById(R.id.grid_items_image);
            convertView.setTag(wView);
        } else {
            wView = (WeatherView) convertView.getTag();
        }
        // Both branches set the background and the text colour. A recycled cell therefore never
        // keeps the style from its previous position.
        if (mIsChoose) {
            convertView.setBackgroundResource(R.drawable.weather_choose_selector);
            wView.text.setTextColor(resource.getColorStateList(R.color.black));
        } else {
            convertView.setBackgroundDrawable(null);
            wView.text.setTextColor(resource.getColorStateList(R.color.descText));
        }
        String weather = getItem(position);
        wView.text.setText(weather);
        // The empty default means no cell is marked when nothing has been saved.
        String correctWeather = mPrefer.getString("correctWeather", "");
        // A match forces black text even when mIsChoose is false. For example, if the saved value
        // equals the third string, only the third cell shows its image.
        if (!TextUtils.isEmpty(correctWeather) && weather.equals(correctWeather)) {
            wView.image.setVisibility(View.VISIBLE);
            wView.text.setTextColor(resource.getColorStateList(R.color.black));
        } else {
            // The image is hidden explicitly so that a recycled cell that was marked before loses
            // its mark.
            wView.image.setVisibility(View.GONE);
        }
        return convertView;
    }

    class WeatherView {
        TextView text;
        ImageView image;
    }
}
