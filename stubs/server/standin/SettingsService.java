// STAND-IN server of the app's web services, not the real service: the account, card and unit
// settings of tab 5.

package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

/**
 * Stand-in for the services of tab 5 (settings): the account (wsUser.php removeUser,
 * updateProfile, updatePassword), the card settings (wsMethods.php hideGiftCard,
 * disableGiftCard; wsDriverCardsIntegration.php cancelDriverCard2) and the unit settings
 * (TrackingTokens.aspx setOilChange on the units of tab 4's store; tab 4's tracking service answers
 * GetKimiTrack, which lists them).
 */
class SettingsService {

    static final String METHODS = "wsMethods.php";

    private final StandInServer server;
    private final Store store;

    SettingsService(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register() {
        server.php(UserService.SCRIPT, "removeUser", this::removeUser);
        server.php(UserService.SCRIPT, "updateProfile", this::updateProfile);
        server.php(UserService.SCRIPT, "updatePassword", this::updatePassword);
        server.php(METHODS, "hideGiftCard", this::hideGiftCard);
        server.php(METHODS, "disableGiftCard", this::disableGiftCard);
        server.php(CardService.SCRIPT, "cancelDriverCard2", this::cancelDriverCard2);
        server.page("setOilChange", this::setOilChange);
    }

    // ---------------------------------------------------------------- the account

    /**
     * removeUser: fields idUser, app, deviceID. Deletes the user with the cards they registered
     * and their devices; they can't sign in after. Answer {"removeUser": true}; false and a
     * message for an unknown user.
     */
    private JsonElement removeUser(StandInServer.Request request) {
        Store.User user = store.userById(request.field("idUser").trim());
        JsonObject answer = new JsonObject();
        answer.addProperty("removeUser", user != null);
        if (user == null) {
            answer.addProperty("message", "Usuario no encontrado");
            return answer;
        }
        store.users.remove(user);
        store.driverCards.removeIf(card -> card.idUser.equals(user.idUser));
        store.devices.removeIf(device -> user.idUser.equals(device.idUser));
        return answer;
    }

    /**
     * updateProfile: fields idUser, firstname, lastname, phone. Answer {"updateProfile": true}; false
     * and a message for an unknown user or an empty name.
     */
    private JsonElement updateProfile(StandInServer.Request request) {
        Store.User user = store.userById(request.field("idUser").trim());
        String firstName = request.field("firstname").trim();
        String lastName = request.field("lastname").trim();
        String refusal = user == null ? "Usuario no encontrado"
                : firstName.isEmpty() || lastName.isEmpty() ? "Ingrese su nombre y su apellido" : null;
        if (refusal == null) {
            user.firstName = firstName;
            user.lastName = lastName;
            user.phone = request.field("phone").trim();
        }
        return result("updateProfile", refusal);
    }

    /**
     * updatePassword: fields idUser, oldpassword, newpassword. The new password signs in from
     * then on. Answer {"updatePassword": true}; false and a message for an unknown user, a wrong
     * old password or an empty new one.
     */
    private JsonElement updatePassword(StandInServer.Request request) {
        Store.User user = store.userById(request.field("idUser").trim());
        String newPassword = request.field("newpassword");
        String refusal = user == null ? "Usuario no encontrado"
                : !request.field("oldpassword").equals(user.password) ? "La contrase\u00f1a actual no es correcta"
                : newPassword.trim().isEmpty() ? "Ingrese la contrase\u00f1a nueva" : null;
        if (refusal == null) {
            user.password = newPassword;
        }
        return result("updatePassword", refusal);
    }

    private static JsonObject result(String tag, String refusal) {
        JsonObject answer = new JsonObject();
        answer.addProperty(tag, refusal == null);
        if (refusal != null) {
            answer.addProperty("message", refusal);
        }
        return answer;
    }

    // ---------------------------------------------------------------- the cards

    /**
     * hideGiftCard: fields idGiftCard, idCardVirtual, showInApp ("0" hides the card from the app's
     * card list, "1" shows it). Answer {"response":"1","message"}; "0" for an unknown card or
     * another value.
     */
    private JsonElement hideGiftCard(StandInServer.Request request) {
        Store.Card card = cardById(request.field("idGiftCard").trim());
        String showInApp = request.field("showInApp").trim();
        String refusal = card == null ? "Tarjeta no encontrada"
                : !showInApp.equals("0") && !showInApp.equals("1") ? "Valor no v\u00e1lido" : null;
        if (refusal == null) {
            card.showInApp = showInApp;
        }
        return response(refusal, showInApp.equals("1") ? "La tarjeta se muestra en la aplicaci\u00f3n" : "La tarjeta se ocult\u00f3");
    }

    /**
     * disableGiftCard: fields idGiftCard, idUser, status (the card's new status, "1" enables it).
     * Answer {"response":"1","message"}; "0" for an unknown user or card, a card that is not the
     * user's, or no status.
     */
    private JsonElement disableGiftCard(StandInServer.Request request) {
        Store.User user = store.userById(request.field("idUser").trim());
        Store.Card card = cardById(request.field("idGiftCard").trim());
        String status = request.field("status").trim();
        String refusal = user == null ? "Usuario no encontrado"
                : card == null || !store.ownsCard(user, card) ? "Tarjeta no encontrada"
                : status.isEmpty() ? "Falta el estado de la tarjeta" : null;
        if (refusal == null) {
            card.status = status;
        }
        return response(refusal, "Estado de la tarjeta actualizado");
    }

    /**
     * cancelDriverCard2: fields cardNumber, idUser. Unlinks the card the user registered.
     * Answer {"response":"1","message"}; "0" when the user has no such card.
     */
    private JsonElement cancelDriverCard2(StandInServer.Request request) {
        String idUser = request.field("idUser").trim();
        String number = request.field("cardNumber").trim();
        boolean removed = store.driverCards.removeIf(card -> card.idUser.equals(idUser) && card.cardNumber.equals(number));
        return response(removed ? null : "La tarjeta no est\u00e1 registrada", "Tarjeta desvinculada");
    }

    private Store.Card cardById(String idGiftCard) {
        for (Store.Card card : store.cards) {
            if (card.idGiftCard != null && card.idGiftCard.equals(idGiftCard)) {
                return card;
            }
        }
        return null;
    }

    private static JsonObject response(String refusal, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("response", refusal == null ? "1" : "0");
        answer.addProperty("message", refusal == null ? message : refusal);
        return answer;
    }

    // ---------------------------------------------------------------- the units

    /**
     * setOilChange: body {xToken, xKimi, xDate ("yyyy-MM-dd"), xFrequency (km)}. Keeps the unit's
     * last oil change and frequency. Answer {"result":"true","MSG"}; "false" and the reason for an
     * unknown token, a unit the user doesn't follow, a date that is not one, or a frequency that is
     * not a whole number above zero.
     */
    private JsonElement setOilChange(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.User user = store.userByToken(Json.text(body, "xToken"));
        Store.Unit unit = store.unit(Json.text(body, "xKimi"));
        Integer frequency = Json.integer(body, "xFrequency");
        String refusal = null;
        if (user == null) {
            refusal = "Sesi\u00f3n no v\u00e1lida";
        } else if (unit == null || !user.idUser.equals(unit.idUser)) {
            refusal = "Unidad no asignada al usuario";
        } else if (frequency == null || frequency <= 0) {
            refusal = "La frecuencia debe ser un n\u00famero mayor que cero";
        } else {
            try {
                LocalDate.parse(Json.text(body, "xDate"));
            } catch (DateTimeParseException e) {
                refusal = "La fecha no es v\u00e1lida";
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("result", String.valueOf(refusal == null));
        d.addProperty("MSG", refusal == null ? "Cambio de aceite registrado" : refusal);
        if (refusal == null) {
            unit.oilChange = Json.text(body, "xDate");
            unit.oilFrequency = frequency;
        }
        return d;
    }
}
