/*
 * Collects a prospective student's personal, contact, address and subject-interest details on one
 * form and submits them through the application object. onCreate fills the spinners from string
 * arrays, pre-fills name and email from cmApp, and wires up the save button, the date-of-birth
 * field and six linked subject spinners. The shared subject listener rebuilds all six lists on
 * every pick, so a subject chosen in one spinner drops out of the others. Save runs onClick, which
 * checks required fields in a fixed order, builds a HashMap of string values and, when a network
 * is available, shows a progress dialog and starts a background thread. finishSave hands the map
 * to cmApp.saveStudentData and posts a success or failure runnable to the UI thread, while back
 * presses ask for confirmation when the form holds entered data.
 */
package com.pelnobex.campusm.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.NetworkHelper;
import com.pelnobex.campusm.util.timetable.util.TTCalendarUtilKt;

import helpers.BundleHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

public class StaffsEnterStudentDetails extends AppCompatActivity implements View.OnClickListener{
	
	/**
	 * Holds the dialog shown during a submission; it stays null until onClick starts one, and
	 * clearProgressDialog only drops the reference without dismissing anything.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Both outcome runnables are built with the activity when it is constructed, so finishSave can
	 * post whichever one matches the save result without creating new objects.
	 */
	private Runnable successTask = new SubmitSuccessRunnable(this);
	private Runnable failureTask = new SubmitFailureRunnable(this);
	/**
	 * Replaced on every submission with a runnable carrying that submission's map, then run on the
	 * saveBackground thread.
	 */
	private Runnable submitTask;
	/**
	 * Adapter for the first subject spinner, backed by a mutable ArrayList so the selection
	 * listener can clear and refill it; the next five fields do the same for spinners two to six.
	 */
	private ArrayAdapter subjectAdapter1;
	private ArrayAdapter subjectAdapter2;
	private ArrayAdapter subjectAdapter3;
	private ArrayAdapter subjectAdapter4;
	private ArrayAdapter subjectAdapter5;
	private ArrayAdapter subjectAdapter6;

	/**
	 * Passes the collected map to cmApp.saveStudentData and picks the outcome from its boolean
	 * result: true posts successTask and false posts failureTask. runOnUiThread makes the chosen
	 * runnable run on the main thread whichever thread calls this method. Being static with the
	 * activity passed in, it lets other classes in the package trigger the outcome while the
	 * runnable fields stay private.
	 */
	static void finishSave(StaffsEnterStudentDetails staffsEnterStudentDetails, HashMap studentInfo)
	{
		if(((cmApp) staffsEnterStudentDetails.getApplication()).saveStudentData(studentInfo))
		   staffsEnterStudentDetails.runOnUiThread(staffsEnterStudentDetails.successTask);
	   else
		   staffsEnterStudentDetails.runOnUiThread(staffsEnterStudentDetails.failureTask);
	}

	/**
	 * Lets code outside the class forget the progress dialog once a submission has ended; the
	 * dialog itself is not dismissed here.
	 */
	static void clearProgressDialog(StaffsEnterStudentDetails staffsEnterStudentDetails)
	{
		staffsEnterStudentDetails.progressDialog = null;
	}

	// Lets the cancel confirmation leave the screen through the default back handling.
	static void callSuperOnBackPressed(StaffsEnterStudentDetails staffsEnterStudentDetails)
	{
		// Goes through the private superOnBackPressed because a static method cannot call super
		// directly; this path skips the unsaved-data check in onBackPressed.
		staffsEnterStudentDetails.superOnBackPressed();
	}
	
