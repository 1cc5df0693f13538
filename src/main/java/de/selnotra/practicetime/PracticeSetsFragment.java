/*
 * Shows a dialog listing the activity's practice sets, with a context menu to add, rename or
 * remove one. It works on MainActivity's own PracticeSets object, so every change made here
 * changes that list directly. A long press records the row in mPosition before the context menu
 * opens, and the menu title and all actions then use that position. Taps and changes to the
 * current set go out through OnPracticeSetClick, while renames come back from
 * PracticeSetInfoFragment through OnPracticeSetInfoConfirm.
 */
package de.selnotra.practicetime;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class PracticeSetsFragment extends DialogFragment
    implements PracticeSetsRecyclerViewAdapter.ItemClickListener,
        PracticeSetInfoFragment.OnFragmentInteractionListener  {

    /**
     * The same object as MainActivity.mPracticeSets, assigned in onCreateView and null before
     * that.
     */
    PracticeSets mPracticeSets;
    /**
     * Row of the last long press, -1 before any; addPracticeSet also moves it.
     */
    int mPosition = -1;
    /**
     * True only while the open context menu was built here for the list, so onContextItemSelected
     * can ignore items from other menus.
     */
    boolean mIsOurContextMenu = false;
    private OnFragmentInteractionListener mListener;

    public PracticeSetsFragment() {}

    public static PracticeSetsFragment newInstance() {
        PracticeSetsFragment fragment = new PracticeSetsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Without an activity no view is created; the cast requires the host to be MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity == null) {
            return null;
        }
        mPracticeSets = mainActivity.mPracticeSets;

        final View fragView = inflater.inflate(R.layout.fragment_practicesets,
                container,
                false);
        final RecyclerView recyclerView = fragView.findViewById(R.id.practicesets_list);
        if (recyclerView != null) {
            final PracticeSetsRecyclerViewAdapter adapter =
                    new PracticeSetsRecyclerViewAdapter(this.getContext(), mPracticeSets);
            adapter.setClickListener(this);
            recyclerView.setAdapter(adapter);
            // Reset so that a position from an earlier view is not reused.
            mPosition = -1;
            // Lets long presses on the list open the menu built in onCreateContextMenu.
            this.registerForContextMenu(recyclerView);
        }
        return fragView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemClick(View view, int iPos) {
        if (mListener != null) {
            // The listener's result decides whether the dialog closes.
            if(mListener.OnPracticeSetClick(iPos)) {
                this.dismiss();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int iPos) {
        // Stored before the listener runs, because the context menu opened by the same long press
        // reads it.
        mPosition = iPos;
        if (mListener != null) {
            if(mListener.OnPracticeSetLongClick(iPos)) {
                this.dismiss();
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, final View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Cleared first so that every early return leaves the flag false.
        mIsOurContextMenu = false;

        final View view = getView();
        if(view == null) {
            return;
        }
        final RecyclerView recyclerView = view.findViewById(R.id.practicesets_list);
        if(v != recyclerView) {
            // This is not intended for us, so we will just ignore it.
            return;
        }
        final FragmentActivity activity = getActivity();
        if(activity == null) {
            return;
        }

        // Use the recycler view's context menu.
        mIsOurContextMenu = true;
        final MenuInflater menuInflater = activity.getMenuInflater();
        menuInflater.inflate(R.menu.list_management_context_menu, menu);
        // Falls back to "Unknown" when mPosition does not name a set.
        menu.setHeaderTitle(String.format("Practice Set: %s",
                mPosition >= 0 && mPosition < mPracticeSets.size() ?
                mPracticeSets.get(mPosition).getName() : "Unknown"));

        final MenuItem.OnMenuItemClickListener menuItemClickListener
                = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                PracticeSetsFragment.this.onContextItemSelected(menuItem);
                return true;
            }
        };
        // Each item gets a listener that sends the click straight to onContextItemSelected and
        // consumes it.
        for(int iItem = 0, nItems = menu.size(); iItem < nItems; ++iItem) {
            menu.getItem(iItem).setOnMenuItemClickListener(menuItemClickListener);
        }

    }

    void notifyAdapterSetsChanged() {
        final View fragView = getView();
        if(fragView != null) {
            final RecyclerView recyclerView = fragView.findViewById(R.id.practicesets_list);
            if (recyclerView != null) {
                PracticeSetsRecyclerViewAdapter adapter =
                        (PracticeSetsRecyclerViewAdapter)recyclerView.getAdapter();
                if(adapter == null) {
                    return;
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * PracticeSetInfoFragment reports the new name back through OnPracticeSetInfoConfirm, because
     * this fragment is set as its listener.
     */
    void renamePracticeSet() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        final PracticeSetInfoFragment fragInfo =
                PracticeSetInfoFragment.newInstance(mPracticeSets.get(mPosition).getName());
        final FragmentManager frmMgr = activity.getSupportFragmentManager();
        fragInfo.setInteractionListener(this);
        fragInfo.show(frmMgr, "dialog");
    }

    /**
     * Example: with mPosition 2, adding after inserts at 3, while adding before inserts at 2 and
     * pushes the old set to 3; either way mPosition then names the new set, and the rename dialog
     * edits it.
     */
    void addPracticeSet(boolean fBefore) {
        if(!fBefore) {
            ++mPosition;
        }
        final PracticeSet newSessInfo = new PracticeSet();
        newSessInfo.setName("Session Placeholder");
        // The new set starts with one 300-second practice rather than empty.
        newSessInfo.add(new Practice("Practice Placeholder", 300));
        mPracticeSets.add(mPosition, newSessInfo);
        // The new set becomes current, and the main screen shows it.
        if (mListener != null) {
            mListener.OnPracticeSetClick(mPosition);
        }
        notifyAdapterSetsChanged();
        renamePracticeSet();
    }

    void removePracticeSet() {
        final Context context = getContext();
        if(context == null) {
            return;
        }
        // Refuses to delete when only one set is left.
        if (mPracticeSets.size() == 1) {
            new AlertDialog.Builder(context)
                    .setMessage("The last practice may not be deleted.")
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }

        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int iChoice) {
                if(iChoice == DialogInterface.BUTTON_POSITIVE) {
                    mPracticeSets.remove(mPosition);
                    // The current index follows its set; when that set is removed, the main
                    // screen shows the one now at its place, or the last one.
                    final int current = mPracticeSets.getCurrentIndex();
                    // The check uses the size after removal. Example: with sets A, B, C and C
                    // current at 2, removing A moves the index to 1, still C; removing C leaves
                    // size 2 equal to the index, so it becomes 1, B.
                    if (mPosition < current || current == mPracticeSets.size()) {
                        mPracticeSets.setCurrentIndex(current - 1);
                    }
                    // When the current set itself is removed, the listener is told to show the set
                    // now at the current index.
                    if (mPosition == current && mListener != null) {
                        mListener.OnPracticeSetClick(mPracticeSets.getCurrentIndex());
                    }
                    notifyAdapterSetsChanged();
                }
            }
        };

        new AlertDialog.Builder(context)
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", onClickListener)
                .setNegativeButton("No", onClickListener)
                .show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if(!mIsOurContextMenu) {
            return false;
        }
        // Like the title, the actions need a set at mPosition; without one they do nothing.
        if(mPosition < 0 || mPosition >= mPracticeSets.size()) {
            return true;
        }
        // Each action uses mPosition, which the range check above has confirmed.
        switch(item.getItemId()) {
            case R.id.cm_add_after:
                addPracticeSet(false);
                return true;
            case R.id.cm_add_before:
                addPracticeSet(true);
                return true;

            case R.id.cm_edit:
                renamePracticeSet();
                return true;

            case R.id.cm_remove:
                removePracticeSet();
                return true;

            default:
                return false;
        }
    }

    @Override
    public void OnPracticeSetInfoConfirm(PracticeSet newSessionInfo) {
        // mPosition still names the row whose rename dialog was opened.
        final PracticeSet practiceSet = mPracticeSets.get(mPosition);
        if (practiceSet == null) {
            return;
        }
        // Only the name is taken from the dialog's set; the practices stay as they were.
        practiceSet.setName(newSessionInfo.getName());
        // The main screen shows the current set's name.
        if (mPosition == mPracticeSets.getCurrentIndex() && mListener != null) {
            mListener.OnPracticeSetClick(mPosition);
        }
        notifyAdapterSetsChanged();
    }

    /**
     * Implemented by the host; a true result from either method closes this dialog.
     */
    public interface OnFragmentInteractionListener {
        boolean OnPracticeSetClick(int iPos);

        boolean OnPracticeSetLongClick(int iPos);
    }
}
