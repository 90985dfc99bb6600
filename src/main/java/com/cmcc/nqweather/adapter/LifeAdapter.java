/*
 * Backs a list of life-service columns: each row is inflated from a layout once, its icon, title
 * and summary views are cached in a Holder kept as the row's tag, and recycled rows reuse that
 * holder. getView casts each entry to LifeObject, shows its column name and summary, then parses
 * the column id to choose an icon. For ids 9, 10 and 11 it also replaces the summary with a fixed
 * string resource.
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
import com.cmcc.nqweather.model.LifeObject;
import com.cmcc.nqweather.model.ResponseData;

import java.util.List;

/**生活仪表
 *
 *
 *
 */
public class LifeAdapter extends BaseAdapter{
	private Context mContext ;
	private List<ResponseData> mList ;
	
	public LifeAdapter(Context c,List<ResponseData> li){
		mContext = c ;
		mList = li ;
	}
	@Override
	public int getCount() {
		return mList.size() ;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position) ;
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids are not stable across list changes.
		return position  ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v ;
		Holder hold  ;
		if(convertView==null){
			v = LayoutInflater.from(mContext).inflate(R.layout.life_listitem,null) ; 
			hold = new Holder() ;
			hold.ivIcon = (ImageView)v.findViewById(R.id.ivIcon_live_listitem) ;
			hold.tvName = (TextView)v.findViewById(R.id.tvTitle_live_listitem) ;
			hold.tvSummary = (TextView)v.findViewById(R.id.tvSummary_live_listitem) ;
			v.setTag(hold) ;
		}else{
			v = convertView ;
			hold = (Holder)v.getTag();
		}
		// The list is typed as ResponseData, but every element must be a LifeObject or this cast
		// throws ClassCastException.
		LifeObject live = (LifeObject)mList.get(position) ;
		hold.tvName.setText(live.columnName) ;
		hold.tvSummary.setText(live.summary) ;
		// columnId must be a decimal integer string; a null or non-numeric value throws
		// NumberFormatException.
		int id = Integer.parseInt(live.columnId);
		// 根据栏目id设置图标，部分栏目替换摘要文字
		switch (id) {
		case 0:{// 【蔬菜价格】
			hold.ivIcon.setImageResource(R.drawable.live_vegetableprices) ;
			break;
		}
		case 7:{
			hold.ivIcon.setImageResource(R.drawable.live_food) ;
			break;
		}
		case 8:{// 【身体健康】
			hold.ivIcon.setImageResource(R.drawable.live_heath) ;
			break;
		}
		case 9:{// 彩票
			hold.ivIcon.setImageResource(R.drawable.live_lotter) ;
			hold.tvSummary.setText(mContext.getString(R.string.life_lotter));
			break;
		}
		case 10:{ // 价格指数
			hold.ivIcon.setImageResource(R.drawable.live_vegetableprices) ;
			hold.tvSummary.setText(mContext.getString(R.string.life_vegetableprices));
			break;
		}
		case 11:{// 提示
			hold.ivIcon.setImageResource(R.drawable.live_prompt) ;
			hold.tvSummary.setText(mContext.getString(R.string.life_prompt));
			break;
		}
		default:
			// Clearing the icon matters for recycled rows, which would otherwise keep the icon of
			// the column they showed before.
			hold.ivIcon.setImageDrawable(null) ;
			break;
		}
		
		return v ;
	}
	
	class Holder{
		ImageView ivIcon ;
		TextView tvName ;
		TextView tvSummary ;
	}
	
}
