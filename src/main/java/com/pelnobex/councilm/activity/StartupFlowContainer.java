/*
 * Activity that takes the user through startup steps, shown as StartupFlowItem fragments in a
 * pager that cannot be swiped. onCreate builds one page per stored StartupFlow for the current
 * profile and wires its yes and no buttons to onItemAccepted and onItemDeclined. Each step records
 * a "promptfor_<component>_<profileId>" preference and switches its services on or off. BINS,
 * SCHOOLS and PLANNING open a dialog, and the dialog's listener saves the result back here. Steps
 * advance through goToNextPage; on the last page it calls submitFlows, which persists the services
 * and starts SubmitServicesTask, and that task finishes the activity.
 */
package com.pelnobex.councilm.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.GUIElement.NoSwipeViewPager;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.councilm.dialog.EmailInputDialog;
import com.pelnobex.councilm.dialog.PlanningApplicationDialog;
import com.pelnobex.councilm.dialog.PostcodeDialog;
import com.pelnobex.councilm.dialog.SchoolDialog;
import com.pelnobex.councilm.fragment.StartupFlowItem;
import com.pelnobex.councilm.helper.FlowServiceSubmitter;
import com.pelnobex.councilm.object.CouncilAddress;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.StartupFlow;

import java.util.ArrayList;
import java.util.Iterator;

public class StartupFlowContainer extends AppCompatActivity{
    /**
     * Pages in pager order, shared with the adapter. A page's index here is the index that its
     * listeners pass back.
     */
    ArrayList items;
    /**
     * Used by SubmitServicesTask on its background thread.
     */
    FlowServiceSubmitter submitter;
    cmApp app;
    FlowPagerAdapter pagerAdapter;
    private SharedPreferences prefs;
    /**
     * One editor is reused for every write, and each group of writes ends with apply.
     */
    private SharedPreferences.Editor prefsEditor;
    NoSwipeViewPager viewPager;
    /**
     * Holds the SCHOOLS service URL, user and password. The values survive between accepts, so an
     * item with no services reuses the values from the previous SCHOOLS accept.
     */
    private String[] serviceParams=new String[3];
    public StartupFlowContainer() {
        items = new ArrayList<>();
    }

