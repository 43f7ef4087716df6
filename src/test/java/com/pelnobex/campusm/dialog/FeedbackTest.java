package com.pelnobex.campusm.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.FeedbackType;

import org.dom4j.Element;
import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import backend.BackendServer;

/**
 * Job 8: an idea sent from the feedback dialog reaches the server with the person's comment.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void ideaIsSent() throws Exception {
        cmApp app = (cmApp) RuntimeEnvironment.getApplication();
        app.defaults.setProperty("baseURL", BackendServer.start());
        app.personId = "1001";
        app.password = "ann-pass-1";
        app.profileId = "10";
        app.refreshState();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        FragmentHolder holder = Robolectric.buildActivity(FragmentHolder.class).setup().get();
        holder.getSupportActionBar().setTitle("Home");

        FeedbackDialog dialog = new FeedbackDialog();
        Bundle args = new Bundle();
        args.putInt(FeedbackDialog.ARG_TYPE, FeedbackType.IDEAS.ordinal());
        dialog.setArguments(args);
        dialog.show(holder.getSupportFragmentManager(), "_FEEDBACKDIALOG");
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.getView().findViewById(R.id.etFeedbackComments)).setText("More bike racks please");
        dialog.getView().findViewById(R.id.btnSend).performClick();

        Element sent = null;
        for (int i = 0; i < 200 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = BackendServer.data().element("feedbackReceived").element("submitUserIdea");
            Thread.sleep(25);
        }
        assertEquals("More bike racks please", sent.elementText("comments"));
        assertEquals("1001", sent.elementText("personId"));
    }
}
