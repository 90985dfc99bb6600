/*
 * Shows a dialog where the user types a tag of at most 18 characters and can insert emoji picked
 * from a grid. Each emoji goes into the text as a "|" character drawn over by an image span, and
 * its drawable id and insert offset are stored in the emojis list in the same order as the "|"
 * marks. The text-watcher callbacks share mLastStr and position: the text before an edit, and
 * where the edit began. afterTextChanged uses them to cut the text to 18 characters and, when a
 * "|" is deleted, to drop the matching emoji record. The add button passes the text and the list
 * to the listener if the trimmed text is non-empty; every other click just dismisses.
 */
package com.cmcc.nqweather.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.nqweather.R;
import com.cmcc.nqweather.util.LogUtil;
import com.cmcc.nqweather.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public class TagsDialog extends AlertDialog implements View.OnClickListener,
        TextWatcher, AdapterView.OnItemClickListener {
    private static final String TAG = "TagsDialog";
    
    /**
     * Drawable ids in the put order of emojisKeySrc; grid item i shows, and on tap inserts,
     * emojiDisplayList.get(i).
     */
    private static final ArrayList<Integer> emojiDisplayList = new ArrayList<Integer>();
    /**
     * Drawable id to code string; being a LinkedHashMap it iterates in put order, so the grid
     * lists emoji1 through emoji10 in sequence.
     */
    public static final LinkedHashMap<Integer, String> emojisKeySrc = new LinkedHashMap<Integer, String>();

    /**
     * Reverse of emojisKeySrc, from code string back to drawable id, filled by the static block.
     */
    public static final HashMap<String, Integer> emojisKeyString = new HashMap<String, Integer>();
    
    private Context mContext = null;
    
    private EditText contentEt = null;
    private TextView surplusTv = null;
    private GridView emojiGv = null;
    
    /**
     * Whole text just before the latest edit, saved in beforeTextChanged and compared in
     * afterTextChanged.
     */
    private String mLastStr = null;
    /**
     * Offset in mLastStr where the latest edit began, pinned to 18 when more than 18 characters
     * were replaced.
     */
    private int position = 0;
    
    private OnDialogListener mListener = null;
    
    /**
     * One map per inserted emoji with keys "emojiResId" and "emojiPosition"; list index k belongs
     * to the (k+1)-th "|" in the text.
     */
    private List<HashMap<String,Integer>> emojis = new ArrayList<HashMap<String,Integer>>();

    static {
        emojisKeySrc.put(R.drawable.emoji1, "e|1");
        emojisKeySrc.put(R.drawable.emoji2, "e|2");
        emojisKeySrc.put(R.drawable.emoji3, "e|3");
        emojisKeySrc.put(R.drawable.emoji4, "e|4");
        emojisKeySrc.put(R.drawable.emoji5, "e|5");
        emojisKeySrc.put(R.drawable.emoji6, "e|6");
        emojisKeySrc.put(R.drawable.emoji7, "e|7");
        emojisKeySrc.put(R.drawable.emoji8, "e|8");
        emojisKeySrc.put(R.drawable.emoji9, "e|9");
        emojisKeySrc.put(R.drawable.emoji10, "e|10");
        
        // Walks keys in put order so the display list and the reverse map match the declared
        // order.
        Iterator<Integer> iterator = emojisKeySrc.keySet().iterator();
        while (iterator.hasNext()) {
            Integer temp = iterator.next();
            emojisKeyString.put(emojisKeySrc.get(temp), temp);
            emojiDisplayList.add(temp);
        }
    }
    
    public TagsDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.mContext = context;
    }

    public void setListener(OnDialogListener listener) {
        this.mListener = listener;
    }
    
    /**
     * setText("") re-enters the text watcher, but emojis is already empty by then, so no record
     * removal is tried.
     */
    public void clear() {
        if (emojis != null)
            emojis.clear();
        if (contentEt != null)
            contentEt.setText("");
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the EditText inside this
        // AlertDialog.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        
        View view = getLayoutInflater().inflate(R.layout.tags_layout, null);
        
        contentEt = (EditText) view.findViewById(R.id.tag_et);
        surplusTv = (TextView) view.findViewById(R.id.surplus_tv);
        emojiGv = (GridView) view.findViewById(R.id.emoji_gv);
        
        view.findViewById(R.id.close_iv).setOnClickListener(this);
        view.findViewById(R.id.add_tag_btn).setOnClickListener(this);
        
        emojiGv.setOnItemClickListener(this);
        emojiGv.setAdapter(new GridViewAdapter(emojiDisplayList));
        
        contentEt.addTextChangedListener(this);
        
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Only the add button with a listener set is validated; the close button, or add with no
        // listener, falls through to dismiss.
        if (v.getId() == R.id.add_tag_btn && mListener != null) {
            LogUtil.i(TAG, "emojis.size=" + emojis.size());
            // Whitespace-only text counts as empty: a toast is shown and the return keeps the
            // dialog open.
            if (contentEt.getText().toString().trim().length() == 0) {
                ToastUtil.show(getContext(), R.string.tips_empty_labels);
                return;
            }
            // Text is passed untrimmed, still holding one "|" per emoji.
            mListener.addTag(contentEt.getText().toString(), emojis);
        }
        dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        HashMap<String,Integer> map = new HashMap<String,Integer>();
        
        Integer resId = emojiDisplayList.get(position);
        
        map.put("emojiResId", resId);
        // Stores the current length because append always adds at the end. Example: text "ab"
        // gives emojiPosition 2, and the text becomes "ab|".
        map.put("emojiPosition", contentEt.getText().toString().length());
        emojis.add(map);
        
        Bitmap bitmap = BitmapFactory.
                decodeResource(mContext.getResources(), resId);
        
        ImageSpan span = new ImageSpan(mContext, bitmap);
        
        // The "|" placeholder is the character afterTextChanged searches for to find deleted
        // emoji.
        SpannableString spanString = new SpannableString("|");
        spanString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        contentEt.append(spanString);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
        mLastStr = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // start is the offset where the change began in the old text.
        position = before > 18 ? 18 : start;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Example: a paste that makes 20 characters is cut to the first 18, and the cursor is put
        // at the end. The setText call re-enters this watcher.
        if (s.toString().length() > 18) {
            surplusTv.setText("18/18");
            contentEt.setText(s.subSequence(0, 18));
            contentEt.setSelection(18);
        } else
            surplusTv.setText(s.toString().length() + "/18");
        // Text got shorter and the old character at the edit offset was an emoji placeholder.
        if (mLastStr.length() > s.toString().length()) {
            if (mLastStr.charAt(position) == '|') {
                LogUtil.e(TAG, "afterTextChanged().......");
                // index counts "|" marks before position, which is that emoji's list index.
                // Example: old "a|b|" with the last char deleted gives position 3; i=1 sets index
                // to 1, then at i=3 remove(1) drops the second emoji.
                int index = 0;
                for (int i = 0; i < mLastStr.length(); i++) {
                    LogUtil.i(TAG, "afterTextChanged()--> index=" + index + "; position=" + position);
                    if (i == position && emojis.size() > 0) {
                        emojis.remove(index);
                        return;
                    }
                    if (mLastStr.charAt(i) == '|')
                        index++;
                }
            }
        }
    }

    /**
     * Adapts the drawable-id list to the grid, one ImageView per id, reusing convertView when
     * given.
     */
    class GridViewAdapter extends BaseAdapter {
        List<Integer> list;
        
        public GridViewAdapter(List<Integer> list) {
            this.list = list;
        }
        
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int resId = (Integer)getItem(position);
            
            ImageView iv;
            if (convertView == null) {
                iv = new ImageView(getContext().getApplicationContext());
            } else {
                iv = (ImageView)convertView;
            }
            
            iv.setImageResource(resId);
            // 10 px above and below spaces the rows; no horizontal padding.
            iv.setPadding(0, 10, 0, 10);
            
            return iv;
        }
    }
    
    /**
     * Receives the tag text and the emoji records built by onItemClick.
     */
    public interface OnDialogListener {
        void addTag(String content, List<HashMap<String,Integer>> emojiList);
    }
    
}
