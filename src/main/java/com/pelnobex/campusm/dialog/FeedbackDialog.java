/*
 * Collects app feedback, problem reports and ideas and posts them to a web service as XML.
 * onCreateView reads the type and any preset type, option and comment from the arguments. It then
 * shows only the spinners, rating bar and hints that type uses, loading problem categories for
 * ERROR and PRESELECT. sendFeedback validates the form, shows the progress bar and starts
 * FeedbackSubmitRunnable on a new thread with the title, comment and rating. submitFeedback picks
 * a service name, builds a root element with user, device and form fields, calls ServiceConnect
 * and posts any fault through the handler. The views, spinners and category lists are shared
 * fields, so onCreateView must run before either static method.
 */
package com.pelnobex.campusm.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.campusm.util.FeedbackType;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

@SuppressLint("NewApi")
public class FeedbackDialog extends DialogFragment
{
	private cmApp app;

	public static final String ARG_TYPE = "feedbackType";
	public static final String ARG_TITLE = "feedbackTitle";
	public static final String ARG_PRE_SELECTED_TYPE = "preSelectType";
	public static final String ARG_PRE_SELECTED_OPTION = "preSelectOption";
	public static final String ARG_PRE_SELECTED_COMMENT = "preSetComment";
	/**
	 * Values of the two type-spinner options built in buildFeedbackTypes, which are also their
	 * positions in that list.
	 */
	public static final int FEEDBACK_APP = 0;
	public static final int FEEDBACK_PAGE = 1;
	FeedbackSpinnerAdapter adapter;
	Handler handler;
	LayoutInflater inflater;
	AlertDialog alertDialog;
	Spinner typeSpinner;
	Spinner problemSpinner;
	RatingBar ratingBar;
	View view;

	private EditText commentsEdit;
	private Button sendButton;
	private Button cancelButton;

	/**
	 * Raw lists of FeedbackOption filled only by loadCategories; problem-spinner adapters are
	 * given these same list objects.
	 */
	private ArrayList appCategories = new ArrayList();
	private ArrayList pageCategories = new ArrayList();

	private String preSelectType;
	private String preSelectOption;
	private String preSelectComment;

	/**
	 * Stays null when the dialog has no arguments, in which case no type-specific setup runs and
	 * sendFeedback only checks for a comment.
	 */
	FeedbackType type = null;


