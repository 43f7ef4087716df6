package com.pelnobex.campusm.startup;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.os.Looper;

import com.pelnobex.campusm.cmApp;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import backend.BackendServer;

/** What the sign-in tests share: the backend stand-in, the app pointed at it, and waiting on the app's threads. */
public final class SignInTestSupport {

    /**
     * Only static helpers; no instances.
     */
    private SignInTestSupport() {
    }

    /** Starts the stand-in (its data fresh from the file; tests stop it after) and points the app's settings at it. */
    public static cmApp appOnBackend() throws Exception {
        // start returns the base URL that all the app's server settings below derive from.
        String base = BackendServer.start();
        cmApp app = (cmApp) RuntimeEnvironment.getApplication();
        app.defaults.setProperty("baseURL", base);
        app.defaults.setProperty("addonURL", base);
        app.defaults.setProperty("webHost", base.substring(0, base.lastIndexOf('/')));
        app.defaults.setProperty("termsOfUse", base + "/termsOfUse?orgCode=");
        setOnline(app, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the database outlives a test: a new user's app has no startup data of an earlier one
        app.dh.deleteAllStartupData();
        return app;
    }

    /** An active network with (or without) validated internet, as the app checks it. */
    public static void setOnline(cmApp app, boolean online) {
        // The capabilities are attached to the current active network; with online false, that
        // network has no validated internet.
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        if (online) {
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        }
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** Runs the main looper until the condition holds (the app's own threads run meanwhile). */
    public static void await(String what, BooleanSupplier condition) {
        // room for a slow machine: the first sign-in in a fresh test JVM takes about 20 s
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Idling each round runs what the app's threads posted back to the main thread;
            // without it their callbacks never run and the wait times out.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so one that holds at the last idle
            // still passes; fail throws and ends the loop.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // 20 ms between rounds lets the app's threads progress without a busy spin.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }

    /**
     * Static because the lambda below cannot assign a local; shared, so calls must not overlap.
     */
    private static Intent found;

    /** Waits for the app to start an activity of this class and returns its intent (earlier starts are dropped). */
    public static Intent awaitStarted(Class<? extends Activity> type) {
        found = null;
        await(type.getSimpleName() + " to start", () -> {
            Intent next;
            // Each poll consumes intents up to the match: earlier starts of other classes are
            // dropped, and later ones stay for the next call.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found = next;
                    return true;
                }
            }
            return false;
        });
        // Never null here: a timeout fails inside await.
        return found;
    }

    /**
     * Used by awayAndBack; launchAgain sets it too.
     */
    private static ActivityController<? extends Activity> launched;

    /** Starts the activity the app asked for, as the system would. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the activity is on screen when returned.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        launched = controller;
        return controller.get();
    }

    /** The app left (the Home button, or another app's screen over it) and come back to: the last activity launched is paused and stopped, then, after what happens meanwhile, restarted and resumed. */
    public static void awayAndBack(Runnable meanwhile) {
        // Needs an earlier launch or launchAgain; otherwise launched is null.
        launched.pause().stop();
        meanwhile.run();
        launched.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tutorial the app opened: paged through with Next to its last page's Done, as the user would. */
    public static void passTutorial() {
        pageThrough(launch(TutorialPage.class, awaitStarted(TutorialPage.class)));
    }

    /** Next on each page of the tutorial, then Done on its last. */
    public static void pageThrough(TutorialPage tutorial) {
        while (!tutorial.isFinishing()) {
            // The page is read before the click, so the wait sees the pager move past it.
            int page = tutorial.viewPager.getCurrentItem();
            tutorial.nextView.performClick();
            // Either the pager moved on or the last page's click finished the tutorial; a page
            // that doesn't move times out.
            await("the next page", () -> tutorial.isFinishing() || tutorial.viewPager.getCurrentItem() > page);
        }
    }

    /**
     * A universal app's user from the launcher: Main, the welcome's button, the organisations found
     * by this text and a tap on the one match; the start goes on with it (a Main it starts).
     */
    public static void chooseOrganisation(cmApp app, String search) {
        // With this set, Main starts the welcome screen awaited below.
        app.defaults.setProperty("universalApp", "Y");
        // a new install has no organisation chosen (an earlier test's choice lives on in a static)
        com.pelnobex.campusm.universalApp.UniversalAppMinionsManager.INSTANCE.clear(app);
        // What Picasso's own provider does at start (its manifest entry is not in the app's manifest)
        try {
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(app).build());
        } catch (IllegalStateException setByAnEarlierTest) {
            // one Picasso a run
        }
        Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        com.pelnobex.campusm.universalApp.MasterAppWelcomeActivity welcome = launch(com.pelnobex.campusm.universalApp.MasterAppWelcomeActivity.class,
                awaitStarted(com.pelnobex.campusm.universalApp.MasterAppWelcomeActivity.class));
        ((android.widget.Button) welcome.findViewById(android.R.id.button1)).performClick();
        com.pelnobex.campusm.universalApp.OrgSelectActivity select = launch(com.pelnobex.campusm.universalApp.OrgSelectActivity.class,
                awaitStarted(com.pelnobex.campusm.universalApp.OrgSelectActivity.class));
        ((android.widget.EditText) select.findViewById(android.R.id.edit)).setText(search);
        androidx.recyclerview.widget.RecyclerView list = select.findViewById(android.R.id.list);
        // Both the adapter and the laid-out rows must show exactly one entry, so the click lands
        // on the match and not on a stale row.
        await("the match", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).performClick();
    }

    /** A user from the launcher: Main, the profile groups and a tap on the group at this place. */
    public static void chooseGroup(int place) {
        Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        com.pelnobex.campusm.activity.profile.SelectProfileGroup groups = launch(com.pelnobex.campusm.activity.profile.SelectProfileGroup.class,
                awaitStarted(com.pelnobex.campusm.activity.profile.SelectProfileGroup.class));
        ((android.widget.LinearLayout) groups.findViewById(com.pelnobex.campusm.keele.R.id.profilelist)).getChildAt(place).performClick();
    }

    /** The same for a group that signs in: its terms accepted. */
    public static void chooseSignInGroup(int place) {
        chooseGroup(place);
        com.pelnobex.campusm.activity.profile.LoginTermsOfUseForProfile terms = launch(com.pelnobex.campusm.activity.profile.LoginTermsOfUseForProfile.class,
                awaitStarted(com.pelnobex.campusm.activity.profile.LoginTermsOfUseForProfile.class));
        terms.findViewById(com.pelnobex.campusm.keele.R.id.acceptcontactContainer).performClick();
    }

    /**
     * A user from the launcher: Main, the profile groups, the university group's terms and its
     * sign-in screen with this account; returns the tutorial the app opens next.
     */
    public static TutorialPage signInUpToTutorial(String username, String password) {
        // Place 0 is the university group.
        chooseSignInGroup(0);
        com.pelnobex.campusm.activity.profile.SetupUniversityCredentials login = launch(com.pelnobex.campusm.activity.profile.SetupUniversityCredentials.class,
                awaitStarted(com.pelnobex.campusm.activity.profile.SetupUniversityCredentials.class));
        ((android.widget.EditText) login.findViewById(com.pelnobex.campusm.keele.R.id.email)).setText(username);
        ((android.widget.EditText) login.findViewById(com.pelnobex.campusm.keele.R.id.password)).setText(password);
        login.findViewById(com.pelnobex.campusm.keele.R.id.login).performClick();
        // A refused sign-in opens no tutorial, so it times out here.
        return launch(TutorialPage.class, awaitStarted(TutorialPage.class));
    }

    /** The sign-in above through the tutorial; returns the home screen the app opens. */
    public static com.pelnobex.campusm.activity.FragmentHolder signInFromLauncher(String username, String password) {
        pageThrough(signInUpToTutorial(username, password));
        com.pelnobex.campusm.activity.FragmentHolder home = launch(com.pelnobex.campusm.activity.FragmentHolder.class,
                awaitStarted(com.pelnobex.campusm.activity.FragmentHolder.class));
        // Lets the home screen's posted start-up work run before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** A member from the launcher: the members' group, its log-in screen with this account and the tutorial; returns the home screen the app opens. */
    public static com.pelnobex.campusm.activity.FragmentHolder memberSignInFromLauncher(String email, String password) {
        chooseGroup(6);
        LoginUserInput login = launch(LoginUserInput.class,
                awaitStarted(LoginUserInput.class));
        ((android.widget.EditText) login.findViewById(com.pelnobex.campusm.keele.R.id.email)).setText(email);
        ((android.widget.EditText) login.findViewById(com.pelnobex.campusm.keele.R.id.password)).setText(password);
        login.findViewById(com.pelnobex.campusm.keele.R.id.login).performClick();
        passTutorial();
        return launch(com.pelnobex.campusm.activity.FragmentHolder.class, awaitStarted(com.pelnobex.campusm.activity.FragmentHolder.class));
    }

    /** A visitor from the launcher, then the home page's link to the members' profile: the guest's log-in screen. */
    public static com.pelnobex.campusm.activity.login.LoginFromAnonUser guestLogInFromLauncher() {
        chooseGroup(1);
        passTutorial();
        pageLink(launch(com.pelnobex.campusm.activity.FragmentHolder.class, awaitStarted(com.pelnobex.campusm.activity.FragmentHolder.class)),
                "campusm://switchprofile?profile_id=70");
        return launch(com.pelnobex.campusm.activity.login.LoginFromAnonUser.class, awaitStarted(com.pelnobex.campusm.activity.login.LoginFromAnonUser.class));
    }

    /** A later launch from the launcher: Main, then the home screen it opens (its controller, for the system's pause and resume). */
    public static ActivityController<com.pelnobex.campusm.activity.FragmentHolder> launchAgain() {
        // Main runs as a launcher start and decides where to go; the home screen is built from the
        // intent it sent.
        Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        ActivityController<com.pelnobex.campusm.activity.FragmentHolder> home = Robolectric.buildActivity(
                com.pelnobex.campusm.activity.FragmentHolder.class, awaitStarted(com.pelnobex.campusm.activity.FragmentHolder.class)).setup();
        // So awayAndBack acts on this home screen.
        launched = home;
        return home;
    }

    /** A tap on the home page's tile of this menu item (by its title): the page's link to the app. */
    public static void tapTile(com.pelnobex.campusm.activity.FragmentHolder home, String title) {
        cmApp app = (cmApp) home.getApplication();
        for (Object item : app.menu) {
            // Menu entries are maps with "desc" and "code" keys; the first title match wins.
            java.util.HashMap menuItem = (java.util.HashMap) item;
            if (title.equals(menuItem.get("desc"))) {
                pageLink(home, "campusm://menu?menucode=" + menuItem.get("code"));
                return;
            }
        }
        // The menu in the message shows which titles there were.
        fail("no tile " + title + " in " + app.menu);
    }

    /** Runs the jobs the app scheduled (the maps and guide downloads, ...) as the system's job scheduler does when they are due. */
    public static void runScheduledJobs() {
        for (com.evernote.android.job.JobRequest request : com.evernote.android.job.JobManager.instance().getAllJobRequests()) {
            com.evernote.android.job.JobProxy.Common common = new com.evernote.android.job.JobProxy.Common(RuntimeEnvironment.getApplication(),
                    new com.evernote.android.job.util.JobCat("scheduler"), request.getJobId());
            // Every request the JobManager holds is run, with no check of its due time.
            common.executeJobRequest(common.getPendingRequest(true, true), null);
        }
        // Runs what the jobs posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the home screen's own link with this text (HomeWeb.onClick); returns the screen it opened. */
    public static androidx.fragment.app.Fragment tapHomeLink(com.pelnobex.campusm.activity.FragmentHolder home, String text) {
        // The home screen's fragment must be the fragment manager's first.
        android.view.ViewGroup links = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(com.pelnobex.campusm.keele.R.id.llHomeOther);
        for (int i = 0; i < links.getChildCount(); i++) {
            // getText returns a CharSequence, so contentEquals compares the text rather than the
            // object.
            if (text.contentEquals(((android.widget.TextView) links.getChildAt(i)).getText())) {
                links.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return home.getSupportFragmentManager().findFragmentById(com.pelnobex.campusm.keele.R.id.fvFrontContent);
            }
        }
        fail("no home link " + text);
        // Never reached, since fail throws; the return is for the compiler.
        return null;
    }

    /** A link of the home page to the app (campusm://...), as the page follows it. */
    public static void pageLink(com.pelnobex.campusm.activity.FragmentHolder home, String link) {
        android.webkit.WebView page = home.getSupportFragmentManager().getFragments().get(0).getView().findViewById(com.pelnobex.campusm.keele.R.id.webview);
        // The page's WebViewClient gets the link as if the page had followed it; whether the app
        // took it is not checked.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What a web page of the stand-in posts: the form's fields to the operation; returns the reply with its headers. */
    public static java.net.HttpURLConnection post(String operation, String... fieldsAndValues) throws Exception {
        StringBuilder xml = new StringBuilder("<" + operation + ">");
        // Fields come as name, value pairs, and a last name without a value is dropped. Values go
        // in as raw text, so they must not hold '<' or '&'. post("reset", "email", "a@b") sends
        // "<reset><email>a@b</email></reset>".
        for (int i = 0; i + 1 < fieldsAndValues.length; i += 2) {
            xml.append('<').append(fieldsAndValues[i]).append('>').append(fieldsAndValues[i + 1]).append("</").append(fieldsAndValues[i]).append('>');
        }
        xml.append("</").append(operation).append('>');
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(BackendServer.baseUrl() + "/" + operation).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(xml.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // Reading the response code sends the request and waits for the reply, so the caller gets
        // it complete.
        c.getResponseCode();
        return c;
    }

    /** The text of the first element of that name in the reply. */
    public static String replyField(java.net.HttpURLConnection c, String name) throws Exception {
        // From 400 up, getInputStream throws, so the body is read from the error stream.
        String body = new String((c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        int at = body.indexOf("<" + name + ">");
        // A plain text search from the first "<name>" to the next "</name>", with no attributes or
        // nesting. For "code" in "<r><code>7</code></r>": at is 3, the text runs from 3 + 4 + 2 =
        // 9 to 10, giving "7".
        return at < 0 ? null : body.substring(at + name.length() + 2, body.indexOf("</" + name + ">", at));
    }

    /** Waits for an alert dialog with this title to show, and returns it. */
    public static AlertDialog awaitDialogTitled(String title) {
        // Only the latest dialog is checked, so an older one with this title does not count.
        await("the dialog " + title, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Waits for an alert dialog (not a progress one) and returns its message. */
    public static String awaitDialogMessage() {
        await("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog without a message gives "null".
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
