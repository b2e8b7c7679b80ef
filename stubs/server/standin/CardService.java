package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the card services of tab 1: the PHP web service wsDriverCardsIntegration.php (the
 * cards a user registered by number and PIN) and the site's page methods on cards (restAppMobile.aspx:
 * the card list with the surveys pending, card validation, sub-accounts, balance requests).
 */
class CardService {

    static final String SCRIPT = "wsDriverCardsIntegration.php";
    private static final double LITRES_PER_GALLON = 3.785411784;

    private final StandInServer server;
    private final Store store;

    CardService(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register() {
        server.php(SCRIPT, "getDriverCards", this::getDriverCards);
        server.php(SCRIPT, "registerDriverCard2", this::registerDriverCard2);
        server.page("getCardsWithFeedback", request -> cards(request, true));
        server.page("getCards", request -> cards(request, false));
        server.page("getCardSubaccounts", this::getCardSubaccounts);
        server.page("sendBalanceRequest", this::sendBalanceRequest);
    }

    /** getDriverCards: field idUser. Answer {"response":1,"cards":[{idUser,cardNumber,pin}]}; 0 for an unknown user. */
    private JsonElement getDriverCards(StandInServer.Request request) {
        String idUser = request.field("idUser").trim();
        JsonObject answer = new JsonObject();
        if (store.userById(idUser) == null) {
            answer.addProperty("response", 0);
            answer.addProperty("message", "Usuario no encontrado");
            return answer;
        }
        JsonArray cards = new JsonArray();
        for (Store.DriverCard driverCard : store.driverCards) {
            if (driverCard.idUser.equals(idUser)) {
                JsonObject row = new JsonObject();
                row.addProperty("idUser", driverCard.idUser);
                row.addProperty("cardNumber", driverCard.cardNumber);
                row.addProperty("pin", driverCard.pin);
                cards.add(row);
            }
        }
        answer.addProperty("response", 1);
        answer.add("cards", cards);
        return answer;
    }

    /**
     * registerDriverCard2: fields idUser, cardNumber, pin, necCardBin. Registers the card for the
     * user; response 0 and a message for an unknown user, an unknown card, a wrong PIN, a card that
     * is not active or one the user has already.
     */
    private JsonElement registerDriverCard2(StandInServer.Request request) {
        String idUser = request.field("idUser").trim();
        String number = request.field("cardNumber").trim();
        String pin = request.field("pin").trim();
        Store.Card card = store.card(number);
        String refusal = null;
        if (store.userById(idUser) == null) {
            refusal = "Usuario no encontrado";
        } else if (card == null || !card.pin.equals(pin)) {
            refusal = "Número de tarjeta o PIN incorrectos";
        } else if (!card.status.equals("1")) {
            refusal = "La tarjeta no está activa";
        } else {
            for (Store.DriverCard driverCard : store.driverCards) {
                if (driverCard.idUser.equals(idUser) && driverCard.cardNumber.equals(number)) {
                    refusal = "La tarjeta ya está registrada";
                }
            }
        }
        JsonObject answer = new JsonObject();
        if (refusal != null) {
            answer.addProperty("response", 0);
            answer.addProperty("message", refusal);
            return answer;
        }
        Store.DriverCard driverCard = new Store.DriverCard();
        driverCard.idUser = idUser;
        driverCard.cardNumber = number;
        driverCard.pin = pin;
        store.driverCards.add(driverCard);
        answer.addProperty("response", 1);
        answer.addProperty("message", "Tarjeta registrada");
        return answer;
    }

    /**
     * getCardsWithFeedback (withFeedback) and getCards: body {"parameters":[...]} with username?
     * and token? (a Nectar user), cardnumber and pin (comma-joined lists in the same order),
     * email?, add ("1": validate the cards given before they are added), neccardbin. The caller
     * is the user of the token, else of the e-mail; a user name must be that user's Nectar name.
     * The answer holds the cards given whose PIN is right, or for a Nectar user who gives none the
     * cards of the company; with add "1" a card that is unknown or has another PIN refuses the
     * whole request. The card
     * list also carries, under "notifications", the surveys the user has pending, and leaves out
     * the cards hidden from the app.
     */
    private JsonElement cards(StandInServer.Request request, boolean withFeedback) {
        Map<String, String> p = request.parameters();
        String token = p.getOrDefault("token", "").trim();
        String username = p.getOrDefault("username", "").trim();
        Store.User user = !token.isEmpty() ? store.userByToken(token) : store.userByEmail(p.get("email"));
        if (user == null || !username.isEmpty() && !username.equals(user.necUser)) {
            return refusal("Sesión no válida");
        }
        List<String> numbers = split(p.get("cardnumber"));
        List<String> pins = split(p.get("pin"));
        boolean validate = "1".equals(p.get("add"));
        if (validate && numbers.isEmpty()) {
            return refusal("Ingrese el número de tarjeta y el PIN");
        }
        List<Store.Card> found = new ArrayList<>();
        if (!user.necUser.isEmpty() && numbers.isEmpty()) {
            for (Store.Card card : store.cards) {
                if (card.necKanji == user.idCompany) {
                    found.add(card);
                }
            }
        } else {
            for (int i = 0; i < numbers.size(); i++) {
                Store.Card card = store.card(numbers.get(i));
                if (card != null && i < pins.size() && card.pin.equals(pins.get(i))) {
                    found.add(card);
                } else if (validate) {
                    return refusal("Número de tarjeta o PIN incorrectos");
                }
            }
        }
        JsonArray cards = new JsonArray();
        for (Store.Card card : found) {
            if (withFeedback && "0".equals(card.showInApp))
                continue; // hidden from the app's card list; the settings list (getCards) shows it
            cards.add(cardJson(card));
        }
        JsonObject d = new JsonObject();
        d.addProperty("response", true);
        d.add("cards", cards);
        if (withFeedback) {
            d.add("notifications", pendingSurveys(user));
        }
        return d;
    }

    /**
     * getCardSubaccounts: body {pCardNumber, pPin, pNecSeed, pNecKaeru, pNecKanji?, pNecKabus?}.
     * Answer {"response":true,"subAccounts":[...]}: the accounts of the card; an unknown card or a
     * wrong PIN gets response false, a message and subAccounts null.
     */
    private JsonElement getCardSubaccounts(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.Card card = store.card(Json.text(body, "pCardNumber").trim());
        JsonObject d = new JsonObject();
        if (card == null || !card.pin.equals(Json.text(body, "pPin").trim())) {
            d.addProperty("response", false);
            d.addProperty("message", "Número de tarjeta o PIN incorrectos");
            d.add("subAccounts", JsonNull.INSTANCE);
            return d;
        }
        JsonArray accounts = new JsonArray();
        for (Store.SubAccount account : store.subAccounts) {
            if (account.cardNumber.equals(card.number)) {
                accounts.add(subAccountJson(card, account));
            }
        }
        d.addProperty("response", true);
        d.add("subAccounts", accounts);
        return d;
    }

    /**
     * sendBalanceRequest: body {cardNumber, pin, necSeed, necKaeru, balanceRequest, necMeasure,
     * idMonipak, userMonipak, app}. Keeps the request (pending) in the store's balanceRequests and
     * answers {"responseCode":200,"message":...}; 400 for an unknown card, a wrong PIN, an unknown
     * user or an amount that is not above zero, 403 when the card's accounts take no requests.
     */
    private JsonElement sendBalanceRequest(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.Card card = store.card(Json.text(body, "cardNumber").trim());
        double amount;
        try {
            amount = Double.parseDouble(Json.text(body, "balanceRequest").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        int code = 200;
        String message = "Solicitud enviada";
        if (card == null || !card.pin.equals(Json.text(body, "pin").trim())) {
            code = 400;
            message = "Número de tarjeta o PIN incorrectos";
        } else if (store.userById(Json.text(body, "idMonipak").trim()) == null) {
            code = 400;
            message = "Usuario no encontrado";
        } else if (amount <= 0) {
            code = 400;
            message = "El monto debe ser mayor que cero";
        } else if (!takesRequests(card)) {
            code = 403;
            message = "La tarjeta no admite solicitudes de saldo";
        } else {
            Store.BalanceRequest balanceRequest = new Store.BalanceRequest();
            int next = 1;
            for (Store.BalanceRequest old : store.balanceRequests) {
                next = Math.max(next, old.necRequest + 1);
            }
            balanceRequest.necRequest = next;
            balanceRequest.cardNumber = card.number;
            balanceRequest.necSeed = card.necSeed;
            balanceRequest.necKaeru = card.necKaeru;
            balanceRequest.necMeasure = Json.text(body, "necMeasure");
            balanceRequest.requestAmount = amount;
            balanceRequest.requestDate = Json.now();
            balanceRequest.idMonipak = Json.text(body, "idMonipak");
            balanceRequest.userMonipak = Json.text(body, "userMonipak");
            balanceRequest.app = Json.text(body, "app");
            store.balanceRequests.add(balanceRequest);
        }
        JsonObject d = new JsonObject();
        d.addProperty("responseCode", code);
        d.addProperty("message", message);
        return d;
    }

    private boolean takesRequests(Store.Card card) {
        for (Store.SubAccount account : store.subAccounts) {
            if (account.cardNumber.equals(card.number) && account.enableBalanceRequest) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- answers

    JsonObject cardJson(Store.Card card) {
        JsonObject c = new JsonObject();
        c.addProperty("nec_kanji", String.valueOf(card.necKanji));
        c.addProperty("nec_kabus", String.valueOf(card.necKabus));
        c.addProperty("nec_seed", String.valueOf(card.necSeed));
        c.addProperty("nec_kaeru", String.valueOf(card.necKaeru));
        c.addProperty("idGiftCard", card.idGiftCard);
        c.addProperty("idCard", card.idGiftCard);
        c.addProperty("name", card.name);
        c.addProperty("cardName", card.cardName);
        c.addProperty("colorCode", card.colorCode);
        c.addProperty("idMerchant", card.idMerchant);
        c.addProperty("merchant", card.merchant);
        c.addProperty("merchantCategory", card.merchantCategory);
        c.addProperty("idMerchantCategory", card.idMerchantCategory);
        c.addProperty("foto", card.foto);
        c.addProperty("balanceF", balance(card.necMeasure, card.amount, card.litres));
        c.addProperty("transferMoney", "0");
        c.addProperty("payBills", "0");
        c.addProperty("idCardType", "1");
        c.addProperty("cardType", "Combustible");
        c.addProperty("idCurrency", "1");
        c.addProperty("currencySymbol", store.formatInformation.currencySymbol);
        c.addProperty("bgImage", card.bgImage);
        c.addProperty("number", card.number);
        c.addProperty("showInApp", card.showInApp);
        c.addProperty("necMeasure", card.necMeasure);
        c.addProperty("fuelGlsF", volume(card.litres / LITRES_PER_GALLON));
        c.addProperty("fuelLtsF", volume(card.litres));
        c.addProperty("amountF", money(card.amount));
        c.addProperty("enableMovements", card.enableMovements ? "1" : "0");
        c.addProperty("enableCardOperation", card.enableCardOperation ? "1" : "0");
        c.addProperty("status", card.status);
        c.addProperty("PINChanged", String.valueOf(card.pinChanged));
        c.addProperty("typeKaeru", card.typeKaeru);
        c.addProperty("sabisuData", card.sabisuData);
        c.addProperty("kaeruName", card.kaeruName);
        c.addProperty("readerHodos", card.readerHodos);
        c.addProperty("codeUntenshyu", card.codeUntenshyu);
        c.addProperty("pinUntenshyu", card.pinUntenshyu);
        c.addProperty("kusaiPayment", card.kusaiPayment);
        c.addProperty("paymentQr", card.paymentQr);
        c.addProperty("restrictions", card.restrictions);
        c.addProperty("hodos", card.hodos);
        JsonArray products = new JsonArray();
        for (Store.ProductList product : card.listProduct) {
            JsonObject row = new JsonObject();
            row.addProperty("necList", product.necList);
            row.addProperty("nameList", product.nameList);
            products.add(row);
        }
        c.add("listProduct", products);
        return c;
    }

    private JsonObject subAccountJson(Store.Card card, Store.SubAccount account) {
        JsonObject a = new JsonObject();
        a.addProperty("necKanji", card.necKanji);
        a.addProperty("necKabus", card.necKabus);
        a.addProperty("necKimi", account.necKimi);
        a.addProperty("necSeed", card.necSeed);
        a.addProperty("necKaeru", card.necKaeru);
        a.addProperty("sabisu", account.sabisu);
        a.addProperty("idCardVirtual", account.idCardVirtual);
        a.addProperty("idGiftCard", card.idGiftCard);
        a.addProperty("card", card.number);
        a.addProperty("cardStatus", account.cardStatus);
        a.addProperty("idUser", account.idUser);
        a.addProperty("user", account.user);
        a.addProperty("idMerchant", card.idMerchant);
        a.addProperty("merchant", card.merchant);
        a.addProperty("dateCreated", account.dateCreated);
        String balance = balance(card.necMeasure, account.amount, account.litres);
        a.addProperty("balance", balance);
        a.addProperty("balanceF", balance);
        a.addProperty("limit", account.limit);
        a.addProperty("limitType", account.limitType);
        a.addProperty("limitTypeName", account.limitTypeName);
        a.addProperty("status", account.status);
        a.addProperty("expiredDate", account.expiredDate);
        a.addProperty("email", account.email);
        a.addProperty("alias", account.alias);
        a.addProperty("icon", "");
        a.addProperty("allowCharge", "1");
        a.addProperty("notification", "0");
        a.addProperty("number", account.number);
        a.addProperty("fuelGlsF", volume(account.litres / LITRES_PER_GALLON));
        a.addProperty("fuelLtsF", volume(account.litres));
        a.addProperty("amount", String.format(Locale.US, "%.2f", account.amount));
        a.addProperty("amountF", money(account.amount));
        a.addProperty("allocationAmount", money(account.amount));
        a.addProperty("enableCardOpActive", "1");
        a.addProperty("enableCardOpSuspend", "1");
        a.addProperty("allocationName", account.alias);
        a.addProperty("allocationLevel", "1");
        a.addProperty("allocationBalanceF", money(account.amount));
        a.addProperty("allocationFuelGlsF", volume(account.litres / LITRES_PER_GALLON));
        a.addProperty("allocationFuelLtsF", volume(account.litres));
        a.addProperty("minTrail", account.minTrail);
        a.addProperty("maxTrail", account.maxTrail);
        a.addProperty("enableBalanceRequest", account.enableBalanceRequest ? "1" : "0");
        a.addProperty("userBalanceRequest", account.user);
        a.addProperty("enableMovements", card.enableMovements ? "1" : "0");
        return a;
    }

    /** The surveys addressed to the user that still have an unanswered question. */
    private JsonArray pendingSurveys(Store.User user) {
        JsonArray notifications = new JsonArray();
        for (Store.Notification notification : store.notifications) {
            boolean asked = false;
            for (String email : notification.users) {
                asked |= email.equalsIgnoreCase(user.email);
            }
            int answered = 0;
            for (Store.SurveyAnswer answer : store.surveyAnswers) {
                if (answer.idNotification == notification.idNotification && user.email.equalsIgnoreCase(answer.email)) {
                    answered++;
                }
            }
            if (!asked || answered >= notification.questions.size()) {
                continue;
            }
            JsonArray questions = new JsonArray();
            for (Store.Question question : notification.questions) {
                JsonObject row = new JsonObject();
                row.addProperty("IdNotification", notification.idNotification);
                row.addProperty("IdQuestion", question.idQuestion);
                row.addProperty("Question", question.question);
                row.addProperty("ShowInputMessage", question.showInputMessage);
                questions.add(row);
            }
            JsonObject item = new JsonObject();
            item.addProperty("IdNotification", notification.idNotification);
            item.addProperty("Title", notification.title);
            item.add("QuestionDetail", questions);
            notifications.add(item);
        }
        return notifications;
    }

    private static JsonObject refusal(String message) {
        JsonObject d = new JsonObject();
        d.addProperty("response", false);
        d.addProperty("message", message);
        return d;
    }

    private static List<String> split(String list) {
        List<String> items = new ArrayList<>();
        if (list != null && !list.trim().isEmpty()) {
            for (String item : Arrays.asList(list.split(","))) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /** The balance as the card counts it: money, litres or gallons. */
    private String balance(String necMeasure, double amount, double litres) {
        switch (necMeasure) {
            case "30":
                return money(amount);
            case "20":
                return volume(litres / LITRES_PER_GALLON);
            default:
                return volume(litres);
        }
    }

    private String money(double value) {
        return String.format(Locale.US, "%,." + store.formatInformation.amountDecimalDigits + "f", value);
    }

    private String volume(double value) {
        return String.format(Locale.US, "%,." + store.formatInformation.volumeDecimalDigits + "f", value);
    }
}
