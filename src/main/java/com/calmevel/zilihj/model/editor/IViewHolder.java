/*
 * Holds the views of one editor list row and links each item view that is found back to this
 * holder through setHolder. Every lookup may find nothing, because different row layouts contain
 * different item views, so each one is checked for null. The Model is kept only as a weak
 * reference. A blank area in the row, if present, is sized to half the screen height, and tapping
 * it asks the model to focus its last item.
 */
package com.calmevel.zilihj.model.editor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.model.editor.item.Address;
import com.calmevel.zilihj.model.editor.item.BlockQuote;
import com.calmevel.zilihj.model.editor.item.Figure;
import com.calmevel.zilihj.model.editor.item.Hr;
import com.calmevel.zilihj.model.editor.item.Line;
import com.calmevel.zilihj.model.editor.item.Model;
import com.calmevel.zilihj.model.editor.item.ModelEditText;
import com.calmevel.zilihj.model.editor.item.Movie;
import com.calmevel.zilihj.model.editor.item.OlUl;
import com.calmevel.zilihj.model.editor.item.PreCode;
import com.calmevel.zilihj.util.Utils;

import java.lang.ref.WeakReference;

public class IViewHolder extends RecyclerView.ViewHolder {
    /**
     * Held weakly so that the holder does not keep the Model reachable by itself.
     */
    private WeakReference<Model> modelRef;
    public ModelEditText textView;

    public OlUl oul;

    public BlockQuote quote;

    public Address address;

    public PreCode preCode;

    public Figure figure;

    public Hr hr;

    public Line line;

    public Movie movie;


    public IViewHolder(View itemView, Model model) {
        super(itemView);
        modelRef = new WeakReference<>(model);
        textView = itemView.findViewById(R.id.edit_text); //文本text
        // findViewById returns null when this row's layout has no view with that ID, so setHolder
        // runs only for views that are present.
        if (textView != null) {
            textView.setHolder(this);
        }

        address = itemView.findViewById(R.id.address);
        if (address != null) {
            address.setHolder(this);
        }

        quote = itemView.findViewById(R.id.blockquote); //引用
        if (quote != null) {
            quote.setHolder(this);
        }

        figure = itemView.findViewById(R.id.figure); //图片
        if (figure != null) {
            figure.setHolder(this);
        }

        hr = itemView.findViewById(R.id.hr); //分割线
        if (hr != null) {
            hr.setHolder(this);
        }

        line = itemView.findViewById(R.id.line); //换行
        if (line != null) {
            line.setHolder(this);
        }

        oul = itemView.findViewById(R.id.oul); //列表
        if (oul != null) {
            oul.setHolder(this);
        }

        // A Movie row is the item view itself, not a child, so it is found by instanceof rather
        // than by ID.
        if (itemView instanceof Movie){
            movie = (Movie) itemView;
            if (movie != null) {
                movie.setHolder(this);
            }
        }

        preCode = itemView.findViewById(R.id.code); //代码
        if (preCode != null) {
            preCode.setHolder(this);
        }

        View whiteSpace = itemView.findViewById(R.id.white_space);
        if (whiteSpace != null) {
            ViewGroup.LayoutParams layoutParams = whiteSpace.getLayoutParams();
            // Half the screen height, so a 1920-pixel screen gives 960.
            int height = Utils.getScreenHeight() / 2;
            // The layout params and the click listener are set only when the height differs, so a
            // view that is already this height gets no listener here.
            if(layoutParams.height != height){
                layoutParams.height = height;//动态设置高度
                whiteSpace.setLayoutParams(layoutParams);
                whiteSpace.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the blank area below the content moves focus to the model's last
                        // item.
                        modelRef.get().requestLastFocus();
                    }
                });
            }
        }
    }
}
