/*
 * Turns a Model's params list into RecyclerView rows. getItemViewType picks a view type from each
 * entry's tag prefix. onCreateViewHolder inflates the matching layout into an IViewHolder that
 * shares the model, and onBindViewHolder passes the entry and its position to the matching field
 * of that holder. The adapter reports one row more than the list holds: that last row has no data
 * and uses the white-space layout, so a position equal to the list size exists as an insertion
 * point.
 */
package com.calmevel.zilihj.model.editor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.calmevel.zilihj.R;
import com.calmevel.zilihj.model.editor.item.Model;

public class ModelAdapter extends RecyclerView.Adapter<IViewHolder> {
    /**
     * Kept at -1 so it never collides with the tag-derived types, which run from 1 to 10.
     */
    public static final int TYPE_WHITE_SPACE = -1;

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_ADDRESS = 2;
    public static final int TYPE_BLOCKQUOTE = 3;
    public static final int TYPE_FIGURE = 4;
    public static final int TYPE_HR = 5;
    public static final int TYPE_LINE = 6;
    public static final int TYPE_OLUL = 7;
    public static final int TYPE_HEADER = 8;
    public static final int TYPE_MOVIE = 9;
    public static final int TYPE_CODE = 10;

    private Model model;

    public ModelAdapter(Model model) {
        this.model = model;
    }

    @Override
    public IViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any unknown view type falls through to the text layout via default. Figure and header
        // share one layout, and binding tells them apart.
        switch (viewType) {
            case TYPE_TEXT:
            default:
                return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.model_text_view, parent, false), model);
            case TYPE_ADDRESS:
                return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.model_address_view, parent, false), model);
            case TYPE_BLOCKQUOTE:
                return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.model_blockquote_view, parent, false), model);
            case TYPE_FIGURE:
            case TYPE_HEADER:
                return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.model_figure_view, parent, false), model);
            case TYPE_HR:
                return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.model_hr_view, parent, false), model);
            case TYPE_LINE:
                return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.model_line_view, parent, false), model);
            case TYPE_OLUL:
                return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.model_ol_ul_view, parent, false), model);
            case TYPE_MOVIE:
                return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.model_movie_view, parent, false), model);
            case TYPE_WHITE_SPACE:
                return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.model_white_space_view, parent, false), model);
            case TYPE_CODE:
                return new IViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.model_code_view, parent, false), model);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With three params, rows 0 to 2 map to entries and row 3 is the placeholder; without this
        // check params.get(3) would throw.
        if (position == model.params.size()) {  //这是最后一个,不关联任何数据,只是用来占位,方便插入position==size
            return TYPE_WHITE_SPACE;
        }
        // The first matching prefix wins, so the order of checks decides ambiguous tags. For
        // example, "ol2" and "ulx" both give TYPE_OLUL, and an unmatched tag such as "p" or "h1"
        // becomes TYPE_TEXT.
        String tag = model.params.get(position).getTag();
        if (tag.startsWith("address")) {
            return TYPE_ADDRESS;
        } else if (tag.startsWith("blockquote")) {
            return TYPE_BLOCKQUOTE;
        } else if (tag.startsWith("figure")) {
            return TYPE_FIGURE;
        } else if (tag.startsWith("hr")) {
            return TYPE_HR;
        } else if (tag.startsWith("line")) {
            return TYPE_LINE;
        } else if (tag.startsWith("ol") || tag.startsWith("ul")) {
            return TYPE_OLUL;
        } else if (tag.startsWith("header")) {
            return TYPE_HEADER;
        } else if (tag.startsWith("iframe") || tag.startsWith("embed")) {
            return TYPE_MOVIE;
        } else if (tag.startsWith("pre")) {
            return TYPE_CODE;
        }
        return TYPE_TEXT;
    }

    @Override
    public void onBindViewHolder(IViewHolder holder, int position) {
        // Skips the placeholder row, because there is no params entry at index size to bind.
        if (position == model.params.size()) {  //这是最后一个,不关联任何数据,只是用来占位,方便插入position==size
            return;
        }
        // Recomputing the type from the same tag keeps binding in line with the layout that
        // onCreateViewHolder inflated for this row.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_TEXT:
            default:
                holder.textView.setParam(model, model.params.get(position), position);
                break;
            case TYPE_ADDRESS:
                holder.address.setParam(model, model.params.get(position), position);
                break;
            case TYPE_BLOCKQUOTE:
                holder.quote.setParam(model, model.params.get(position), position);
                break;
            case TYPE_FIGURE:
                holder.figure.setParam(model, model.params.get(position), position);
                break;
            case TYPE_HEADER:
                // Header rows bind through the figure field; the trailing true is the only
                // difference from figure binding.
                holder.figure.setParam(model, model.params.get(position), position, true);
                break;
            case TYPE_OLUL:
                holder.oul.setParam(model, model.params.get(position), position);
                break;
            case TYPE_HR:
                holder.hr.setParam(model, model.params.get(position), position);
                break;
            case TYPE_LINE:
                holder.line.setParam(model, model.params.get(position), position);
                break;
            case TYPE_MOVIE:
                holder.movie.setParam(model, model.params.get(position), position);
                break;
            case TYPE_CODE:
                holder.preCode.setParam(model, model.params.get(position), position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null model or null params list gives zero rows, so not even the placeholder appears.
        // Otherwise the count is size + 1; for example, an empty list still yields one white-space
        // row.
        return model != null && model.params != null ? model.params.size() + 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so a row's id shifts whenever entries are inserted or removed
        // before it.
        return position;
    }
}
