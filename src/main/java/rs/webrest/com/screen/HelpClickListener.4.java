package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

class HelpClickListener implements View.OnClickListener {


    final FragRiseFall fragment;

    HelpClickListener(FragRiseFall frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        String s = fragment.getString(R.string.help_risefall);
        StatMethod.showHelp(fragment.getActivity(), s);
    }
}