	/**
	 * Shared logic for all six subject spinners. Whichever spinner fires, it reads all six current
	 * selections and rebuilds every subject adapter from the full subject_array, leaving out any
	 * subject selected in one of the other five spinners, so the same subject cannot appear as a
	 * choice after it has been picked elsewhere.
	 */
	public class subOnItemSelectedListener implements AdapterView.OnItemSelectedListener
	{
		  @Override
		  public void onItemSelected(AdapterView<?> parent, 
		      View view, int pos, long id) 
		  {
			
			// Each spinner gets its own fresh copy of the resource array, because each list has a
			// different set of removals.
			ArrayList<String> subjectArrList1 = new ArrayList<String>(Arrays.asList(StaffsEnterStudentDetails.this.getResources().getStringArray(R.array.subject_array)));
			ArrayList<String> subjectArrList2 = new ArrayList<String>(Arrays.asList(StaffsEnterStudentDetails.this.getResources().getStringArray(R.array.subject_array)));
			ArrayList<String> subjectArrList3 = new ArrayList<String>(Arrays.asList(StaffsEnterStudentDetails.this.getResources().getStringArray(R.array.subject_array)));
			ArrayList<String> subjectArrList4 = new ArrayList<String>(Arrays.asList(StaffsEnterStudentDetails.this.getResources().getStringArray(R.array.subject_array)));
			ArrayList<String> subjectArrList5 = new ArrayList<String>(Arrays.asList(StaffsEnterStudentDetails.this.getResources().getStringArray(R.array.subject_array)));
			ArrayList<String> subjectArrList6 = new ArrayList<String>(Arrays.asList(StaffsEnterStudentDetails.this.getResources().getStringArray(R.array.subject_array)));
			Spinner subject1Spinner =	(Spinner)StaffsEnterStudentDetails.this.findViewById(R.id.subject1);
			Spinner subject2Spinner =	(Spinner)StaffsEnterStudentDetails.this.findViewById(R.id.subject2);
			Spinner subject3Spinner =	(Spinner)StaffsEnterStudentDetails.this.findViewById(R.id.subject3);
			Spinner subject4Spinner =	(Spinner)StaffsEnterStudentDetails.this.findViewById(R.id.subject4);
			Spinner subject5Spinner =	(Spinner)StaffsEnterStudentDetails.this.findViewById(R.id.subject5);
			Spinner subject6Spinner =	(Spinner)StaffsEnterStudentDetails.this.findViewById(R.id.subject6);
			// All six selections are captured before any adapter is touched, so every rebuild
			// below filters against the same snapshot even though each rebuild ends by resetting
			// its spinner's selection.
			String subjectValue1 = (String)subject1Spinner.getSelectedItem();
			String subjectValue2 = (String)subject2Spinner.getSelectedItem();
			String subjectValue3 = (String)subject3Spinner.getSelectedItem();
			String subjectValue4 = (String)subject4Spinner.getSelectedItem();
			String subjectValue5 = (String)subject5Spinner.getSelectedItem();
			String subjectValue6 = (String)subject6Spinner.getSelectedItem();
			int i;
			
			// Walks backwards so that removing an item never shifts indices still to be visited,
			// and stops before index 0, so the first entry always survives even when other
			// spinners show it too. Example: with a list of [first entry, A, B, C] and spinner 2
			// on B, spinner 1 ends up with [first entry, A, C].
			for (i=subjectArrList1.size()-1; i>0; i--)
			{
				if(((String)subjectArrList1.get(i)).equals(subjectValue2))
					subjectArrList1.remove(i);
				else if(((String)subjectArrList1.get(i)).equals(subjectValue3))
					subjectArrList1.remove(i);
				else if(((String)subjectArrList1.get(i)).equals(subjectValue4))
					subjectArrList1.remove(i);
				else if(((String)subjectArrList1.get(i)).equals(subjectValue5))
					subjectArrList1.remove(i);
				else if(((String)subjectArrList1.get(i)).equals(subjectValue6))
					subjectArrList1.remove(i);
			}
			
			// Clearing and re-adding through the adapter rewrites the ArrayList it was built on in
			// onCreate, and notifyDataSetChanged makes the spinner redraw from it.
			StaffsEnterStudentDetails.this.subjectAdapter1.clear();
			for(i=0; i < subjectArrList1.size(); i++)
			{
				StaffsEnterStudentDetails.this.subjectAdapter1.add(subjectArrList1.get(i));
			}
			StaffsEnterStudentDetails.this.subjectAdapter1.notifyDataSetChanged();
			// The old selection is restored by looking up its new position, since removals move
			// items; e.g. C at index 3 moves to index 2 once B has been removed.
			subject1Spinner.setSelection(subjectArrList1.indexOf(subjectValue1));

			// Same filtering for spinner 2, which keeps its own value and drops the values held by
			// spinners 1, 3, 4, 5 and 6.
			for (i=subjectArrList2.size()-1; i>0; i--)
			{
				if(((String)subjectArrList2.get(i)).equals(subjectValue1))
					subjectArrList2.remove(i);
				else if(((String)subjectArrList2.get(i)).equals(subjectValue3))
					subjectArrList2.remove(i);
				else if(((String)subjectArrList2.get(i)).equals(subjectValue4))
					subjectArrList2.remove(i);
				else if(((String)subjectArrList2.get(i)).equals(subjectValue5))
					subjectArrList2.remove(i);
				else if(((String)subjectArrList2.get(i)).equals(subjectValue6))
					subjectArrList2.remove(i);
			}

			StaffsEnterStudentDetails.this.subjectAdapter2.clear();
			for(i=0; i < subjectArrList2.size(); i++)
			{
				StaffsEnterStudentDetails.this.subjectAdapter2.add(subjectArrList2.get(i));
			}
			StaffsEnterStudentDetails.this.subjectAdapter2.notifyDataSetChanged();
			subject2Spinner.setSelection(subjectArrList2.indexOf(subjectValue2));

			// Spinner 3 excludes the values of spinners 1, 2, 4, 5 and 6; the pattern repeats for
			// spinners 4 to 6 below.
			for (i=subjectArrList3.size()-1; i>0; i--)
			{
				if(((String)subjectArrList3.get(i)).equals(subjectValue1))
					subjectArrList3.remove(i);
				else if(((String)subjectArrList3.get(i)).equals(subjectValue2))
					subjectArrList3.remove(i);
				else if(((String)subjectArrList3.get(i)).equals(subjectValue4))
					subjectArrList3.remove(i);
				else if(((String)subjectArrList3.get(i)).equals(subjectValue5))
					subjectArrList3.remove(i);
				else if(((String)subjectArrList3.get(i)).equals(subjectValue6))
					subjectArrList3.remove(i);
			}

			StaffsEnterStudentDetails.this.subjectAdapter3.clear();
			for(i=0; i < subjectArrList3.size(); i++)
			{
				StaffsEnterStudentDetails.this.subjectAdapter3.add(subjectArrList3.get(i));
			}
			StaffsEnterStudentDetails.this.subjectAdapter3.notifyDataSetChanged();
			subject3Spinner.setSelection(subjectArrList3.indexOf(subjectValue3));

			for (i=subjectArrList4.size()-1; i>0; i--)
			{
				if(((String)subjectArrList4.get(i)).equals(subjectValue1))
					subjectArrList4.remove(i);
				else if(((String)subjectArrList4.get(i)).equals(subjectValue2))
					subjectArrList4.remove(i);
				else if(((String)subjectArrList4.get(i)).equals(subjectValue3))
					subjectArrList4.remove(i);
				else if(((String)subjectArrList4.get(i)).equals(subjectValue5))
					subjectArrList4.remove(i);
				else if(((String)subjectArrList4.get(i)).equals(subjectValue6))
					subjectArrList4.remove(i);
			}

			StaffsEnterStudentDetails.this.subjectAdapter4.clear();
			for(i=0; i < subjectArrList4.size(); i++)
			{
				StaffsEnterStudentDetails.this.subjectAdapter4.add(subjectArrList4.get(i));
			}
			StaffsEnterStudentDetails.this.subjectAdapter4.notifyDataSetChanged();
			subject4Spinner.setSelection(subjectArrList4.indexOf(subjectValue4));

			for (i=subjectArrList5.size()-1; i>0; i--)
			{
				if(((String)subjectArrList5.get(i)).equals(subjectValue1))
					subjectArrList5.remove(i);
				else if(((String)subjectArrList5.get(i)).equals(subjectValue2))
					subjectArrList5.remove(i);
				else if(((String)subjectArrList5.get(i)).equals(subjectValue3))
					subjectArrList5.remove(i);
				else if(((String)subjectArrList5.get(i)).equals(subjectValue4))
					subjectArrList5.remove(i);
				else if(((String)subjectArrList5.get(i)).equals(subjectValue6))
					subjectArrList5.remove(i);
			}

			StaffsEnterStudentDetails.this.subjectAdapter5.clear();
			for(i=0; i < subjectArrList5.size(); i++)
			{
				StaffsEnterStudentDetails.this.subjectAdapter5.add(subjectArrList5.get(i));
			}
			StaffsEnterStudentDetails.this.subjectAdapter5.notifyDataSetChanged();
			subject5Spinner.setSelection(subjectArrList5.indexOf(subjectValue5));

			for (i=subjectArrList6.size()-1; i>0; i--)
			{
				if(((String)subjectArrList6.get(i)).equals(subjectValue1))
					subjectArrList6.remove(i);
				else if(((String)subjectArrList6.get(i)).equals(subjectValue2))
					subjectArrList6.remove(i);
				else if(((String)subjectArrList6.get(i)).equals(subjectValue3))
					subjectArrList6.remove(i);
				else if(((String)subjectArrList6.get(i)).equals(subjectValue4))
					subjectArrList6.remove(i);
				else if(((String)subjectArrList6.get(i)).equals(subjectValue5))
					subjectArrList6.remove(i);
			}

			StaffsEnterStudentDetails.this.subjectAdapter6.clear();
			for(i=0; i < subjectArrList6.size(); i++)
			{
				StaffsEnterStudentDetails.this.subjectAdapter6.add(subjectArrList6.get(i));
			}
			StaffsEnterStudentDetails.this.subjectAdapter6.notifyDataSetChanged();
			// The last rebuild restores spinner 6's selection the same way, which completes one
			// pass over all six spinners for a single change.
			subject6Spinner.setSelection(subjectArrList6.indexOf(subjectValue6));
		  }
	
