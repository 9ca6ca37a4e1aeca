/*
 * Click listener that shows the help_spread string of its FragSpreadChanges through
 * StatMethod.showHelp on the fragment's activity.
 */
package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

class FragSpreadChangesHelpListener implements View.OnClickListener{

    final FragSpreadChanges fragment;

    FragSpreadChangesHelpListener(FragSpreadChanges fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // getString needs the fragment attached to a context when the click arrives.
        String strHelp = fragment.getString(R.string.help_spread);
        StatMethod.showHelp(fragment.getActivity(), strHelp);
    }
}