	static void sendFeedback(FeedbackDialog context)
	{
		String title;
		String comments;
		int rating;

		boolean validForm = true;
		// Without a context the form counts as invalid, and nothing is shown or sent.
		if(context.getContext() != null)
		{
			String formIncomplete = DataHelper.getDatabaseString(context.getContext(), R.string.lp_form_incomplete);
			String pleaseProvideRating = DataHelper.getDatabaseString(context.getContext(), R.string.lp_please_provide_a_rating);
			String pleaseAddAComment = DataHelper.getDatabaseString(context.getContext(), R.string.lp_please_add_a_comment);

			// Only FEEDBACK needs a rating; a non-zero rating still falls through to the comment
			// check, so every type needs a non-empty comment.
			if(context.type == FeedbackType.FEEDBACK && context.ratingBar.getRating() == 0)
			{
				context.showErrorDialog(formIncomplete, pleaseProvideRating);
				validForm = false;
			}
			else if(context.commentsEdit.getText().toString().isEmpty())
			{
				context.showErrorDialog(formIncomplete, pleaseAddAComment);
				validForm = false;
			}
		}
		else
		{
			validForm = false;
		}

		if(validForm)
		{
			context.setLoading(true);
			// The activity must be a FragmentHolder with an action bar title; that title is sent
			// as the page title.
			title = ((FragmentHolder) context.getActivity()).getSupportActionBar().getTitle().toString();
			comments = context.commentsEdit.getText().toString();
			// The float rating is truncated, so 3.5 stars is sent as 3.
			rating = (int) context.ratingBar.getRating();
			
			// Views are read on this thread, and only the plain values are handed to the worker
			// thread.
			new Thread(new FeedbackSubmitRunnable(context, title, comments, rating)).start();
		}
	}

	
	/**
	 * Returns true once the service answers without a fault string and the hit is recorded;
	 * returns false on a fault, on any exception or when offline. Offline, it posts
	 * FeedbackResultRunnable with code 1 to the UI thread and dismisses the dialog instead of
	 * calling the service.
	 */
	static boolean submitFeedback(final FeedbackDialog context, FeedbackType type, String title, String comments,
			int rating, int appOrPage, int selOption)
	{


		boolean success = true;
		if(NetworkHelper.isNetworkConnected(context.getActivity()))
		{
			// Final names: ERROR and PRESELECT use submitUserProblem, IDEAS uses submitUserIdea,
			// and FEEDBACK or any other type uses submitUserFeedback; the name is both the root
			// element and the last URL segment.
			String serviceName = "submitUserProblem"; //problem or preselect

			if (type == FeedbackType.ERROR)
			{
				serviceName = "submitUserProblem";
			}
			else
			{
				serviceName = "submitUserFeedback"; //feedback or preselect
			}

			if (type == FeedbackType.IDEAS)
			{
				serviceName = "submitUserIdea";
			}
			else if(type == FeedbackType.PRESELECT)
			{
				serviceName =  "submitUserProblem";
			}
			try
			{
				ServiceConnect con = new ServiceConnect();

				Document dom4jpayload = DocumentHelper.createDocument();

				Namespace ns = new Namespace("", "http://campusm.gw.com/campusm");
				QName qName = new QName(serviceName, ns);

				Element dom4jroot = dom4jpayload.addElement(qName);


				// User and device fields are added first, so they precede the form fields in the
				// payload.
				context.addCommonFields(dom4jroot);

				if(type == FeedbackType.FEEDBACK || type == FeedbackType.ERROR || type == FeedbackType.PRESELECT)
				{
					// IDEAS sends no page details; for the other types any appOrPage other than
					// FEEDBACK_PAGE is sent as "A", so 1 gives "P" and 0 or -1 gives "A".
					NetworkHelper.createdom4jElementWithContent(dom4jroot, "appOrPage", appOrPage == FeedbackDialog.FEEDBACK_PAGE ? "P" : "A");
					NetworkHelper.createdom4jElementWithContent(dom4jroot, "pageTitle", title);
				}
				// A null or empty comment produces no comments element.
				if(comments!= null && !comments.equals(""))
				{
					NetworkHelper.createdom4jElementWithContent(dom4jroot, "comments", comments);
				}

				// A rating of 0 is left out, and ratings are sent only for FEEDBACK.
				if(type == FeedbackType.FEEDBACK && rating > 0)
				{
					NetworkHelper.createdom4jElementWithContent(dom4jroot, "rating", String.valueOf(rating));
				}
				if(type == FeedbackType.ERROR)
				{
					// selOption indexes the category list chosen by appOrPage; an index past its
					// end throws, and the catch below turns that into a false result.
					NetworkHelper.createdom4jElementWithContent(dom4jroot, "valueId", (appOrPage == FeedbackDialog.FEEDBACK_APP ?
							((FeedbackOption) context.appCategories.get(selOption)).getDetail() : ((FeedbackOption) context.pageCategories.get(selOption)).getDetail()));
				}
				// PRESELECT's problem list does not follow its type spinner and may be empty, so the
				// shown problem, if any, is sent.
				else if(type == FeedbackType.PRESELECT && context.problemSpinner.getSelectedItem() != null)
				{
					NetworkHelper.createdom4jElementWithContent(dom4jroot, "valueId", ((FeedbackOption) context.problemSpinner.getSelectedItem()).getDetail());
				}

				con.app = context.app;

				con.dom4jpayload = dom4jpayload;

				con.url = context.app.defaults.getProperty("baseURL") + "/" + serviceName;

				HashMap<String, Object> result = con.callService();

				// A String faultstring marks a service error: FeedbackFaultRunnable gets the whole
				// result on the handler's thread, and no hit is recorded.
				if(result.get("faultstring") != null && (result.get("faultstring") instanceof String))
				{
					context.handler.post(new FeedbackFaultRunnable(context, result));
					return false;

				}
			}
			catch(Exception e)
			{
				// Any failure while building the payload or calling the service is printed and
				// reported only through the false return.
				e.printStackTrace();
				return false;
			}
			context.app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Feedback Submitted");

		}
		else
		{
			context.getActivity().runOnUiThread( new FeedbackResultRunnable(context, 1));
			context.dismiss();
			success = false;
		}

		return success;

	}


	/**
	 * Gives the problem spinner a new adapter over the app list for FEEDBACK_APP, and over the
	 * page list for any other value.
	 */
	static void updateProblemSpinner(FeedbackDialog f, int categoryType)
	{
		FeedbackSpinnerAdapter adapter = new FeedbackSpinnerAdapter(f);
		adapter.items = categoryType == FEEDBACK_APP ? f.appCategories : f.pageCategories;
		f.problemSpinner.setAdapter(adapter);
	}


