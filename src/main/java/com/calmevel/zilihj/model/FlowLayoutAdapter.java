/*
 * BaseAdapter that supplies tag views plus one input row at the end. Positions below mList.size()
 * are tags, and position mList.size() is an EditText row. A TextWatcher checks the typed text. A
 * newline commits the text as a new tag, text that is too long or contains disallowed characters
 * is cut back, and the list is capped at 5 entries. Every change to mList calls
 * notifyDataSetChanged. The listener receives tag taps as positions and the current valid input
 * through onTextChanged.
 */
package com.calmevel.zilihj.model;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.util.LogUtil;
import com.calmevel.zilihj.util.ToastUtils;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FlowLayoutAdapter extends BaseAdapter {

    /**
     * The context is held weakly. Once it has been cleared, getView builds no view.
     */
    private WeakReference<Context> w;

    /**
     * When the caller gives a list, the adapter keeps that same list object. removeItem and new
     * tags therefore change the caller's list too.
     */
    private List<String> mList;

    /**
     * A null data list is replaced with a new empty list, so mList is non-null from here on.
     */
    public FlowLayoutAdapter(Context context, List<String> datas,OnTagClickListener listener){
        w = new WeakReference<>(context);

        this.mList = datas==null ? new ArrayList<String>() : datas;

        this.listener = listener;

    }

    /**
     * Removes the tag at position and refreshes the views. An empty list, or any position outside
     * the tags (including the input row's index mList.size()), leaves everything unchanged.
     */
    public void removeItem(int position){
        if (mList.size()==0)
        {
            return;
        }

        if (position >= 0 && position <mList.size()){
            mList.remove(position);
            notifyDataSetChanged();
        }

    }


    /**
     * Appends a tag from outside the input field. Empty text is ignored, and once 5 tags exist
     * only a toast is shown.
     */
    public void onItemAdded(String str){
        if (TextUtils.isEmpty(str)){

            return;
        }

        if (this.mList == null){

            return;
        }else {
            if (mList.size()>=5){

                ToastUtils.showShort("最多允许添加5个标签");
                return;
            }
        }

        this.mList.add(str);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
       // One extra position for the input row. With 3 tags the count is 4, and position 3 is the
       // input field.
       return mList!=null ? mList.size()+1 : 1;
    }

    @Override
    public String getItem(int position) {

        // The input row has no tag text, so its position maps to an empty string.
        if (mList == null || position==mList.size()){
            return "";
        }

        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }




    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // If the context is gone, convertView is returned as it was given, which is null for a
        // fresh request.
        if (w!=null && w.get()!=null) {

            LogUtil.e("position = "+position);

            final ViewHolder holder;

            // A recycled view keeps its holder in its tag, so only a new view is inflated and
            // wired up.
            if (convertView == null) {


                holder = new ViewHolder();
                if (mList != null && position != mList.size())
                {
                    convertView = LayoutInflater.from(w.get()).inflate(R.layout.flow_layout_tags_text, null, false);

                    holder.textView = (TextView) convertView.findViewById(R.id.text_view);
                    holder.container = convertView.findViewById(R.id.container);

                    // The click listener captures this position, so a tag tap reports the index
                    // the view was built for.
                    holder.textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (listener!=null)
                            {
                                listener.onClick(position);
                            }
                        }
                    });

                } else {
                    convertView = LayoutInflater.from(w.get()).inflate(R.layout.flow_layout_tags_edit_text, null, false);

                    holder.editText = (TagsEditText) convertView.findViewById(R.id.edit_text);

                    // The hint depends on whether any tag exists: only spaces when tags are
                    // present, a text hint when there are none.
                    if (mList != null && mList.size() != 0) {

                        holder.editText.setHint("                       ");
                    } else {
                        holder.editText.setHint("\u6dfb\u52a0\u6807\u7b7e                ");
                    }

                    holder.container = convertView.findViewById(R.id.container);


                    TextWatcher watcher = null;

                    // A freshly inflated EditText has no tag, so a new watcher is built. An
                    // existing tag is reused as the watcher.
                    if (holder.editText.getTag() != null) {
                        watcher = (TextWatcher) holder.editText.getTag();
                    } else {
                        watcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                LogUtil.e("before:" + s);
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                LogUtil.e("onTextChanged:" + s);
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                LogUtil.e("afterTextChanged:" + s);
                                String result = s.toString();

                                // Empty text only reports an empty string. This branch also runs
                                // again when the code below clears the field with setText(""),
                                // because setText triggers the attached watcher.
                                if (TextUtils.isEmpty(result)) {

                                    if (listener!=null)
                                    {
                                        listener.onTextChanged("");
                                    }

                                    return;
                                }

                                if (listener!=null)
                                {
                                    // Any non-empty input is reported as onClick(-1), a position
                                    // that no tag has.
                                    listener.onClick(-1);
                                }

                                // Once 5 tags exist, new input is cleared and discarded.
                                if (mList != null && mList.size() >=5) {
                                    ToastUtils.showShort("最多添加5个标签");
                                    holder.editText.setText("");
                                    if (listener!=null)
                                    {
                                        listener.onTextChanged("");
                                    }

                                    return;
                                }
                                // A newline commits the text. Every newline is stripped and the
                                // rest becomes a tag, so "abc" followed by a newline adds "abc".
                                // Text that is only newlines just clears the field.
                                if (result.contains("\n")) {
                                    result = result.replaceAll("\n", "");

                                    if (TextUtils.isEmpty(result)) {
                                        holder.editText.setText("");
                                        if (listener!=null)
                                        {
                                            listener.onTextChanged("");
                                        }

                                        return;
                                    }

                                    // Adding the tag and calling notifyDataSetChanged makes the
                                    // flow layout rebuild its children, which replaces this input
                                    // row with a newly inflated one.
                                    if (mList != null && mList.size() < 5) {
                                        mList.add(result);
                                        if (listener!=null)
                                        {
                                            listener.onTextChanged("");
                                        }
                                        notifyDataSetChanged();
                                    }
                                } else if (Utils.getStrLength(result) > 20) {
                                    ToastUtils.showShort("标签最多支持 10 个中文或 20 个字母或数字");
                                    holder.editText.setText(Utils.getTagPreTenCharacter(result));
                                    holder.editText.setSelection(holder.editText.length());
                                }else if (!Utils.isTagVerified(result)){
                                    String str = Utils.trimTag(result);
                                    holder.editText.setText(str);
                                    holder.editText.setSelection(str.length());
                                    ToastUtils.showShort("标签仅支持中文、字母、数字、空格");
                                } else {
                                    // Only text that passes every check reaches the listener
                                    // unchanged.
                                    if (listener!=null)
                                    {
                                        listener.onTextChanged(result);
                                    }
                                }


                            }
                        };
                    }

                    // The watcher is stored in the tag first, then removed and added again, so the
                    // field carries it only once even if it was already attached.
                    holder.editText.setTag(watcher);
                    holder.editText.removeTextChangedListener((TextWatcher) holder.editText.getTag());
                    holder.editText.addTextChangedListener((TextWatcher) holder.editText.getTag());

                }


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // Sets the text only on tag rows, for both new and recycled views. The input row keeps
            // whatever text it holds.
            if (position < mList.size()) {
                if (holder.textView != null) {
                    holder.textView.setText(mList.get(position));
                }
            }

        }

        return convertView;
    }

    /**
     * editText is set only in input rows and textView only in tag rows. container is looked up in
     * both kinds of row.
     */
    public static class ViewHolder{
        public TagsEditText editText;
        public TextView textView;
        public View container;
    }

    private OnTagClickListener listener;


    /**
     * onClick receives a tag position, or -1 while typing. onTextChanged receives the current
     * valid input, or an empty string after a commit, a clear or a rejected entry.
     */
    public interface OnTagClickListener {
        void onClick(int position);

        void onTextChanged(String str);
    }
}
