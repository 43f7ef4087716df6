/*
 * Runs registration for an anonymous-user screen, using the first name, surname, email and
 * password currently stored on the app object.
 */
package com.pelnobex.campusm.activity.login;

import com.pelnobex.campusm.cmApp;

final class LoginWithCredentialsTask implements Runnable {
   final RegisterAnonUser user;
   final cmApp app;
   /**
    * Always true, because the constructor sets no other value.
    */
   final boolean remember;

   LoginWithCredentialsTask(RegisterAnonUser user, cmApp app) {
      this.user = user;
      this.app = app;
      this.remember = true;
   }

   public final void run() {
      RegisterAnonUser user = this.user;
      cmApp app = this.app;
      RegisterAnonUser.doRegistration(user, app.firstName, app.surname, app.email, app.password, this.remember);
   }
}
