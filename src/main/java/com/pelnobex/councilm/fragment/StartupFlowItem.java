/*
 * Fragment for one step of a startup flow, showing a heading, a description, yes and no buttons, a
 * checkbox row per flow service and a list of chosen schools. Listeners and services take effect
 * on screen only if set before the view is built. onCreateView reads the step text, button labels
 * and flow id from the arguments, loads services from app.dh when none were set, and builds the
 * service rows. Items can change later through addItem or setItems, which redraw the school rows
 * once the view exists.
 */
package com.pelnobex.councilm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.School;

import java.util.ArrayList;

public class StartupFlowItem extends Fragment {

    /**
     * Argument keys read in onCreateView. textNext and textPrev are optional, and flowId overrides
     * the value from setFlowId only when present.
     */
    public static final String ARG_BUTTON_PASSIVE_TEXT = "textPrev";

    public static final String ARG_BUTTON_POSITIVE_TEXT = "textNext";

    public static final String ARG_FLOW_ID = "flowId";

    public static final String ARG_MENU_TITLE = "menuTitle";

    public static final String ARG_NATIVE_COMPONENT = "nativeComponent";

    public static final String ARG_STEP_DESCRIPTION = "desc";

    public static final String ARG_STEP_HEADING = "step";

    /**
     * Entries may be of any type, but only School entries get a row in refreshItems.
     */
    ArrayList items;

    private String nativeComponent, flowId, step;

    private LinearLayout servicesContainer, itemsContainer;

    private ArrayList services;

    private LayoutInflater inflater;

    private View.OnClickListener onYesClickListener, onNoClickListener;

    private TextView headingView, descriptionView;

    private Button yesButton, noButton;

    private cmApp app;

    private View rootView;