		  @Override
		  public void onNothingSelected(AdapterView<?> arg0) {
		  }

	}
	
	/**
	 * Shows a titled message with a single OK button; the button has no listener, so pressing it
	 * only closes the dialog.
	 */
	private void showAlertDialog(String title, String message)
	{
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(DataHelper.getDatabaseString(this.getString(R.string.lp_OK)),null)
		.show();
	}
	
    /**
     * Decides whether leaving the screen would throw away input: if anything counts as entered, a
     * confirmation dialog is shown instead of closing straight away.
     */
    public void onBackPressed()
    {
    	cmApp appState = ((cmApp) this.getApplication());
    	EditText text =(EditText)this.findViewById(R.id.forename);
    	EditText text1 = (EditText) this.findViewById(R.id.surname);
    	EditText text2 = (EditText) this.findViewById(R.id.dob);
    	EditText text3 = (EditText) this.findViewById(R.id.email);
    	EditText text4 = (EditText) this.findViewById(R.id.street1);
    	EditText text5 = (EditText) this.findViewById(R.id.street2);
    	EditText text6 = (EditText) this.findViewById(R.id.postcode);
    	Spinner text7 =	(Spinner) this.findViewById(R.id.subject1);
    	Spinner text8 =	(Spinner) this.findViewById(R.id.title);
    	Spinner text9 =	(Spinner) this.findViewById(R.id.gender);
    	Spinner text10 = (Spinner) this.findViewById(R.id.subject2);
    	Spinner text11 = (Spinner) this.findViewById(R.id.subject3);
    	Spinner text12 = (Spinner) this.findViewById(R.id.subject4);
    	Spinner text13 = (Spinner) this.findViewById(R.id.subject5);
    	Spinner text14 = (Spinner) this.findViewById(R.id.subject6);
    	Spinner text15 = (Spinner) this.findViewById(R.id.startyear);
    	Spinner text16 = (Spinner) this.findViewById(R.id.doingnow);
    	Spinner text17 = (Spinner) this.findViewById(R.id.typeofstudy);
    	Spinner text18 = (Spinner) this.findViewById(R.id.wherehear);
    	EditText text19 = (EditText) this.findViewById(R.id.phonenumber);
    	EditText text20 = (EditText) this.findViewById(R.id.mobile);
    	EditText text21 = (EditText) this.findViewById(R.id.street3);
    	EditText text22 = (EditText) this.findViewById(R.id.town);
    	EditText text23 = (EditText) this.findViewById(R.id.county);
    	
    	// Because && binds tighter than ||, forename, surname and email count only when non-empty
    	// and different from the values cmApp pre-filled in onCreate; every other text field
    	// counts when non-empty, and every spinner counts when it is off position 0. Checkbox
    	// states play no part. Example: a form holding just the pre-filled name and email with
    	// untouched spinners closes at once.
    	if(!BundleHelper.isEmpty(text,"") &&!text.getText().toString().equals(appState.firstName) || 
    	   !(BundleHelper.isEmpty(text1,""))&&!text1.getText().toString().equals(appState.surname) ||
    	   !BundleHelper.isEmpty(text2,"") || 
    	   !(BundleHelper.isEmpty(text3,"")) && !text3.getText().toString().equals(appState.email) ||
    	   !BundleHelper.isEmpty(text4,"") || 
    	   !BundleHelper.isEmpty(text5,"") || 
    	   !BundleHelper.isEmpty(text21,"") || 
    	   !BundleHelper.isEmpty(text22,"") || 
    	   !BundleHelper.isEmpty(text23,"") || 
    	   !BundleHelper.isEmpty(text6,"") ||
    	   !(BundleHelper.isEmpty(text19,"")) ||
    	   !(BundleHelper.isEmpty(text20,"")) ||
    	   text7.getSelectedItemPosition()!=0 ||
    	   text8.getSelectedItemPosition()!=0 ||
    	   text9.getSelectedItemPosition()!=0 ||
    	   text10.getSelectedItemPosition()!=0 ||
    	   text11.getSelectedItemPosition()!=0 ||
    	   text12.getSelectedItemPosition()!=0 || 
    	   text13.getSelectedItemPosition()!=0 || 
    	   text14.getSelectedItemPosition()!=0 || 
    	   text15.getSelectedItemPosition()!=0 ||
    	   text16.getSelectedItemPosition()!=0 ||
    	   text17.getSelectedItemPosition()!=0 ||
    	   text18.getSelectedItemPosition()!=0)
    	{
    		// Yes is handled by StudentDetailsDialogClickListener with code 1; No has no listener
    		// and leaves the user on the form with the data intact.
    		new AlertDialog.Builder(this)
    		.setTitle("Are you sure you wish to cancel?")
    		.setMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_warningFor_unsavedInfo_willBeLost)))
    		.setPositiveButton(DataHelper.getDatabaseString(this.getString(R.string.lp_Yes)), new StudentDetailsDialogClickListener(this,1))
    		.setNegativeButton(DataHelper.getDatabaseString(this.getString(R.string.lp_No)),null)
    		.show();
    	}
    	else
    	{
    		// Nothing has been entered, so the default back handling closes the screen without
    		// asking.
    		super.onBackPressed();
    	}
    }

		@Override
		public void onClick(View v) {
		if (v.getTag().equals("save"))
		{
			EditText forename, surname, email, street1, street2, postcode;
			
			forename = (EditText) findViewById(R.id.forename);
			if(BundleHelper.isEmpty(forename,""))
			{
				this.showAlertDialog(DataHelper.getDatabaseString(this.getString(R.string.lp_information_missing)), DataHelper.getDatabaseString(this.getString(R.string.lp_please_enter_firstName)));	
				forename.requestFocus();
			}
			else
			{
				surname = (EditText) findViewById(R.id.surname);
			
				if(BundleHelper.isEmpty(surname,""))
				{
					this.showAlertDialog(DataHelper.getDatabaseString(this.getString(R.string.lp_information_missing)), DataHelper.getDatabaseString(this.getString(R.string.lp_please_enter_lastName)));	
					surname.requestFocus();
				}
				else
				{
					EditText text =	(EditText) findViewById(R.id.dob);
					// A missing date of birth gets a dialog whose OK button is handled by
					// StudentDetailsDialogClickListener with code 0, and the field is not given
					// focus as the others are.
					if(BundleHelper.isEmpty(text,""))	
					{
						
						new AlertDialog.Builder(this)
							.setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_information_missing)))
							.setMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_enter_DOB)))
							.setPositiveButton(DataHelper.getDatabaseString(this.getString(R.string.lp_OK)), new StudentDetailsDialogClickListener(this,0))
							.show();
					}
					else
					{
						email = (EditText) findViewById(R.id.email);
						// The only format check on the email is that it contains "@": "a@b" passes
						// while "ab" is rejected as missing.
						if(BundleHelper.isEmpty(email,"") || !email.getText().toString().contains("@"))
						{
							this.showAlertDialog(DataHelper.getDatabaseString(this.getString(R.string.lp_information_missing)), DataHelper.getDatabaseString(this.getString(R.string.lp_enter_valid_email)));						
							email.requestFocus();
						}
						else
						{
							street1 = (EditText) this.findViewById(R.id.street1);
							if(BundleHelper.isEmpty(street1,""))
							{
								this.showAlertDialog(DataHelper.getDatabaseString(this.getString(R.string.lp_information_missing)), DataHelper.getDatabaseString(this.getString(R.string.lp_enter_valid_addrLine1)));
								street1.requestFocus();
							}
							else
							{
								street2 = (EditText) this.findViewById(R.id.street2);
								if(BundleHelper.isEmpty(street2,""))
								{
									this.showAlertDialog(DataHelper.getDatabaseString(this.getString(R.string.lp_information_missing)), DataHelper.getDatabaseString(this.getString(R.string.lp_enter_valid_addrLine2)));						
									street2.requestFocus();
								}
								else
								{
									postcode = (EditText) this.findViewById(R.id.postcode);
									if(BundleHelper.isEmpty(postcode,""))
									{
										this.showAlertDialog(DataHelper.getDatabaseString(this.getString(R.string.lp_information_missing)), DataHelper.getDatabaseString(this.getString(R.string.lp_enter_postCode)));	
										postcode.requestFocus();
									}
									else
									{
										Spinner text7 =	(Spinner) this.findViewById(R.id.subject1);
										String subject1;
										
										subject1 = (String) text7.getSelectedItem();

										// Only the first subject is required. It is checked by
										// comparing the selected text with the localised
										// not-specified string, and the dialog's OK button is
										// handled by PermissionDialogClickListener with the
										// spinner and code 1.
										if(subject1.equals(DataHelper.getDatabaseString(this.getString(R.string.lp_not_specified))))
										{
											new AlertDialog.Builder(this)
											.setTitle(DataHelper.getDatabaseString(this.getString(R.string.lp_information_missing)))
											.setMessage(DataHelper.getDatabaseString(this.getString(R.string.lp_enter_subject1)))
											.setPositiveButton(DataHelper.getDatabaseString(this.getString(R.string.lp_OK)),new PermissionDialogClickListener(this,text7,1))
											.show();											
										}
										else
										{
									    	Spinner text8 = (Spinner) this.findViewById(R.id.title);
										    
											// Title is always taken as selected, even at position
											// 0; gender and the other optional spinners below give
											// an empty string when left on position 0.
											String title    = "";
									    	   title    = (String) text8.getSelectedItem();
									    	String sex      = "";
										    Spinner text9 = (Spinner) this.findViewById(R.id.gender);
										    if( text9.getSelectedItemPosition()>0 )
										    {
										    	sex      = (String) text9.getSelectedItem();
										    }
										    String subject2 = "";
										    Spinner text10 = (Spinner) this.findViewById(R.id.subject2);
										    if( text10.getSelectedItemPosition()>0 )
										    {
										    	subject2 = (String) text10.getSelectedItem();
										    }
										    String subject3 = "";
											Spinner text11 = (Spinner) this.findViewById(R.id.subject3);
											if( text11.getSelectedItemPosition()>0 )
											{
												subject3 = (String) text11.getSelectedItem();
											}
											String subject4 = "";
											Spinner text12 = (Spinner) this.findViewById(R.id.subject4);
											if( text12.getSelectedItemPosition()>0 )
											{
												subject4 = (String) text12.getSelectedItem();
											}
											String subject5 = "";
											Spinner text13 = (Spinner) this.findViewById(R.id.subject5);
											if( text13.getSelectedItemPosition()>0 )
											{
												subject5 = (String) text13.getSelectedItem();
											}
											String subject6 = "";
											Spinner text14 = (Spinner) this.findViewById(R.id.subject6);
											if( text14.getSelectedItemPosition()>0 )
											{
												subject6 = (String) text14.getSelectedItem();
											}
											Spinner text15 = (Spinner) this.findViewById(R.id.startyear);
											// Start year is also taken as selected without a
											// position check, so the first entry of
											// startyear_array is sent when the user never changes
											// it.
											String startyear = (String) text15.getSelectedItem();
											String currentCourse = "";							    
											Spinner text16 = (Spinner) this.findViewById(R.id.doingnow);
											if( text16.getSelectedItemPosition()>0 )
											{
												currentCourse = (String) text16.getSelectedItem();
											}
											String studyInterest = "";
											Spinner text17 = (Spinner) this.findViewById(R.id.typeofstudy);
											if( text17.getSelectedItemPosition()>0 )
											{
												studyInterest = (String) text17.getSelectedItem();
											}
										    String whereDidYouHearAboutUs = "";							    
										    Spinner text18 = (Spinner) this.findViewById(R.id.wherehear);
										    if( text18.getSelectedItemPosition()>0 )
										    {
										    	whereDidYouHearAboutUs = (String) text18.getSelectedItem();
										    }
											
											// The date of birth sent comes from the year, month
											// and dayOfMonth fields, not from the text in the dob
											// box. Month is zero-based as Calendar.MONTH expects,
											// so the defaults 1985, 0, 1 mean 1 January 1985; the
											// time of day stays at whatever getInstance returned.
											Calendar dob = Calendar.getInstance();

											dob.set(Calendar.YEAR, year);
											dob.set(Calendar.MONTH, month);
											dob.set(Calendar.DAY_OF_MONTH, dayOfMonth);
											
											EditText landline = (EditText) this.findViewById(R.id.phonenumber);
										    EditText mobile = (EditText) this.findViewById(R.id.mobile);
										    EditText street3 = (EditText) this.findViewById(R.id.street3);
										    EditText townCity = (EditText) this.findViewById(R.id.town);
										    EditText county = (EditText) this.findViewById(R.id.county);

										    CheckBox ukeucitizen = (CheckBox) this.findViewById(R.id.ukeucitizen);
										    CheckBox permanent = (CheckBox) this.findViewById(R.id.permanent);
										    CheckBox prizedraw = (CheckBox) this.findViewById(R.id.prizedraw);
										    CheckBox sendguide = (CheckBox) this.findViewById(R.id.sendguide);
										    CheckBox placebooking = (CheckBox) this.findViewById(R.id.placebooking);
										    CheckBox moreinfo = (CheckBox) this.findViewById(R.id.moreinfo);
										    
											// Every value placed in the map is a String:
											// checkboxes become "Y" or "N", and unselected
											// optional spinners become "".
											HashMap studentInfo = new HashMap();
											
										    // Both the submission time and the date of birth are
										    // formatted by TTCalendarUtilKt.toServiceString, so
										    // they share one string format.
										    studentInfo.put("currentDateTime", TTCalendarUtilKt.toServiceString(Calendar.getInstance()));
									    	studentInfo.put("title",  title);
									    	studentInfo.put("firstName",  forename.getText().toString());
									    	studentInfo.put("lastName",  surname.getText().toString());
									    	studentInfo.put("sex", sex);
									    	studentInfo.put("dateOfBirth", TTCalendarUtilKt.toServiceString(dob));
									    	studentInfo.put("emailAddress",  email.getText().toString());
									    	studentInfo.put("telNo", landline.getText().toString());
									    	studentInfo.put("mobileNo", mobile.getText().toString());
									    	studentInfo.put("addressLine1",  street1.getText().toString());
									    	studentInfo.put("addressLine2",  street2.getText().toString());
									    	studentInfo.put("addressLine3",  street3.getText().toString());
									    	studentInfo.put("addressLine4",  townCity.getText().toString());
									    	studentInfo.put("addressLine5",  county.getText().toString());
									    	studentInfo.put("postCode",  postcode.getText().toString());
									    	// The euCitizen flag follows the ukeucitizen box and
									    	// ukResident follows the permanent box, as the keys
									    	// differ from the view ids.
									    	if (ukeucitizen.isChecked())
									    		studentInfo.put("euCitizen", "Y");
										    else
										    	studentInfo.put("euCitizen", "N");
									    	if (permanent.isChecked())
									    		studentInfo.put("ukResident", "Y");
										    else
										    	studentInfo.put("ukResident", "N");
									    	studentInfo.put("subject1", subject1);
									    	studentInfo.put("subject2", subject2);
									    	studentInfo.put("subject3", subject3);
									    	studentInfo.put("subject4", subject4);
									    	studentInfo.put("subject5", subject5);
									    	studentInfo.put("subject6", subject6);
									    	studentInfo.put("courseStartYear", startyear);
									    	studentInfo.put("currentCourse", currentCourse);
									    	studentInfo.put("studyInterest", studyInterest);
									    	studentInfo.put("whereDidYouHearAboutUs", whereDidYouHearAboutUs);
									    	if (prizedraw.isChecked())
									    		studentInfo.put("competition", "Y");
										    else
										    	studentInfo.put("competition", "N");
									    	if (sendguide.isChecked())
									    		studentInfo.put("requestedSubjectInfo", "Y");
										    else
										    	studentInfo.put("requestedSubjectInfo", "N");
									    	if (placebooking.isChecked())
									    		studentInfo.put("placeBooking", "Y");
										    else
												studentInfo.put("placeBooking", "N");
									    	if (moreinfo.isChecked())
									    		studentInfo.put("contactConsent", "Y");
										    else
												studentInfo.put("contactConsent", "N");
									    	
									    	
									    	
									    	// Without a network the map is simply dropped after
									    	// the message, so the user has to press save again
									    	// once connected.
									    	if(! NetworkHelper.isNetworkConnected(this))
											{
											    this.showAlertDialog(DataHelper.getDatabaseString(this.getString(R.string.lp_network_missing)), DataHelper.getDatabaseString(this.getString(R.string.lp_mustBConnected_toSubmitEntry)));
											}
									    	else
										    { 
										    	// A new runnable is made per submission so it
										    	// carries this map. The progress dialog is shown
										    	// before the thread starts, so it is already visible
										    	// whenever the work finishes.
										    	submitTask = new StudentDetailsUpdateRunnable(this,studentInfo);

										    	// The four-argument show makes an indeterminate
										    	// dialog that the user cannot cancel, so the screen
										    	// stays blocked until something dismisses it.
										    	progressDialog = ProgressDialog.show(StaffsEnterStudentDetails.this, DataHelper.getDatabaseString(this.getString(R.string.lp_pleaseWait)), DataHelper.getDatabaseString(this.getString(R.string.lp_submitting_details)), true);
										    	// Runs the submission off the main thread under the
										    	// name saveBackground; the null group puts it in the
										    	// current thread's group.
										    	Thread thread = new Thread(null, submitTask, "saveBackground");
										    	thread.start();
									    	}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}


/**
 * Sets up the form: the title from the launching intent, the adapters for all spinners, the
 * date-of-birth defaults and click handling, the pre-filled identity fields and the save button.
 */
public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.staffsenteruserdetails);
		
		// The screen title is the "desc" string extra passed in by the launching intent.
		Bundle b = this.getIntent().getExtras(); 
		String desc = b.getString("desc");
		this.setTitle(desc);
		
		Spinner spinner = (Spinner) findViewById(R.id.title);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
		        R.array.title_array, android.R.layout.simple_spinner_item);
		// Specify layout to use when list of choices appears
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply adapter to the spinner
		spinner.setAdapter(adapter);
	
		Spinner spinner2 = (Spinner) findViewById(R.id.gender);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this,
		        R.array.gender_array, android.R.layout.simple_spinner_item);
		// Specify layout to use when list of choices appears
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply adapter to the spinner
		spinner2.setAdapter(adapter2);
	
		Spinner spinner3 = (Spinner) findViewById(R.id.startyear);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this,
		        R.array.startyear_array, android.R.layout.simple_spinner_item);
		// Specify layout to use when list of choices appears
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply adapter to the spinner
		spinner3.setAdapter(adapter3);
	
		Spinner spinner4 = (Spinner) findViewById(R.id.doingnow);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter4 = ArrayAdapter.createFromResource(this,
		        R.array.doingnow_array, android.R.layout.simple_spinner_item);
		// Specify layout to use when list of choices appears
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply adapter to the spinner
		spinner4.setAdapter(adapter4);
	
		Spinner spinner5 = (Spinner) findViewById(R.id.wherehear);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(this,
		        R.array.wherehear_array, android.R.layout.simple_spinner_item);
		// Specify layout to use when list of choices appears
		adapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply adapter to the spinner
		spinner5.setAdapter(adapter5);
	
		Spinner spinner6 = (Spinner) findViewById(R.id.typeofstudy);
		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter6 = ArrayAdapter.createFromResource(this,
		        R.array.studytype_array, android.R.layout.simple_spinner_item);
		// Specify layout to use when list of choices appears
		adapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply adapter to the spinner
		spinner6.setAdapter(adapter6);

		// Each subject spinner gets its own adapter over its own ArrayList copy of subject_array;
		// a shared list would make the filtering done for one spinner apply to all of them.
		Spinner spinner7 = (Spinner) findViewById(R.id.subject1);
		Spinner spinner8 = (Spinner) findViewById(R.id.subject2);
		Spinner spinner9 = (Spinner) findViewById(R.id.subject3);
		Spinner spinner10 = (Spinner) findViewById(R.id.subject4);
		Spinner spinner11 = (Spinner) findViewById(R.id.subject5);
		Spinner spinner12 = (Spinner) findViewById(R.id.subject6);
		ArrayList<String> subjectArrList1 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.subject_array)));
		ArrayList<String> subjectArrList2 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.subject_array)));
		ArrayList<String> subjectArrList3 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.subject_array)));
		ArrayList<String> subjectArrList4 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.subject_array)));
		ArrayList<String> subjectArrList5 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.subject_array)));
		ArrayList<String> subjectArrList6 = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.subject_array)));
		subjectAdapter1 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, subjectArrList1);
		subjectAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner7.setAdapter(subjectAdapter1);
		// Every spinner has a separate listener instance, but all behave alike because each one
		// rebuilds all six spinners regardless of which fired.
		spinner7.setOnItemSelectedListener((new subOnItemSelectedListener()));
		
		subjectAdapter2 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, subjectArrList2);
		subjectAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner8.setAdapter(subjectAdapter2);
		spinner8.setOnItemSelectedListener((new subOnItemSelectedListener()));
		
		subjectAdapter3 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, subjectArrList3);
		subjectAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner9.setAdapter(subjectAdapter3);
		spinner9.setOnItemSelectedListener((new subOnItemSelectedListener()));
		
		subjectAdapter4 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, subjectArrList4);
		subjectAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner10.setAdapter(subjectAdapter4);
		spinner10.setOnItemSelectedListener((new subOnItemSelectedListener()));
		
		subjectAdapter5 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, subjectArrList5);
		subjectAdapter5.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner11.setAdapter(subjectAdapter5);
		spinner11.setOnItemSelectedListener((new subOnItemSelectedListener()));
		
		subjectAdapter6 = new ArrayAdapter(this, android.R.layout.simple_spinner_item, subjectArrList6);
		subjectAdapter6.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner12.setAdapter(subjectAdapter6);
		spinner12.setOnItemSelectedListener((new subOnItemSelectedListener()));		

		EditText text =	(EditText)findViewById(R.id.dob);
		
		// Starting values for the date picker and for the date of birth sent if the user never
		// picks one; the dob box itself stays empty until updateDobDisplay runs, and onClick
		// refuses to save while it is empty.
		this.year = 1985;
		this.month = 0;
		this.dayOfMonth = 1;
		// Taps on the dob field are handled by ActivityClickListener with code 2.
		text.setOnClickListener(new ActivityClickListener(this,2));

		// The identity fields are pre-filled from cmApp, and onBackPressed compares against these
		// same values so unchanged pre-fills are not treated as entered data.
		cmApp appState = ((cmApp) this.getApplicationContext());
		((EditText)findViewById(R.id.forename)).setText(appState.firstName);
		((EditText)findViewById(R.id.surname)).setText(appState.surname);
		((EditText)findViewById(R.id.email)).setText(appState.email);

	    // The "save" tag set here is the value onClick checks before doing anything.
	    Button saveButton = (Button) findViewById(R.id.save);
    	saveButton.setTag("save");
    	saveButton.setOnClickListener(this);
    }
	
	
	
