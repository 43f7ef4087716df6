/*
 * Shows a dialog with no title bar, holding an email field and a Done button. The button gets an
 * EmailSubmitClickListener built with this dialog, which can reach emailField and
 * emailInputListener through package access. emailInputListener stays null until
 * setOnEmailInputListener is called.
 */
package com.pelnobex.councilm.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.keele.R;

public class EmailInputDialog extends DialogFragment
{
    /**
     * Package-visible so the submit listener in this package can reach it.
     */
    OnEmailInputListener emailInputListener;

    /**
     * Assigned in onCreateView, so it is null before the view exists.
     */
    EditText emailField;

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_emailinput, null);

        emailField = ((EditText) rootView.findViewById(R.id.etEmailAddress));

        Button submitButton = (Button) rootView.findViewById(R.id.btnDone);
        submitButton.setOnClickListener(new EmailSubmitClickListener(this));

        return rootView;
    }

    public void setOnEmailInputListener(OnEmailInputListener emailInputListener)
    {
        this.emailInputListener = emailInputListener;
    }

    public abstract static class OnEmailInputListener
    {
        public abstract void onEmailInput(String emailAddress);
    }

}
