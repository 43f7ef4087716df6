/*
 * Stand-in for the app's backend (see BackendServer): the sign-in calls. userLogin,
 * forgottenPassword, updatePerson and userLogout work on the data's people; login is the
 * organisation's directory (the profile groups' authAccess.authEndpoint points at it) and works on
 * the data's directory accounts. The directory's other doors: sso (an SSO-protected endpoint:
 * without a session it answers its sign-in page, with one the login reply) and ssoSignIn (that
 * page's form, which starts a session cookie); cmAuthSignIn (the web host's /cmauth/login form,
 * which issues a signed token carried as cmAuthToken); oAuthAuthorize (an OAuth authorize page's
 * form, which issues a one-time code for the redirect), then userLoginOAuth, oAuthToken and
 * oAuthRefresh. listAvailableOrganisationsService lists the organisations of a universal app.
 * Sessions, codes and tokens are kept in memory.
 */
package backend;

import static backend.BackendServer.add;
import static backend.BackendServer.checkOrg;
import static backend.BackendServer.copy;
import static backend.BackendServer.data;
import static backend.BackendServer.person;
import static backend.BackendServer.set;
import static backend.BackendServer.status;
import static backend.BackendServer.text;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.dom4j.Element;

class SignInCalls {

    private static final SecureRandom random = new SecureRandom();

    static void register() {
        BackendServer.register("userLogin", SignInCalls::userLogin);
        BackendServer.register("login", SignInCalls::directoryLogin);
        BackendServer.register("forgottenPassword", SignInCalls::forgottenPassword);
        BackendServer.register("updatePerson", SignInCalls::updatePerson);
        BackendServer.register("userLogout", SignInCalls::userLogout);
        BackendServer.register("sso", SignInCalls::sso);
        BackendServer.register("ssoSignIn", SignInCalls::ssoSignIn);
        BackendServer.register("cmAuthSignIn", SignInCalls::cmAuthSignIn);
        BackendServer.register("oAuthAuthorize", SignInCalls::oAuthAuthorize);
        BackendServer.register("userLoginOAuth", SignInCalls::userLoginOAuth);
        BackendServer.register("oAuthToken", SignInCalls::oAuthToken);
        BackendServer.register("oAuthRefresh", SignInCalls::oAuthRefresh);
        BackendServer.register("listAvailableOrganisationsService", SignInCalls::listOrganisations);
    }

    /** SSO sessions, OAuth codes and refresh tokens, each to the directory account's username. */
    static final Map<String, String> ssoSessions = new HashMap<>();
    private static final Map<String, String> oAuthCodes = new HashMap<>();
    private static final Map<String, String> refreshTokens = new HashMap<>();
    /** Access tokens to {username, expiry in ms}. */
    private static final Map<String, String[]> accessTokens = new HashMap<>();
    private static final byte[] tokenKey = new byte[32];
    static {
        random.nextBytes(tokenKey);
    }

    /** userLoginRequest{emailAddress, password, orgCode} -> userLoginResponse{personId, firstname, surname, optOut}. */
    static void userLogin(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        String password = request.field("password");
        if (password == null || password.isEmpty()) {
            status(body, "E", "password is empty");
            return;
        }
        Element person = person("emailAddress", request.required("emailAddress"));
        // an account is its organisation's: the one its orgCode names, else the data's own
        String org = person == null || person.element("orgCode") == null ? text(data(), "orgCode") : text(person, "orgCode");
        if (person == null || !password.equals(text(person, "password")) || !org.equals(request.field("orgCode"))) {
            status(body, "E", "Not authorised");
            return;
        }
        Element response = body.addElement("userLoginResponse");
        add(response, "personId", text(person, "personId"));
        add(response, "firstname", text(person, "firstName"));
        add(response, "surname", text(person, "surname"));
        add(response, "optOut", text(person, "optOut"));
    }

    /**
     * The directory: login{username, password} (or an empty password with the X-CM-Authorization
     * token cmAuthSignIn issued for that username), with Basic auth as the directory's authUsername and
     * authPassword -> loginResponse{attrs: attributeitem{attributeDisplayName, attributeValue}...,
     * rolesLoadFailed, roleNames: roleName...}.
     */
    static void directoryLogin(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element directory = data().element("directory");
        String client = text(directory, "authUsername") + ":" + text(directory, "authPassword");
        if (!client.equals(request.basicAuth())) {
            throw new BackendServer.Fault("This client may not use the directory");
        }
        String username = request.required("username");
        String password = request.field("password");
        String token = request.header("X-CM-Authorization");
        Element account;
        if (token != null && (password == null || password.isEmpty())) {
            account = account(tokenUser(token));
            if (account == null || !username.equalsIgnoreCase(text(account, "username"))) {
                status(body, "E", "Not authorised");
                return;
            }
        } else {
            if (password == null || password.isEmpty()) {
                status(body, "E", "password is empty");
                return;
            }
            account = signIn(username, password);
            if (account == null) {
                status(body, "E", "Not authorised");
                return;
            }
        }
        loginResponse(account, body);
    }