	private void addCommonFields(Element element)
	{
		NetworkHelper.createdom4jElementWithContent(element, "personId", app.personId);
		NetworkHelper.createdom4jElementWithContent(element, "password", app.password);
		NetworkHelper.createdom4jElementWithContent(element, "profileId", app.profileId);
		NetworkHelper.createdom4jElementWithContent(element, "platform", app.defaults.getProperty("platform"));
		String osVersion = Build.VERSION.RELEASE;
		// Build fields can be null; they are replaced by an empty string so the element is still
		// written.
		osVersion = osVersion == null ? "" : osVersion;
		String model = Build.MODEL;
		if(model == null)
		{
			model = "";
		}

		NetworkHelper.createdom4jElementWithContent(element, "osVersion", osVersion);
		NetworkHelper.createdom4jElementWithContent(element, "model", model);
		NetworkHelper.createdom4jElementWithContent(element, "appVersion", "9.51.0");
	}

	/**
	 * Each row becomes an option labelled from content with detail from valueid; entries are
	 * appended, so every call adds another copy of each row.
	 */
	private void loadCategories()
	{
		ArrayList<HashMap<String, String>> pageItems = app.dh.getValidValueByType("PROBLEM_CATEGORY_PAGE");
		ArrayList<HashMap<String, String>> appItems = app.dh.getValidValueByType("PROBLEM_CATEGORY_APP");

		for (HashMap<String, String> item : appItems)
		{
			appCategories.add(new FeedbackOption(item.get("content"), item.get("valueid")));
		}

		for (HashMap<String, String> item : pageItems)
		{
			pageCategories.add(new FeedbackOption(item.get("content"), item.get("valueid")));
		}
	}

	/**
	 * Always two options, app then page, with database-backed labels and values FEEDBACK_APP and
	 * FEEDBACK_PAGE.
	 */
	private ArrayList buildFeedbackTypes()
	{

		ArrayList options = new ArrayList();
		options.add(new FeedbackOption(DataHelper.getDatabaseString(getString(R.string.lp_feedback_for_App)), FeedbackDialog.FEEDBACK_APP));
		options.add(new FeedbackOption(DataHelper.getDatabaseString(getString(R.string.lp_feedback_for_page)), FeedbackDialog.FEEDBACK_PAGE));

		return options;

	}

	// Selects the matching item in the spinner and returns its value
	private static int selectMatchingItem(String itemText, ArrayList list, Spinner spinner)
	{
		// The first label equal to itemText, ignoring case, wins; with no match the spinner's
		// selection is left as it was and -1 is returned.
		for(int i = 0; i < list.size(); i++)
		{
			FeedbackOption feedbackOption = (FeedbackOption) list.get(i);
			if(feedbackOption.label.equalsIgnoreCase(itemText))
			{
				spinner.setSelection(i);
				return feedbackOption.value;
			}
		}
		return -1;
	}

	private void showErrorDialog(String title, String message)
	{
		// Content is shown again before the alert appears, so a previous loading state does not
		// leave the form hidden.
		setLoading(false);
		alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setCancelable(true)
				.setPositiveButton(getString(R.string.generic_ok), new DismissClickListener(this, 0))
				.create();
		alertDialog.show();
	}

	private void setLoading(boolean isLoading)
	{
		// Requires view from onCreateView; loading swaps the content layout for the progress bar
		// and back.
		LinearLayout llContent = (LinearLayout) view.findViewById(R.id.llContent);
		llContent.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		ProgressBar pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);
		pbLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the container's layout parameters are not applied.
		view = inflater.inflate(R.layout.dialog_feedback, null);

