/*
 * Applies a profile edit to the app-wide values held by SettingsProfile.app. Each of the four new
 * values is copied only when non-empty and its input box is cleared; for email and both names the
 * hint then shows the stored value. Afterwards it clears enteredPassword, saves the app state
 * once, shows a success alert and posts dispatch 14 to the profile's handler.
 */
package com.pelnobex.campusm.fragment;

import android.app.AlertDialog;
import android.widget.EditText;

import com.pelnobex.campusm.keele.R;
import com.pelnobex.campusm.util.DataHelper;

final class ProfileUpdateRunnable implements Runnable {
    final SettingsProfile profile;
    final String newPassword;
    final EditText passwordText;
    final String newEmail;
    final EditText emailText;
    final String newFirstName;
    final EditText firstNameText;
    final String newSurname;
    final EditText surnameText;

    ProfileUpdateRunnable(SettingsProfile settingsProfile, String str, EditText editText, String str2, EditText editText2, String str3, EditText editText3, String str4, EditText editText4) {
        this.profile = settingsProfile;
        this.newPassword = str;
        this.passwordText = editText;
        this.newEmail = str2;
        this.emailText = editText2;
        this.newFirstName = str3;
        this.firstNameText = editText3;
        this.newSurname = str4;
        this.surnameText = editText4;
    }

    @Override
    public final void run() {
        // An empty string means unchanged: a new email alone leaves the password and names as they
        // were. Values must not be null.
        if (!this.newPassword.equals("")) {
            this.profile.app.password = this.newPassword;
            // The password box gets no hint, so the stored password is not put into the view.
            this.passwordText.setText("");
        }
        if (!this.newEmail.equals("")) {
            this.profile.app.email = this.newEmail;
            this.emailText.setText("");
            this.emailText.setHint(this.profile.app.email);
        }
        if (!this.newFirstName.equals("")) {
            this.profile.app.firstName = this.newFirstName;
            this.firstNameText.setText("");
            this.firstNameText.setHint(this.profile.app.firstName);
        }
        if (!this.newSurname.equals("")) {
            this.profile.app.surname = this.newSurname;
            this.surnameText.setText("");
            this.surnameText.setHint(this.profile.app.surname);
        }
        this.profile.enteredPassword = null;
        // saveState comes after all four fields are set, so a single save covers every change.
        this.profile.app.saveState();
        new AlertDialog.Builder(this.profile.getActivity()).setMessage(DataHelper.getDatabaseString(this.profile.getString(R.string.lp_updated_successfully))).setPositiveButton(DataHelper.getDatabaseString(this.profile.getString(R.string.lp_OK)), null).show();
        this.profile.handler.post(new DispatchRunnable(this, 14));
    }
}
