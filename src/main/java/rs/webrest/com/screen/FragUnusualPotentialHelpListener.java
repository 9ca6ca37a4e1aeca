/*
 * Click handler that looks up the unusual volume help text from the fragment at click time and
 * passes it, with the fragment's activity, to StatMethod.showHelp.
 */
package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

class FragUnusualPotentialHelpListener implements View.OnClickListener
{
    final FragUnusualPotential fragment;

    FragUnusualPotentialHelpListener(FragUnusualPotential mFragment)
    {
        fragment = mFragment;
    }

    @Override
    public void onClick(View view)
    {
        String helpText = fragment.getString(R.string.help_unusualvol);
        StatMethod.showHelp(fragment.getActivity(), helpText);
    }
}
