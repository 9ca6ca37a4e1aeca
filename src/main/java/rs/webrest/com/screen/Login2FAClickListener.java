/*
 * Handles the two-factor login click: it reads the trimmed password of the owning Login_New1
 * through login2FA.login, creates that screen's LoginP on first use, and passes the password to
 * getPwdAuth.
 */
package rs.webrest.com.screen;

import android.view.View;

import rs.webrest.com.Presenter.LoginP;

class Login2FAClickListener implements View.OnClickListener {
   final Login_New1.Login2FA login2FA;

   Login2FAClickListener(Login_New1.Login2FA self) {
      login2FA = self;
   }

   @Override
   public void onClick(View view) {
      String password = login2FA.login.etPassword.getText().toString().trim();
      if (login2FA.login.loginP == null) login2FA.login.loginP = new LoginP(login2FA.login);
      login2FA.login.loginP.getPwdAuth(password);
   }
}
