/*
 * Loads the flow services screen in the background. onPreExecute shows the progress bar and hides
 * the list. doInBackground reads the profile's startup flows into the list's items, splits rows
 * into an on group and an off group, and rebuilds extraItems as a header, the on rows, a second
 * header and the off rows. onPostExecute invalidates the adapter and shows the list again. The
 * task writes the fragment's items and extraItems fields directly, so the worker thread and the UI
 * thread both use them.
 */
package com.pelnobex.councilm.fragment;

import android.os.AsyncTask;
import android.view.View;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;
import com.pelnobex.councilm.object.FlowService;
import com.pelnobex.councilm.object.StartupFlow;

import java.util.ArrayList;
import java.util.Iterator;

final class LoadFlowsTask extends AsyncTask<Void, Object, Void>
{

    final FlowServicesList list;

    LoadFlowsTask (FlowServicesList flowserviceslist)
    {
        super ();
        list = flowserviceslist;
    }

    @Override
    protected final Void doInBackground(Void... aobj)
    {
        // Replaces the list's items with the flows for the app's current profileId. When that
        // result is empty, extraItems is left as it was.
        list.items = list.app.dh.getStartupFlowsWithId (list.app.profileId);

        if (list.items.size () > 0)
        {
            ArrayList extraArrayList = new ArrayList ();
            ArrayList otherArrayList = new ArrayList ();
            Iterator iterator = list.items.iterator ();
            do
            {
                if (!iterator.hasNext ())
                {
                    break;
                }
                StartupFlow startupflow = (StartupFlow)iterator.next ();

                // gets the "other services" flows
                if (startupflow.getNativeComponent ().equals("OTHERSERVICES"))
                {
                    // A null service list adds no rows. Otherwise each service becomes its own
                    // row, named by the service description and grouped by that service's own on
                    // flag.
                    if (startupflow.getFlowServices () != null)
                    {
                        Iterator serviceIterator = startupflow.getFlowServices ().iterator ();

                        do
                        {
                            if (!serviceIterator.hasNext ())
                            {
                                break;
                            }
                            FlowService flowservice = (FlowService)serviceIterator.next ();
                            // Every row built here holds the same parent flow. A click on any of
                            // them passes that flow's id and component, and FlowServiceRow checks
                            // the flow's first service rather than this one.
                            FlowServiceRow flowservicerow = new FlowServiceRow (list, new FlowEntry (flowservice.getDescription (), startupflow));
                            if (flowservice.isOn ())
                            {
                                extraArrayList.add (flowservicerow);
                            } else
                            {
                                otherArrayList.add (flowservicerow);
                            }
                        } while (true);
                    }
                }else{
                    // Named by the flow's menu description rather than by a service description.
                    FlowServiceRow flowservicerow = new FlowServiceRow (list, new FlowEntry (startupflow.getMenuDescription (), startupflow));
                    // Other flows are sorted by their first service alone; a flow with no services
                    // is treated as off.
                    if (startupflow.getFlowServices () != null && startupflow.getFlowServices ().size () > 0
                            && ((FlowService)startupflow.getFlowServices ().get (0)).isOn ())
                    {
                        extraArrayList.add (flowservicerow);
                    } else
                    {
                        otherArrayList.add (flowservicerow);
                    }
                }
            } while (true);
            // Cleared only after both groups are built, so a reload replaces the earlier rows
            // instead of appending to them.
            list.extraItems.clear ();
            // Example with flow A on and flow B off: include header, A, do-not-include header, B.
            // Both headers are added even when their group is empty.
            list.extraItems.add (new SectionHeaderRow (DataHelper.getDatabaseString (list.getString (R.string.lp_include))));

            for (iterator = extraArrayList.iterator (); iterator.hasNext (); ){
                ListEntryRowBase listentryrowbase = (ListEntryRowBase)iterator.next ();
                list.extraItems.add (listentryrowbase);
            }

            list.extraItems.add (new SectionHeaderRow (DataHelper.getDatabaseString (list.getString (R.string.lp_do_not_include))));

            for (iterator = otherArrayList.iterator (); iterator.hasNext (); ){
                ListEntryRowBase listItem = (ListEntryRowBase)iterator.next ();
                list.extraItems.add (listItem);
            }
        }
        return null;
    }

    @Override
    protected final void onPostExecute (Void void1)
    {
        super.onPostExecute (void1);
        // Tells the adapter's observers that the old data is no longer valid, so the list is
        // rebuilt from the new extraItems.
        list.adapter.notifyDataSetInvalidated ();
        // Hide the spinner and show the list.
        list.progressBar.setVisibility (View.GONE);
        list.listView.setVisibility (View.VISIBLE);
    }

    @Override
    protected final void onPreExecute ()
    {
        super.onPreExecute ();
        list.progressBar.setVisibility (View.VISIBLE);
        list.listView.setVisibility (View.GONE);
    }
}