    /** loginResponse{attrs: attributeitem{attributeDisplayName, attributeValue}..., rolesLoadFailed, roleNames} of the account. */
    static void loginResponse(Element account, Element body) {
        Element response = body.addElement("loginResponse");
        Element attrs = response.addElement("attrs");
        for (Element attribute : account.element("attributes").elements()) {
            Element item = attrs.addElement("attributeitem");
            add(item, "attributeDisplayName", attribute.getName());
            add(item, "attributeValue", attribute.getText().trim());
        }
        add(response, "rolesLoadFailed", "false");
        if (account.element("roleNames") != null) {
            copy(account.element("roleNames"), response);
        }
    }

    /**
     * forgottenPassword{personId, orgCode, orgMobilePassword, roleCode, emailAddress}: gives the
     * person with that address a new password and mails it (BackendServer.outbox) -> returnStatus
     * S, or E when no person has that address. The personId is the app's own (a guest's, say),
     * not the account's.
     */
    static void forgottenPassword(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        String email = request.required("emailAddress");
        Element person = person("emailAddress", email);
        if (person == null) {
            status(body, "E", "No account has the e-mail address " + email);
            return;
        }
        String password = newPassword();
        set(person, "password", password);
        String mail = "To: " + text(person, "emailAddress") + "\nYour new password is " + password;
        BackendServer.outbox.add(mail);
        System.out.println("Backend stand-in mail:\n" + mail);
        add(body.addElement("forgottenPasswordResponse"), "emailAddress", text(person, "emailAddress"));
        status(body, "S", "A new password has been sent to " + text(person, "emailAddress"));
    }

    /**
     * updatePerson{personId, currentPassword, newPassword?, emailAddress?, firstName?, surname?}
     * -> updatePersonResponse{personId, firstName, surname, emailAddress} and returnStatus S, or
     * returnStatus E.
     */
    static void updatePerson(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element person = person("personId", request.required("personId"));
        if (person == null || !text(person, "password").equals(request.field("currentPassword"))) {
            status(body, "E", "Not authorised");
            return;
        }
        String email = request.field("emailAddress");
        Element owner = person("emailAddress", email);
        if (owner != null && owner != person) {
            status(body, "E", "The e-mail address " + email + " is already registered");
            return;
        }
        for (String[] change : new String[][] {{"newPassword", "password"}, {"emailAddress", "emailAddress"},
                {"firstName", "firstName"}, {"surname", "surname"}}) {
            String value = request.field(change[0]);
            if (value != null && !value.isEmpty()) {
                set(person, change[1], value);
            }
        }
        Element response = body.addElement("updatePersonResponse");
        for (String field : new String[] {"personId", "firstName", "surname", "emailAddress"}) {
            add(response, field, text(person, field));
        }
        status(body, "S", "Your details have been updated");
    }

    /** userLogoutRequest{orgCode, personId, password, deviceToken}: forgets the device's token -> userLogoutResponse, or returnStatus E. */
    static void userLogout(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        Element person = person("personId", request.required("personId"));
        if (person == null || !text(person, "password").equals(request.field("password"))) {
            status(body, "E", "Not authorised");
            return;
        }
        if (person.element("deviceToken") != null) {
            person.remove(person.element("deviceToken"));
        }
        add(body.addElement("userLogoutResponse"), "personId", text(person, "personId"));
    }

    /**
     * The SSO-protected login endpoint (POST, no body): with the ssoSession cookie of a signed-in
     * account it answers that account's loginResponse; without one it answers its sign-in page (an
     * html form posting username and password to ssoSignIn).
     */
    static void sso(BackendServer.Request request, Element body) {
        String username = ssoSessions.get(cookie(request, "ssoSession"));
        if (username == null) {
            Element html = body.addElement("html");
            Element form = html.addElement("body").addElement("form");
            form.addAttribute("method", "post");
            form.addAttribute("action", BackendServer.baseUrl() + "/ssoSignIn");
            form.addElement("input").addAttribute("name", "username");
            form.addElement("input").addAttribute("name", "password").addAttribute("type", "password");
            return;
        }
        loginResponse(account(username), body);
    }

