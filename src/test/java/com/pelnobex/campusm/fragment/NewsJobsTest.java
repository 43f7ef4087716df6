package com.pelnobex.campusm.fragment;

import static com.pelnobex.campusm.fragment.NewsFixture.idle;
import static com.pelnobex.campusm.fragment.NewsFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Reading news and choosing and ordering feeds, from the NEWS menu item against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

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
        News news = (News) f.openMenu("101", "12");
        NewsList list = (NewsList) news.getChildFragmentManager().findFragmentById(R.id.fvList);
        assertEquals("University news", ((HashMap) list.adapter.getItem(0)).get("desc"));

        list.listView.performItemClick(null, 0, 0);
        idle();
        NewsView view = (NewsView) f.screen("13");
        waitFor(() -> view.feedItems.size() == 2);
        assertEquals("New science building opens", ((HashMap) view.feedItems.get(0)).get("title"));
        assertEquals("Library extends opening hours", ((HashMap) view.feedItems.get(1)).get("title"));

        ((ListView) view.getView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        idle();
        ItemDetail story = (ItemDetail) top();
        assertTrue(story.getArguments().getString("description").contains("<b>twelve</b>"));
        assertEquals("https://www.example.org/news/science-building", story.getArguments().getString("url"));
        assertEquals("New science building opens", ((TextView) story.getView().findViewById(R.id.msgtitle)).getText().toString());

        story.getView().findViewById(R.id.tvLink).performClick();
        idle();
        assertEquals("https://www.example.org/news/science-building", f.screen("17").getArguments().getString("url"));
    }

    /** A pull to refresh fetches the feed again and shows a story published since. */
    @Test
    public void pullToRefresh() throws Exception {
        f.signIn();
        News news = (News) f.openMenu("101", "12");
        NewsList list = (NewsList) news.getChildFragmentManager().findFragmentById(R.id.fvList);
        list.listView.performItemClick(null, 0, 0);
        idle();
        NewsView view = (NewsView) f.screen("13");
        waitFor(() -> view.feedItems.size() == 2);

        Element story = BackendServer.data().element("news").element("category").element("feed").addElement("story");
        story.addElement("title").setText("Campus closed for the bank holiday");
        story.addElement("pubDate").setText(java.time.OffsetDateTime.now().minusMinutes(1).toString());
        new NewsViewRefreshListener(view).onRefreshStarted(view.getView());
        waitFor(() -> view.feedItems.size() == 3 && !view.isLoading);
        assertEquals("Campus closed for the bank holiday", ((HashMap) view.feedItems.get(0)).get("title"));
    }

    /** Edit mode: the feeds on offer come from the server; ticking one adds and sends it; a drop reorders; done sends the order. */
    @Test
    public void chooseAndOrderFeeds() throws Exception {
        f.signIn();
        News news = (News) f.openMenu("101", "12");
        new MenuItemActionListener(1, news).onMenuItemClick(null);
        idle();
        NewsManager manager = (NewsManager) news.getChildFragmentManager().findFragmentById(R.id.fvList);
        waitFor(() -> manager.addListAdapter.getCount() == 5);
        ListView rows = manager.getView().findViewById(R.id.list);
        FeedItem research = (FeedItem) manager.addListAdapter.getItem(2);
        assertEquals("F3", research.feed.get("code"));
        rows.performItemClick(manager.addListAdapter.getView(2, null, rows), 2, 2);
        assertEquals(3, f.app.feeds.size());
        waitFor(() -> codes(BackendServer.person("personId", "1001")).contains("F3"));
        // The tick was sent at once; leaving edit mode sends nothing more.
        new NewsClickListener(news, 0).onClick(null);
        idle();

        NewsList list = (NewsList) news.getChildFragmentManager().findFragmentById(R.id.fvList);
        new MenuItemActionListener(2, list).onMenuItemClick(null);
        list.listView.drop(0, 1);
        assertEquals("F2", ((HashMap) f.app.feeds.get(0)).get("code"));
        assertEquals("F2", ((HashMap) f.app.dh.getFeedsItems("10").get(0)).get("code"));
        new ActionClickListener(list, 1).onClick(null);
        waitFor(() -> codes(BackendServer.person("personId", "1001")).equals(List.of("F2", "F1", "F3")));
    }

    private Fragment top() {
        List<Fragment> shown = f.holder.getSupportFragmentManager().getFragments();
        return shown.get(shown.size() - 1);
    }

    /** The person's feeds as the stand-in keeps them, in order. */
    private static List<String> codes(Element person) {
        List<String> codes = new ArrayList<>();
        if (person.element("feeds") != null) {
            for (Element feed : person.element("feeds").elements("feed")) {
                codes.add(feed.elementText("code"));
            }
        }
        return codes;
    }
}
