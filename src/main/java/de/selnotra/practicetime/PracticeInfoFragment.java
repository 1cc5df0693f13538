/*
 * Shows a dialog for editing one practice's name and duration. newInstance stores both values in
 * the fragment arguments, onCreate copies them into fields, and onCreateView fills the two text
 * fields from those fields. Pressing OK parses the edited text into a new Practice and hands it to
 * the hosting activity, which onAttach requires to implement OnFragmentInteractionListener. Both
 * buttons then dismiss the dialog.
 */
package de.selnotra.practicetime;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

public class PracticeInfoFragment extends DialogFragment {
    private static final String ARG_NAME = "name";
    private static final String ARG_TIME = "time";
    private String mName;
    private int mTime;
    private OnFragmentInteractionListener mListener;
    /**
     * An empty public constructor is needed because the framework recreates fragments itself;
     * values must travel through the arguments set in newInstance.
     */
    public PracticeInfoFragment() {}

    /**
     * Keeping the values in the arguments Bundle rather than in fields lets them survive the
     * framework recreating the fragment.
     */
    public static PracticeInfoFragment newInstance(String name, int time) {
        PracticeInfoFragment fragment = new PracticeInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putInt(ARG_TIME, time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults, null and 0, and the dialog starts from
        // those.
        if (getArguments() != null) {
            mName = getArguments().getString(ARG_NAME);
            mTime = getArguments().getInt(ARG_TIME);
        }
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the dialog itself.
        final View fragView = inflater.inflate(R.layout.fragment_practice_info,
                container,
                false);
        ((EditText)fragView.findViewById(R.id.edit_practice_title))
                .setText(mName);
        ((EditText)fragView.findViewById(R.id.edit_practice_time))
                .setText(TimeUtils.formatSeconds(mTime));
        final Button buttonOk = fragView.findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read only while a listener is attached; after onDetach the OK
                // button just closes the dialog.
                if (mListener != null) {
                    final String name =
                            ((EditText)fragView.findViewById(R.id.edit_practice_title))
                                    .getText()
                                    .toString();
                    // The time text is converted back with TimeUtils.parseSeconds, the counterpart
                    // of the formatSeconds call that filled this field.
                    final int timeSec =
                            TimeUtils.parseSeconds(((EditText)fragView.findViewById(R.id.edit_practice_time))
                                    .getText()
                                    .toString());
                    // A fresh Practice is built, so the listener decides whether and where to
                    // store it.
                    final Practice newPrac = new Practice(name, timeSec);
                    mListener.OnPracticeInfoConfirm(newPrac);
                }
                PracticeInfoFragment.this.dismiss();
            }
        });
        final Button buttonCancel = fragView.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PracticeInfoFragment.this.dismiss();
            }
        });
        return fragView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host cannot receive the confirmation, instead of silently
        // dropping edits.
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
        // Dropping the reference keeps the OK handler from calling into an activity this fragment
        // has left.
        mListener = null;
    }

    /**
     * Implemented by the host activity; receives the practice built from the dialog's fields when
     * OK is pressed.
     */
    public interface OnFragmentInteractionListener {
        void OnPracticeInfoConfirm(Practice newPrac);
    }
}
