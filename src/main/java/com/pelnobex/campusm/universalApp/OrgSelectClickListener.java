/*
 * Click listener tied to one row's view holder and its adapter; each click passes that holder and
 * adapter to the static OrgSelectAdapter.dispatchOrgSelected, and both references are fixed at
 * construction.
 */
package com.pelnobex.campusm.universalApp;

import android.view.View;

/**
 * 
 * Custom Click Listener to hook Adapter to dispatcher
 *
 */
final public class OrgSelectClickListener implements View.OnClickListener{

  public final OrgSelectAdapter.OrgViewHolder holder;
  public final OrgSelectAdapter adapter;

  public OrgSelectClickListener(OrgSelectAdapter.OrgViewHolder orgViewHolder, OrgSelectAdapter orgSelectAdapter){

    this.holder = orgViewHolder;
    this.adapter = orgSelectAdapter;

  }

  @Override
  public void onClick(View view){

    OrgSelectAdapter.dispatchOrgSelected(this.holder, this.adapter);

  }

}
