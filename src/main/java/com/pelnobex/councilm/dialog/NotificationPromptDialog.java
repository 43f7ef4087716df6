/*
 * Shows a three-choice prompt with Yes, No and Never ask again. Its title and message come from
 * the fragment arguments. Callers put the texts under ARG_DIALOG_TITLE and ARG_DIALOG_MESSAGE and
 * set the three click listeners before the dialog is shown, because onCreateView reads both only
 * once. Unlike the other dialogs here, it keeps its title bar so that the title from the arguments
 * can be shown.
 */
package com.pelnobex.councilm.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

public class NotificationPromptDialog extends DialogFragment
{
    /**
     * These are the argument Bundle keys; callers store the title and message under them.
     */
    public static final String ARG_DIALOG_TITLE = "_dialogtitle";
    public static final String ARG_DIALOG_MESSAGE = "_dialogmessage";

    private TextView messageView;
    private View rootView;

    private Button yesButton;
    private Button noButton;
    private Button neverButton;

    private View.OnClickListener yesListener;
    private View.OnClickListener noListener;
    private View.OnClickListener neverListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.dialog_flow_prompt, null);

        messageView = (TextView) rootView.findViewById(R.id.tvMessage);

        yesButton = (Button) rootView.findViewById(R.id.btnYes);
        noButton = (Button) rootView.findViewById(R.id.btnNo);
        neverButton = (Button) rootView.findViewById(R.id.btnNever);

        // With no arguments Bundle, the title and message are left as the layout has them.
        if(this.getArguments() != null)
        {
            this.getDialog().setTitle(this.getArguments().getString(ARG_DIALOG_TITLE));
            messageView.setText(this.getArguments().getString(ARG_DIALOG_MESSAGE));
        }

        // The button labels come from string resources passed through
        // DataHelper.getDatabaseString, not from the layout.
        yesButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_Yes)));
        noButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_No)));
        neverButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_never_ask_again)));

        // A listener that was never set is null here, so that button does nothing when tapped.
        yesButton.setOnClickListener(yesListener);
        noButton.setOnClickListener(noListener);
        neverButton.setOnClickListener(neverListener);

        return rootView;
    }
    public void setOnYesClickListener(View.OnClickListener listener)
    {
        this.yesListener = listener;
    }

    public void setOnNoClickListener(View.OnClickListener listener)
    {
        this.noListener = listener;
    }
    public void setOnNeverClickListener(View.OnClickListener listener)
    {
        this.neverListener = listener;
    }

}
