package com.pelnobex.campusm.fragment;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.control.TextView;
import com.pelnobex.campusm.keele.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;
import com.pelnobex.campusm.util.TestDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** Reading news and choosing and ordering feeds, from the News tile after a sign-in, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own fixture and
     * holder.
     */
    final NewsFixture f = new NewsFixture();

    @After
    public void stop() throws Exception {
        BackendServer.stop();
        TestDatabase.forget();
    }

    /** Feed list -> a feed's stories from its RSS (published ones, newest first) -> a story with its text and link. */
    @Test
    public void readNews() throws Exception {
        f.signIn();
        News news = (News) f.tapTile("News");
        // The feed list is a child fragment of News under fvList, not a screen in the holder's
        // front pane.
        NewsList list = (NewsList) news.getChildFragmentManager().findFragmentById(R.id.fvList);
        // Adapter rows are HashMaps, and "desc" holds the feed's title.
        assertEquals("University news", ((HashMap) list.adapter.getItem(0)).get("desc"));

        list.listView.performItemClick(null, 0, 0);
        idle();
        // "13" is the tag FragmentHolder.navigate gives a feed's story list.
        NewsView view = (NewsView) f.screen("13");
        // Only the two published stories of the feed are expected.
        waitFor(() -> view.feedItems.size() == 2);
        assertEquals("New science building opens", ((HashMap) view.feedItems.get(0)).get("title"));
        assertEquals("Library extends opening hours", ((HashMap) view.feedItems.get(1)).get("title"));

        ((ListView) view.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        idle();
        // The story screen is read as the last fragment added to the holder.
        ItemDetail story = (ItemDetail) top();
        assertTrue(story.getArguments().getString("description").contains("<b>twelve</b>"));
        assertEquals("https://www.example.org/news/science-building", story.getArguments().getString("url"));
        assertEquals("New science building opens", ((TextView) story.getView().findViewById(R.id.msgtitle)).getText().toString());

        story.getView().findViewById(R.id.tvLink).performClick();
        idle();
        // The link opens the screen tagged "17" with the story's own url as its argument.
        assertEquals("https://www.example.org/news/science-building", f.screen("17").getArguments().getString("url"));
    }

    /** A pull to refresh fetches the feed again and shows a story published since. */
    @Test
    public void pullToRefresh() throws Exception {
        f.signIn();
        News news = (News) f.tapTile("News");
        NewsList list = (NewsList) news.getChildFragmentManager().findFragmentById(R.id.fvList);
        list.listView.performItemClick(null, 0, 0);
        idle();
        NewsView view = (NewsView) f.screen("13");
        waitFor(() -> view.feedItems.size() == 2);

        Element story = BackendServer.data().element("news").element("category").element("feed").addElement("story");
        story.addElement("title").setText("Campus closed for the bank holiday");
        story.addElement("pubDate").setText(java.time.OffsetDateTime.now().minusMinutes(1).toString());
        // the user pulls the list down from its top
        ListView rows = view.getView().findViewById(R.id.list);
        long now = android.os.SystemClock.uptimeMillis();
        // A down at y=10 near the list's top, a move to y=400 (390 pixels lower) and an up form
        // the pull gesture.
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 50, 400, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50, 400, 0));
        // Also waiting for isLoading to clear makes sure the refresh has finished and not just
        // added a row.
        waitFor(() -> view.feedItems.size() == 3 && !view.isLoading);
        // Newest first puts the new story at index 0.
        assertEquals("Campus closed for the bank holiday", ((HashMap) view.feedItems.get(0)).get("title"));
        // the new story has no text: it opens with its title alone
        rows.performItemClick(null, 0, 0);
        idle();
        assertEquals("Campus closed for the bank holiday", ((TextView) top().getView().findViewById(R.id.msgtitle)).getText().toString());
    }

    /** Edit mode: the feeds on offer come from the server; ticking one adds and sends it; a drop reorders; done sends the order. */
    @Test
    public void chooseAndOrderFeeds() throws Exception {
        f.signIn();
        News news = (News) f.tapTile("News");
        NewsFixture.tapOptionsItem(f.holder, R.id.action_edit);
        NewsManager manager = (NewsManager) news.getChildFragmentManager().findFragmentById(R.id.fvList);
        // Five feeds are on offer from the server.
        waitFor(() -> manager.addListAdapter.getCount() == 5);
        ListView rows = manager.getView().findViewById(R.id.list);
        FeedItem research = (FeedItem) manager.addListAdapter.getItem(2);
        assertEquals("F3", research.feed.get("code"));
        // Passes a real row view built by the adapter, where the other clicks pass null.
        rows.performItemClick(manager.addListAdapter.getView(2, null, rows), 2, 2);
        // Two feeds before the tick plus F3 make three.
        assertEquals(3, f.app.feeds.size());
        waitFor(() -> codes(BackendServer.person("personId", f.app.personId)).contains("F3"));
        // The tick was sent at once; leaving edit mode sends nothing more.
        f.holder.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_discard).performClick();
        idle();

        // After discard, fvList holds the list again, so it is looked up afresh.
        NewsList list = (NewsList) news.getChildFragmentManager().findFragmentById(R.id.fvList);
        NewsFixture.tapOptionsItem(f.holder, R.id.action_order);
        // the first feed dragged onto the second
        long now = android.os.SystemClock.uptimeMillis();
        android.view.View first = list.listView.getChildAt(0);
        android.view.View second = list.listView.getChildAt(1);
        // Down at the middle of the first row and up at the middle of the second, 200 ms later,
        // with no move events in between.
        list.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, (first.getTop() + first.getBottom()) / 2f, 0));
        list.listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, (second.getTop() + second.getBottom()) / 2f, 0));
        assertEquals("F2", ((HashMap) f.app.feeds.get(0)).get("code"));
        // The new order is both in memory and in the stored feeds of the profile.
        assertEquals("F2", ((HashMap) f.app.dh.getFeedsItems(f.app.profileId).get(0)).get("code"));
        f.holder.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        waitFor(() -> codes(BackendServer.person("personId", f.app.personId)).equals(List.of("F2", "F1", "F3")));
    }

    /**
     * Unlike the fixture's top(), this takes the last fragment the holder's manager lists.
     */
    private Fragment top() {
        List<Fragment> shown = f.holder.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    /** The person's feeds as the stand-in keeps them, in order. */
    private static List<String> codes(Element person) {
        List<String> codes = new ArrayList<>();
        // A person with no feeds element yields an empty list.
        if (person.element("feeds") != null) {
            for (Element feed : person.element("feeds").elements("feed")) {
                codes.add(feed.elementText("code"));
            }
        }
        return codes;
    }
}
