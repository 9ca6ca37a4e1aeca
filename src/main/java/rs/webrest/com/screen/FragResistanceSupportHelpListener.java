/*
 * Click listener that shows the help_rns string of its FragResistanceSupport through
 * StatMethod.showHelp on the fragment's activity.
 */
package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

class FragResistanceSupportHelpListener implements View.OnClickListener{

    final FragResistanceSupport ctx;

    FragResistanceSupportHelpListener(FragResistanceSupport ctx){
        this.ctx=ctx;
    }

    @Override
    public void onClick(View v){
        // The text is looked up at click time, while the fragment is attached.
        String message=ctx.getString(R.string.help_rns);
        StatMethod.showHelp(ctx.getActivity(),message);
    }
}
