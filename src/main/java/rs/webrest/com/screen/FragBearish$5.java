package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

/**
 * Help-icon click handler for FragBearish. It shows the bearish help string through
 * StatMethod.showHelp.
 */
class FragBearish$5
        implements View.OnClickListener
{
    final FragBearish fragBearish;

    FragBearish$5(FragBearish fragBearish) {
        this.fragBearish = fragBearish;
    }

    @Override
    public void onClick(View v)
    {
        String appName = this.fragBearish.getString(R.string.help_bearish);

        StatMethod.showHelp(this.fragBearish.getActivity(), appName);
    }
}
