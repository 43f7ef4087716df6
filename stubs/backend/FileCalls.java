/*
 * Stand-in for the app's backend (see BackendServer): the Moodle services the file manager
 * uploads to (the profile's services MOODLE2_LOGIN and MOODLE2_UPLOAD). The token service takes
 * username, password and service=moodle_mobile_app (a form POST, or the query of a GET) and signs
 * in with the data's directory accounts: {"token"} or {"error", "errorcode"}. The upload service
 * takes the token and filename in the query and the file's bytes as the body, and keeps the file
 * in the data under the token's account (moodleFile{name, bytes in base64}):
 * [{"filename", "filepath", "filearea", "itemid"}] or [{"error", "errorcode"}].
 */
package backend;

import static backend.BackendServer.text;

import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import org.dom4j.Element;

public class FileCalls {

    static void register() {
        BackendServer.register("moodle/login/token.php", FileCalls::token);
        BackendServer.register("moodle/webservice/upload.php", FileCalls::upload);
    }

    static void token(BackendServer.Request request, Element body) {
        Map<String, String> fields = WebCalls.query(request);
        if (request.root == null && request.text.contains("=")) {
            WebCalls.fields(request.text, fields);
        }
        Element account = SignInCalls.signIn(fields.get("username"), fields.get("password"));
        // A wrong service also gives invalidlogin here; Moodle answers servicenotavailable.
        if (account == null || !"moodle_mobile_app".equals(fields.get("service"))) {
            BackendServer.json(request, "{\"error\":\"Invalid login, please try again\",\"errorcode\":\"invalidlogin\"}");
            return;
        }
        if (text(account, "moodleToken") == null) {
            BackendServer.set(account, "moodleToken", UUID.randomUUID().toString().replace("-", ""));
        }
        BackendServer.json(request, "{\"token\":\"" + text(account, "moodleToken") + "\"}");
    }

    static void upload(BackendServer.Request request, Element body) {
        Map<String, String> query = WebCalls.query(request);
        Element account = null;
        for (Element a : BackendServer.data().element("directory").elements("account")) {
            if (query.get("token") != null && query.get("token").equals(text(a, "moodleToken"))) {
                account = a;
            }
        }
        String name = query.get("filename");
        if (account == null) {
            BackendServer.json(request, "[{\"error\":\"Invalid token - token not found\",\"errorcode\":\"invalidtoken\"}]");
        } else if (name == null || name.isEmpty()) {
            BackendServer.json(request, "[{\"error\":\"No files attached\",\"errorcode\":\"nofile\"}]");
        } else {
            // Moodle's upload.php takes files as multipart form fields; this stub keeps the raw
            // body as one file named by the query.
            Element file = account.addElement("moodleFile");
            BackendServer.add(file, "name", name);
            BackendServer.add(file, "bytes", Base64.getEncoder().encodeToString(request.body));
            BackendServer.json(request, "[{\"filename\":\"" + name.replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"filepath\":\"/\",\"filearea\":\"draft\",\"itemid\":" + account.elements("moodleFile").size() + "}]");
        }
    }

    /** The bytes of the file last uploaded under this name by the directory account, or null. */
    public static byte[] uploaded(String username, String name) {
        byte[] bytes = null;
        for (Element file : SignInCalls.account(username).elements("moodleFile")) {
            if (name.equals(text(file, "name"))) {
                bytes = Base64.getDecoder().decode(text(file, "bytes"));
            }
        }
        return bytes;
    }
}
