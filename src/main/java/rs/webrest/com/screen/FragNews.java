/*
 * Shows a list of news items loaded through NewsP. The list is either general news or news
 * filtered by one symbol's short name when the arguments mark the caller as "snapquote". Results
 * arrive through the NewsI callbacks. A non-empty list fills the RecyclerView and shows child 1 of
 * the ViewSwitcher; an empty list or any error shows child 0 with a message. Each callback also
 * attaches pull-to-refresh to the swipe layout of the child it shows, and a refresh waits one
 * second before requesting again. init runs in both onActivityCreated and onResume, so a new
 * fragment requests news from each.
 */
package rs.webrest.com.screen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;

import java.util.List;

import rs.webrest.com.getset.GetSetSymbol;

public class FragNews extends Fragment implements NewsP.NewsI, SwipeRefreshLayout.OnRefreshListener,
        AdapAllNews.OnClickInterface {
    ViewSwitcher viewSwitchRNNews;
    TextView tvLoadRNNews;
    private SwipeRefreshLayout swipeView1;
    RecyclerView lvRNNews;

    private List<GetSetNewsNew> list_RNNews;
    private AdapAllNews adapter;

    /**
     * Read from the arguments; only the value "snapquote", compared without case, switches the
     * request to the symbol filter.
     */
    private String whichFrag = "";
    private GetSetSymbol object;
    /**
     * The symbol's short name, used in the request and in the empty-list message; it stays empty
     * when no symbol was passed.
     */
    private String sym="";
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rupee_news, null);
        // The binding is released in onDestroy through this unbinder.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments this returns before init, but onResume still calls init, so the
        // fragment requests unfiltered news with whichFrag and sym left empty.
        if (getArguments() == null)
            return;

        object = (GetSetSymbol) getArguments().getSerializable("object");
        // String.valueOf turns a missing value into the text "null", which fails the "snapquote"
        // check, so unfiltered news is requested.
        whichFrag = String.valueOf(getArguments().getSerializable("whichFrag"));

        if (object != null)
            sym = object.getSymShort();

        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    private void init() {
        if (getActivity() == null) {
            return;
        }

        callALLNews();
    }

    private void callALLNews() {
        NewsP newsP = new NewsP(this,getActivity());
        // The two branches differ only in passing sym as the second argument; all other arguments
        // are the same.
        if (whichFrag.equalsIgnoreCase("snapquote"))
            newsP.allNews("",sym,"",1,100);
        else
            newsP.allNews("","","",1,100);
    }

    @Override
    public void successNewsSection(List<GetSetSectionNGson> list) {

    }

    @Override
    public void successCorpNews(List<GetSetCorpNewsGson> list) {

    }

    @Override
    public void successNews(List<GetSetNewsNew> list) {
        // ifVisible is true when the fragment is detached or hidden, so results arriving after the
        // user has left are dropped.
        if (ifVisible()) {
            return;
        }
        list_RNNews = list;
        if (list_RNNews.size()==0){
            // The message joins the symbol directly, for example "No news for ABC", or "No news
            // for " when sym is empty.
            tvLoadRNNews.setText("No news for " + sym);
            // The message child and the list child each have their own swipe layout (R11 and R12),
            // so swipeView1 is repointed at whichever one is displayed, and onRefresh uses it.
            swipeView1 = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipe_viewR11);
            swipeView1.setOnRefreshListener(FragNews.this);
            viewSwitchRNNews.setDisplayedChild(0);
        }
        else {
            // A new adapter and layout manager are built on every successful load, replacing the
            // previous ones.
            adapter = new AdapAllNews(getActivity(), list, this);
            LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            lvRNNews.setLayoutManager(manager);
            lvRNNews.getLayoutManager().canScrollVertically();
            lvRNNews.setAdapter(adapter);
            lvRNNews.setNestedScrollingEnabled(false);
            adapter.notifyDataSetChanged();
            swipeView1 = getActivity().findViewById(R.id.swipe_viewR12);
            swipeView1.setOnRefreshListener(this);
            viewSwitchRNNews.setDisplayedChild(1);
        }
    }

    @Override
    public void errorNews() {
        // Exceptions from updating the views are logged to Crashlytics rather than propagated, and
        // the screen stays as it was.
        try {
            if (ifVisible()) {
                return;
            }
            tvLoadRNNews.setText("No news for " + sym);
            swipeView1 = getActivity().findViewById(R.id.swipe_viewR11);
            swipeView1.setOnRefreshListener(this);
            viewSwitchRNNews.setDisplayedChild(0);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void paramErrorNews() {
        try {
            if (ifVisible()) {
                return;
            }
            tvLoadRNNews.setText(getString(R.string.paramError));
            swipeView1 = getActivity().findViewById(R.id.swipe_viewR11);
            swipeView1.setOnRefreshListener(this);
            viewSwitchRNNews.setDisplayedChild(0);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void internetErrorNews() {
        try {
            if (ifVisible()) {
                return;
            }
            tvLoadRNNews.setText(getString(R.string.internetError));
            swipeView1 = getActivity().findViewById(R.id.swipe_viewR11);
            swipeView1.setOnRefreshListener(this);
            viewSwitchRNNews.setDisplayedChild(0);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void onRefresh() {
        try {
            // Keeps the refresh spinner up for one second, then hides it and issues a new request
            // whose callback redraws the list or the message.
            swipeView1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeView1.setRefreshing(false);
                    callALLNews();
                }
            }, 1000);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private boolean ifVisible() {
        return getActivity() == null || !isVisible();
    }

    /**
     * Same behaviour as OnClickInterface: an empty link is skipped, and a null link or no app to
     * open it throws and is logged.
     */
    public void onItemClick(GetSetNewsNew gsnn) {
        try {
            String link = gsnn.getRnLink();
            if (!link.equalsIgnoreCase("")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(i);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public void OnClickInterface(GetSetNewsNew gsnn) {
        try {
            String link = gsnn.getRnLink();
            if (!link.equalsIgnoreCase("")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(i);
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
