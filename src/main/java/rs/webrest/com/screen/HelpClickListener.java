package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

class HelpClickListener implements View.OnClickListener {
    final FragLongShortBuiltUp fragment;

    HelpClickListener(FragLongShortBuiltUp frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        String helpStr = fragment.getString(R.string.help_longshort);
        StatMethod.showHelp(fragment.getActivity(), helpStr);
    }
}