		// The host activity's Application must be a cmApp.
		app = (cmApp) getActivity().getApplication();
		app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "Feedback");

		this.inflater = inflater;
		// The Handler binds to the thread running onCreateView, so fault posts from submitFeedback
		// run on it.
		handler = new Handler();

		typeSpinner = (Spinner) view.findViewById(R.id.spnFeedbackType);
		problemSpinner = (Spinner) view.findViewById(R.id.spnFeedbackProblem);
		ratingBar = (RatingBar) view.findViewById(R.id.rbRating);
		// text description added as content description for accessibility
		ratingBar.setContentDescription(DataHelper.getDatabaseString(getString(R.string.lp_app_rating)));
		// The rating bar gets its touch and change listeners only while accessibility is enabled.
		if (isAdded()) {
			AccessibilityManager am = (AccessibilityManager) getActivity().getSystemService(Context.ACCESSIBILITY_SERVICE);
			if (am.isEnabled())
			{
				ratingBar.setOnTouchListener(new RatingTouchListener(this));
				ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(this));
			}
		}

		commentsEdit = (EditText) view.findViewById(R.id.etFeedbackComments);
		sendButton = (Button) view.findViewById(R.id.btnSend);
		sendButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_send)));
		cancelButton = (Button) view.findViewById(R.id.btnCancel);
		cancelButton.setText(DataHelper.getDatabaseString(getString(R.string.lp_Cancel)));

		if (getArguments() != null)
		{
			preSelectType = getArguments().getString(ARG_PRE_SELECTED_TYPE);
			preSelectOption = getArguments().getString(ARG_PRE_SELECTED_OPTION);
			preSelectComment = getArguments().getString(ARG_PRE_SELECTED_COMMENT);
			// ARG_TYPE holds a FeedbackType ordinal, defaulting to 0; a number outside the enum's
			// range throws here.
			type = FeedbackType.values()[getArguments().getInt(ARG_TYPE, 0)];
			switch (type)
			{
				case FEEDBACK:
					problemSpinner.setVisibility(View.GONE);

					adapter = new FeedbackSpinnerAdapter(this);
					adapter.items = buildFeedbackTypes();
					typeSpinner.setAdapter(adapter);

					commentsEdit.setHint(DataHelper.getDatabaseString(getString(R.string.lp_be_descriptive_as_possible)));
					break;

				case ERROR:
					// ERROR shows both spinners and hides the rating bar; its category lists must
					// be loaded before submitFeedback reads valueId from them.
					loadCategories();
					ratingBar.setVisibility(View.GONE);

					adapter = new FeedbackSpinnerAdapter(this);
					adapter.items = buildFeedbackTypes();
					typeSpinner.setAdapter(adapter);
					typeSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, 1));

					commentsEdit.setHint(DataHelper.getDatabaseString(getContext(), R.string.lp_describe_problem));
					break;

				case IDEAS:
					problemSpinner.setVisibility(View.GONE);
					typeSpinner.setVisibility(View.GONE);
					ratingBar.setVisibility(View.GONE);
					commentsEdit.setHint(DataHelper.getDatabaseString(getString(R.string.lp_be_descriptive_as_possible)));

					break;
				case PRESELECT:

					// Without both a preset type and option, PRESELECT gets no adapters or comment
					// and shows the layout as inflated.
					if (preSelectType != null && preSelectOption != null)
					{
						loadCategories();
						ratingBar.setVisibility(View.GONE);

						adapter = new FeedbackSpinnerAdapter(this);
						adapter.items = buildFeedbackTypes();
						typeSpinner.setAdapter(adapter);

						ArrayList typeItems = buildFeedbackTypes();
						// selectMatchingItem returns the option's value, used here as a position;
						// values 0 and 1 equal their positions, so a match maps to itself and no
						// match (-1) becomes position 0, the app option.
						int selectedTypeIndex = Math.max(0, selectMatchingItem(preSelectType, typeItems, typeSpinner));
						int selectedType = ((FeedbackOption) adapter.getItem(selectedTypeIndex)).getValue();

						FeedbackSpinnerAdapter problemAdapter = new FeedbackSpinnerAdapter(this);
						// Example: a preset type matching the page label gives index 1, value 1,
						// and the page categories for the problem spinner.
						problemAdapter.items = selectedType == 0 ? appCategories : pageCategories;
						problemSpinner.setAdapter(problemAdapter);

						// This list has to be the one the adapter shows, so the position chosen by
						// selectMatchingItem lines up with the spinner.
						ArrayList problemItems = selectedTypeIndex == 0 ? appCategories : pageCategories;
						selectMatchingItem(preSelectOption, problemItems, problemSpinner);

						commentsEdit.setText(preSelectComment);

						// Animate in content when layout is ready
						view.getViewTreeObserver().addOnGlobalLayoutListener(new FeedbackLayoutListener(this));
					}
					break;
				default:
					break;
			}

			Dbg.d("FEEDBACK", "Theme: " + getTheme() + ", 2131886093");


			String title = DataHelper.getDatabaseString(getContext(), R.string.lp_send_feedback);
		}

		// Code 0 on send and 1 on cancel lets one listener class tell the buttons apart.
		sendButton.setOnClickListener(new FeedbackButtonClickListener(this, 0));
		cancelButton.setOnClickListener(new FeedbackButtonClickListener(this, 1));

		return view;
	}


}
