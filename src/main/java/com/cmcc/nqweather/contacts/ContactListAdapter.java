/*
 * Shows phone contacts as list rows, each with a name, number, portrait, checkbox and a letter
 * header at the start of each group, and lets the user pick contacts. The constructor maps each
 * initial letter to its first row and hands that map to the alphabetic bar, so both the bar and
 * the row headers group by the same getAlpha result. Taps in getView update the contact's checked
 * flag, the caller's shared chosen list and the count label together. At most five contacts can be
 * chosen.
 */
package com.cmcc.nqweather.contacts;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.ImageUtil;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.ToastUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactListAdapter extends BaseAdapter{

	protected static final String TAG = "ContactListAdapter";
	private LayoutInflater inflater;
	private List<ContactBean> mContactsList;
	private Context mContext;
	private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置  
	private String[] sections;//存放存在的汉语拼音首字母
	/**
	 * Supplied and owned by the caller, which reads it back through getChooseContactsList. Rows
	 * add to it and remove from it directly.
	 */
	private List<ContactBean> mChooseContactsList = null;
	private TextView mChooseTv;
	
	public ContactListAdapter(Context context, List<ContactBean> contactList, 
			QuickAlphabeticBar mAlphabeticBar, TextView chosenTv, List<ContactBean> chooseList) {
		super();
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
		this.mContactsList = contactList;
		alphaIndexer = new HashMap<String, Integer>();  
		sections = new String[contactList.size()];
		// 已选择联系人文本框
		mChooseTv = chosenTv;
		this.mChooseContactsList = chooseList;
		
		// Only the first row with each letter is stored, so a jump lands on the first row of that
		// group. Null or blank sort keys all go under "#".
		for(int i=0; i<contactList.size(); i++){  
			//得到首字母  
			String name = getAlpha(contactList.get(i).getSortKey());
			
			if(!alphaIndexer.containsKey(name)){  
				alphaIndexer.put(name, i);  
			}  
		}
		
		Set<String> sectionLetters = alphaIndexer.keySet();  
		
		// set to list  
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);  
		
		// sort  
		Collections.sort(sectionList);  
		
		// Replaces the array sized to the contact count with one holding only the distinct
		// letters, sorted.
		sections = new String[sectionList.size()];  
		
		// list to array  
		sectionList.toArray(sections);  
				
		mAlphabeticBar.setAlphaIndexer(alphaIndexer);
	}

	public List<ContactBean> getChooseContactsList() {
		return mChooseContactsList;
	}

	@Override
	public int getCount() {
		return mContactsList.size();
	}

	@Override
	public Object getItem(int position) {
		return mContactsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row's state
		// comes only from the bean.
		View view = inflater.inflate(R.layout.lv_item_contacts_layout, null);
		final ViewHolder holder = new ViewHolder();
		holder.bottomLine = view.findViewById(R.id.bottom_seperate_line);
		holder.alpha = (TextView) view.findViewById(R.id.alpha);  
		holder.nameTv = (TextView) view.findViewById(R.id.name_tv);
		holder.phoneTv = (TextView) view.findViewById(R.id.phone_tv);
		holder.portraitIv = (ImageView) view.findViewById(R.id.portrait_iv);
		holder.checkBox = (CheckBox) view.findViewById(R.id.choose_cb);
		holder.choseZoneView = view.findViewById(R.id.choose_item_view);
		final ContactBean bean = (ContactBean) getItem(position);
		holder.nameTv.setText(bean.getDisplayName());
		holder.phoneTv.setText(bean.getPhoneNum());
		holder.checkBox.setChecked(bean.isChecked());
		holder.choseZoneView.setTag(position);
		holder.choseZoneView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox state before the tap decides the branch. Unchecking removes only
				// the first chosen entry whose phone ID matches.
				boolean isChecked = holder.checkBox.isChecked();
				LogUtil.e(TAG, "isChecked=" + isChecked);
				if (isChecked) {
					holder.checkBox.setChecked(false);
					for (int i = 0; i < mChooseContactsList.size(); i++) {
						if (mChooseContactsList.get(i).getPhoneId().equals(bean.getPhoneId())) {
							mChooseContactsList.remove(i);
							break;
						}
					}
				} else {
					// Five or more already chosen: the toast shows and the method returns before
					// setChecked, so neither the bean nor the list changes.
					if (mChooseContactsList.size() > 4) {
						ToastUtil.show(mContext, "仅限添加5位关怀联系人");
						return;
					}
					holder.checkBox.setChecked(true);
					mChooseContactsList.add(bean);
				}
				if (mChooseContactsList.size() > 0) {
					mChooseTv.setText("已选择" + mChooseContactsList.size() + "人");
				} else {
					mChooseTv.setText("请选择关怀联系人");
				}
				// 更新点击之后联系人的选中设置
				bean.setChecked(!isChecked);
			}
		});
		if (bean.getPhotoId() > 0) {// 当头像ID>0时，用Uri获取头像数据
			//通过联系人获取一个Uri
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bean.getContactId());
			//然后用openContactPhotoInputStream方法读流并解析它
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri);  
			Bitmap contactPhoto = BitmapFactory.decodeStream(input);
			// If decoding gives null, the portrait keeps whatever the layout supplies.
			if (contactPhoto != null) {
				Bitmap contactBmp = ImageUtil.toRoundedImage(contactPhoto);
				holder.portraitIv.setImageBitmap(contactBmp);
			}
		} else {
			holder.portraitIv.setImageResource(R.drawable.ico_default_avater);  
		}
		
		String currentStr = getAlpha(bean.getSortKey());
        String previewStr = "";
        if(position-1 >= 0 ) {
        	previewStr = getAlpha(mContactsList.get(position - 1).getSortKey());
        } else {
        	// getAlpha never returns a space, so row 0 always shows its header.
        	previewStr = " ";
        }
        // A header shows when the letter changes. For example, a previous key "Bob" gives "B" and
        // a current key "Carl" gives "C", so "C" is shown above this row.
        if(!previewStr.equals(currentStr) ) { 
			holder.bottomLine.setVisibility(View.VISIBLE);
        	holder.alpha.setVisibility(View.VISIBLE); 
            holder.alpha.setText(currentStr);  
        } else {
        	holder.bottomLine.setVisibility(View.GONE);
        	holder.alpha.setVisibility(View.GONE); 
        }
		return view;
	}
	
	class ViewHolder {
		View bottomLine;
		TextView alpha;
		TextView nameTv;
		TextView phoneTv;
		ImageView portraitIv;
		CheckBox checkBox;
		View choseZoneView;
	}
	
	/*根据str来获得首字母大写，如果不是字母则属于“#” 
     * @param str 
     * @return */  
    private String getAlpha(String str) {  
        String  sortStr = "";
        if(str == null) {
        	sortStr = "#";
        } else if(str.trim().length() == 0 ) {
        	sortStr = "#";
        } else {
        	// Only the first character after trimming counts. " zhang" gives "Z", while a
        	// non-Latin first character such as "张" gives "#".
        	char  ch = str.trim().substring(0, 1).charAt(0);
            // 正则表达式，判断首字母是否是英文字母  
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");  
            
            if (pattern.matcher(ch + "").matches()) {  
            	sortStr = (ch + "").toUpperCase();  
            }  else {
            	sortStr = "#"; 
            }
        }
        
        return sortStr;  
    } 
	
}
