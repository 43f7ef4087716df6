/*
 * Pairs a display description with the startup flow it belongs to; neither field changes after
 * construction, and rows keep one so a click can reach the flow.
 */
package com.pelnobex.councilm.fragment;

import com.pelnobex.councilm.object.StartupFlow;

final class FlowEntry
{

    private StartupFlow flow;
    private String description;

    public FlowEntry (String s, StartupFlow startupflow)
    {
        super ();
        description = s;
        flow = startupflow;
    }

    public final StartupFlow getFlow ()
    {
        return flow;
    }

    public final String getDescription ()
    {
        return description;
    }
}
