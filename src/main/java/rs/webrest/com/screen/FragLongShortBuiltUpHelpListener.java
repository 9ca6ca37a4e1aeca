/*
 * Shows the long/short built-up help text over the host activity of the given fragment when the
 * help icon is clicked.
 */
package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

class FragLongShortBuiltUpHelpListener implements View.OnClickListener {
    final FragLongShortBuiltUp fragment;

    FragLongShortBuiltUpHelpListener(FragLongShortBuiltUp frag) {
        fragment = frag;
    }

    @Override
    public void onClick(View v) {
        // getString needs the fragment attached at click time.
        String helpStr = fragment.getString(R.string.help_longshort);
        StatMethod.showHelp(fragment.getActivity(), helpStr);
    }
}
