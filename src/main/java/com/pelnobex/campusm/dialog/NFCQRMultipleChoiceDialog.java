/*
 * Lists the actions passed to setItems in a dialog; setItems must be called before the view is
 * created, or the dialog dismisses itself at once. The adapter and the item click listener both
 * take this fragment and read its package-private actions, layoutInflater and actionListener. The
 * instance is retained across configuration changes.
 */
package com.pelnobex.campusm.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.ActionBroker;

import java.util.ArrayList;

public class NFCQRMultipleChoiceDialog extends DialogFragment {

	/**
	 * Raw list of ActionBroker.ActionInstance, package-private so the adapter and click listener
	 * can read it.
	 */
	ArrayList actions;
	LayoutInflater layoutInflater;
	OnActionSelectedListener actionListener;
	private ListView listView;
	private NFCQRItemAdapter adapter;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		rootView = inflater.inflate(R.layout.dialog_nfcqr_picker, container, false);
		// Kept for the adapter created below, which receives only this fragment.
		this.layoutInflater = inflater;
		
		// With no items there is nothing to show, so the dialog is dismissed and the unfilled view
		// is returned.
		if(actions == null) {
			dismiss();
			return rootView;
		}
		
		adapter = new NFCQRItemAdapter(this);

		listView = (ListView)rootView.findViewById(R.id.lvList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ActionItemClickListener(this));
		
		getDialog().setTitle("Choose location");	
		// Retaining keeps actions and the listener across recreation, so the null check above
		// passes after rotation.
		setRetainInstance(true);
		return rootView;
	}
	
	@Override 
	public void onDestroyView() {
	    Dialog dialog = getDialog();
	    if ((dialog != null) && (getRetainInstance())) {
	        // Clearing the dismiss message stops a retained dialog from being dismissed when its
	        // view is destroyed during a configuration change.
	        dialog.setDismissMessage(null);
	    }
	    super.onDestroyView();
	}
	
	public static class ActionItem {
		
		public ActionItem(String posCode, String description) {
			super();
			this.posCode = posCode;
			this.description = description;
		}

		private String posCode;
		private String description;
		
		public String getDescription() {
			return description;
		}
		public String getPosCode() {
			return posCode;
		}
		public void setDescription(String description) {
			this.description = description;
		}
		public void setPosCode(String posCode) {
			this.posCode = posCode;
		}
	}
	
	public abstract static class OnActionSelectedListener{
		public abstract void onActionSelected(ActionBroker.ActionInstance action);
	}
	
	public void setItems(ArrayList<ActionBroker.ActionInstance> actions) {
		this.actions = actions;
	}
	
	public void setListener(OnActionSelectedListener listener) {
		this.actionListener = listener;
	}
}
