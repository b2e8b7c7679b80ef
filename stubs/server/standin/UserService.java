// STAND-IN server of the app's web services, not the real service: the PHP web service wsUser.php
// (login, password recovery, countries, registration, device, terms).

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the PHP web service wsUser.php (ActivityMain.userURL): form POST, the field "tag"
 * picks the method, the answer carries its data under the tag's name.
 */
class UserService {

    static final String SCRIPT = "wsUser.php";

    private final StandInServer server;
    private final Store store;

    UserService(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register() {
        server.php(SCRIPT, "getLogin", this::getLogin);
        server.php(SCRIPT, "passwordRecovery", this::passwordRecovery);
        server.php(SCRIPT, "getCountry", this::getCountry);
        server.php(SCRIPT, "registerUser", this::registerUser);
        server.php(SCRIPT, "putDeviceInfo", this::putDeviceInfo);
        server.php(SCRIPT, "termsAndPolicy", this::termsAndPolicy);
    }

    /**
     * getLogin: fields email, pass. Answer {"getLogin":[{...}]}: response 1 and the user's data, or
     * response 0 and a message when the e-mail is unknown or the password is wrong.
     */
    private JsonElement getLogin(StandInServer.Request request) {
        String email = request.field("email").trim();
        String pass = request.field("pass");
        JsonObject row = new JsonObject();
        Store.User user = store.userByEmail(email);
        if (email.isEmpty() || pass.isEmpty()) {
            row.addProperty("response", 0);
            row.addProperty("message", "Ingrese su correo y su contrase\u00f1a");
        } else if (user == null || user.password == null || !user.password.equals(pass)) {
            row.addProperty("response", 0);
            row.addProperty("message", "Usuario o contrase\u00f1a incorrectos");
        } else {
            Store.Country country = store.country(user.idCountry);
            row.addProperty("response", 1);
            row.addProperty("idUser", user.idUser);
            row.addProperty("idCompany", user.idCompany);
            row.addProperty("firstName", user.firstName);
            row.addProperty("lastName", user.lastName);
            row.addProperty("pictureUrl", user.pictureUrl);
            // The site of the user is this server; the app appends "/" and calls its page methods there.
            row.addProperty("nectarUrl", server.baseAddress());
            row.addProperty("nectarToken", user.token);
            row.addProperty("nectarUserName", user.necUser == null ? "" : user.necUser);
            row.addProperty("idCountry", user.idCountry);
            row.addProperty("apiKeyConnect", country == null ? "" : country.apiKey);
            row.addProperty("selfManagement", String.valueOf(user.selfManagement));
            row.addProperty("paymentQr", String.valueOf(user.paymentQr));
            row.addProperty("syncNectar", String.valueOf(user.syncNectar));
        }
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject answer = new JsonObject();
        answer.add("getLogin", rows);
        return answer;
    }

    /**
     * passwordRecovery: field email. Answer {"passwordRecovery": true} and a recovery mail in the
     * store's mails, or {"passwordRecovery": false, "message": ...} for an unknown e-mail.
     */
    private JsonElement passwordRecovery(StandInServer.Request request) {
        String email = request.field("email").trim();
        Store.User user = store.userByEmail(email);
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("passwordRecovery", false);
            answer.addProperty("message", "El correo no est\u00e1 registrado");
        } else {
            Store.Mail mail = new Store.Mail();
            mail.to = user.email;
            mail.subject = "Recuperaci\u00f3n de contrase\u00f1a";
            mail.date = Json.now();
            store.mails.add(mail);
            answer.addProperty("passwordRecovery", true);
            answer.addProperty("message", "Se envi\u00f3 un correo a " + user.email);
        }
        return answer;
    }

    /** getCountry: no fields. Answer {"getCountry":[{"idCountry","name","iso"}]} ordered by name. */
    private JsonElement getCountry(StandInServer.Request request) {
        List<Store.Country> countries = new ArrayList<>(store.countries);
        countries.sort(Comparator.comparing(country -> country.name == null ? "" : country.name));
        JsonArray rows = new JsonArray();
        for (Store.Country country : countries) {
            JsonObject row = new JsonObject();
            row.addProperty("idCountry", country.idCountry);
            row.addProperty("name", country.name);
            row.addProperty("iso", country.iso);
            rows.add(row);
        }
        JsonObject answer = new JsonObject();
        answer.add("getCountry", rows);
        return answer;
    }

