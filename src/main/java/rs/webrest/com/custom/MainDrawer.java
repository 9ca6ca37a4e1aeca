package rs.webrest.com.custom;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import rs.webrest.ar.R;
import rs.webrest.com.adapter.ILBA_MainDrawer1;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;
import rs.webrest.com.screen.FragFeedback;
import rs.webrest.com.screen.FragFundTransfer;
import rs.webrest.com.screen.FragLedger;
import rs.webrest.com.screen.FragMore;
import rs.webrest.com.screen.FragNewsAll;
import rs.webrest.com.screen.FragOptionCalculator;
import rs.webrest.com.screen.FragResearchCallsNew;
import rs.webrest.com.screen.FragResearchReports;
import rs.webrest.com.screen.FragSearchSymbol;
import rs.webrest.com.screen.FragSettings;
import rs.webrest.com.screen.FragStratScans;
import rs.webrest.com.screen.Main;

/**
 * Main's side menu: the DrawerLayout of main.xml (dlMainMD) with its panel (llDrawerMD), whose
 * ExpandableListView (elvDrawerMD) is filled through ILBA_MainDrawer1. The header menu button
 * (imgHomeMain) opens and closes it. Groups with entries expand (markets, trading, analytics,
 * investment tool); the others open their screen directly. Screens with a Main.goToScreen code go
 * through it, with its guest handling; the rest replace the fragment in flFrameMain, as FragMore
 * does (account screens only for a logged-in client), and are kept on the back stack.
 */
public class MainDrawer {

    private Main activity;
    private DrawerLayout drawerLayout;
    private View drawerView;
    private ExpandableListView listView;
    private String[] groups = {"Dashboard", "Markets", "Trading", "Analytics", "Investment Tool",
            "Notifications", "Settings", "More", "Feedback", "Logout"};
    private HashMap<String, ArrayList> children = new HashMap<>();

    public MainDrawer(Main activity) {
        this.activity = activity;
        init();
    }

    private void init() {
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.dlMainMD);
        drawerView = activity.findViewById(R.id.llDrawerMD);
        listView = (ExpandableListView) activity.findViewById(R.id.elvDrawerMD);

        children.put("Dashboard", new ArrayList<String>());
        children.put("Markets", new ArrayList<>(Arrays.asList("Markets", "News")));
        children.put("Trading", new ArrayList<>(Arrays.asList("Order Book", "Positions", "Holdings",
                "Limits", "Transactions", "Fund Transfer", "Ledger")));
        children.put("Analytics", new ArrayList<>(Arrays.asList("Strategies & Scans",
                "Option Calculator", "Research Reports", "Research Calls")));
        children.put("Investment Tool", new ArrayList<>(Arrays.asList("Scrip Search")));
        children.put("Notifications", new ArrayList<String>());
        children.put("Settings", new ArrayList<String>());
        children.put("More", new ArrayList<String>());
        children.put("Feedback", new ArrayList<String>());
        children.put("Logout", new ArrayList<String>());

        // The adapter draws the markets, trading and analytics icons itself; the other groups
        // show the drawable given here.
        int[] icons = {R.drawable.drawer_dash, R.color.transparent, R.color.transparent,
                R.color.transparent, R.drawable.drawer_invest, R.drawable.drawer_noti,
                R.drawable.drawer_settings, R.drawable.drawer_more, R.drawable.drawer_feedback,
                R.drawable.drawer_logout};

        listView.setAdapter(new ILBA_MainDrawer1(activity, groups, children, icons, listView));

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group with entries expands; the others are entries themselves.
                if (children.get(groups[groupPosition]).size() != 0)
                    return false;
                open(groups[groupPosition], "");
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                open(groups[groupPosition], (String) children.get(groups[groupPosition]).get(childPosition));
                return true;
            }
        });

        activity.findViewById(R.id.imgHomeMain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuSlide();
            }
        });
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerView);
    }

    /**
     * Closes the drawer when it is open, otherwise opens it with the current user shown on top.
     */
    public void menuSlide() {
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showUser();
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void showUser() {
        TextView tvUser = (TextView) activity.findViewById(R.id.tvUserMD);
        if (StatVar.userType.equals("G")) {
            tvUser.setText("Guest " + StatMethod.getStrPref(activity, StatVar.mobileNum_Pref, StatVar.mobileNum_Pref));
        } else {
            tvUser.setText(StatMethod.getStrPref(activity, StatVar.loginID_Pref, StatVar.loginID_Pref));
        }
    }

    /**
     * Opens the screen of a group (entry "") or of one of its entries, after closing the drawer.
     */
    private void open(String group, String entry) {
        drawerLayout.closeDrawer(GravityCompat.START);
        activity.resetSelected();

        switch (group) {
            case "Dashboard":
                activity.goToScreen(7);
                break;
            case "Markets":
                if (entry.equals("Markets"))
                    activity.goToScreen(9);
                else if (entry.equals("News"))
                    replace(new FragNewsAll(), "FragNewsAll");
                break;
            case "Trading":
                switch (entry) {
                    case "Order Book":
                        activity.goToScreen(2);
                        break;
                    case "Positions":
                        activity.goToScreen(10);
                        break;
                    case "Holdings":
                        activity.goToScreen(6);
                        break;
                    case "Limits":
                        activity.goToScreen(1);
                        break;
                    case "Transactions":
                        activity.goToScreen(11);
                        break;
                    case "Fund Transfer":
                        replaceForClient(new FragFundTransfer(), "FragFundTransfer");
                        break;
                    case "Ledger":
                        replaceForClient(new FragLedger(), "FragLedger");
                        break;
                }
                break;
            case "Analytics":
                switch (entry) {
                    case "Strategies & Scans":
                        // FragStratScans opens on the page given under "pos".
                        FragStratScans stratScans = new FragStratScans();
                        Bundle bundle = new Bundle();
                        bundle.putInt("pos", 0);
                        stratScans.setArguments(bundle);
                        replace(stratScans, "StratScans");
                        break;
                    case "Option Calculator":
                        replace(new FragOptionCalculator(), "FragOptionCalculator");
                        break;
                    case "Research Reports":
                        replace(new FragResearchReports(), "FragResearchReports");
                        break;
                    case "Research Calls":
                        replace(new FragResearchCallsNew(), "FragResearchCallsNew");
                        break;
                }
                break;
            case "Investment Tool":
                replace(new FragSearchSymbol(), "FragSearchSymbol");
                break;
            case "Notifications":
                activity.goToScreen(12);
                break;
            case "Settings":
                replaceForClient(new FragSettings(), "FragSettings");
                break;
            case "More":
                replace(new FragMore(), "FragMore");
                break;
            case "Feedback":
                replace(new FragFeedback(), "FragFeedback");
                break;
            case "Logout":
                new StatUI(activity).showLogoutDialog();
                break;
        }
    }

    /**
     * Account screens: a guest gets the login dialog instead, as in Main.goToScreen.
     */
    private void replaceForClient(Fragment fragment, String name) {
        if (StatVar.userType.equals("G")) {
            new StatUI(activity).showGuestLoginDialog();
            return;
        }
        replace(fragment, name);
    }

    private void replace(Fragment fragment, String name) {
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.flFrameMain, fragment)
                .addToBackStack(name).commit();
        manager.executePendingTransactions();
    }
}
