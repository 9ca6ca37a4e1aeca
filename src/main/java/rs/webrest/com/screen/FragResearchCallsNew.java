/*
 * Loads research items through RsrchReccoP and shows one grid tile per category with its item
 * count; a "res" broadcast carrying a category name opens FragMomentumCNew for that category.
 * onActivityCreated sets the activity header and resets the notification counter, then init
 * creates the presenter and requests the calls. The presenter answers through the RsrchReccoI
 * callbacks, and success is the only one with a body here. The loaded items stay in modelList so
 * that the receiver, registered in onResume and unregistered in onPause, can check that a named
 * category has items before navigating.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rs.webrest.com.adapter.ILBA_ResearchMain;
import rs.webrest.com.getset.GetSetCount;
import rs.webrest.com.getset.GetSetGenMsgs;
import rs.webrest.com.getset.GetSetRPReport;
import rs.webrest.com.getset.GetSetRsrchModel;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatVar;

public class FragResearchCallsNew extends Fragment implements View.OnClickListener, RsrchReccoP.RsrchReccoI {
    TextView tvLoad;
    ArrayList<GetSetCount> countList;
    RecyclerView recyclerview;
    private Unbinder unbinder;
    private Activity activity;
    private RsrchReccoP rsrchReccoP;
    /**
     * Keyed by trimmed category and rebuilt on each success.
     */
    private HashMap<String, GetSetCount> cateMap = new HashMap<>();
    /**
     * Copy of the last successful list, read by the broadcast receiver.
     */
    private ArrayList<GetSetRsrchModel> modelList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.researchcallnew, null);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            if (getActivity() == null)
                return;

            ((TextView) getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.notifications));
            getActivity().findViewById(R.id.imgHomeMain).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.ivInfoMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivBackMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.ivOverflowMH).setVisibility(View.GONE);
            getActivity().findViewById(R.id.rlNotification).setVisibility(View.GONE);

            StatMethod.saveIntPrefs(getActivity(), StatVar.gcmCounter_Pref, StatVar.gcmCounter_Pref, 0);
            getActivity().sendBroadcast(new Intent(StatVar.gcmCounter_Pref));

            init();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    private void init() {
        if (getActivity() == null)
            return;
        rsrchReccoP = new RsrchReccoP(this, getActivity());
        rsrchReccoP.getCalls("");
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void successReport(List<GetSetRPReport> list) {

    }

    @Override
    public void successGenMsgs(List<GetSetGenMsgs> list) {

    }

    @Override
    public void success(List<GetSetRsrchModel> list) {
        try {
            // The first loop makes one counter per distinct trimmed category, and the second
            // counts items into it. Example: categories "Equity", " Equity" and "F&O" give
            // Equity=2 and F&O=1. Keys are case-sensitive, so "equity" would get a tile of its
            // own.
            modelList = new ArrayList<>(list);
            cateMap.clear();
            for (GetSetRsrchModel model : list) {
                GetSetCount c = new GetSetCount();
                c.setName(model.getCategory().trim());
                cateMap.put(model.getCategory().trim(), c);
            }
            for (GetSetRsrchModel model : list) {
                String exg = model.getCategory().trim();
                GetSetCount c = cateMap.get(exg);
                if (c != null) {
                    c.setCount(c.getCount() + 1);
                    cateMap.put(exg, c);
                }
            }
            ArrayList<GetSetCount> cList = new ArrayList<>(cateMap.values());
            countList = new ArrayList<>();
            for (GetSetCount model : cList) {
                // Every key comes from some item, so each count is at least 1 here and countList
                // is empty only when list is empty.
                if (model.getCount() > 0) {
                    countList.add(model);
                }
            }
            if (countList.size() == 0) {
                showError(getString(R.string.looks_like_no_data));
                return;
            }
            ILBA_ResearchMain adapterMMN = new ILBA_ResearchMain(getActivity(), countList);
            // The grid has two columns.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            recyclerview.setLayoutManager(gridLayoutManager);
            recyclerview.setAdapter(adapterMMN);
            // Hides the loading text once the grid has data.
            tvLoad.setVisibility(View.GONE);

        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }


    /**
     * Like successReport and successGenMsgs above, the failure callbacks have empty bodies, so
     * tvLoad keeps whatever it showed.
     */
    @Override
    public void parseError() {

    }

    @Override
    public void networkError() {
    }

    @Override
    public void error() {

    }

    @Override
    public void errorR() {

    }

    private void showError(String error) {
        // Does nothing when the fragment is detached or not visible; otherwise it makes tvLoad
        // visible and puts the message in it.
        if (getActivity() == null || !isVisible())
            return;
        if (tvLoad.getVisibility() == View.GONE) {
            tvLoad.setVisibility(View.VISIBLE);
        }
        tvLoad.setText(error);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is active only between onResume and onPause, so "res" broadcasts sent while
        // paused are not handled.
        StatMethod.registerAppReceiver(getActivity(), res, new IntentFilter("res"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(res);
    }

    private BroadcastReceiver res = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("res")) {
                String name = intent.getStringExtra("name");
                if (name == null) {
                    return;
                }
                ArrayList<GetSetRsrchModel> tmpList = new ArrayList<>();
                for (GetSetRsrchModel model : modelList) {
                    // The category is matched trimmed and case-insensitively here, like the
                    // trimmed keys used for the counts.
                    if (model.getCategory().trim().equalsIgnoreCase(name)) {
                        tmpList.add(model);
                    }
                }
                // Does not navigate when no loaded item has that category, for example before the
                // first success.
                if (tmpList.size() == 0) {
                    return;
                }
                Bundle bundle = new Bundle();
                // FragMomentumCNew receives only the category name, under "name".
                bundle.putString("name", name);

                FragMomentumCNew fragMomentumCNew = new FragMomentumCNew();
                fragMomentumCNew.setArguments(bundle);
                // Replaces the content of flFrameMain and adds the change to the back stack so
                // Back returns here; executePendingTransactions carries it out at once.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.flFrameMain, fragMomentumCNew).addToBackStack("FragMomentumCNew").commit();
                getActivity().getSupportFragmentManager().executePendingTransactions();
            }
        }
    };

}