    /**
     * registerUser (the sign-up form): fields firstName, lastName, email, pass, idCountry.
     * Answer {"registerUser":{"response":1,"idUser":..,"message":..}}; response 0 and a message
     * when a field is missing, the e-mail is malformed or already used, or the country is unknown.
     * The new user can sign in with getLogin at once.
     */
    private JsonElement registerUser(StandInServer.Request request) {
        String firstName = request.field("firstName").trim();
        String lastName = request.field("lastName").trim();
        String email = request.field("email").trim();
        String pass = request.field("pass");
        String idCountry = request.field("idCountry").trim();
        JsonObject result = new JsonObject();
        String refusal = null;
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty() || pass.isEmpty() || idCountry.isEmpty()) {
            refusal = "Complete todos los campos";
        } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            refusal = "El correo no es v\u00e1lido";
        } else if (store.userByEmail(email) != null) {
            refusal = "El correo ya est\u00e1 registrado";
        } else if (store.country(idCountry) == null) {
            refusal = "El pa\u00eds no es v\u00e1lido";
        }
        if (refusal != null) {
            result.addProperty("response", 0);
            result.addProperty("message", refusal);
        } else {
            Store.User user = new Store.User();
            user.idUser = store.nextUserId();
            user.firstName = firstName;
            user.lastName = lastName;
            user.email = email;
            user.password = pass;
            user.idCountry = idCountry;
            user.token = UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
            user.dateCreated = Json.now();
            store.users.add(user);
            result.addProperty("response", 1);
            result.addProperty("idUser", user.idUser);
            result.addProperty("message", "Usuario registrado");
        }
        JsonObject answer = new JsonObject();
        answer.add("registerUser", result);
        return answer;
    }

    /**
     * putDeviceInfo: fields idUser, model, systemName, systemVersion, token (push token), type,
     * uuid. Registers the device (known by its push token) for the user and answers
     * {"putDeviceInfo":{...}} with the device's id, the session flag (1 once when the device's
     * session was closed elsewhere), the app's current version code, the payment address (this
     * server), the user's api key and sync flag, and the terms and policy with whether the user
     * still has to accept them. An unknown user or a missing token is refused (response 0).
     */
    private JsonElement putDeviceInfo(StandInServer.Request request) {
        Store.User user = store.userById(request.field("idUser").trim());
        String token = request.field("token").trim();
        JsonObject answer = new JsonObject();
        if (user == null || token.isEmpty()) {
            answer.addProperty("response", 0);
            answer.addProperty("message", user == null ? "Usuario no encontrado" : "Falta el token del dispositivo");
            return answer;
        }
        Store.Device device = store.deviceByToken(token);
        if (device == null) {
            device = new Store.Device();
            device.idMobileDevice = store.nextDeviceId();
            device.token = token;
            store.devices.add(device);
        }
        device.idUser = user.idUser;
        device.model = request.field("model");
        device.systemName = request.field("systemName");
        device.systemVersion = request.field("systemVersion");
        device.type = request.field("type");
        device.uuid = request.field("uuid");
        device.lastRegistration = Json.now();
        int deviceSession = device.closeSession;
        device.closeSession = 0;

        Store.App app = store.app;
        Store.Country country = store.country(user.idCountry);
        JsonObject info = new JsonObject();
        info.addProperty("idMobileDevice", device.idMobileDevice);
        info.addProperty("deviceSession", deviceSession);
        info.addProperty("androidCodeVersion", app.androidCodeVersion);
        info.addProperty("paymentUrl", server.baseAddress() + app.paymentPath);
        info.addProperty("apiKeyConnect", country == null ? "" : country.apiKey);
        info.addProperty("syncNectar", String.valueOf(user.syncNectar));
        info.add("hasTerms", new JsonPrimitive(app.terms.id > 0 && user.acceptedTerms != app.terms.id));
        info.add("hasPolicy", new JsonPrimitive(app.policy.id > 0 && user.acceptedPolicy != app.policy.id));
        info.addProperty("terms", app.terms.text);
        info.addProperty("policy", app.policy.text);
        info.addProperty("idTerm", app.terms.id);
        info.addProperty("idPolicy", app.policy.id);
        answer.addProperty("response", 1);
        answer.add("putDeviceInfo", info);
        return answer;
    }

    // ---------------------------------------------------------------- tab 1 (cards)

    /**
     * termsAndPolicy: fields idUser, idTerms, idPolicy ("0" for the one not accepted). Records
     * that the user accepted the current terms and/or policy of the store's app, so putDeviceInfo
     * stops asking for them. Answer {"termsCreated":1}; 0 and a message for an unknown user, an id
     * that is not the current one, or nothing to accept.
     */
    private JsonElement termsAndPolicy(StandInServer.Request request) {
        Store.User user = store.userById(request.field("idUser").trim());
        String idTerms = request.field("idTerms").trim();
        String idPolicy = request.field("idPolicy").trim();
        boolean terms = !idTerms.isEmpty() && !idTerms.equals("0");
        boolean policy = !idPolicy.isEmpty() && !idPolicy.equals("0");
        String refusal = null;
        if (user == null) {
            refusal = "Usuario no encontrado";
        } else if (!terms && !policy) {
            refusal = "No hay nada que aceptar";
        } else if (terms && !idTerms.equals(String.valueOf(store.app.terms.id))
                || policy && !idPolicy.equals(String.valueOf(store.app.policy.id))) {
            refusal = "El documento ya no est\u00e1 vigente";
        }
        JsonObject answer = new JsonObject();
        if (refusal != null) {
            answer.addProperty("termsCreated", 0);
            answer.addProperty("message", refusal);
            return answer;
        }
        if (terms) {
            user.acceptedTerms = store.app.terms.id;
        }
        if (policy) {
            user.acceptedPolicy = store.app.policy.id;
        }
        answer.addProperty("termsCreated", 1);
        return answer;
    }
}
