/*
 * Click listener that reads the help_bearish string from its FragBearish and hands it, with the
 * fragment's activity, to StatMethod.showHelp.
 */
package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

class FragBearishHelpListener
        implements View.OnClickListener
{
    final FragBearish fragBearish;

    FragBearishHelpListener(FragBearish fragBearish) {
        this.fragBearish = fragBearish;
    }

    @Override
    public void onClick(View v)
    {
        // The text is read on each click, so the fragment must still be attached.
        String appName = this.fragBearish.getString(R.string.help_bearish);

        StatMethod.showHelp(this.fragBearish.getActivity(), appName);
    }
}
