package com.pelnobex.campusm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.startup.TutorialPage;

/**
 * One page of the intro tutorial: the page's HTML (argument "data", a TutorialPage.TutorialData)
 * in a WebView; a page marked empty shows nothing.
 */
public class Tutorial extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        // The fragment must be created with arguments. Without "data" the page stays blank.
        TutorialPage.TutorialData data = (TutorialPage.TutorialData) getArguments().getSerializable("data");
        // A null getEmptyHtml counts as not empty; only the value 1 marks an empty page.
        if (data != null && data.getHtmlContent() != null && !Long.valueOf(1).equals(data.getEmptyHtml())) {
            webView.loadDataWithBaseURL(null, data.getHtmlContent(), "text/html", "utf-8", null);
        }
        return webView;
    }
}
