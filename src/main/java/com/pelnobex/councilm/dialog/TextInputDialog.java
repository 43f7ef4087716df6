/*
 * Asks for one line of text: the title, hint and starting text come from the arguments, OK goes to
 * SubmitClickListener, and Cancel goes to DialogButtonClickListener with action 2, which only
 * dismisses. Without arguments the title is hidden and the field starts empty.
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

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

public class TextInputDialog extends DialogFragment {
	private View rootView;
	private TextView titleView;
	/**
	 * Argument keys read in onCreateView.
	 */
	public static String ARG_TITLE_TEXT = "_title", ARG_TEXT = "_text", ARG_TEXT_HINT = "_hint";
	EditText inputField;
	OnTextSubmittedListener submitListener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Must run before DialogFragment gives the dialog window its content after onCreateView.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		rootView = inflater.inflate(R.layout.dialog_text_input, null);
		titleView = (TextView) rootView.findViewById(R.id.tvTitle);
		inputField = (EditText) rootView.findViewById(R.id.etText);
		if (getArguments() != null) {
			titleView.setText(getArguments().getString(ARG_TITLE_TEXT));
			inputField.setHint(getArguments().getString(ARG_TEXT_HINT));
			// A present but empty ARG_TEXT leaves the field empty, so the hint stays visible.
			if (getArguments().containsKey(ARG_TEXT)) {
				String s = getArguments().getString(ARG_TEXT);
				if (!s.equals(""))
					inputField.setText(s);
			}
		} else {
			titleView.setVisibility(View.GONE);
		}
		((Button) rootView.findViewById(R.id.btnOK)).setOnClickListener(new SubmitClickListener(this));
		((Button) rootView.findViewById(R.id.btnCancel)).setOnClickListener(new DialogButtonClickListener(this, 2));		
		return rootView;
	}
	
	/**
	 * Receives the entered text as a CharSequence.
	 */
	public abstract static class OnTextSubmittedListener {
		public abstract void onTextSubmitted(CharSequence text);
	}
	
	public void setOnTextSubmittedListener(OnTextSubmittedListener listener) {
		submitListener = listener;
	}

}
