// STAND-IN server of the app's web services, not the real service: the QR payment of tab 3
// (getCardsFromQR and wsDriverPayment.php).

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the QR payment of tab 3: the site's page method restAppMobile.aspx/getCardsFromQR
 * (what the pump's QR code is for) and the payment service wsDriverPayment.php at the store's
 * paymentPath (the paymentUrl that putDeviceInfo answers): driverPayment and revertFromApp.
 */
class PaymentService {

    static final String SCRIPT = "wsDriverPayment.php";

    private final StandInServer server;
    private final Store store;

    PaymentService(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register() {
        server.page("getCardsFromQR", this::getCardsFromQR);
        server.php(SCRIPT, "driverPayment", this::driverPayment);
        server.php(SCRIPT, "revertFromApp", this::revertFromApp);
    }

    /**
     * getCardsFromQR: body {"parameters":[...]} with qr (the text read), cardnumber and pin (the card
     * chosen and its PIN), neccardbin, user (the e-mail), necKaeru (the card's purse). Answer
     * responseCode 200 and the sale waiting behind the QR (station, product, litres, amount, the
     * terminal's codes), the card with what it asks for at the payment, and the payment surveys the
     * user has pending; 404 for a QR of no waiting sale, 400 and a message for a sale already paid,
     * a card that is not the user's or has another PIN, one that can't pay by QR or not this product.
     */
    private JsonElement getCardsFromQR(StandInServer.Request request) {
        Map<String, String> p = request.parameters();
        Store.User user = store.userByEmail(p.get("user"));
        Store.QrSale sale = store.qrSale(p.getOrDefault("qr", "").trim());
        Store.Card card = store.card(p.getOrDefault("cardnumber", "").trim());
        if (sale == null) {
            return answer(404, "C\u00f3digo QR no v\u00e1lido");
        }
        if (sale.idTransaction != null) {
            return answer(400, "La venta ya fue pagada");
        }
        String refusal = cardRefusal(user, card, p.getOrDefault("pin", ""), p.getOrDefault("necKaeru", ""), sale);
        if (refusal != null) {
            return answer(400, refusal);
        }
        Store.Station station = store.station(sale.ns);
        Store.Kaeru product = store.product(sale.kaeruID);
        double price = price(station, sale.kaeruID);
        JsonObject d = answer(200, "OK");
        d.addProperty("posCode", sale.posCode);
        d.addProperty("amount", plain(amount(sale, price), store.formatInformation.amountDecimalDigits));
        d.addProperty("quantity", plain(sale.litres, store.formatInformation.volumeDecimalDigits));
        d.addProperty("price", plain(price, store.formatInformation.priceDecimalDigits));
        d.addProperty("token", sale.token);
        d.addProperty("tk", sale.tk);
        d.addProperty("pc", sale.pump);
        d.addProperty("purpose", sale.purpose);
        d.addProperty("stationName", station.name);
        d.addProperty("item", product.productID);
        d.addProperty("reference", sale.reference);
        d.addProperty("kaeru_selection", "0");
        d.addProperty("type_kaeru_selection", "0");
        d.addProperty("kaeru_integrated", "0");
        d.addProperty("type_kaeru_integrated", "0");
        JsonObject item = new JsonObject();
        item.addProperty("necProduct", product.productID);
        item.addProperty("name", product.name);
        item.addProperty("measure", "Lts");
        // a sale of fuel takes the odometer when the card asks for it
        item.addProperty("validHodos", 1);
        JsonArray products = new JsonArray();
        products.add(item);
        d.add("products", products);
        d.add("notifications", pendingPaymentSurveys(user));
        JsonArray cards = new JsonArray();
        cards.add(cardJson(card));
        d.add("cards", cards);
        return d;
    }

    /**
     * driverPayment: form fields idUser, idGiftCard (the card number), monedero (its purse),
     * posCode, tokenQr, transCode (the sale's reference), amount, quantity, price, odometer,
     * lastOdometer?, codeDriver, pinDriver, valueTag?, pin?, other?, field1..field4 and the
     * terminal's codes. Pays the waiting sale with the card: keeps the payment in the store's
     * transactions, lowers the card's balance (money or litres, as the card counts) and keeps the
     * odometer. Answer response 1 with the voucher; response 0 and a message for anything the card
     * asks that is wrong or missing, a sale that is not waiting or of another amount, a short balance.
     */
    private JsonElement driverPayment(StandInServer.Request request) {
        Store.User user = store.userById(request.field("idUser").trim());
        Store.Card card = store.card(request.field("idGiftCard").trim());
        Store.QrSale sale = waitingSale(request);
        if (user == null || card == null || !card.status.equals("1") || card.paymentQr != 1 || !ownCard(user, card)) {
            return refusal("La tarjeta no est\u00e1 habilitada para pago QR");
        }
        if (sale == null) {
            return refusal("La venta no existe o ya fue pagada");
        }
        if (!String.valueOf(card.necKaeru).equals(request.field("monedero").trim())
                || !String.valueOf(card.necKaeru).equals(sale.kaeruID)) {
            return refusal("La tarjeta no permite pagar este producto");
        }
        Store.Station station = store.station(sale.ns);
        double price = price(station, sale.kaeruID);
        double amount = amount(sale, price);
        if (Math.abs(number(request.field("amount")) - amount) > 0.005) {
            return refusal("El monto no coincide con el de la venta");
        }
        String refusal = requestsRefusal(request, card);
        if (refusal != null) {
            return refusal(refusal);
        }
        double odometer = number(request.field("odometer"));
        if (card.readerHodos == 1 && odometer <= card.hodos) {
            return refusal("El od\u00f3metro debe ser mayor que el anterior: " + plain(card.hodos, 0) + " km");
        }
        boolean money = card.necMeasure.equals("30");
        if (money ? amount > card.amount + 0.005 : sale.litres > card.litres + 0.0005) {
            return refusal("Saldo insuficiente");
        }

        Store.Transaction transaction = new Store.Transaction();
        List<String> ids = new ArrayList<>();
        for (Store.Transaction old : store.transactions) {
            ids.add(old.idTransaction);
        }
        transaction.idTransaction = Store.nextId(ids);
        transaction.cardNumber = card.number;
        transaction.date = Json.now();
        transaction.station = station.name;
        transaction.address = station.address;
        transaction.product = kaeru(station, sale.kaeruID);
        transaction.volume = sale.litres;
        transaction.price = price;
        transaction.amount = amount;
        transaction.lastHodo = card.readerHodos == 1 ? card.hodos : 0;
        transaction.hodos = card.readerHodos == 1 ? odometer : 0;
        transaction.authorization = String.format(Locale.US, "%06d", (Long.parseLong(transaction.idTransaction) * 7919 + 104729) % 1000000);
        transaction.token = sale.token;
        transaction.posCode = sale.posCode;
        transaction.reference = sale.reference;
        transaction.email = user.email;
        transaction.driverCode = request.field("codeDriver");
        store.transactions.add(transaction);
        sale.idTransaction = transaction.idTransaction;
        if (money) {
            card.amount -= amount;
        } else {
            card.litres -= sale.litres;
        }
        if (card.readerHodos == 1) {
            card.hodos = odometer;
        }

        int digits = store.formatInformation.amountDecimalDigits;
        JsonObject voucher = new JsonObject();
        voucher.addProperty("POSHead01", station.name);
        voucher.addProperty("POSHead02", station.address);
        voucher.addProperty("CardHead01", card.cardName);
        voucher.addProperty("CardHead02", card.name);
        voucher.addProperty("Authorized", transaction.authorization);
        voucher.addProperty("POSVersion", "1.0.0");
        voucher.addProperty("Kaeru", card.kaeruName);
        voucher.addProperty("Product", store.product(sale.kaeruID).name);
        voucher.addProperty("VolumeSymbol", "Lts");
        voucher.addProperty("Volume", plain(sale.litres, store.formatInformation.volumeDecimalDigits));
        voucher.addProperty("AmountSymbol", store.formatInformation.currencySymbol);
        voucher.addProperty("Price", plain(price, store.formatInformation.priceDecimalDigits));
        voucher.addProperty("SubTotal", plain(amount, digits));
        voucher.addProperty("Discount", plain(0, digits));
        voucher.addProperty("Total", plain(amount, digits));
        voucher.addProperty("BalanceSymbol", money ? store.formatInformation.currencySymbol : "Lts");
        voucher.addProperty("Balance", money ? plain(card.amount, digits) : plain(card.litres, store.formatInformation.volumeDecimalDigits));
        voucher.addProperty("printProduct", true);
        voucher.addProperty("printVolume", true);
        voucher.addProperty("printPrice", true);
        voucher.addProperty("printSubTotal", true);
        voucher.addProperty("printDiscount", false);
        voucher.addProperty("printBalance", true);
        JsonArray vouchers = new JsonArray();
        vouchers.add(voucher);
        JsonObject data = new JsonObject();
        data.add("Voucher", vouchers);

        JsonObject answer = new JsonObject();
        answer.addProperty("response", 1);
        answer.addProperty("message", "Pago aprobado");
        answer.addProperty("dataTransaction", Store.GSON.toJson(data));
        answer.addProperty("idTransaction", transaction.idTransaction);
        answer.addProperty("date", transaction.date);
        answer.addProperty("terminal", sale.posCode);
        answer.addProperty("cardNum", "**** **** **** " + card.number.substring(card.number.length() - 4));
        answer.addProperty("posTemplate", "1");
        answer.addProperty("token", sale.token);
        return answer;
    }

    /**
     * revertFromApp: form fields idUser, idGiftCard, posCode, tokenQr, transCode, tokenPos. Undoes
     * the payment of that sale with that card: the balance and odometer go back, the transaction
     * leaves the store and the sale waits again. Answer response 1, or 0 and a message
     * when there is no such payment.
     */
    private JsonElement revertFromApp(StandInServer.Request request) {
        Store.Card card = store.card(request.field("idGiftCard").trim());
        Store.User user = store.userById(request.field("idUser").trim());
        Store.QrSale sale = null;
        for (Store.QrSale candidate : store.qrSales) {
            if (candidate.idTransaction != null && candidate.posCode.equals(request.field("posCode").trim())
                    && candidate.tk.equals(request.field("tokenQr").trim())) {
                sale = candidate;
            }
        }
        Store.Transaction transaction = null;
        for (Store.Transaction candidate : store.transactions) {
            if (sale != null && candidate.idTransaction.equals(sale.idTransaction)) {
                transaction = candidate;
            }
        }
        if (card == null || user == null || transaction == null || !transaction.cardNumber.equals(card.number)
                || !user.email.equalsIgnoreCase(transaction.email)) {
            return refusal("No hay un pago que revertir");
        }
        if (card.necMeasure.equals("30")) {
            card.amount += transaction.amount;
        } else {
            card.litres += transaction.volume;
        }
        if (card.readerHodos == 1) {
            card.hodos = transaction.lastHodo;
        }
        store.transactions.remove(transaction);
        sale.idTransaction = null;
        JsonObject answer = new JsonObject();
        answer.addProperty("response", 1);
        answer.addProperty("message", "Pago revertido");
        return answer;
    }

    // ---------------------------------------------------------------- rules

    /** Why the card can't pay the sale for the user (null: it can). */
    private String cardRefusal(Store.User user, Store.Card card, String pin, String necKaeru, Store.QrSale sale) {
        if (user == null || card == null || !card.pin.equals(pin.trim()) || !ownCard(user, card)) {
            return "N\u00famero de tarjeta o PIN incorrectos";
        }
        if (!card.status.equals("1") || card.paymentQr != 1) {
            return "La tarjeta no est\u00e1 habilitada para pago QR";
        }
        if (!String.valueOf(card.necKaeru).equals(necKaeru.trim()) || !String.valueOf(card.necKaeru).equals(sale.kaeruID)) {
            return "La tarjeta no permite pagar " + store.product(sale.kaeruID).name;
        }
        return null;
    }

    /** The user registered the card (a driver), or it is of the user's company (a Nectar user). */
    private boolean ownCard(Store.User user, Store.Card card) {
        if (!user.necUser.isEmpty()) {
            return card.necKanji == user.idCompany;
        }
        for (Store.DriverCard driverCard : store.driverCards) {
            if (driverCard.idUser.equals(user.idUser) && driverCard.cardNumber.equals(card.number)) {
                return true;
            }
        }
        return false;
    }

    /** What is wrong with the data the card asks for (null: all of it is right). */
    private String requestsRefusal(StandInServer.Request request, Store.Card card) {
        Store.CardRequests requests = store.cardRequests(card.number);
        if (requests.requestTag.request == 1 && !requests.requestTag.value.equals(request.field("valueTag"))) {
            return "La placa no es correcta";
        }
        if (requests.requestPin.request == 1 && !card.pin.equals(request.field("pin"))) {
            return "El PIN no es correcto";
        }
        if (requests.requestOther.request == 1 && !requests.requestOther.value.equals(request.field("other"))) {
            return "El dato adicional no es correcto";
        }
        Store.Driver driver = null;
        for (Store.Driver candidate : store.drivers) {
            if (candidate.cardNumber.equals(card.number)
                    && (card.codeUntenshyu == 1 ? candidate.code.equals(request.field("codeDriver")) : candidate.pin.equals(request.field("pinDriver")))) {
                driver = candidate;
            }
        }
        if (card.codeUntenshyu == 1 && driver == null) {
            return "C\u00f3digo de conductor desconocido";
        }
        if (card.pinUntenshyu == 1 && (driver == null || !driver.pin.equals(request.field("pinDriver")))) {
            return "PIN de conductor incorrecto";
        }
        for (int i = 0; i < requests.fields.size() && i < 4; i++) {
            Store.ExtraField field = requests.fields.get(i);
            String value = request.field("field" + (i + 1));
            if (value.length() < Math.max(1, field.lenMin) || value.length() > field.len
                    || field.type.equals("N") && !value.matches("[0-9]+")) {
                return "El dato " + field.name + " no es v\u00e1lido";
            }
        }
        return null;
    }

    /** The sale that the payment names (terminal, QR token, reference) if it is still waiting. */
    private Store.QrSale waitingSale(StandInServer.Request request) {
        for (Store.QrSale sale : store.qrSales) {
            if (sale.idTransaction == null && sale.posCode.equals(request.field("posCode").trim())
                    && sale.tk.equals(request.field("tokenQr").trim())
                    && sale.reference.equals(request.field("transCode").trim())) {
                return sale;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- answers

    /** The card as the card list gives it, with what it asks for at a payment. */
    private JsonObject cardJson(Store.Card card) {
        JsonObject c = new CardService(server).cardJson(card);
        Store.CardRequests requests = store.cardRequests(card.number);
        c.add("requestTag", Store.GSON.toJsonTree(requests.requestTag));
        c.add("requestPin", Store.GSON.toJsonTree(requests.requestPin));
        c.add("requestOther", Store.GSON.toJsonTree(requests.requestOther));
        for (int i = 0; i < requests.fields.size() && i < 4; i++) {
            Store.ExtraField field = requests.fields.get(i);
            String n = "0" + (i + 1);
            c.addProperty("data" + (i + 1), 1);
            c.addProperty("name" + n, field.name);
            c.addProperty("type" + n, field.type);
            c.addProperty("len" + n, String.valueOf(field.len));
            c.addProperty("lenMin" + n, String.valueOf(field.lenMin));
        }
        // this answer names the products of the card's list "name"
        for (JsonElement product : c.getAsJsonArray("listProduct")) {
            product.getAsJsonObject().add("name", product.getAsJsonObject().remove("nameList"));
        }
        return c;
    }

    /** The payment surveys (paymentSurveys) with a question the user has not answered yet. */
    private JsonArray pendingPaymentSurveys(Store.User user) {
        JsonArray notifications = new JsonArray();
        for (Integer id : store.paymentSurveys) {
            Store.Notification notification = store.notification(id);
            List<Store.Question> questions = new ArrayList<>();
            for (Store.Question question : notification.questions) {
                boolean answered = false;
                for (Store.SurveyAnswer answer : store.surveyAnswers) {
                    answered |= answer.idNotification == id && answer.idQuestion == question.idQuestion
                            && user.email.equalsIgnoreCase(answer.email);
                }
                if (!answered) {
                    questions.add(question);
                }
            }
            if (!questions.isEmpty()) {
                notifications.add(CardService.surveyJson(notification, questions));
            }
        }
        return notifications;
    }

    private static JsonObject answer(int responseCode, String message) {
        JsonObject d = new JsonObject();
        d.addProperty("responseCode", responseCode);
        d.addProperty("message", message);
        return d;
    }

    private static JsonObject refusal(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("response", 0);
        answer.addProperty("message", message);
        return answer;
    }

    /** The product's name on the station's price list (as the transactions name it). */
    private static String kaeru(Store.Station station, String kaeruID) {
        for (Store.Price price : station.prices) {
            if (price.kaeruID.equals(kaeruID)) {
                return price.kaeru;
            }
        }
        return "";
    }

    private static double price(Store.Station station, String kaeruID) {
        for (Store.Price price : station.prices) {
            if (price.kaeruID.equals(kaeruID)) {
                return price.price;
            }
        }
        return 0;
    }

    private double amount(Store.QrSale sale, double price) {
        double scale = Math.pow(10, store.formatInformation.amountDecimalDigits);
        return Math.round(sale.litres * price * scale) / scale;
    }

    /** A number as the app reads it back (no grouping). */
    private static String plain(double value, int digits) {
        return String.format(Locale.US, "%." + digits + "f", value);
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