    /** The SSO sign-in form: ssoSignIn{username, password} -> a session cookie (Set-Cookie ssoSession) and ssoSignInResponse, or returnStatus E. */
    static void ssoSignIn(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element account = signIn(request.required("username"), request.field("password"));
        if (account == null) {
            status(body, "E", "Not authorised");
            return;
        }
        String session = newToken();
        ssoSessions.put(session, text(account, "username"));
        request.exchange.getResponseHeaders().add("Set-Cookie", "ssoSession=" + session + "; Path=/");
        add(body.addElement("ssoSignInResponse"), "username", text(account, "username"));
    }

    /**
     * The web host's cmauth sign-in form: cmAuthSignIn{groupId, username, password} -> a signed
     * token (claims username, mail, cmPersonId, firstName, lastName) as the cookie cmAuthToken
     * (Set-Cookie) and cmAuthSignInResponse{token}, or returnStatus E.
     */
    static void cmAuthSignIn(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element account = signIn(request.required("username"), request.field("password"));
        if (account == null) {
            status(body, "E", "Not authorised");
            return;
        }
        Element attributes = account.element("attributes");
        Element person = person("emailAddress", text(attributes, "mail"));
        String claims = "{\"username\":\"" + text(account, "username") + "\",\"mail\":\"" + text(attributes, "mail")
                + "\",\"cmPersonId\":\"" + (person == null ? "" : text(person, "personId")) + "\",\"firstName\":\""
                + text(attributes, "first_name") + "\",\"lastName\":\"" + text(attributes, "last_name") + "\",\"iat\":"
                + System.currentTimeMillis() / 1000 + "}";
        String token = base64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + base64(claims);
        token = token + "." + sign(token);
        request.exchange.getResponseHeaders().add("Set-Cookie", "cmAuthToken=" + token + "; Path=/");
        add(body.addElement("cmAuthSignInResponse"), "token", token);
    }

    /**
     * An OAuth authorize page's form: oAuthAuthorize{username, password, redirect_uri, state} ->
     * oAuthAuthorizeResponse{location: redirect_uri?code=...&state=...}, the redirect the page
     * sends the browser to, or returnStatus E.
     */
    static void oAuthAuthorize(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element account = signIn(request.required("username"), request.field("password"));
        if (account == null) {
            status(body, "E", "Not authorised");
            return;
        }
        String code = newToken();
        oAuthCodes.put(code, text(account, "username"));
        String redirect = request.required("redirect_uri");
        add(body.addElement("oAuthAuthorizeResponse"), "location",
                redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code + "&state=" + request.required("state"));
    }

    /**
     * userLoginOAuth{authorizationCode | accessToken, orgCode, orgMobilePassword, profileGroupId,
     * platform, callbackURLType}: the account behind a one-time code (or a live access token)
     * becomes the app's person (registered on first use, roles from the directory) ->
     * userLoginOAuthResponse{personId, password, firstName, surname, emailAddress, accessToken,
     * refreshToken, tokenType, expiresIn, authedProfileIds: profileId... (the group's profiles its
     * roles match)}, or oAuthReturnStatus{type E, oAuthErrorDesc}.
     */
    static void userLoginOAuth(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        String code = request.field("authorizationCode");
        String username = code != null ? oAuthCodes.remove(code) : liveAccessUser(request.field("accessToken"));
        Element group = null;
        for (Element g : data().element("profileGroups").elements("profileGroup")) {
            if (text(g, "groupId").equals(request.required("profileGroupId"))) {
                group = g;
            }
        }
        if (group == null) {
            throw new BackendServer.Fault("Unknown profile group " + request.field("profileGroupId"));
        }
        Element account = account(username);
        if (account == null) {
            oAuthStatus(body, "The sign-in has expired or was not completed");
            return;
        }
        Element attributes = account.element("attributes");
        Element person = person("emailAddress", text(attributes, "mail"));
        if (person == null) {
            person = data().element("people").addElement("person");
            int next = 1000;
            for (Element p : data().element("people").elements("person")) {
                String id = text(p, "personId");
                if (id != null) {
                    next = Math.max(next, Integer.parseInt(id));
                }
            }
            set(person, "personId", String.valueOf(next + 1));
            set(person, "emailAddress", text(attributes, "mail"));
            set(person, "password", newPassword());
            set(person, "firstName", text(attributes, "first_name"));
            set(person, "surname", text(attributes, "last_name"));
            set(person, "optOut", "N");
        }
        if (account.element("roleNames") != null) {
            if (person.element("roleNames") != null) {
                person.remove(person.element("roleNames"));
            }
            copy(account.element("roleNames"), person);
        }
        Element response = body.addElement("userLoginOAuthResponse");
        for (String field : new String[] {"personId", "password", "firstName", "surname", "emailAddress"}) {
            add(response, field, text(person, field));
        }
        tokens(text(account, "username"), response);
        Element authed = response.addElement("authedProfileIds");
        for (Element profile : group.element("profiles").elements("profile")) {
            Element matching = profile.element("matchingRoles");
            boolean allowed = matching == null;
            for (Element role : matching == null ? new java.util.ArrayList<Element>() : matching.elements()) {
                for (Element held : account.element("roleNames") == null ? new java.util.ArrayList<Element>() : account.element("roleNames").elements()) {
                    allowed |= role.getText().trim().equals(held.getText().trim());
                }
            }
            if (allowed) {
                add(authed, "profileId", text(profile, "profileId"));
            }
        }
    }