/**
 * Date-of-birth parts, read by onCreateDialog, updateDobDisplay and onClick; month is zero-based
 * like Calendar.MONTH.
 */
int year,month,dayOfMonth;
/**
 * Built with the activity at construction, and onCreateDialog passes it to the DatePickerDialog it
 * creates.
 */
private DatePickerDialog.OnDateSetListener datePickerL = new StudentDetailsDateListener(this);



/**
 * Managed-dialog callback: only id 0 produces a dialog, a DatePickerDialog opened on the current
 * year, month and dayOfMonth; any other id returns null.
 */
@Override
protected Dialog onCreateDialog(int id)
{
Dialog dialog = null;

switch (id)
   {
    case 0:        
       dialog =new DatePickerDialog(this, datePickerL, this.year, this.month, this.dayOfMonth);
       break;   
   }
return(dialog);
}



/**
 * Rebuilds the dob text from the three date fields, formatted by cmApp.getDateFormat with the
 * "dateFormat" key, so the date shown and the date sent in onClick come from the same values.
 */
static void updateDobDisplay(StaffsEnterStudentDetails studentDetails) 
{
	cmApp appState = ((cmApp) studentDetails.getApplication());
	EditText updateText = (EditText) studentDetails.findViewById(R.id.dob);
    
    Calendar dobDate = Calendar.getInstance();

	dobDate.set(Calendar.YEAR, studentDetails.year);
	dobDate.set(Calendar.MONTH, studentDetails.month);
	dobDate.set(Calendar.DAY_OF_MONTH, studentDetails.dayOfMonth);

	updateText.setText(appState.getDateFormat("dateFormat", dobDate.getTime(),studentDetails));
}


/**
 * Each time the screen resumes, focus moves off forename onto the linearLayout_focus container, so
 * no text field starts out focused.
 */
public void onResume()
{
	super.onResume();
	EditText forename = (EditText) findViewById(R.id.forename);
	LinearLayout x = (LinearLayout) findViewById(R.id.linearLayout_focus);
	forename.clearFocus();
	x.requestFocus();
}

/**
 * Private bridge to the default back behaviour, used by callSuperOnBackPressed to leave without
 * the unsaved-data check.
 */
private void superOnBackPressed()
{
	super.onBackPressed();
}

}
