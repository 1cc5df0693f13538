/*
 * Shows a dialog whose text field is prefilled with the name stored by newInstance, which onCreate
 * reads back. OK wraps the edited text in a new PracticeSet, hands it to the listener and closes
 * the dialog. Cancel only closes it.
 */
package de.selnotra.practicetime;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

/**
 * Dialog for editing one practice set's name. The confirmed result goes to the listener given by
 * setInteractionListener, not to the hosting activity.
 */
public class PracticeSetInfoFragment extends DialogFragment {
    /**
     * newInstance writes the name under this key and onCreate reads it back, so both must use the
     * same key.
     */
    private static final String ARG_NAME = "name";
    private String mName;
    /**
     * Kept only in this field, not in the arguments, so a recreated instance has no listener until
     * setInteractionListener is called again.
     */
    private OnFragmentInteractionListener mListener;
    public PracticeSetInfoFragment() {}

    /**
     * The name travels in the arguments bundle so it survives the framework recreating the
     * fragment. The empty public constructor is needed for that recreation.
     */
    public static PracticeSetInfoFragment newInstance(String name) {
        PracticeSetInfoFragment fragment = new PracticeSetInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    void setInteractionListener(OnFragmentInteractionListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment made through the bare constructor has no arguments, so mName stays null.
        if (getArguments() != null) {
            mName = getArguments().getString(ARG_NAME);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View fragView = inflater.inflate(R.layout.fragment_practice_set_info,
                container,
                false);
        final EditText editTitle = fragView.findViewById(R.id.edit_practice_set_title);
        editTitle.setText(mName);
        final Button buttonOk = fragView.findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, OK still closes the dialog and the edited name is dropped.
                if (mListener != null) {
                    // The new PracticeSet gets the field's text exactly as typed, with no
                    // trimming, so an empty field gives an empty name.
                    mListener.OnPracticeSetInfoConfirm(
                            new PracticeSet(editTitle.getText().toString()));
                }
                PracticeSetInfoFragment.this.dismiss();
            }
        });
        final Button buttonCancel = fragView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel never calls the listener, so nothing is reported.
                PracticeSetInfoFragment.this.dismiss();
            }
        });
        return fragView;
    }

    public interface OnFragmentInteractionListener {
        void OnPracticeSetInfoConfirm(PracticeSet newSessionInfo);
    }
}