    /** oAuthToken{authorizationCode, orgCode, orgMobilePassword, serviceAccessId, platform, callbackURLType} -> oAuthTokenResponse{accessToken, refreshToken, tokenType, expiresIn}, or oAuthReturnStatus E. */
    static void oAuthToken(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        String username = oAuthCodes.remove(request.required("authorizationCode"));
        if (username == null) {
            oAuthStatus(body, "The sign-in has expired or was not completed");
            return;
        }
        tokens(username, body.addElement("oAuthTokenResponse"));
    }

    /** oAuthRefresh{refreshToken, orgCode, orgMobilePassword, serviceAccessId, platform, callbackURLType} -> oAuthRefreshResponse{accessToken, refreshToken, tokenType, expiresIn} (the old refresh token is spent), or oAuthReturnStatus E. */
    static void oAuthRefresh(BackendServer.Request request, Element body) throws BackendServer.Fault {
        checkOrg(request);
        String username = refreshTokens.remove(request.required("refreshToken"));
        if (username == null) {
            oAuthStatus(body, "The refresh token is not valid");
            return;
        }
        tokens(username, body.addElement("oAuthRefreshResponse"));
    }

    /**
     * listAvailableOrganisationsRequest{orgCode, password} of the universal app's master
     * organisation -> listAvailableOrganisationsResponse{labels{mainLabel, secondaryLabel,
     * searchLabel}, appSelection, organisations: organisation{appIcon, orgCode, appName,
     * orgMobilePassword, dcUrl, appAliases}...}, or a fault for another organisation.
     */
    static void listOrganisations(BackendServer.Request request, Element body) throws BackendServer.Fault {
        Element universal = data().element("universalApp");
        if (!text(universal, "orgCode").equals(request.field("orgCode"))) {
            throw new BackendServer.Fault("Unknown organisation " + request.field("orgCode"));
        }
        Element response = body.addElement("listAvailableOrganisationsResponse");
        copy(universal.element("labels"), response);
        copy(universal.element("appSelection"), response);
        copy(universal.element("organisations"), response);
    }

    /** Issues an access token (an hour) and a refresh token for the account, under parent. */
    static void tokens(String username, Element parent) {
        String access = newToken();
        String refresh = newToken();
        accessTokens.put(access, new String[] {username, String.valueOf(System.currentTimeMillis() + 3600 * 1000L)});
        refreshTokens.put(refresh, username);
        add(parent, "accessToken", access);
        add(parent, "refreshToken", refresh);
        add(parent, "tokenType", "Bearer");
        add(parent, "expiresIn", "3600");
    }

    static String liveAccessUser(String token) {
        String[] entry = token == null ? null : accessTokens.get(token);
        return entry != null && Long.parseLong(entry[1]) > System.currentTimeMillis() ? entry[0] : null;
    }

    static void oAuthStatus(Element body, String desc) {
        Element status = body.addElement("oAuthReturnStatus");
        add(status, "type", "E");
        add(status, "oAuthErrorDesc", desc);
    }

    /** The directory account with this username (any case), or null. */
    static Element account(String username) {
        if (username == null) {
            return null;
        }
        for (Element a : data().element("directory").elements("account")) {
            if (username.equalsIgnoreCase(text(a, "username"))) {
                return a;
            }
        }
        return null;
    }

    /** The account when the password is its own, else null. */
    static Element signIn(String username, String password) {
        Element account = account(username);
        return account != null && password != null && password.equals(text(account, "password")) ? account : null;
    }

    /** The username a token this server signed was issued to, or null. */
    static String tokenUser(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3 || !sign(parts[0] + "." + parts[1]).equals(parts[2])) {
            return null;
        }
        String claims = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        int at = claims.indexOf("\"username\":\"");
        return at < 0 ? null : claims.substring(at + 12, claims.indexOf('"', at + 12));
    }

    static String cookie(BackendServer.Request request, String name) {
        String header = request.header("Cookie");
        if (header != null) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(name)) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    static String base64(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(tokenKey, "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String newPassword() {
        String letters = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        return sb.toString();
    }
}
