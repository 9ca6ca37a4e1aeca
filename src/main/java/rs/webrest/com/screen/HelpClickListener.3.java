package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

/**
 * Click handler that shows the screen's help text over the fragment's activity.
 */
class HelpClickListener implements View.OnClickListener{

    final FragResistanceSupport ctx;

    HelpClickListener(FragResistanceSupport ctx){
        this.ctx=ctx;
    }

    @Override
    public void onClick(View v){
        String message=ctx.getString(R.string.help_rns);
        StatMethod.showHelp(ctx.getActivity(),message);
    }
}
