// STAND-IN server of the app's web services, not the real service: the card services of tab 1 and
// the card detail (cards, transactions, sub-accounts, balance requests, restrictions, REST Sabisu).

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
 * the card list with the surveys pending, card validation, sub-accounts, balance requests); for the
 * card detail, its transactions, sub-accounts, the balance requests to answer, the restrictions of a
 * unit (TrackingTokens.aspx) and the services of a service set (REST api/v1/Sabisu, for a
 * sub-account and for the create-unit form of self-management).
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
        server.page("getTransactions", request -> transactions(nectarCard(request.body()), request.body()));
        server.page("getCardTransactions", request -> transactions(cardWithPin(request.body()), request.body()));
        server.page("getSubaccounts", this::getSubaccounts);
        server.page("addSubaccount", this::addSubaccount);
        server.page("getBalanceRequest", this::getBalanceRequest);
        server.page("approveBalanceRequest", request -> answerBalanceRequest(request.body(), true));
        server.page("revokeBalanceRequest", request -> answerBalanceRequest(request.body(), false));
        server.page("GetKimiRestrictionDetails", this::restrictionDetails);
        server.rest("GET", "Sabisu", this::sabisu);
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
        boolean pinOk = card != null && card.pin.equals(Json.text(body, "pPin").trim());
        return subAccounts(pinOk ? card : null, "Número de tarjeta o PIN incorrectos");
    }

    /** The card's accounts {"response":true,"subAccounts":[...]}; without a card, response false, the refusal and null. */
    private JsonObject subAccounts(Store.Card card, String refusal) {
        JsonObject d = new JsonObject();
        if (card == null) {
            d.addProperty("response", false);
            d.addProperty("message", refusal);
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
        } else if (requestAccount(card, Json.text(body, "idMonipak").trim()) == null) {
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
            balanceRequest.necKimi = requestAccount(card, Json.text(body, "idMonipak").trim()).necKimi;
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

    /** The card's account a request of the user is for: the user's own, else the first that takes requests. */
    private Store.SubAccount requestAccount(Store.Card card, String idUser) {
        Store.SubAccount found = null;
        for (Store.SubAccount account : store.subAccounts) {
            if (account.cardNumber.equals(card.number) && account.enableBalanceRequest
                    && (found == null || account.idUser.equals(idUser) && !found.idUser.equals(idUser))) {
                found = account;
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- card detail

    /** The Nectar user of a session: the token's user, whose Nectar name must be the one given. */
    private Store.User nectarUser(String token, String userName) {
        Store.User user = store.userByToken(token.trim());
        return user != null && !user.necUser.isEmpty() && user.necUser.equals(userName.trim()) ? user : null;
    }

    /** The card of the session's Nectar user (pUserName, pToken) with the keys pNecKanji, pNecKabus, pNecSeed, pNecKaeru. */
    private Store.Card nectarCard(JsonObject body) {
        Store.User user = nectarUser(Json.text(body, "pToken"), Json.text(body, "pUserName"));
        for (Store.Card card : store.cards) {
            if (user != null && store.ownsCard(user, card) && (card.necKanji + "/" + card.necKabus + "/" + card.necSeed + "/" + card.necKaeru)
                    .equals(Json.text(body, "pNecKanji") + "/" + Json.text(body, "pNecKabus") + "/" + Json.text(body, "pNecSeed") + "/" + Json.text(body, "pNecKaeru")))
                return card;
        }
        return null;
    }

    /** The card pCardNumber when pPin is its PIN. */
    private Store.Card cardWithPin(JsonObject body) {
        Store.Card card = store.card(Json.text(body, "pCardNumber").trim());
        return card != null && card.pin.equals(Json.text(body, "pPin").trim()) ? card : null;
    }

    private Store.SubAccount account(String cardNumber, String idCardVirtual, int necKimi) {
        for (Store.SubAccount account : store.subAccounts) {
            if (account.cardNumber.equals(cardNumber) && (account.idCardVirtual.equals(idCardVirtual) || account.necKimi == necKimi))
                return account;
        }
        return null;
    }

    /**
     * getTransactions (the card of a Nectar user's session) and getCardTransactions (the card by
     * number and PIN): the card's transactions of the last pPeriod days, newest first. Answer
     * {"response":true,"transactions":[...]}; an unknown card gets response false, a message and
     * transactions null.
     */
    private JsonElement transactions(Store.Card card, JsonObject body) {
        JsonObject d = new JsonObject();
        if (card == null) {
            d.addProperty("response", false);
            d.addProperty("message", "Tarjeta no encontrada");
            d.add("transactions", JsonNull.INSTANCE);
            return d;
        }
        Integer days = Json.integer(body, "pPeriod");
        String since = Store.daysAgo(days == null ? 30 : days, "00:00:00");
        List<Store.Transaction> found = new ArrayList<>();
        for (Store.Transaction t : store.transactions) {
            if (t.cardNumber.equals(card.number) && t.date.compareTo(since) >= 0)
                found.add(t);
        }
        found.sort((a, b) -> b.date.compareTo(a.date));
        JsonArray rows = new JsonArray();
        for (Store.Transaction t : found)
            rows.add(transactionJson(t));
        d.addProperty("response", true);
        d.add("transactions", rows);
        return d;
    }

    private JsonObject transactionJson(Store.Transaction t) {
        Store.Station station = null;
        for (Store.Station s : store.stations)
            if (s.name.equals(t.station))
                station = s;
        Store.SubAccount account = account(t.cardNumber, t.idCardVirtual, -1);
        // the odometer of the fill before, by the same account
        Store.Transaction last = null;
        for (Store.Transaction o : store.transactions) {
            if (o.cardNumber.equals(t.cardNumber) && o.idCardVirtual.equals(t.idCardVirtual) && o.hodos > 0
                    && o.date.compareTo(t.date) < 0 && (last == null || o.date.compareTo(last.date) > 0))
                last = o;
        }
        JsonObject r = new JsonObject();
        r.addProperty("idTransaction", t.idTransaction);
        r.addProperty("amountF", money(t.amount));
        r.addProperty("date", t.date);
        r.addProperty("category", "Combustible");
        r.addProperty("name", t.station);
        r.addProperty("address", station == null ? "" : station.address);
        r.addProperty("icon", station == null ? "" : station.photo);
        r.addProperty("status", "1");
        r.addProperty("idCardVirtual", t.idCardVirtual);
        r.addProperty("cardVirtual", account == null ? "" : account.number);
        r.addProperty("userRFID", account == null ? "" : account.user);
        r.addProperty("factor", "-1");
        r.addProperty("idtransactionType", "1");
        r.addProperty("transactionTypeName", "Consumo");
        r.addProperty("idterminal", t.terminal);
        r.addProperty("fuelLtsF", volume(t.volume));
        r.addProperty("fuelGlsF", volume(t.volume / LITRES_PER_GALLON));
        r.addProperty("unitType", "1");
        r.addProperty("combustible", t.product);
        r.addProperty("priceL", money(t.amount / t.volume));
        r.addProperty("priceGL", money(t.amount / t.volume * LITRES_PER_GALLON));
        r.addProperty("currencySymbol", store.formatInformation.currencySymbol);
        r.addProperty("refTransaction", t.reference);
        r.addProperty("hodos", t.hodos > 0 ? String.valueOf((long) t.hodos) : "");
        r.addProperty("lastHodo", last == null || t.hodos == 0 ? "" : String.valueOf((long) last.hodos));
        r.addProperty("combustibleLabel", "");
        r.addProperty("xtraData1", "");
        double performance = last == null || t.hodos == 0 ? 0 : (t.hodos - last.hodos) / t.volume;
        r.addProperty("performance", performance > 0 ? String.format(Locale.US, "%.2f km/l", performance) : "");
        r.addProperty("performanceVal", performance);
        r.addProperty("showReceipt", 1);
        r.addProperty("discount", "0.00");
        r.addProperty("subTotal", money(t.amount));
        return r;
    }

    /**
     * getSubaccounts: body {pUserName, pToken, pNecKanji, pNecKabus, pNecSeed, pNecKaeru}, the
     * accounts of a card of the Nectar user's session; answered as getCardSubaccounts.
     */
    private JsonElement getSubaccounts(StandInServer.Request request) {
        return subAccounts(nectarCard(request.body()), "Tarjeta no encontrada");
    }

    /**
     * addSubaccount: body {pCardNumber, pPin, pNecSeed, pNecKaeru, pAlias, pEmail}. Adds an
     * account to the card for the user of the e-mail (when there is one). Answer {responseCode,
     * message}: 400 for a wrong card or PIN or an empty alias or e-mail, 409 for an alias the card
     * has already.
     */
    private JsonElement addSubaccount(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.Card card = cardWithPin(body);
        String alias = Json.text(body, "pAlias").trim();
        String email = Json.text(body, "pEmail").trim();
        JsonObject d = new JsonObject();
        d.addProperty("responseCode", 400);
        if (card == null) {
            d.addProperty("message", "Número de tarjeta o PIN incorrectos");
            return d;
        }
        if (alias.isEmpty() || email.isEmpty()) {
            d.addProperty("message", "Ingrese el alias y el correo");
            return d;
        }
        List<String> ids = new ArrayList<>();
        int necKimi = 0;
        for (Store.SubAccount account : store.subAccounts) {
            if (account.cardNumber.equals(card.number) && account.alias.equalsIgnoreCase(alias)) {
                d.addProperty("responseCode", 409);
                d.addProperty("message", "Ya existe una sub-cuenta con ese alias");
                return d;
            }
            ids.add(account.idCardVirtual);
            necKimi = Math.max(necKimi, account.necKimi);
        }
        Store.SubAccount account = new Store.SubAccount();
        account.idCardVirtual = Store.nextId(ids);
        account.necKimi = necKimi + 1;
        account.cardNumber = card.number;
        account.alias = alias;
        account.email = email;
        Store.User user = store.userByEmail(email);
        if (user != null) {
            account.idUser = user.idUser;
            account.user = user.firstName + " " + user.lastName;
        }
        account.dateCreated = Json.now();
        store.subAccounts.add(account);
        d.addProperty("responseCode", 200);
        d.addProperty("message", "Sub-cuenta creada");
        return d;
    }

    /**
     * getBalanceRequest: body {token, userName, days}. The requests on the cards of the Nectar
     * user's session made in the last days, newest first: {"response":true,"data":[...]}; an
     * invalid session gets response false, a message and data null.
     */
    private JsonElement getBalanceRequest(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.User user = nectarUser(Json.text(body, "token"), Json.text(body, "userName"));
        JsonObject d = new JsonObject();
        if (user == null) {
            d.addProperty("response", false);
            d.addProperty("message", "Sesión no válida");
            d.add("data", JsonNull.INSTANCE);
            return d;
        }
        Integer days = Json.integer(body, "days");
        String since = Store.daysAgo(days == null ? 30 : days, "00:00:00");
        List<Store.BalanceRequest> found = new ArrayList<>();
        for (Store.BalanceRequest r : store.balanceRequests) {
            if (store.ownsCard(user, store.card(r.cardNumber)) && r.requestDate.compareTo(since) >= 0)
                found.add(r);
        }
        found.sort((a, b) -> b.requestDate.compareTo(a.requestDate));
        JsonArray rows = new JsonArray();
        for (Store.BalanceRequest r : found) {
            Store.Card card = store.card(r.cardNumber);
            Store.SubAccount account = account(r.cardNumber, "", r.necKimi);
            JsonObject row = new JsonObject();
            row.addProperty("necRequest", r.necRequest);
            row.addProperty("cardNum", r.cardNumber);
            row.addProperty("necSeed", r.necSeed);
            row.addProperty("necKaeru", r.necKaeru);
            row.addProperty("necMeasure", r.necMeasure);
            row.addProperty("requestDate", r.requestDate);
            row.addProperty("requestAmount", String.format(Locale.US, "%.2f", r.requestAmount));
            row.addProperty("approvedAmount", String.format(Locale.US, "%.2f", r.approvedAmount));
            row.addProperty("approvedUser", r.approvedUser);
            row.addProperty("statusRequest", String.valueOf(r.statusRequest));
            row.addProperty("statusRequestName", r.statusRequest == 1 ? "Pendiente" : r.statusRequest == 2 ? "Aprobada" : "Rechazada");
            row.addProperty("necKimi", r.necKimi);
            row.addProperty("kimiName", account == null ? "" : account.alias);
            row.addProperty("kaeruName", card.kaeruName);
            row.addProperty("measureName", "30".equals(r.necMeasure) ? store.formatInformation.currencySymbol : "20".equals(r.necMeasure) ? "Gls" : "Lts");
            row.addProperty("balance", account == null ? "" : balance(r.necMeasure, account.amount, account.litres));
            row.addProperty("userMonipak", r.userMonipak);
            rows.add(row);
        }
        d.addProperty("response", true);
        d.add("data", rows);
        return d;
    }

    /**
     * approveBalanceRequest (body {necRequest, token, userName, approvedAmount}) and
     * revokeBalanceRequest (body {necRequest, token, userName}), by a Nectar user on a request of
     * the user's cards. Approving moves the amount (as the request counts it) to the account's
     * balance. Answer {response, message}: "ok", or false and why (an invalid session, an unknown
     * request, one already answered, an amount that is not above zero).
     */
    private JsonElement answerBalanceRequest(JsonObject body, boolean approve) {
        Store.User user = nectarUser(Json.text(body, "token"), Json.text(body, "userName"));
        Integer number = Json.integer(body, "necRequest");
        Store.BalanceRequest request = null;
        for (Store.BalanceRequest r : store.balanceRequests) {
            if (number != null && r.necRequest == number && user != null && store.ownsCard(user, store.card(r.cardNumber)))
                request = r;
        }
        double amount;
        try {
            amount = Double.parseDouble(Json.text(body, "approvedAmount").trim());
        } catch (NumberFormatException e) {
            amount = 0;
        }
        String refusal = null;
        if (user == null)
            refusal = "Sesión no válida";
        else if (request == null)
            refusal = "Solicitud no encontrada";
        else if (request.statusRequest != 1)
            refusal = "La solicitud ya fue atendida";
        else if (approve && amount <= 0)
            refusal = "El monto debe ser mayor que cero";
        JsonObject d = new JsonObject();
        d.addProperty("response", refusal == null);
        d.addProperty("message", refusal == null ? "ok" : refusal);
        if (refusal != null)
            return d;
        request.approvedUser = user.necUser;
        request.statusRequest = approve ? 2 : 0;
        if (approve) {
            request.approvedAmount = amount;
            Store.SubAccount account = account(request.cardNumber, "", request.necKimi);
            if ("30".equals(request.necMeasure))
                account.amount += amount;
            else
                account.litres += "20".equals(request.necMeasure) ? amount * LITRES_PER_GALLON : amount;
        }
        return d;
    }

    /**
     * GetKimiRestrictionDetails: body {xRef (the unit, an account's necKimi), xUser, necKabus,
     * necKanji, necRestriction}. The rules of the company's restriction set, then the unit's
     * limit: {"result":true,"DATA":[{TEXT, VALUE}]}; result false and a message for a unit that is
     * not of the company, a user name of no user of it, or a set it doesn't have.
     */
    private JsonElement restrictionDetails(StandInServer.Request request) {
        JsonObject body = request.body();
        Integer necKimi = Json.integer(body, "xRef");
        Integer necRestriction = Json.integer(body, "necRestriction");
        String company = Json.text(body, "necKanji") + "/" + Json.text(body, "necKabus");
        String xUser = Json.text(body, "xUser").trim();
        Store.SubAccount unit = null;
        for (Store.SubAccount account : store.subAccounts) {
            Store.Card card = store.card(account.cardNumber);
            if (necKimi != null && account.necKimi == necKimi && (card.necKanji + "/" + card.necKabus).equals(company))
                unit = account;
        }
        boolean userOk = xUser.isEmpty();
        for (Store.User user : store.users)
            userOk |= xUser.equals(user.necUser) && company.startsWith(user.idCompany + "/");
        Store.RestrictionSet set = null;
        for (Store.RestrictionSet s : store.restrictionSets)
            if (necRestriction != null && s.necRestriction == necRestriction && company.startsWith(s.necKanji + "/"))
                set = s;
        JsonObject d = new JsonObject();
        if (unit == null || !userOk || set == null) {
            d.addProperty("result", false);
            d.addProperty("message", "La unidad no tiene restricciones");
            return d;
        }
        JsonArray rows = new JsonArray();
        for (Store.Rule rule : set.rules)
            rows.add(textValue(rule.text, rule.value));
        rows.add(textValue("Límite " + unit.limitTypeName, unit.limit));
        d.addProperty("result", true);
        d.add("DATA", rows);
        return d;
    }

    private static JsonObject textValue(String text, String value) {
        JsonObject row = new JsonObject();
        row.addProperty("TEXT", text);
        row.addProperty("VALUE", value);
        return row;
    }

    /**
     * GET api/v1/Sabisu?token=&sabisu=&username=, with the country's api key in the header ApiKey:
     * the categories of the service set, each with its products, [{necHata, nameHata,
     * sabisuProducts: [{necProduct, name}]}]. 401 for an unknown session or another country's key.
     */
    private StandInServer.Answer sabisu(StandInServer.Request request) throws StandInServer.Refusal {
        Store.User user = store.userByToken(request.query.getOrDefault("token", ""));
        String username = request.query.getOrDefault("username", "");
        if (user == null || !username.isEmpty() && !username.equals(user.necUser))
            throw new StandInServer.Refusal(401, "Sesión no válida");
        Store.Country country = store.country(user.idCountry);
        if (country == null || !country.apiKey.equals(request.header("ApiKey")))
            throw new StandInServer.Refusal(401, "Clave de API no válida");
        JsonArray categories = new JsonArray();
        for (Store.ServiceCategory category : store.services) {
            if (!String.valueOf(category.necSabisu).equals(request.query.get("sabisu")))
                continue;
            JsonArray products = new JsonArray();
            for (Store.ServiceProduct product : category.products) {
                JsonObject row = new JsonObject();
                row.addProperty("necProduct", product.necProduct);
                row.addProperty("name", product.name);
                products.add(row);
            }
            JsonObject row = new JsonObject();
            row.addProperty("necHata", category.necHata);
            row.addProperty("nameHata", category.nameHata);
            row.add("sabisuProducts", products);
            categories.add(row);
        }
        return StandInServer.Answer.json(200, categories);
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
            notifications.add(surveyJson(notification, notification.questions));
        }
        return notifications;
    }

    /** A survey as the app shows it (notifications of getCardsWithFeedback and getCardsFromQR). */
    static JsonObject surveyJson(Store.Notification notification, List<Store.Question> questions) {
        JsonArray rows = new JsonArray();
        for (Store.Question question : questions) {
            JsonObject row = new JsonObject();
            row.addProperty("IdNotification", notification.idNotification);
            row.addProperty("IdQuestion", question.idQuestion);
            row.addProperty("Question", question.question);
            row.addProperty("ShowInputMessage", question.showInputMessage);
            rows.add(row);
        }
        JsonObject item = new JsonObject();
        item.addProperty("IdNotification", notification.idNotification);
        item.addProperty("Title", notification.title);
        item.add("QuestionDetail", rows);
        return item;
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