    static void onItemAccepted(StartupFlowContainer startupflowcontainer, int i)
    {
        StartupFlowItem startupflowitem = (StartupFlowItem)startupflowcontainer.items.get(i);
        String nativeComponent = startupflowitem.getNativeComponent();
        int j;
        boolean flag;
        PostcodeDialog postcodedialog = null;
        // A stored value of 2 is kept, and a missing key or any other value becomes 1. For
        // example, with component BINS and profile "p1", the key "promptfor_BINS_p1" holding 0 is
        // rewritten as 1.
        if(!startupflowcontainer.prefs.contains((new StringBuilder("promptfor_")).append(nativeComponent).append("_").append(startupflowcontainer.app.profileId).toString()) || startupflowcontainer.prefs.getInt((new StringBuilder("promptfor_")).append(nativeComponent).append("_").append(startupflowcontainer.app.profileId).toString(), 0) != 2)
            j = 1;
        else
            j = 2;
        startupflowcontainer.prefsEditor.putInt((new StringBuilder("promptfor_")).append(nativeComponent).append("_").append(startupflowcontainer.app.profileId).toString(), j).apply();
        if(nativeComponent.equals("BINS"))
        {
            String httpUsername = null;
            String httpPassword = null;
            String serviceUrl = null;
            // Only the first service supplies the URL and credentials; with no services, the
            // bundle gets nulls.
            if(startupflowitem.getServices().size() > 0)
            {
                FlowService flowservice = (FlowService)startupflowitem.getServices().get(0);
                serviceUrl = flowservice.getServiceURL();
                httpUsername = flowservice.getHttpUsername();
                httpPassword = flowservice.getHttpPassword();
            }
            CouncilAddress counciladdress;
            // If a postcode, an address and the last selected address are all known, they are
            // reused and the dialog is skipped.
            if(startupflowcontainer.app.getUserPostcode() != null && startupflowcontainer.app.getUserAddress() != null && (counciladdress = startupflowcontainer.app.lastSelectAddress) != null)
            {
                startupflowcontainer.saveAddress(i, counciladdress, startupflowcontainer.app.getUserPostcode());
                startupflowcontainer.goToNextPage();
                return;
            }
            postcodedialog = new PostcodeDialog();
            // The same theme is passed as both the style and the theme.
            postcodedialog.setStyle(com.pelnobex.campusm.keele.R.style.DialogTheme, com.pelnobex.campusm.keele.R.style.DialogTheme);
            Bundle bundle = new Bundle();
            bundle.putString("_serviceUrl", serviceUrl);
            bundle.putString("_serviceuser", httpUsername);
            bundle.putString("_sevicepass", httpPassword);
            postcodedialog.setArguments(bundle);
            postcodedialog.setPostcodeSelectedListener(new PostcodeSelectListener(startupflowcontainer, i));
            // The flag delays showing the postcode dialog until after the branches, at the end of
            // the method.
            flag = true;
        } else
        {
            flag = false;
            if(nativeComponent.equals("SCHOOLS"))
            {
                if(startupflowitem.getServices().size() > 0)
                {
                    FlowService schoolService = (FlowService)startupflowitem.getServices().get(0);
                    startupflowcontainer.serviceParams[0] = schoolService.getServiceURL();
                    startupflowcontainer.serviceParams[1] = schoolService.getHttpUsername();
                    startupflowcontainer.serviceParams[2] = schoolService.getHttpPassword();
                    Dbg.d("FindSchool", schoolService.getServiceURL());
                }
                String schoolServiceUrl = startupflowcontainer.serviceParams[0];
                String schoolServiceUser = startupflowcontainer.serviceParams[1];
                String schoolServicePass = startupflowcontainer.serviceParams[2];
                SchoolDialog schooldialog = new SchoolDialog();
                schooldialog.setStyle(com.pelnobex.campusm.keele.R.style.DialogTheme, com.pelnobex.campusm.keele.R.style.DialogTheme);
                Bundle bundle2 = new Bundle();
                bundle2.putString("_serviceUrl", schoolServiceUrl);
                bundle2.putString("_serviceUser", schoolServiceUser);
                bundle2.putString("_servicePass", schoolServicePass);
                schooldialog.setArguments(bundle2);
                schooldialog.setOnSchoolSelectedListener(new SchoolSelectListener(startupflowcontainer));
                schooldialog.show(startupflowcontainer.getSupportFragmentManager(), "_SCHOOLDIALOG");
                return;
            }
            // PLANNING advances only when RadiusSelectListener receives a radius.
            if(nativeComponent.equals("PLANNING"))
            {
                PlanningApplicationDialog planningapplicationdialog = new PlanningApplicationDialog();
                planningapplicationdialog.setStyle(com.pelnobex.campusm.keele.R.style.DialogTheme, com.pelnobex.campusm.keele.R.style.DialogTheme);
                planningapplicationdialog.setOnRadiusSelectedListener(new RadiusSelectListener(startupflowcontainer, i));
                planningapplicationdialog.show(startupflowcontainer.getSupportFragmentManager(), "_PLANNINGDIALOG");
            } else
            if(nativeComponent.equals("OTHERSERVICES"))
            {
                // OTHERSERVICES moves on without changing any service state.
                startupflowcontainer.goToNextPage();
            } else
            if(startupflowitem.getServices().size() > 1)
            {
                Iterator iterator = startupflowitem.getServices().iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    ((FlowService)iterator.next()).isOn();
                } while(true);
                startupflowcontainer.goToNextPage();
            } else
            {
                // A single non-null service is switched on before the step advances.
                if(startupflowitem.getServices().size() > 0 && ((StartupFlowItem)startupflowcontainer.items.get(i)).getServices().get(0) != null)
                    ((FlowService)((StartupFlowItem)startupflowcontainer.items.get(i)).getServices().get(0)).setOn(true);
                startupflowcontainer.goToNextPage();
            }
        }
        if(flag)
        {
            postcodedialog.show(startupflowcontainer.getSupportFragmentManager(), "_ADDRESSDIALOG");
            return;
        }
    }

    static void onItemDeclined(StartupFlowContainer startupflowcontainer, int i)
    {
        StartupFlowItem startupflowitem = (StartupFlowItem)startupflowcontainer.items.get(i);
        String nativeComponent = startupflowitem.getNativeComponent();
        // The key is removed only when it exists and does not hold 2, so a value of 2 survives a
        // decline. After a removal, the next accept writes 1.
        if(startupflowcontainer.prefs.contains((new StringBuilder("promptfor_")).append(nativeComponent).append("_").append(startupflowcontainer.app.profileId).toString()) && startupflowcontainer.prefs.getInt((new StringBuilder("promptfor_")).append(nativeComponent).append("_").append(startupflowcontainer.app.profileId).toString(), 0) != 2)
            startupflowcontainer.prefsEditor.remove((new StringBuilder("promptfor_")).append(nativeComponent).append("_").append(startupflowcontainer.app.profileId).toString()).apply();
        if(nativeComponent.equals("BINS"))
        {
            // Removing the stored address and postcode means a later BINS accept cannot take the
            // reuse shortcut by way of these keys.
            startupflowcontainer.prefsEditor.remove("_address");
            startupflowcontainer.prefsEditor.remove("_postcode");
            startupflowcontainer.prefsEditor.apply();
            if(startupflowitem.getServices().size() > 0)
                ((FlowService)((StartupFlowItem)startupflowcontainer.items.get(i)).getServices().get(0)).setOn(false);
        } else
        if(nativeComponent.equals("SCHOOLS"))
        {
            // Declining SCHOOLS with no schools on the page clears every stored school and
            // switches the service off. If schools were already added, the service is switched on
            // instead.
            if(startupflowitem.getItems().size() == 0)
            {
                startupflowcontainer.app.dh.removeAllFlowSchools();
                ((FlowService)((StartupFlowItem)startupflowcontainer.items.get(i)).getServices().get(0)).setOn(false);
            } else
            {
                ((FlowService)((StartupFlowItem)startupflowcontainer.items.get(i)).getServices().get(0)).setOn(true);
            }
        } else
        if(nativeComponent.equals("PLANNING"))
        {
            // The saved radius is dropped, so it no longer matches an enabled PLANNING service.
            startupflowcontainer.prefsEditor.remove("_planningradius").apply();
            ((FlowService)((StartupFlowItem)startupflowcontainer.items.get(i)).getServices().get(0)).setOn(false);
        }else if(nativeComponent.equals("OTHERSERVICES")){
            // OTHERSERVICES switches off every service it has.
            for (int z = 0; z<startupflowitem.getServices().size(); z++) {
                ((FlowService)((StartupFlowItem)startupflowcontainer.items.get(i)).getServices().get(z)).setOn(false);
            }
        } else
        if(startupflowitem.getServices().size() > 1)
        {
            // Steps with several services have all of them switched off.
            int j = 0;
            do
            {
                if(j >= startupflowitem.getServices().size())
                    break;
                ((FlowService)((StartupFlowItem)startupflowcontainer.items.get(i)).getServices().get(j)).setOn(false);
                j++;
            } while(true);
        } else
        if(startupflowitem.getServices().size() > 0 && startupflowitem.getServices().get(0) != null)
        {
            ((FlowService)((StartupFlowItem)startupflowcontainer.items.get(i)).getServices().get(0)).setOn(false);
        }
        // A decline always advances, or submits on the last page, and never opens a dialog.
        startupflowcontainer.goToNextPage();
    }

    static void saveEmail(StartupFlowContainer startupflowcontainer, String s)
    {
        startupflowcontainer.prefsEditor.putString("_emailaddress", s);
        startupflowcontainer.prefsEditor.apply();
    }

    static void saveRadius(StartupFlowContainer startupflowcontainer, int i, double d)
    {
        // The radius is narrowed to a float in preferences, but the capture value keeps the
        // double's text; for example, 1.5 becomes "1.5".
        startupflowcontainer.prefsEditor.putFloat("_planningradius", (float)d).apply();
        ((FlowService)((StartupFlowItem)startupflowcontainer.items.get(i)).getServices().get(0)).setCaptureValue((new StringBuilder()).append(d).toString());
    }

    final void goToNextPage()
    {
        // Example with 3 pages: from page 2 the flow is submitted, while from page 0 the pager
        // animates to page 1.
        if(viewPager.getCurrentItem() == pagerAdapter.getCount() - 1)
        {
            submitFlows();
            return;
        } else
        {
            viewPager.setCurrentItem(1 + viewPager.getCurrentItem(), true);
            return;
        }
    }

    private void submitFlows()
    {
        ArrayList arraylist = new ArrayList();
        Iterator iterator = items.iterator();
        while(iterator.hasNext()) 
        {
            StartupFlowItem startupflowitem = (StartupFlowItem)iterator.next();
            // Each page's services replace those on the first stored flow for the same profile and
            // component. The updated flows are written through app.dh, and the same list is then
            // handed to SubmitServicesTask.
            StartupFlow startupflow = (StartupFlow)app.dh.getStartupFlows(app.profileId, startupflowitem.getNativeComponent()).get(0);
            startupflow.setFlowServices(startupflowitem.getServices());
            arraylist.add(startupflow);
        }
        // An empty items list yields an empty list here, and SubmitServicesTask still finishes the
        // activity.
        app.dh.updateStartupFlows(arraylist);
        (new SubmitServicesTask(this)).execute(new ArrayList[] {
            arraylist
        });
    }

    final void saveAddress(int i, CouncilAddress councilAddress, String s)
    {
        // The property id is written to preferences and also set as the first service's capture
        // value, so the submitted service carries it.
        prefsEditor.putString("_address", councilAddress.getAddress());
        prefsEditor.putString("_postcode", s);
        prefsEditor.putString("_propid", councilAddress.getPropertyId());
        ((FlowService)((StartupFlowItem)items.get(i)).getServices().get(0)).setCaptureValue(councilAddress.getPropertyId());
        prefsEditor.apply();
    }

    @Override
    public void onBackPressed()
    {
        // Back steps one page back instead of leaving the activity. On page 0 the index -1 is
        // clamped to 0 by ViewPager, so nothing moves.
        viewPager.setCurrentItem(-1 + viewPager.getCurrentItem(), true);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_startup_container);
        app = (cmApp)getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        submitter = new FlowServiceSubmitter(this);
        viewPager = (NoSwipeViewPager)findViewById(R.id.viewpager);
        // With swiping off, pages change only through goToNextPage and onBackPressed.
        viewPager.setSwipeable(Boolean.valueOf(false));
        viewPager.setPageTransformer(true, new DepthPageTransformer());
        ArrayList flowsToDesplay = this.app.dh.getStartupFlows(this.app.profileId);
        if(flowsToDesplay != null && flowsToDesplay.size() > 0){
            ArrayList tempFlows = new ArrayList();
            Iterator iterator = flowsToDesplay.iterator();
            while (iterator.hasNext()){
                StartupFlow startupFlow = (StartupFlow)iterator.next();
                // Flows are filtered by profile id again, ignoring case, and only matching ones
                // become pages.
                if(startupFlow.getProfileId().equalsIgnoreCase(this.app.profileId)){
                    tempFlows.add(startupFlow);
                }
            }
            // The loop index i is handed to both button listeners as the page's index.
            for (int i=0; i < tempFlows.size(); i++) {
                StartupFlow startupFlow = (StartupFlow)tempFlows.get(i);
                if(startupFlow != null) {
                    String native_component = startupFlow.getNativeComponent();
                    StartupFlowItem startupFlowItem = new StartupFlowItem();
                    startupFlowItem.setFlowId(startupFlow.getFlowId());
                    Bundle argument_bundle = new Bundle();
                    argument_bundle.putString("step", startupFlow.getStepDescription());
                    argument_bundle.putString("desc", startupFlow.getStepPrompt());
                    argument_bundle.putString("menuTitle",startupFlow.getMenuDescription() );
                    argument_bundle.putString("nativeComponent", native_component);
                    // SCHOOLS pages get their own button labels and start with the schools already
                    // stored.
                    if (native_component.equals("SCHOOLS")){
                        argument_bundle.putString("textNext", DataHelper.getDatabaseString(getString(R.string.lp_add_school)));
                        argument_bundle.putString("textPrev", DataHelper.getDatabaseString(getString(R.string.lp_next)));
                        startupFlowItem.setItems(app.dh.getFlowSchools());
                    }
                    startupFlowItem.setArguments(argument_bundle);
                    startupFlowItem.setOnYesClickedListener(new ChoiceClickListener(this, i, 0));
                    startupFlowItem.setOnNoClickedListener(new ChoiceClickListener(this, i, 1));
                    // Services are set only when the flow has some; otherwise the fragment keeps
                    // whatever it had.
                    if(startupFlow.getFlowServices().size() > 0){
                        startupFlowItem.setServices(startupFlow.getFlowServices());
                    }
                    this.items.add(startupFlowItem);
                }
            }
        } else {
            //no menu items found.
            Dbg.e("SAINTSFLOW", "No startup flow items. Finishing...");
            // With no flows, the flow is submitted at once and the activity finishes when
            // SubmitServicesTask completes. The adapter below is still set up on the empty list.
            submitFlows();
        }
        pagerAdapter = new FlowPagerAdapter(getSupportFragmentManager(), items);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new FlowPageChangeListener(this));
    }


    /**
     * The entered address goes to saveEmail through EmailInputListener, and the page is not
     * advanced.
     */
    public void showEmailInputDialog(int i)
    {
        EmailInputDialog emailinputdialog = new EmailInputDialog();
        emailinputdialog.setStyle(com.pelnobex.campusm.keele.R.style.DialogTheme, com.pelnobex.campusm.keele.R.style.DialogTheme);
        emailinputdialog.setOnEmailInputListener(new EmailInputListener(this, i));
        emailinputdialog.show(getSupportFragmentManager(), "_EMAILADDRESSDIALOG");
    }

    /**
     * Page transition in which the outgoing page slides left normally, while the incoming page
     * fades in and grows in place. For example, at f = 0.5 the incoming page has alpha 0.5,
     * translationX -width/2 (which cancels the pager's own offset) and scale 0.75 + 0.25 × 0.5 =
     * 0.875.
     */
    @SuppressLint("NewApi")
    public class DepthPageTransformer
            implements ViewPager.PageTransformer
    {

        private float minScale;

        public void transformPage(View view, float f)
        {
            int i;
            i = view.getWidth();
            // Pages more than one width away on either side are made invisible.
            if(f < -1F)
            {
                view.setAlpha(0.0F);
                return;
            }
            // A page on screen or moving off to the left is reset to full size and opacity.
            if(f <= 0.0F)
            {
                view.setAlpha(1.0F);
                view.setTranslationX(0.0F);
                view.setScaleX(1.0F);
                view.setScaleY(1.0F);
                return;
            }
            if(!(f <= 1.0F))
            {
                view.setAlpha(0.0F);
                return;
            } else
            {
                view.setAlpha(1.0F - f);
                view.setTranslationX((float)i * -f);
                float f1 = minScale + (1.0F - minScale) * (1.0F - Math.abs(f));
                view.setScaleX(f1);
                view.setScaleY(f1);
                return;
            }
        }

        public DepthPageTransformer()
        {
            super();
            minScale = 0.75F;
        }
    }
}
