/*
 * Binds a PracticeSet to rows that each show a name and a time text. onBindViewHolder reads each
 * practice through safeGet and highlights the set's current practice by swapping text and
 * background colors, which are worked out once from the first bound row and then cached. Taps and
 * long presses go through the ViewHolder to an optional ItemClickListener together with the
 * adapter position. updateTime rewrites the time text of a single visible row without a full
 * rebind.
 */
package de.selnotra.practicetime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PracticeSetRecyclerViewAdapter extends RecyclerView.Adapter<PracticeSetRecyclerViewAdapter.ViewHolder> {

    /**
     * The set is stored as given, so changes to it show once the adapter is notified.
     */
    private PracticeSet mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // Colors used for unselected items.
    private int mTextColor;
    private int mBackColor;
    /**
     * Becomes true after the first bind, so both colors come from the first row's text view and
     * its theme.
     */
    private boolean mHaveColors = false;

    // data is passed into the constructor
    PracticeSetRecyclerViewAdapter(Context context, PracticeSet data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = mInflater.inflate(R.layout.practiceset_row, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("DefaultLocale")
    static String formatSecsForUser(
            int nSecs) {
        // Example: 3725 seconds gives h 1, m 125/60 = 2 and s 5, so "01:02:05"; hours do not wrap,
        // so 360000 seconds gives "100:00:00".
        final long h = nSecs / 3600;
        final long m = (nSecs % 3600) / 60;
        final long s = nSecs % 60;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    @SuppressLint("DefaultLocale")
    private static String formatPracticeForUser(
            Practice practice) {
        // A null practice shows this marker instead of a time.
        String strPracTime = "!ERR!";
        if (practice != null) {
            int nSecsTotal = practice.getDefaultSeconds();
            int nSecsLeft = practice.getSecondsLeft();
            // An untouched practice shows only its length; once time has been used it shows "left
            // / total", e.g. 100 of 300 seconds gives "00:01:40 / 00:05:00".
            if (nSecsLeft == nSecsTotal) {
                strPracTime = formatSecsForUser(nSecsTotal);
            } else {
                strPracTime = formatSecsForUser(nSecsLeft) + " / " + formatSecsForUser(nSecsTotal);
            }
        }
        return strPracTime;
    }

    /**
     * Takes the theme's window background when it is a plain color or a ColorDrawable, and
     * otherwise picks a color from the text color.
     */
    private int getBackColor(Context context, int textColor) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.windowBackground, typedValue, true);
        int retColor;
        if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
                typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) { // i.e. a "real" color
            retColor = typedValue.data;
        } else {
            Drawable background = context.getResources().getDrawable(typedValue.resourceId);
            if (background instanceof ColorDrawable) {
                retColor = ((ColorDrawable) background).getColor();
            } else {
                // If each of the three low bytes of the text color is above 160, the text counts
                // as light and 0x00000000 is returned; anything else gives 0x00FFFFFF.
                int r = textColor & 0x000000ff;
                int g = (textColor & 0x0000ff00) >> 8;
                int b = (textColor & 0x00ff0000) >> 16;
                if (r > 160 && g > 160 && b > 160) {
                    retColor = 0x00000000;
                } else {
                    retColor = 0x00FFFFFF;
                }
            }
        }
        return retColor;
    }
    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Practice practice = mData.safeGet(position);
        // Positions outside the set leave the recycled row as it was.
        if (practice == null) {
            return;
        }

        TextView textName = holder.itemView.findViewById(R.id.practicetype_name);
        TextView textTime = holder.itemView.findViewById(R.id.practicetype_length);

        if (!mHaveColors) {
            mTextColor = textName.getCurrentTextColor();
            mBackColor = getBackColor(textName.getContext(), mTextColor);
            mHaveColors = true;
        }

        int textColor = mTextColor;
        int backColor = mBackColor;

        textName.setText(practice.getName());
        final int nSecsTotal = practice.getDefaultSeconds();
        boolean fSelected = mData.getCurPracticeIndex() == position;

        // The selected row swaps the two colors, so it shows inverted against the other rows.
        if (fSelected) {
            textColor = mBackColor;
            backColor = mTextColor;
        }

        textTime.setText(formatPracticeForUser(practice));

        textName.setTextColor(textColor);
        textTime.setTextColor(textColor);
        textName.setBackgroundColor(backColor);
        textTime.setBackgroundColor(backColor);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    // convenience method for getting data at click position
    String getItem(int id) {
        // Returns the practice's name, or for a missing position a text naming the id, e.g. "#Item
        // 7 NotFound".
        final Practice practice = mData.safeGet(id);
        if(practice == null) {
            return String.format("#Item %d NotFound", id);
        }
        return practice.getName();
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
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
            if (mClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being
                // removed, and that value is passed on unchanged.
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) {
                mClickListener.onItemLongClick(view, getAdapterPosition());
            }
            // Returning false leaves the long click unconsumed, so Android may go on to show a
            // context menu for the view.
            return false;
        }
    }

    /**
     * Returns null when no holder is bound for that position, for example when the row is off
     * screen.
     */
    private TextView getTimeTextView(RecyclerView recyclerView, int iPracticeIdx) {
        RecyclerView.ViewHolder holder =
                recyclerView.findViewHolderForAdapterPosition(iPracticeIdx);
        if(holder == null) {
            return null;
        }
        TextView textTime = holder.itemView.findViewById(R.id.practicetype_length);
        return textTime;
    }

    /**
     * Returns false when the row is not currently shown; that row then shows the new time only at
     * its next bind.
     */
    boolean updateTime(RecyclerView recyclerView, int iPracticeIdx, Practice practice) {
        final TextView v = getTimeTextView(recyclerView, iPracticeIdx);
        if(v == null) {
            return false;
        }
        v.setText(formatPracticeForUser(practice));
        return true;
    }
}
