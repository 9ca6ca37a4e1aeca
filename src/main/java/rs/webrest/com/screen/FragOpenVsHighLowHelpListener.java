/*
 * Click handler that shows the open versus high/low help text through StatMethod.showHelp, using
 * its fragment for both the string and the activity.
 */
package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

class FragOpenVsHighLowHelpListener implements View.OnClickListener{

    final FragOpenVsHighLow fragment;

    FragOpenVsHighLowHelpListener(FragOpenVsHighLow frag){
        fragment=frag;
    }

    @Override
    public void onClick(View v) {
        String str = fragment.getString(R.string.help_openhighlow);
        StatMethod.showHelp(fragment.getActivity(), str);
    }
}
