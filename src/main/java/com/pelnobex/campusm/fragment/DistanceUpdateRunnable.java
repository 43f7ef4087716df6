/*
 * Saves the chosen distance unit to the server and then closes the progress dialog, with the two
 * steps chosen by opcode. Opcode 0 makes the network call on the calling thread. It builds an
 * updateDistanceSetting XML request from the app's person, password and profile values, then posts
 * the matching result handler through the fragment's handler. It always ends by posting opcode 1,
 * which dismisses the progress dialog on the handler's thread.
 */
package com.pelnobex.campusm.fragment;

import com.pelnobex.campusm.connection.ServiceConnect;
import com.pelnobex.campusm.util.NetworkHelper;

import java.util.HashMap;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

final class DistanceUpdateRunnable implements Runnable {

    public final int opcode;
    final SettingsDistance settings;

    public DistanceUpdateRunnable(SettingsDistance settings, int opcode) {

        this.opcode = opcode;
        this.settings = settings;
    }

    @Override
    public void run() {

        switch (this.opcode) {

            case 0: {

                // The unit is read once at the start, so the value sent is the choice made when
                // the task began.
                String setting = this.settings.selectedUnit;

                try {
                    String personId = this.settings.app.personId;
                    String profileId = this.settings.app.profileId;

                    ServiceConnect connect = new ServiceConnect();

                    Document payload = DocumentHelper.createDocument();

                    Namespace namespace = new Namespace("", "http://api.example/service");
                    // The root element and the children added under it belong to this namespace,
                    // with an empty prefix.
                    Element elementNode = payload.addElement(new QName("updateDistanceSetting", namespace));

                    NetworkHelper.createdom4jElementWithContent(elementNode, "personId", this.settings.app.personId);
                    NetworkHelper.createdom4jElementWithContent(elementNode, "password", this.settings.app.password);
                    NetworkHelper.createdom4jElementWithContent(elementNode, "profileId", profileId);

                    NetworkHelper.createdom4jElementWithContent(elementNode, "setting", setting);

                    connect.app = this.settings.app;
                    connect.dom4jpayload = payload;
                    connect.url = this.settings.app.defaults.getProperty("baseURL") + "/updateDistanceSetting";

                    // callService blocks until the reply arrives as a map. The checks below read
                    // faultstring, and the type inside returnStatus.
                    HashMap<String, Object> result = connect.callService();

                    // faultstring and returnStatus are checked independently, so a reply that
                    // carries both posts two runnables.
                    if (result.get("faultstring") != null) {
                        this.settings.handler.post(new ShowFaultRunnable(this.settings, result));
                    }

                    if (result.get("returnStatus") != null) {

                        // Type E posts the error display and type S posts the success step. Any
                        // other type posts nothing here. A returnStatus without a type throws
                        // inside the try, and the exception is only printed.
                        if (((HashMap)result.get("returnStatus")).get("type").equals("E")) {
                            this.settings.handler.post(new ShowReturnStatusRunnable(this.settings, result));
                        }
                        else if (((HashMap)result.get("returnStatus")).get("type").equals("S")) {

                            this.settings.handler.post(new DistanceSettingsSaveRunnable(this.settings));
                        }
                    }
                }
                catch (Exception e) {

                    e.printStackTrace();
                }

                // This is posted after the try, so the dialog is dismissed whether the call
                // succeeded, returned an error or threw.
                this.settings.handler.post(new DistanceUpdateRunnable(this.settings, 1));
                break;
            }

            default:

                // The null check and the reset to null make a second dismissal do nothing. A
                // failure inside dismiss is swallowed.
                if (this.settings.progressDialog != null) {

                    try {

                        this.settings.progressDialog.dismiss();
                        this.settings.progressDialog = null;
                    }
                    catch (Exception ignored) {}
                }

                break;
        }
    }
}
