/*
 * Shows the corporate news list for one section. The section name comes from the fragment
 * arguments, and a NewsP presenter is asked for corporate news. The presenter then calls back into
 * the success or error methods. The ViewSwitcher flips between child 0, a status text, and child
 * 1, the list. Tapping an item comes back through sendNewsData and opens NewsDetails. Views are
 * bound in onCreateView and released in onDestroyView, so callbacks that arrive later must check
 * for a missing activity or view.
 */
package rs.webrest.com.screen;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import rs.webrest.com.R;
import rs.webrest.com.adapter.ILBA_CorpNews;
import rs.webrest.com.screen.GetSetCorpNewsGson;
import rs.webrest.com.screen.GetSetNewsNew;
import rs.webrest.com.screen.GetSetSectionNGson;

public class FragNewsSection extends Fragment implements NewsP.NewsI, ILBA_CorpNews.SendNewsDataI {

    private NewsP newsP;
    private ILBA_CorpNews adapCorpNews;
    RecyclerView rvCorpNews;
    TextView tvLoadCorp;
    ViewSwitcher vsCorpNews;
    Unbinder unbinder;
    /**
     * Used as the section filter when the fragment has no arguments.
     */
    private String section= "ALL";

    public FragNewsSection() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.corp_news, null);
        // The unbinder is kept so onDestroyView can null the bound view fields.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // If arguments exist but carry no "section" key, getString gives null, and that null, not
        // "ALL", is passed to the presenter.
        if(bundle!=null)
            section = bundle.getString("section");
        init();
    }

    private void init() {
        if(getActivity() == null)
            return;

        // The status text stays shown until a result or error arrives.
        vsCorpNews.setDisplayedChild(0);

        newsP = new NewsP(this, getActivity());
        newsP.corpNews(section);
    }

    @Override
    public void successNewsSection(List<GetSetSectionNGson> listSection) {}

    @Override
    public void successNews(List<GetSetNewsNew> listNews) {}

    @Override
    public void successCorpNews(List<GetSetCorpNewsGson> listCorpNews) {
        // After onDestroyView the unbinder has set rvCorpNews to null, so a late response is
        // dropped here.
        if(getActivity()==null || rvCorpNews==null)
            return;
        // A new adapter is built on each success, and this fragment receives its item clicks as
        // the SendNewsDataI.
        adapCorpNews = new ILBA_CorpNews(getActivity(), listCorpNews, this);
        rvCorpNews.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCorpNews.setAdapter(adapCorpNews);

        vsCorpNews.setDisplayedChild(1);
    }

    @Override
    public void errorNews() {
        // ifVisible returns true when the activity is gone or the fragment is not shown, so the
        // message is written only to a visible screen.
        if(ifVisible()) return;

        tvLoadCorp.setText("No news at the moment");
        vsCorpNews.setDisplayedChild(0);
    }

    @Override
    public void paramErrorNews() {
        if(ifVisible()) return;

        tvLoadCorp.setText(getString(R.string.paramError));
        vsCorpNews.setDisplayedChild(0);
    }

    @Override
    public void internetErrorNews() {
        if(ifVisible()) return;

        tvLoadCorp.setText(getString(R.string.internetError));
        vsCorpNews.setDisplayedChild(0);
    }

    private boolean ifVisible(){
        if(getActivity() == null || !isVisible())
            return true;
        else
            return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null)
            unbinder.unbind();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void sendNewsData(GetSetCorpNewsGson details) {
        if(getActivity()==null)
            return;

        Intent intent = new Intent(getActivity(), NewsDetails.class);
        // putExtra needs the details object to be Parcelable or Serializable, and NewsDetails can
        // read it back under the "object" key.
        intent.putExtra("object", details);
        startActivity(intent);
    }
}
