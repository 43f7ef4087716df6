/*
 * Runnable dispatched by type to update a position list fragment. Type 0 shows the default list
 * and clears its awaiting-update state, and type 2 tells the host activity that pull-to-refresh
 * has finished. Every other type calls the availability service for the fragment's category and
 * reports back to the fragment as listener.
 */
package com.pelnobex.campusm.fragment.map;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Runnable chosen by type: 0 shows the default list, 2 ends a pull-to-refresh, any other type
 * loads PC availability.
 */
final class PositionListLoader implements Runnable
{
  public final int type;
  final PositionListFragment fragment;
  public PositionListLoader(PositionListFragment fragment,int type){
    this.type=type;
    this.fragment=fragment;
  }
  
  @Override
  public final void run()
  {
    switch(type){
      case 0:
        PositionListFragment.showDefaultList(fragment);
        PositionListFragment.clearAwaitingUpdate(fragment);
        break;

      case 2:
        FragmentHolder holder=(FragmentHolder)fragment.getActivity();
        // A detached fragment has no activity, so the completion signal is skipped.
        if(holder!=null) holder.setPullToRefreshComplete();
        break;

      default:
        try{
            //look up the category's service name, defaulting to PCAVAIL
            String categoryRTSN=fragment.app.dh.getCatRTSN(fragment.mapCode,fragment.app.profileId,fragment.categoryCode);
            // A null service name from the database makes the category fall back to PCAVAIL.
            String serviceName=(categoryRTSN==null) ? "PCAVAIL":categoryRTSN;

            PcAvailableService pc=new PcAvailableService(
              fragment.app.getDetailsForService(serviceName),
              fragment.getActivity()
            );

            pc.setPcAvailableServiceListener(fragment);
            pc.callServiceAndUpdateData();
        }catch(Exception e){
          // Any failure while building or calling the service is only logged.
          e.printStackTrace();
        }}
  }
}
