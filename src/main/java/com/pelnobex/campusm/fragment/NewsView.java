/*
 * Shows one news feed as a list, picked by the "feedindex" argument from app.feeds, and serves it
 * from the app's feed cache in app.dh. On creation the cached rows are shown as they are. The feed
 * is downloaded again only when the first cached row's lastupdated is older than app.startupTime
 * and the device is online. loadFeed starts a background thread; doDownloadAndParse clears the
 * feed's cache, stores every item element of the XML as a row, then posts feedRefreshRunnable so
 * the UI thread refills feedItems from the cache. Tapping a row opens an ItemDetail screen with
 * the item's title, date, trimmed description and link.
 */
package com.pelnobex.campusm.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.object.HttpClientGenerator;
import com.pelnobex.campusm.util.ImageLoader;
import com.pelnobex.campusm.util.NetworkHelper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.InputSource;

public class NewsView extends Fragment {

    private View rootView;

    Handler handler;

    private ListView listNews;

    NewsFeedAdapter newsFeedAdapter;
    /**
     * The same list instance is handed to the adapter, so it is only cleared and refilled in
     * place; assigning a new list here would leave the adapter drawing the old one.
     */
    ArrayList feedItems = new ArrayList();
    String feedUrl = null;
    /**
     * feedCode keys every cache read, clear and insert for this feed, and feedUrl is the address
     * passed to loadFeed; both come from the active feed's map in onCreateView.
     */
    String feedCode;
    private String feedTitle = "";

