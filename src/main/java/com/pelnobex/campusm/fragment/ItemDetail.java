/*
 * Builds a news story screen from its fragment arguments, filling text views and a WebView, and
 * wires the link to the activity's navigate call.
 */
package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

/**
 * One news story (arguments title, pubDate, description, url): its title, date and text, and its
 * link, which opens in the in-app browser. Without a url no link is shown.
 */
public class ItemDetail extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_item_detail, container, false);
        // Every key is read with an empty default, so a missing one shows blank; the title goes
        // through Html.fromHtml and toString to plain text, and the description is rendered as
        // HTML with no base url.
        final Bundle args = getArguments();

        ((TextView) rootView.findViewById(R.id.msgtitle)).setText(Html.fromHtml(args.getString("title", "")).toString());
        ((TextView) rootView.findViewById(R.id.msgdate)).setText(args.getString("pubDate", ""));
        ((WebView) rootView.findViewById(R.id.webview)).loadDataWithBaseURL(null, args.getString("description", ""), "text/html", "UTF-8", null);

        TextView link = (TextView) rootView.findViewById(R.id.tvLink);
        // Final so the click listener below can capture it.
        final String url = args.getString("url", "");
        // Both a missing and an empty url hide the link.
        if (url.equals("")) {
            link.setVisibility(View.GONE);
        } else {
            link.setText(url);
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped url is passed as the url argument of the navigation.
                    Bundle browserArgs = new Bundle();
                    browserArgs.putString("url", url);
                    ((FragmentHolder) getActivity()).navigate(17, browserArgs);
                }
            });
        }
        return rootView;
    }
}
