/*
 * Copies what the user typed on the anonymous registration screen onto the app object, then
 * confirms the registration. Each of password, email, first name and surname is stored only when
 * non-empty, and its field is then cleared. Except for the password, the stored value is shown as
 * the field's hint. The selected profile then becomes the app's profile and the state is saved.
 * Finally it either shows an OK alert wired to RegisterSuccessClickListener or, when switching a
 * guest profile, completes profile setup directly.
 */
package com.pelnobex.campusm.activity.login;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class RegisterAnonUserUpdater implements Runnable {
   final RegisterAnonUser activity;
   final String password;
   final cmApp app;
   final EditText passwordField;
   final String email;
   final EditText emailField;
   final String firstName;
   final EditText firstNameField;
   final String surname;
   final EditText surnameField;

   RegisterAnonUserUpdater(RegisterAnonUser activity, String password, cmApp app, EditText passwordField, String email, EditText emailField, String firstName, EditText firstNameField, String surname, EditText surnameField) {
      this.activity = activity;
      this.password = password;
      this.app = app;
      this.passwordField = passwordField;
      this.email = email;
      this.emailField = emailField;
      this.firstName = firstName;
      this.firstNameField = firstNameField;
      this.surname = surname;
      this.surnameField = surnameField;
   }

   public final void run() {
      String value = this.password;
      // An empty string means the field was left blank, so the app keeps its old value. A null
      // string would throw here.
      if(!value.equals("")) {
         cmApp app = this.app;
         app.password = value;
         // The password is cleared but never shown as a hint, unlike the other three fields.
         this.passwordField.setText("");
      }

      String newEmail = this.email;
      if(!newEmail.equals("")) {
         cmApp app = this.app;
         app.email = newEmail;
         TextView field = this.emailField;
         field.setText("");
         field.setHint(app.email);
      }

      value = this.firstName;
      if(!value.equals("")) {
         cmApp app = this.app;
         app.firstName = value;
         TextView field = this.firstNameField;
         field.setText("");
         field.setHint(app.firstName);
      }

      value = this.surname;
      if(!value.equals("")) {
         cmApp app = this.app;
         app.surname = value;
         TextView field = this.surnameField;
         field.setText("");
         field.setHint(app.surname);
      }

      RegisterAnonUser activity = this.activity;
      cmApp app = this.app;
      // The profile id is set before saveState so that the saved state holds the newly selected
      // profile.
      app.profileId = activity.selectedProfileId;
      app.saveState();
      // Switching a guest profile skips the success alert, so RegisterSuccessClickListener never
      // runs on that path.
      if(!activity.isForSwitchingGuestProfile) {
         (new AlertDialog.Builder(activity))
            .setMessage(DataHelper.getDatabaseString(activity.getString(R.string.lp_register_successfully)))
            .setPositiveButton(DataHelper.getDatabaseString(activity.getString(R.string.lp_OK)), new RegisterSuccessClickListener(this))
            .show();
      } else {
         RegisterAnonUser.completeProfileSetup(activity, activity.selectedProfileId);
      }
   }
}
