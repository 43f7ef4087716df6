/*
 * Signs a user in from the launcher and opens Settings from the home links. The test then taps the
 * Feedback button and picks the entry whose text matches the ideas string in the app's database.
 * It types a comment in the FeedbackDialog found by tag and sends it. Finally it waits until the
 * backend's feedbackReceived data holds a submitUserIdea with that comment and the app's personId.
 */
package com.pelnobex.campusm.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.fragment.Settings;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.startup.SignInTestSupport;
import com.pelnobex.campusm.util.DataHelper;

import org.dom4j.Element;
import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * After a sign-in, the settings' Feedback button offers the kinds of feedback; an idea
 * sent from its dialog reaches the server with the person's comment.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * Runs after each test. The backend is stopped and the test database forgotten so the next
     * test does not see this sign-in or data.
     */
    @After
    public void stopBackend() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    @Test
    public void ideaIsSent() throws Exception {
        // The app object is kept so its personId can be compared with what the server received.
        cmApp app = SignInTestSupport.appOnBackend();
        FragmentHolder home = SignInTestSupport.signInFromLauncher("hal", "hal-uni-1");
        Settings settings = (Settings) SignInTestSupport.tapHomeLink(home, "Settings");
        settings.getView().findViewById(R.id.btnFeedback).performClick();
        ListView kinds = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The entry is found by its text rather than by position, so the order of the feedback
        // kinds does not matter.
        String ideas = DataHelper.getDatabaseString(app, R.string.lp_tellUs_anyIdeas);
        for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
            if (ideas.contentEquals((CharSequence) kinds.getAdapter().getItem(i))) {
                kinds.performItemClick(null, i, i);
            }
        }
        // Running the main looper's queued work lets the item click show FeedbackDialog before it
        // is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();

        FeedbackDialog dialog = (FeedbackDialog) home.getSupportFragmentManager().findFragmentByTag("_FEEDBACKDIALOG");
        ((EditText) dialog.getView().findViewById(R.id.etFeedbackComments)).setText("More bike racks please");
        dialog.getView().findViewById(R.id.btnSend).performClick();
        // The send is not finished when the click returns, so await polls the server's data until
        // the submitUserIdea element appears.
        SignInTestSupport.await("the idea sent", () -> BackendServer.data().element("feedbackReceived").element("submitUserIdea") != null);
        Element sent = BackendServer.data().element("feedbackReceived").element("submitUserIdea");
        assertEquals("More bike racks please", sent.elementText("comments"));
        // The idea must be recorded under the signed-in person's id.
        assertEquals(app.personId, sent.elementText("personId"));
    }
}
