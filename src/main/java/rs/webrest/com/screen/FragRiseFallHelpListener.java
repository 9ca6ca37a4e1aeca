/*
 * Shows the rise/fall help string over the fragment's activity via StatMethod.showHelp whenever
 * the view it is set on is clicked.
 */
package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

class FragRiseFallHelpListener implements View.OnClickListener {


    final FragRiseFall fragment;

    FragRiseFallHelpListener(FragRiseFall frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        String s = fragment.getString(R.string.help_risefall);
        StatMethod.showHelp(fragment.getActivity(), s);
    }
}
