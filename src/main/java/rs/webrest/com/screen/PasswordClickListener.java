/*
 * Handles the password-login click: it reads the trimmed password field of the owning Login_New1,
 * creates its LoginP on first use, and passes the password to getPwdAuth.
 */
package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.Presenter.LoginP;

class PasswordClickListener implements View.OnClickListener
{
    final Login_New1 rootSelf;
    PasswordClickListener(Login_New1 self){rootSelf=self;};
    @Override
    public void onClick(View v) {
        String password = rootSelf.etPassword.getText().toString().trim();
        if (rootSelf.loginP == null) rootSelf.loginP = new LoginP(rootSelf);
        rootSelf.loginP.getPwdAuth(password);
    }
}
