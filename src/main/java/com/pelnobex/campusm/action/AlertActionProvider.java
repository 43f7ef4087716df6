/*
 * Action-bar provider that shows the application's alert count as a number badge, or a plain icon
 * when there are no alerts. The click listener may be supplied before or after the view is
 * created, and it is attached in both cases.
 */
package com.pelnobex.campusm.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ActionProvider;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;

public class AlertActionProvider extends ActionProvider {
	Context context;
	LayoutInflater inflater;
	TextView tvNumber;
	ImageView ivIcon;
	View.OnClickListener action;
	View v;
	Runnable doAction;

	public AlertActionProvider(Context context) {
		super(context);
		this.context=context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View onCreateActionView() {
		// A new view is inflated on each call and kept in v so setOnClickAction can attach a
		// listener later.
		this.v = inflater.inflate(R.layout.action_alert, null);
		cmApp cmApp = (cmApp)context.getApplicationContext();
		tvNumber = (TextView)v.findViewById(R.id.tvNumber);
		ivIcon = (ImageView)v.findViewById(R.id.ivIcon);
		// A count of 1 or more shows the number and hides the icon; 0 or below shows only the
		// icon.
		if(cmApp.alertCount>0){
			tvNumber.setText(cmApp.alertCount+"");
			tvNumber.setVisibility(View.VISIBLE);
			ivIcon.setVisibility(View.GONE);
		}else{
			tvNumber.setVisibility(View.GONE);
			ivIcon.setVisibility(View.VISIBLE);
		}
		// A listener given before the view existed is attached here.
		if(this.action!=null){
			v.setOnClickListener(this.action);
		}
		return v;
	}
	public void setOnClickAction(View.OnClickListener cl){
		this.action=cl;
		// tvNumber is only set in onCreateActionView, so a non-null value shows that v exists and
		// can take the listener now.
		if(tvNumber!=null){
			v.setOnClickListener(this.action);
		}
	}
}
