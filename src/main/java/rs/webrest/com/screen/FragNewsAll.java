/*
 * Hosts a tabbed news screen. onActivityCreated sets the header title, asks NewsP for the list of
 * news sections, and then init links the tabs to the pager and creates a loading dialog. When the
 * sections arrive, the pager gets a fixed first tab, "Trending", holding a FragNews without
 * arguments, followed by one FragNewsSection per section, each given its name under "section".
 * Each error callback dismisses the loading dialog and shows a one-button message instead of tabs.
 * The other two NewsI callbacks are left empty.
 */
package rs.webrest.com.screen;

import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.List;

import rs.webrest.com.adapter.ViewPagerAdapter;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;

public class FragNewsAll extends Fragment implements NewsP.NewsI{
    private NewsP newsP;
    TabLayout tabNews;
    ViewPager viewPagerNewsAll;
    private int subWhich;
    /**
     * Loading dialog from init; the success and error callbacks dismiss it when it is showing.
     */
    private Dialog dialog;
    Unbinder unbinder;

    public FragNewsAll() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.news_all, null);
        unbinder = ButterKnife.bind(this,v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.market_news));
        getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);

        newsP = new NewsP(this, getActivity());
        // The request is issued before init creates the loading dialog.
        newsP.corpNewsSector();
        init();
    }

    private void init() {
        if (getActivity() == null) {
            return;
        }
        // The tab layout is linked to the pager before any adapter exists; its tabs follow the
        // adapter set later in successNewsSection.
        tabNews.setupWithViewPager(viewPagerNewsAll);

        dialog = new StatUI(getActivity()).progressDialog("Loading News...");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder!=null)
            unbinder.unbind();
    }

    @Override
    public void successNewsSection(List<GetSetSectionNGson> list) {
        try {
            if (getActivity() == null) {
                return;
            }
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            // Child fragment manager, because the pages are nested inside this fragment.
            final ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
            Bundle bundle;

            // Created without arguments, so FragNews skips its argument handling and loads
            // unfiltered news from onResume.
            FragNews rnf = new FragNews();
            adapter.addFrag(rnf, "Trending");

            for (int i = 0; i < list.size(); i++) {
                bundle = new Bundle();
                FragNewsSection frag = new FragNewsSection();
                bundle.putString("section", list.get(i).getSectionName());

                frag.setArguments(bundle);
                adapter.addFrag(frag, list.get(i).getSectionName());
            }

            viewPagerNewsAll.setAdapter(adapter);
            // The pager holds list.size() + 1 pages, so this limit keeps every page alive; for
            // example, 4 sections give 5 pages and a limit of 4, which reaches all of them from
            // any page.
            viewPagerNewsAll.setOffscreenPageLimit(list.size());
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    @Override
    public void errorNews() {
        // Returns when the fragment is detached or hidden, so no dialog opens over another screen.
        if (ifVisisble()) {
            return;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        StatUI statUI = new StatUI(getActivity());
        // This local shadows the field, so the field still refers to the loading dialog after the
        // message is shown.
        Dialog dialog = statUI.createOneBtnDialog(false, "No news at the moment", false);
        dialog.show();
    }

    @Override
    public void paramErrorNews() {
        if (ifVisisble()) {
            return;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        StatUI statUI = new StatUI(getActivity());
        Dialog dialog = statUI.createOneBtnDialog(false, getString(R.string.paramError), false);
        dialog.show();
    }

    @Override
    public void internetErrorNews() {
        if (ifVisisble()) {
            return;
        }
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        StatUI statUI = new StatUI(getActivity());
        Dialog dialog = statUI.createOneBtnDialog(false, getString(R.string.internetError), false);
        dialog.show();

    }

    private boolean ifVisisble() {
        return getActivity() == null || !isVisible();
    }

    @Override
    public void successCorpNews(List<GetSetCorpNewsGson> list) {

    }

    @Override
    public void successNews(List<GetSetNewsNew> list) {

    }
}