    cmApp app;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    ProgressBar loadingProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = inflater.inflate(R.layout.fragment_news_view, null);
        loadingProgressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);

        app = (cmApp) getActivity().getApplication();

        // Created on the UI thread while the view is built, so runnables posted to it from the
        // download thread run back on the UI thread.
        handler = new Handler();

        newsFeedAdapter = new NewsFeedAdapter(getActivity(), R.layout.listitem_newsfeed, this.getActivity(), feedItems);

        listNews = (ListView) rootView.findViewById(R.id.list);
        listNews.setAdapter(newsFeedAdapter);

        listNews.setOnItemClickListener(feedItemClickListener);

        if(getArguments() != null)
        {
            feedTitle = getArguments().getString("title");
        }

        ((FragmentHolder) getActivity()).addRefreshableViewToRefresher(listNews, new NewsViewRefreshListener(this));
        // Bundle.getInt returns 0 when the key is absent, so a missing index selects the first
        // entry of app.feeds.
        int feedindex = getArguments().getInt("feedindex");
        HashMap activeFeed = (HashMap) app.feeds.get(feedindex);
        feedCode = (String) activeFeed.get("code");
        feedUrl = (String) activeFeed.get("url");
        ArrayList feedCacheItems = app.dh.getFeedCacheItems(feedCode);
        if(feedCacheItems.size() > 0)
        {
            // lastupdated is written by doDownloadAndParse as System.currentTimeMillis()/1000.
            // Only when it is below app.startupTime and the device is online is the feed fetched
            // again. In every other case the cached rows are shown as they are, including offline.
            if(Long.parseLong((String) ((HashMap) feedCacheItems.get(0)).get("lastupdated")) < app.startupTime && NetworkHelper.isNetworkConnected(this.getActivity()))
            {
                loadFeed(feedUrl);
            }
            else
            {
                feedItems.clear();
                for(int i=0;i<feedCacheItems.size();i++)
                {
                    feedItems.add(feedCacheItems.get(i));
                }
                newsFeedAdapter.notifyDataSetChanged();
            }
        }
        else
        {
            // With an empty cache and no network, nothing is loaded and the list stays empty.
            if(NetworkHelper.isNetworkConnected(this.getActivity())) { loadFeed(feedUrl); }
        }

        app.addHitToInsight(cmApp.INSIGHT_HIT_PAGE, "News: "+ feedTitle);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ((FragmentHolder) getActivity()).setPullToRefreshComplete();
        ((FragmentHolder) getActivity()).removeRefreshableViewFromRefresher(listNews);
    }
    /**
     * OnResume - set the title
     */
    @Override
    public void onResume()
    {
        super.onResume();
        (((FragmentHolder) getActivity()).getSupportActionBar()).setTitle(feedTitle);
    }

    boolean initialLoad = true;
    /**
     * isLoading is reset to false by feedRefreshRunnable; initialLoad is cleared by
     * prepareRefresh.
     */
    boolean isLoading = false;

    /** A pull to refresh shows its own indicator, so the loading bar stays hidden. */
    static void prepareRefresh(NewsView newsView)
    {
        newsView.initialLoad = false;
    }

    void moveListToTop()
    {
        listNews.setSelection(0);
    }

    /**
     * Builds each list row from a cached item map, showing its title and a formatted date.
     */
    public class NewsFeedAdapter extends ArrayAdapter<Object>
    {
        private Activity activity;
        private ArrayList items;
        public ImageLoader imageLoader; 
        private LayoutInflater inflater=null;

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.UK );

        public NewsFeedAdapter(Context context, int resource, Activity a, ArrayList<Object> items)
        {
            super(context, resource, items);
            this.items = items;
            activity = a;
            imageLoader=new ImageLoader(activity,50);
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // items is the fragment's feedItems list, so a position here matches the one used by
            // the click listener.
            HashMap post = (HashMap) items.get(position);

            NewsItemViewHolder holder;

            // A row is inflated only when there is no recycled view to reuse; the holder stored in
            // the tag saves repeated findViewById calls.
            if(convertView == null)
            {
                holder = new NewsItemViewHolder();

                convertView = inflater.inflate(R.layout.listitem_news_item, null);

                holder.title = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.info = (TextView) convertView.findViewById(R.id.tvInfo);

                convertView.setTag(holder);
            }
            else
                holder = (NewsItemViewHolder) convertView.getTag();


            // Html.fromHtml turns markup and entities into plain text, e.g. "A &amp; B" becomes "A
            // & B".
            holder.title.setText(Html.fromHtml((String) post.get("title")).toString());

            String dateTimeString = "";
            try
            {
                // pubDate is stored in seconds, so it is multiplied by 1000 for Date. For example,
                // "1700000000" becomes 1700000000000 ms. An empty pubDate makes parseLong throw;
                // the catch then leaves the info text empty.
                Date date = new Date(Long.parseLong((String) post.get("pubDate")) * 1000);
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss");
                String formattedDate = sdf.format(date);
                // The time part, formatted on a 12-hour "hh" clock, decides which of the app's two
                // news date patterns is used.
                if(formattedDate.equals("00:00:00"))
                    dateTimeString = app.getDateFormat("newsDateFormat", date, getActivity().getBaseContext());
                else
                    dateTimeString = app.getDateFormat("newsDateTimeFormat", date, getActivity().getBaseContext());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            holder.info.setText(dateTimeString);

            return convertView;
        }
    }

    /**
     * Does network and parsing work and touches the UI only through handler, so it is meant to run
     * off the UI thread, as loadFeed arranges.
     */
    public void doDownloadAndParse(String url)
    {
        try
        {
            // Open the feed, following redirects
            InputStream in = HttpClientGenerator.openConnectionCheckRedirects(HttpClientGenerator.getHttpURLConnection(url, "GET"));

            // The cache is cleared before parsing starts. If reading or parsing later fails, the
            // cache keeps only the items already inserted, possibly none, and that is what the
            // refresh shows.
            app.dh.removeFeedCode(feedCode); //Clear the feed.

            // Counts items in document order; each row is stored with its index, starting at 0.
            int n = 0;

            try
            {
                InputStreamReader xmlReader = new InputStreamReader(in);

                InputSource is = new InputSource();
                is.setCharacterStream(xmlReader);

                SAXReader reader = new SAXReader();
                // Merging adjacent text nodes lets getText return an element's whole content, e.g.
                // plain text followed by a CDATA section, as one string.
                reader.setMergeAdjacentText(true);
                // Don't resolve external entities declared by the feed.
                try
                {
                    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                org.dom4j.Document dom4jDoc = reader.read(is);
                // The XPath matches elements by their name alone, at any depth, so an item in a
                // default namespace is still found.
                List<?> items = dom4jDoc.selectNodes("//*[name()='item']");
                for(Object node : items)
                {
                    Element item = (Element) node;
                    HashMap post = new HashMap<String, String>();

                    // Only direct child elements are copied, each as name to text. A repeated name
                    // overwrites the earlier one, so of two category children the last wins.
                    for(int i=0;i<item.nodeCount();i++)
                    {
                        if(item.node(i).getNodeType() == Node.ELEMENT_NODE)
                        {
                            Element curElement = (Element) item.node(i);

                            if(curElement.getName() != null && !curElement.getName().equals(""))
                            {
                                post.put(curElement.getName(), curElement.getText());
                            }
                        }
                    }

                    String title = "";
                    String thumbnail = "";
                    String category = "";
                    String link = "";
                    String pubDate = "";
                    String description = "";

                    // Missing or empty fields become ""; description is taken whenever present,
                    // even if empty.
                    if(post.containsKey("title") && !((String) post.get("title")).equals("")) { title =  (String) post.get("title"); }
                    if(post.containsKey("thumbnail") && !((String) post.get("thumbnail")).equals("")) { thumbnail =  (String) post.get("thumbnail"); }
                    if(post.containsKey("category") && !((String) post.get("category")).equals("")) { category =  (String) post.get("category"); }
                    if(post.containsKey("link") && !((String) post.get("link")).equals("")) { link =  (String) post.get("link"); }
                    if(post.containsKey("description")) { description = (String) post.get("description"); }

                    if(post.containsKey("pubDate") && !((String) post.get("pubDate")).equals(""))
                    {
                        Date c = null;
                        try
                        {
                            // The pattern is parsed with English day and month names; if parsing
                            // fails, pubDate stays empty and the item has no date.
                            c = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH).parse((String) post.get("pubDate"));
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        if(c != null)
                        {
                            // The parsed date's milliseconds are divided by 1000. For example,
                            // 1700000000500 ms becomes "1700000000", the seconds value that
                            // getView and the click listener multiply back.
                            pubDate = Long.toString(c.getTime() / 1000L);
                        }
                    }

                    // lastupdated is the current time in seconds; onCreateView compares the first
                    // cached row's value with app.startupTime.
                    app.dh.insertRssItem(feedCode, url, n, title, thumbnail, pubDate, category, link, Long.toString(System.currentTimeMillis() / 1000L), description);
                    n++;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        catch (Exception e)
        {
            // This catch covers failures in opening the connection, before the cache is touched.
            Dbg.w("callService", "Exception", e);
        }

        // This is posted in every case, including after failures, so the list is always reloaded
        // from the cache on the UI thread and isLoading is cleared.
        handler.post(feedRefreshRunnable);
    }

    /**
     * Returns at once. The work runs in DispatchRunnable2 with code 9 and this fragment, on a new
     * thread named "downloadRSSBackground" for each call.
     */
    public void loadFeed(String url)
    {
        DispatchRunnable2 d = new DispatchRunnable2(9, this, url);
        Thread t = new Thread(null, d, "downloadRSSBackground");
        t.start();
    }

    /**
     * Runs on the UI thread. It reloads rows from the cache rather than from the parse, so the
     * list shows exactly what was stored.
     */
    private Runnable feedRefreshRunnable = new Runnable() {
        public void run() {
            isLoading = false;
            feedItems.clear();

            ArrayList items = app.dh.getFeedCacheItems(feedCode);
            for(int i=0;i<items.size();i++)
            {
                feedItems.add(items.get(i));
            }
            newsFeedAdapter.notifyDataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener feedItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
        {
            // The list has no header rows, so position indexes feedItems directly.
            HashMap item = (HashMap) feedItems.get(position);
            String itemTitle = "";
            String itemDate = "";
            String itemContent = "";

            if(item.containsKey("title")) { itemTitle = (String) item.get("title"); }
            if(item.containsKey("pubDate") && !((String) item.get("pubDate")).equals(""))
            {
                // Seconds are turned back into milliseconds and shown with a fixed UK "dd MMM yyyy
                // HH:mm" pattern, independent of the app's date formats.
                Date c = new Date(Long.parseLong((String) item.get("pubDate")) * 1000);
                SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.UK);
                itemDate = df.format(c);
            }
            // Drops the first 8 and last 3 characters of the description. A description shorter
            // than 11 characters leaves the content empty.
            if(item.containsKey("description") && ((String) item.get("description")).length() >= 11) { itemContent = ((String) item.get("description")).substring(8, ((String) item.get("description")).length() - 3); } // Strip the surrounding tags.

            String linkUrl;
            // The link is left empty for the "events" feed and for items without an itemurl.
            if(item.get("itemurl") != null && !item.get("itemurl").equals("") && !feedCode.equals("events")) {
                linkUrl = (String) item.get("itemurl");
            }
            else
            {
                linkUrl = "";
            }

            Bundle args = new Bundle();
            args.putString("title", itemTitle);
            args.putString("pubDate", itemDate);
            args.putString("description", itemContent);
            args.putString("url", linkUrl);

            // Shown over the list like every other screen, so Back returns to the list.
            ((FragmentHolder) getActivity()).navigate(13, new ItemDetail(), args);
        }
    };

}
