/*
 * Click listener that loads the fund-transfer help text through the given fragment and passes it,
 * with the fragment's activity, to StatMethod.showHelp.
 */
package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.global.StatMethod;

// Shows the help text of the fund transfer screen
class FragFundTransferHelpListener implements View.OnClickListener {

    final FragFundTransfer fragment;

   FragFundTransferHelpListener(FragFundTransfer fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        String descText = fragment.getString(R.string.help_fundtransfer);

        StatMethod.showHelp(fragment.getActivity(), descText);

    }
}
