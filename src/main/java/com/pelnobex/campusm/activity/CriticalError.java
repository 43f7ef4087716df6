/*
 * Full-screen error activity without an action bar. It shows a title from the launching intent and
 * keeps an optional Intent that the retry control starts through ActivityClickListener action 0.
 */
package com.pelnobex.campusm.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

public class CriticalError extends AppCompatActivity {
	
	/**
	 * Extra keys that a launcher uses to pass the title string and the retry Intent.
	 */
	public static final String EXTRA_TITLE = "errorTitle", EXTRA_ACTION = "errorAction";
	private TextView title, retry;
	Intent errorAction;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_critical_error);
		this.getSupportActionBar().hide();
		
		title = findViewById(R.id.tvTitle);
		retry = findViewById(R.id.tvRetry);
		// Without extras the layout's own title remains and errorAction stays null, so pressing
		// retry does nothing.
		if(getIntent().getExtras()!=null){
			title.setText(getIntent().getExtras().getString(CriticalError.EXTRA_TITLE));
			errorAction = getIntent().getExtras().getParcelable(CriticalError.EXTRA_ACTION);
		}
		// Action code 0 makes ActivityClickListener start errorAction.
		retry.setOnClickListener(new ActivityClickListener(this,0));
	}

}
