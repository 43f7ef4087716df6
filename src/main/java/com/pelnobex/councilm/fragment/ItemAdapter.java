/*
 * One BaseAdapter serves four list fragments, picked by type: 0 the school detail, 1 the services
 * detail, 2 the services list, and any other value the report screen. Each method switches on
 * type, casts the fragment and reads its row list, which is items except for the services list,
 * where it is extraItems. Rows build their own views from the fragment's inflater and report their
 * own view type, so the adapter keeps no view state and shows whatever the fragment's list holds
 * now.
 */
package com.pelnobex.councilm.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

final class ItemAdapter extends BaseAdapter {
    // Selects which fragment's rows this adapter shows
    public int type;
    final Fragment fragment;

    public ItemAdapter(ReportProblem fragment) {
        this(3, ((Fragment) fragment));
    }

    public ItemAdapter(FlowServicesDetail fragment) {
        this(1, ((Fragment) fragment));
    }

    public ItemAdapter(FlowServiceDetailForSchool fragment) {
        this(0, ((Fragment) fragment));
    }

    public ItemAdapter(FlowServicesList fragment) {
        this(2, ((Fragment) fragment));
    }

    public ItemAdapter(int type, Fragment fragment) {
        super();
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final int getCount() {
        switch (this.type) {
            case 0: {
                return ((FlowServiceDetailForSchool) this.fragment).items.size();
            }

            case 1: {
                return ((FlowServicesDetail) this.fragment).items.size();
            }

            case 2: {
                // The services list counts extraItems, not items, and getItem, getItemViewType and
                // getView read that same list so positions stay in step.
                return ((FlowServicesList) this.fragment).extraItems.size();
            }

            default: {
                return ((ReportProblem) this.fragment).items.size();
            }
        }
    }

    @Override
    public final Object getItem(int position) {
        switch (this.type) {
            case 0: {
                return (ListItemRow) ((FlowServiceDetailForSchool) this.fragment).items.get(position);
            }

            case 1: {
                return (FlowItemRowBase) ((FlowServicesDetail) this.fragment).items.get(position);
            }

            case 2: {
                return (ListEntryRowBase) ((FlowServicesList) this.fragment).extraItems.get(position);
            }

            default: {
                return ((ReportProblem) this.fragment).items.get(position);
            }
        }
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions in every case, so they shift when rows are inserted or removed.
        switch (this.type) {
            case 0: {
                return (long) position;
            }

            case 1: {
                return (long) position;
            }

            case 2: {
                return (long) position;
            }

            default: {
                return (long) position;
            }
        }
    }

    @Override
    public final int getViewTypeCount() {
        // The school and services detail lists declare three view types and the others two.
        // ListView needs each row's getViewType to fall between 0 and this count minus one; for
        // example, PushNotificationItem's 2 is valid only under a count of 3.
        int typeCount = 3;
        switch (this.type) {
            case 0: {
                return typeCount;
            }

            case 1: {
                return typeCount;
            }

            default: {
                return 2;
            }
        }
    }

    public final int getItemViewType(int position) {
        switch (this.type) {
            case 0: {
                return ((ListItemRow) ((FlowServiceDetailForSchool) this.fragment).items.get(position)).getViewType();
            }

            case 1: {
                return ((FlowItemRowBase) ((FlowServicesDetail) this.fragment).items.get(position)).getViewType();
            }

            case 2: {
                return ((ListEntryRowBase) ((FlowServicesList) this.fragment).extraItems.get(position)).getViewType();
            }

            default: {
                return ((ReportItRowBase) ((ReportProblem) this.fragment).items.get(position)).getViewType();
            }
        }
    }

    /**
     * convertView goes straight to the row, which must check for itself that a reused view fits
     * it, as AddSchoolItem does.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        switch (this.type) {
            case 0: {
                return ((ListItemRow) ((FlowServiceDetailForSchool) this.fragment).items.get(position)).getView(((FlowServiceDetailForSchool) this.fragment).inflater, convertView);
            }

            case 1: {
                return ((FlowItemRowBase) ((FlowServicesDetail) this.fragment).items.get(position)).getView(((FlowServicesDetail) this.fragment).inflater, convertView);
            }

            case 2: {
                return ((ListEntryRowBase) ((FlowServicesList) this.fragment).extraItems.get(position)).getView(((FlowServicesList) this.fragment).inflater, convertView);
            }

            default: {
                ReportProblem problem = (ReportProblem) this.fragment;
                return ((ReportItRowBase) problem.items.get(position)).getView(problem.inflater, convertView);
            }
        }
    }
}