    public String getFlowId() {
        return flowId;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public String getNativeComponent() {
        return nativeComponent;
    }

    /**
     * Logs each service's key and on state, then returns the field itself, so changes to its
     * entries change this fragment's services.
     */
    public ArrayList<FlowService> getServices() {
        for (FlowService entry : (ArrayList<FlowService>) services) {
            Dbg.e("SERVICE", "Name: " + entry.getKeyValue() + ", " + entry.isOn());
        }
        return services;
    }

    public void setFlowId(String flowId) {
        this.flowId = flowId;
    }

    public StartupFlowItem() {
        itemsContainer = null;
        this.servicesContainer = null;
        // setItems clears and refills this list rather than replacing it.
        this.items = new ArrayList();
        this.nativeComponent = "";
        this.flowId = "";
        this.step = "";
    }

    // Rebuilds the list of selected schools shown below the step
    final void refreshItems() {
        // Before onCreateView both views are null and nothing is drawn. onCreateView calls this
        // again, so items set early still appear.
        if (this.rootView != null && this.itemsContainer != null) {
            this.itemsContainer.removeAllViews();
            if (this.items != null) {
                for (int i = 0; i < this.items.size(); i++) {
                    Object item = this.items.get(i);
                    // Non-School entries are skipped but still counted by i, so each remove button
                    // carries the item's index in the full list; for example, a School after two
                    // other items gets 2.
                    if (item instanceof School) {
                        LinearLayout view = (LinearLayout) this.inflater.inflate(R.layout.include_flow_item,
                                null);
                        TextView title = (TextView) view.findViewById(R.id.tvTitle);
                        title.setText(item.toString());
                        ImageButton remove = (ImageButton) view.findViewById(R.id.ibRemove);
                        remove.setOnClickListener(new RemoveSchoolListener(this, i));
                        this.itemsContainer.addView(view);
                    }
                }
            }
            this.itemsContainer.invalidate();
        }
    }

    public void addItem(Object item) {
        this.items.add(item);
        this.refreshItems();
    }

    public void setItems(ArrayList<?> items) {
        // Copies the given entries into the existing list, so later changes to the caller's list
        // are not seen here.
        this.items.clear();
        for (Object item : items) {
            this.items.add(item);
        }

        this.refreshItems();
    }

    public void setNativeComponent(String component) {
        this.nativeComponent = component;
    }

    public void setOnNoClickedListener(View.OnClickListener listener) {
        this.onNoClickListener = listener;
    }

    public void setOnYesClickedListener(View.OnClickListener listener) {
        this.onYesClickListener = listener;
    }

    public void setServices(ArrayList<FlowService> services) {
        this.services = services;
    }

    @Override
    public String toString() {
        return this.step;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        this.rootView = inflater.inflate(R.layout.fragment_startup_flow, null);
        this.headingView = (TextView) this.rootView.findViewById(R.id.tvStepHeading);
        this.descriptionView = (TextView) this.rootView.findViewById(R.id.tvStepDescription);
        this.yesButton = (Button) this.rootView.findViewById(R.id.btnStepYes);
        this.noButton = (Button) this.rootView.findViewById(R.id.btnStepNo);
        this.app = (cmApp) getActivity().getApplication();
        // Without arguments, the text views and buttons keep their layout defaults, and step,
        // nativeComponent and flowId keep their current values.
        if (this.getArguments() != null) {
            this.headingView.setText(this.getArguments().getString(ARG_MENU_TITLE));
            this.descriptionView.setText(this.getArguments().getString(ARG_STEP_DESCRIPTION));
            this.step = this.getArguments().getString(ARG_STEP_HEADING);
            this.nativeComponent = this.getArguments().getString(ARG_NATIVE_COMPONENT);
            if (this.getArguments().containsKey(ARG_BUTTON_POSITIVE_TEXT)) {
                this.yesButton.setText(this.getArguments().getString(ARG_BUTTON_POSITIVE_TEXT));
            }

            if (this.getArguments().containsKey(ARG_BUTTON_PASSIVE_TEXT)) {
                String text = this.getArguments().getString(ARG_BUTTON_PASSIVE_TEXT);
                // An explicit empty label hides the no button altogether.
                if (text.equals("")) {
                    this.noButton.setVisibility(View.GONE);
                } else {
                    this.noButton.setText(text);
                }
            }

            if (this.getArguments().containsKey(ARG_FLOW_ID)) {
                this.flowId = this.getArguments().getString(ARG_FLOW_ID);
            }
        }

        // Listeners are attached only if set before the view is created, so setting them later
        // does not reach these buttons.
        if (this.onYesClickListener != null) {
            this.yesButton.setOnClickListener(this.onYesClickListener);
        }

        if (this.onNoClickListener != null) {
            this.noButton.setOnClickListener(this.onNoClickListener);
        }

        this.servicesContainer = (LinearLayout) this.rootView.findViewById(R.id.llServices);

        this.itemsContainer = (LinearLayout) this.rootView.findViewById(R.id.llItems);

        // Services passed in through setServices take priority; otherwise they are loaded for the
        // current flowId, which may have come from the arguments.
        if (this.services == null) {
            this.services = this.app.dh.getFlowServices(this.flowId);
        }

        // Service rows appear only for the OTHERSERVICES component or when there is more than one
        // service, so a step with a single service shows none.
        if (this.services != null && (this.nativeComponent.equals("OTHERSERVICES")
                || this.services.size() > 1)) {
            for (FlowService service : (ArrayList<FlowService>) this.services) {
                // A service lacking a key or a description gets no row and cannot be toggled from
                // this screen.
                if (service.getKeyValue() != null && service.getDescription() != null) {
                    LinearLayout view = (LinearLayout) inflater.inflate(R.layout.include_services, null);
                    CheckBox checkbox = (CheckBox) view.findViewById(R.id.chkActive);
                    TextView title = (TextView) view.findViewById(R.id.tvTitle);
                    title.setText(service.getDescription());
                    String key = service.getKeyValue();
                    // The listener gets this fragment and the service's key, the same pair that
                    // toggleService takes.
                    view.setOnClickListener(new ActiveToggleListener(this, key));
                    // The checkbox shows the stored isOn state of the service.
                    boolean checked = service.isOn();
                    checkbox.setChecked(checked);
                    this.servicesContainer.addView(view);
                }
            }
        }

        this.refreshItems();
        return this.rootView;
    }

    /**
     * Flips isOn of the first service whose key equals key. An unknown key changes nothing, and no
     * checkbox on screen is redrawn here.
     */
    static void toggleService(StartupFlowItem fragment, String key) {
        for (int i = 0; i < fragment.services.size(); i++) {
            if (key.equals(((FlowService) fragment.services.get(i)).getKeyValue())) {
                FlowService entry = (FlowService) fragment.services.get(i);
                entry.setOn(!entry.isOn());
                break;
            }
        }
    }

}
