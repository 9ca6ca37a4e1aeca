/*
 * Click listener that forwards every click to the given Login_New's callPwdAuth step.
 */
package rs.webrest.com.screen;

import android.view.View;

class PwdAuthClickListener implements View.OnClickListener{
    final Login_New loginNew;
    PwdAuthClickListener(Login_New loginNew){
        this.loginNew=loginNew;
    }

    @Override
    public void onClick(View v) {
       loginNew.callPwdAuth();
    }
}
