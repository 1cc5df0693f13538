/*
 * Fills a RecyclerView with one text row per practice set from a PracticeSets collection, and
 * marks the set at the collection's current index by swapping its text and background colors. The
 * two colors are read once, from the first bound row and its theme, and then reused for every row.
 * Each row view passes taps and long presses, with the adapter position, to an optional
 * ItemClickListener.
 */
package de.selnotra.practicetime;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PracticeSetsRecyclerViewAdapter extends RecyclerView.Adapter<PracticeSetsRecyclerViewAdapter.ViewHolder> {

    /**
     * Source of rows; when get(position) returns null, onBindViewHolder leaves that row's view
     * unchanged.
     */
    private PracticeSets mData;
    private LayoutInflater mInflater;
    private int mTextColor;
    private int mBackColor;
    /**
     * Becomes true after the first bind; from then on mTextColor and mBackColor hold the color
     * pair used for all rows.
     */
    private boolean mHaveColors = false;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    PracticeSetsRecyclerViewAdapter(Context context, PracticeSets ps) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = ps;
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.practicesets_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Resolves the theme's windowBackground attribute to an ARGB color. When the attribute is
     * neither a color value nor a ColorDrawable, it falls back to black or white, chosen to
     * contrast with textColor.
     */
    private int getBackColor(Context context, int textColor) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true);

        // try to obtain the theme's background color
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
                typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return typedValue.data;
        } else {
            Drawable background = context.getResources().getDrawable(typedValue.resourceId);
            // For a drawable that is not a plain color, returns opaque black if every channel of
            // the text color is above 160 (light text), otherwise opaque white; e.g. text
            // 0xffc0c0c0 gives black, and 0xff808080 gives white.
            if (background instanceof ColorDrawable) {
                return ((ColorDrawable) background).getColor();
            } else {
                // cannot be assigned to a color value, choose by text brightness
                if (((textColor & 0x000000ff) > 160) &&
                        ((textColor & 0x0000ff00) > 160 * 256) &&
                        ((textColor & 0x00ff0000) > 160 * 65536))
                    return 0xff000000;
                else
                    return 0xffffffff;
            }
        }
    }

    // binds the data to the text view in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PracticeSet ps = mData.get(position);
        if (ps == null) {
            return;
        }
        View v = holder.itemView;
        TextView tv = v.findViewById(R.id.practiceset_name);
        // Colors come from the first row bound, so later rows use that row's text color even if
        // their own view's color differs.
        if (!mHaveColors) {
            mTextColor = tv.getCurrentTextColor();
            mBackColor = getBackColor(tv.getContext(), mTextColor);
            mHaveColors = true;
        }
        int tc = mTextColor;
        int bc = mBackColor;

        tv.setText(ps.getName());
        // the current practice set is shown with inverted colors
        if (mData.getCurrentIndex() == position) {
            // Swapping gives the current set inverted colors. Other rows get the cached pair
            // again, because a recycled view may still carry inverted colors.
            tc = mBackColor;
            bc = mTextColor;
        }
        tv.setTextColor(tc);
        tv.setBackgroundColor(bc);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            if (mClickListener != null)
                mClickListener.onItemLongClick(v, getAdapterPosition());
            // Returning false reports the long press as not consumed.
            return false;
        }
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        // The holders read mClickListener when an event happens, so the listener can be set after
        // binding; while it is null, taps do nothing.
        this.mClickListener = itemClickListener;
    }

    // receives click and long click events on rows
    public interface ItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
