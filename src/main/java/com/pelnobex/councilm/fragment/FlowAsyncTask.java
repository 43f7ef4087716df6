/*
 * Background task shared by two screens and chosen by type: 0 for FlowWrapper and 1 for
 * ReportProblem. For type 0 it hands the first params element to the wrapper's submitter, then on
 * the UI thread either navigates to the stored action or goes back. For other types it shows the
 * progress bar and loads report categories off the UI thread. It then refreshes the adapter and
 * swaps the progress bar for the list.
 */
package com.pelnobex.councilm.fragment;

import android.os.AsyncTask;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;

import java.util.ArrayList;

final class FlowAsyncTask extends AsyncTask {
    // 0 sends the flow services, otherwise loads the report categories
    public int type;
    final Fragment fragment;

    public FlowAsyncTask(ReportProblem fragment) {
        this(1, ((Fragment) fragment));
    }

    public FlowAsyncTask(FlowWrapper fragment) {
        this(0, ((Fragment) fragment));
    }

    public FlowAsyncTask(int type, Fragment fragment) {
        super();
        this.type = type;
        this.fragment = fragment;
    }

    protected final void onResult(Void result) {
        switch (this.type) {
            case 0: {
                FlowWrapper wrapper = (FlowWrapper) this.fragment;
                // An "action" argument means the flow moves on to that destination with the same
                // arguments; without it the flow screen is simply closed.
                if (wrapper.getArguments().containsKey("action")) {
                    ((FragmentHolder) wrapper.getActivity()).navigate(wrapper.getArguments().getInt("action"), wrapper.getArguments());
                } else {
                    wrapper.getActivity().onBackPressed();
                }

                break;
            }

            default: {
                super.onPostExecute(result);
                ReportProblem problem = (ReportProblem) this.fragment;
                ReportProblem.loadCategories(problem);
                problem.adapter.notifyDataSetInvalidated();
                // Hide the progress bar and show the list.
                problem.progressBar.setVisibility(View.GONE);
                problem.listView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    protected final Object doInBackground(Object[] params) {
        switch (this.type) {
            case 0: {
                ((FlowWrapper) this.fragment).submitter.sendServices(((ArrayList[]) params)[0]);
                return null;
            }

            default: {
                ReportProblem.loadCategories(((ReportProblem) this.fragment));
                return null;
            }
        }
    }

    /**
     * Every type goes through onResult, which does its own switch on type.
     */
    protected final void onPostExecute(Object result) {
        switch (this.type) {
            case 0: {
                this.onResult(((Void) result));
                break;
            }

            case 1: {
                this.onResult(((Void) result));
                break;
            }

            default: {
                this.onResult(((Void) result));
            }
        }
    }

    protected final void onPreExecute() {
        switch (this.type) {
            // Type 1 hides the list behind the progress bar before loading starts, and onResult
            // reverses this.
            case 1: {
                super.onPreExecute();
                ReportProblem problem = (ReportProblem) this.fragment;
                problem.progressBar.setVisibility(View.VISIBLE);
                problem.listView.setVisibility(View.GONE);
                break;
            }

            default: {
                super.onPreExecute();
            }
        }
    }
}
