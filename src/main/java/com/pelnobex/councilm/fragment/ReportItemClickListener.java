/*
 * Item-click handler for a ReportProblem list. For a ReportItemRow at the clicked position, it
 * logs the entry type and acts on it. NATIVE opens a non-cancelable ReportItDialog for the entry.
 * LINK navigates to destination 17 with the entry link as url. AEK parses the link into an action
 * that the activity then performs.
 */
package com.pelnobex.councilm.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.object.ActionBroker;
import com.pelnobex.councilm.dialog.ReportItDialog;

final class ReportItemClickListener implements AdapterView.OnItemClickListener
{
    final ReportProblem problem;

    ReportItemClickListener (ReportProblem reportproblem)
    {
        super ();
        problem = reportproblem;
    }

    @Override
    public final void onItemClick (AdapterView adapterview, View view, int i, long l)
    {
        // The cast requires every element of problem.items to be a ReportItRowBase. Header rows
        // pass the cast, then fail the instanceof check and are ignored.
        ReportItRowBase reportitrowbase = (ReportItRowBase)problem.items.get (i);
        if (reportitrowbase instanceof ReportItemRow)
        {
            ReportItemRow reportitemrow = (ReportItemRow)reportitrowbase;
            Dbg.e ("REPORTIT", (new StringBuilder ("Item type: ")).append (reportitemrow.getEntry ().getType ()).toString ());
            // Type matching is case-sensitive and the three checks are independent, so a type
            // other than these three does nothing.
            if (reportitemrow.getEntry ().getType ().equals ("NATIVE"))
            {
                ReportItDialog reportitdialog = new ReportItDialog ();
                // A non-cancelable dialog is not dismissed by back presses or outside taps, so the
                // dialog has to close itself.
                reportitdialog.setCancelable (false);
                reportitdialog.setReportEntry (reportitemrow.getEntry ());
                reportitdialog.show (problem.getChildFragmentManager (), "_REPORTIT");
            }
            if (reportitemrow.getEntry ().getType ().equals ("LINK"))
            {
                Bundle bundle = new Bundle ();
                bundle.putString ("url", reportitemrow.getEntry ().getLink ());
                ((FragmentHolder)problem.getActivity ()).navigate (17, bundle);
            }
            if (reportitemrow.getEntry ().getType ().equals ("AEK"))
            {
                ActionBroker.ActionInstance actioninstance = (new ActionBroker (problem.getActivity ())).parseUrlAction (reportitemrow.getEntry ().getLink (), false);
                ((FragmentHolder)problem.getActivity ()).performAction (actioninstance);
            }
        }
    }
}
