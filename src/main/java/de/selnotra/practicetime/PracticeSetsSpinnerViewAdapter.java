/*
 * Adapts a PracticeSets collection to an Android spinner, showing each set's name in a row
 * inflated from practicesets_row. The adapter keeps the collection reference and queries it on
 * every call, so count and rows reflect its current contents.
 */
package de.selnotra.practicetime;

import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

public class PracticeSetsSpinnerViewAdapter extends BaseAdapter implements SpinnerAdapter {

    private LayoutInflater mInflater;
    private PracticeSets mPracticeSets;
    private AppCompatActivity mActivity;

    PracticeSetsSpinnerViewAdapter(AppCompatActivity activity, PracticeSets practiceSets) {
        mActivity = activity;
        mInflater = LayoutInflater.from(activity);
        mPracticeSets = practiceSets;
    }

    @Override
    public int getCount() {
        return mPracticeSets.size();
    }

    @Override
    public PracticeSet getItem(int i) {
        // Positions outside the collection give null instead of throwing.
        if ((i >= 0) && (i < mPracticeSets.size())) {
            return mPracticeSets.get(i);
        }

        return null;
    }


    @Override
    public View getView(int i, View v, ViewGroup parent) {
        View view;

        // Reuses a recycled row when the spinner supplies one; a new row is inflated without
        // attaching it, since the spinner adds it to parent itself.
        if (v == null) {
            view = mInflater.inflate(R.layout.practicesets_row, parent, false);
        } else {
            view = v;
        }

        // For an out-of-range position the row is returned unchanged, keeping any earlier text.
        if ((i >= 0) && (i < mPracticeSets.size())) {
            PracticeSet practiceSet = mPracticeSets.get(i);
            TextView nameTextView = view.findViewById(R.id.practiceset_name);
            nameTextView.setText(practiceSet.getName());
        }

        return view;
    }

    @Override
    public boolean isEmpty() {
        boolean empty = false;

        if ((mPracticeSets == null) || (mPracticeSets.size() == 0)){
            empty = true;
        }

        return empty;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, which is why hasStableIds reports false.
        return i;
    }
}
