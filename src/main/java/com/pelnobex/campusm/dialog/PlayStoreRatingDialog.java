/*
 * Thanks the user for sent feedback and asks for a store review, with Not Now and OK buttons. Both
 * buttons use PlayStoreRatingClickListener and are told apart by kind. All texts come from
 * DataHelper.getDatabaseString, keyed by string resources.
 */
package com.pelnobex.campusm.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

public class PlayStoreRatingDialog extends DialogFragment {
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.dialog_rating_nag, null);
		
		TextView header = (TextView)rootView.findViewById(R.id.rating_header);
		TextView body = (TextView)rootView.findViewById(R.id.feedbackBody);
		
		header.setText(DataHelper.getDatabaseString(getContext(), R.string.lp_Thank_you_your_feedback_has_been_sent));
		body.setText(DataHelper.getDatabaseString(getContext(), R.string.lp_If_you_like_the_app_please_consider_leaving_a_review_on_the_Play_Store_));
		
		Button btnCancel = (Button)rootView.findViewById(R.id.btnCancel);
		btnCancel.setText(DataHelper.getDatabaseString(getContext(), R.string.lp_Not_Now));
		// Kind 0 marks the Not Now button; kind 1 below marks OK.
		btnCancel.setOnClickListener(new PlayStoreRatingClickListener(this, 0));
		
		Button btnRate = (Button)rootView.findViewById(R.id.btnOK);
		btnRate.setText(DataHelper.getDatabaseString(getString(R.string.lp_OK)));
		btnRate.setOnClickListener(new PlayStoreRatingClickListener(this, 1));
		// Still inside onCreateView, before the dialog's content is set, which
		// requestWindowFeature requires.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		return rootView;
	}
}
