/*
 * Lists rows top to bottom by installing a vertical LinearLayoutManager in each constructor, so
 * the list works whether it is created in code or inflated from a layout.
 */
package de.selnotra.practicetime;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PracticeSetRecyclerView extends RecyclerView {
    public PracticeSetRecyclerView(Context context) {
        super(context);
        this.setLayoutManager(new LinearLayoutManager(context));
    }

    public PracticeSetRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.setLayoutManager(new LinearLayoutManager(context));
    }

    public PracticeSetRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setLayoutManager(new LinearLayoutManager(context));
    }
}
