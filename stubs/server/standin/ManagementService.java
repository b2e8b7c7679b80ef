// STAND-IN server of the app's web services, not the real service: tab 5's self-management, the
// REST api/v1 resources of a company's units.

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for tab 5's self-management, the REST api/v1 resources of a company's units: GET Unit
 * (the units and the card issuers), POST Unit (a new unit), POST Card/Request (a new card for a
 * unit), POST Card/ChangePin, and what the create-unit form picks from: GET DeliverySector,
 * Record, Kaeru (purses); its services come from GET Sabisu of CardService. Every call names the session (token and the Nectar
 * user name, empty for a user who is not a Nectar user) and sends the country's api key in the
 * header ApiKey; the company is the user's (Store.companyOfUser). An unknown session is refused
 * with 401; a POST that can't be served is refused with responseCode 400 and the reason.
 */
class ManagementService {

    private final StandInServer server;
    private final Store store;

    ManagementService(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register() {
        server.rest("GET", "Unit", this::units);
        server.rest("POST", "Unit", this::createUnit);
        server.rest("POST", "Card/Request", this::requestCard);
        server.rest("POST", "Card/ChangePin", this::changePin);
        server.rest("GET", "DeliverySector", this::sectors);
        server.rest("GET", "Record", this::records);
        server.rest("GET", "Kaeru", this::purses);
    }

    /** The company of the session, or null when the token, user name or api key don't match it. */
    private Store.Company company(StandInServer.Request request, String token, String username) {
        Store.User user = store.userByToken(token);
        Store.Country country = user == null ? null : store.country(user.idCountry);
        if (user == null || !user.necUser.equals(username) || country == null || !country.apiKey.equals(request.header("ApiKey"))) {
            return null;
        }
        return store.companyOfUser(user.idUser);
    }

    private Store.Company company(StandInServer.Request request) throws StandInServer.Refusal {
        Store.Company company = company(request, request.query.getOrDefault("token", ""), request.query.getOrDefault("username", ""));
        if (company == null) {
            throw new StandInServer.Refusal(401, "Sesi\u00f3n no v\u00e1lida");
        }
        return company;
    }

    private static StandInServer.Answer result(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("responseCode", code);
        answer.addProperty("message", message);
        return StandInServer.Answer.json(code, answer);
    }

    // ---------------------------------------------------------------- units

    /**
     * GET Unit?token=&username=: {"response": true, "cardbins": [{name, necCardBin}], "data": [the
     * company's units], "company": {card, tracking}}; 401 and response false for an unknown
     * session.
     */
    private StandInServer.Answer units(StandInServer.Request request) {
        Store.Company company = company(request, request.query.getOrDefault("token", ""), request.query.getOrDefault("username", ""));
        JsonObject answer = new JsonObject();
        answer.addProperty("response", company != null);
        if (company == null) {
            answer.addProperty("message", "Sesi\u00f3n no v\u00e1lida");
            return StandInServer.Answer.json(401, answer);
        }
        JsonArray bins = new JsonArray();
        for (Store.CardBin bin : store.cardBins) {
            if (bin.nectarID.equals(company.nectarID)) {
                JsonObject row = new JsonObject();
                row.addProperty("name", bin.name);
                row.addProperty("necCardBin", bin.necCardBin);
                bins.add(row);
            }
        }
        JsonArray data = new JsonArray();
        for (Store.ManagedUnit unit : unitsOf(company)) {
            JsonObject row = new JsonObject();
            row.addProperty("necKanji", unit.necKanji);
            row.addProperty("necKabus", unit.necKabus);
            row.addProperty("necKimi", unit.necKimi);
            row.addProperty("name", unit.name);
            row.addProperty("cardNumber", unit.cardNumber);
            row.addProperty("cardStatus", unit.cardStatus);
            row.addProperty("cardStatusName", statusName(unit.cardStatus));
            row.addProperty("card", unit.card);
            row.addProperty("tracking", unit.tracking);
            row.addProperty("kusaiUnit", unit.kusaiUnit);
            row.addProperty("kusaiPayment", unit.kusaiPayment);
            data.add(row);
        }
        JsonObject services = new JsonObject();
        services.addProperty("card", company.card);
        services.addProperty("tracking", company.tracking);
        answer.add("cardbins", bins);
        answer.add("data", data);
        answer.add("company", services);
        return StandInServer.Answer.json(200, answer);
    }

    private static String statusName(int status) {
        switch (status) {
            case 1: return "ACTIVA";
            case 2: return "BLOQUEADA";
            case 3: return "CANCELADA";
            case 10: return "EN TR\u00c1NSITO";
            case 20: return "IMPRESION";
            case 40: return "VENCIDA";
            default: return "";
        }
    }

    private List<Store.ManagedUnit> unitsOf(Store.Company company) {
        List<Store.ManagedUnit> units = new ArrayList<>();
        for (Store.ManagedUnit unit : store.managedUnits) {
            if (String.valueOf(unit.necKanji).equals(company.nectarID)) {
                units.add(unit);
            }
        }
        return units;
    }

    private Store.ManagedUnit unit(Store.Company company, JsonObject body) {
        for (Store.ManagedUnit unit : unitsOf(company)) {
            if (Integer.valueOf(unit.necKimi).equals(Json.integer(body, "necKimi"))
                    && Integer.valueOf(unit.necKabus).equals(Json.integer(body, "necKabus"))) {
                return unit;
            }
        }
        return null;
    }

    /**
     * POST Unit: {card, gps, kusaiPayment, kusaiUnit, name, tag, identification, necRecord,
     * necSector, kaeru: [{necSeed, necKaeru, selected}], necSabisu, sabisuData: [necProduct],
     * paymentQR, token, username}. Keeps the new unit (no card yet). Refused with 400 for a missing
     * name, type, plate or identification, service, payment medium, record (a vehicle with fuel),
     * purse, sector (card or RFID), services (a purse with a service set), a service the company
     * doesn't have, or a name the company already uses.
     */
    private StandInServer.Answer createUnit(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.Company company = company(request, Json.text(body, "token"), Json.text(body, "username"));
        if (company == null) {
            return result(401, "Sesi\u00f3n no v\u00e1lida");
        }
        Store.ManagedUnit unit = new Store.ManagedUnit();
        unit.name = Json.text(body, "name").trim();
        unit.tag = Json.text(body, "tag").trim();
        unit.identification = Json.text(body, "identification").trim();
        unit.kusaiUnit = number(body, "kusaiUnit");
        unit.card = number(body, "card");
        unit.tracking = number(body, "gps");
        unit.kusaiPayment = number(body, "kusaiPayment");
        unit.paymentQR = number(body, "paymentQR");
        unit.necRecord = number(body, "necRecord");
        unit.necSector = number(body, "necSector");
        unit.necSabisu = number(body, "necSabisu");
        int sabisu = 0;
        if (body.has("kaeru") && body.get("kaeru").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("kaeru")) {
                JsonObject kaeru = element.getAsJsonObject();
                Store.Purse purse = purse(company, number(kaeru, "necKaeru"));
                if (purse != null && "true".equals(Json.text(kaeru, "selected"))) {
                    unit.kaerus.add(purse.necKaeru);
                    sabisu = Math.max(sabisu, purse.sabisu);
                }
            }
        }
        boolean servicesKnown = true;
        if (body.has("sabisuData") && body.get("sabisuData").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("sabisuData")) {
                unit.sabisuData.add(element.getAsInt());
                servicesKnown &= serviceSet(element.getAsInt()) == sabisu;
            }
        }
        boolean fuel = unit.card == 1;
        String refusal = unit.name.isEmpty() ? "Falta el nombre de la unidad"
                : unit.kusaiUnit != 1 && unit.kusaiUnit != 2 ? "Falta el tipo de unidad"
                : unit.kusaiUnit == 1 && unit.tag.isEmpty() ? "Falta la placa del veh\u00edculo"
                : unit.kusaiUnit == 2 && unit.identification.isEmpty() ? "Falta la identificaci\u00f3n de la persona"
                : !fuel && unit.tracking != 1 ? "Falta el servicio: combustible o GPS"
                : fuel && company.card == 0 || unit.tracking == 1 && company.tracking == 0 ? "La empresa no tiene ese servicio"
                : fuel && (unit.kusaiPayment < 1 || unit.kusaiPayment > 3) ? "Falta el medio de pago"
                : fuel && unit.kusaiUnit == 1 && record(company, unit.necRecord) == null ? "Falta el expediente del veh\u00edculo"
                : fuel && unit.kaerus.isEmpty() ? "Falta el monedero"
                : fuel && sabisu > 0 && unit.sabisuData.isEmpty() || !servicesKnown ? "Faltan los servicios del monedero"
                : fuel && unit.kusaiPayment != 3 && sector(company, unit.necSector) == null ? "Falta el sector de entrega"
                : null;
        for (Store.ManagedUnit other : unitsOf(company)) {
            if (refusal == null && other.name.equalsIgnoreCase(unit.name)) {
                refusal = "Ya existe una unidad con el nombre " + other.name;
            }
        }
        if (refusal != null) {
            return result(400, refusal);
        }
        unit.necKanji = Integer.parseInt(company.nectarID);
        unit.necKabus = 1;
        for (Store.ManagedUnit other : store.managedUnits) {
            unit.necKimi = Math.max(unit.necKimi, other.necKimi);
        }
        unit.necKimi++;
        store.managedUnits.add(unit);
        return result(200, "Unidad creada");
    }

    private static int number(JsonObject body, String name) {
        Integer value = Json.integer(body, name);
        return value == null ? 0 : value;
    }

    // ---------------------------------------------------------------- cards

    /**
     * POST Card/Request: {necKanji, necKabus, necKimi, oldCardNumber, necSector, source,
     * kusaiPayment, token, username}. Gives the unit a new card (printing, status 20) of the
     * company's first issuer; the answer's message is its number. Refused with 400 for an unknown
     * unit, an old card that isn't the unit's, a card in a state that can't be replaced, or a
     * missing sector or payment medium.
     */
    private StandInServer.Answer requestCard(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.Company company = company(request, Json.text(body, "token"), Json.text(body, "username"));
        if (company == null) {
            return result(401, "Sesi\u00f3n no v\u00e1lida");
        }
        Store.ManagedUnit unit = unit(company, body);
        int payment = number(body, "kusaiPayment");
        String refusal = unit == null ? "Unidad no encontrada"
                : !unit.cardNumber.equals(Json.text(body, "oldCardNumber")) ? "La tarjeta no es la de la unidad"
                : !unit.cardNumber.isEmpty() && unit.cardStatus != 1 && unit.cardStatus != 2 && unit.cardStatus != 3
                        && unit.cardStatus != 40 ? "La tarjeta de la unidad ya est\u00e1 en proceso"
                : sector(company, number(body, "necSector")) == null ? "Falta el sector de entrega"
                : payment < 1 || payment > 3 ? "Falta el medio de pago"
                : null;
        Store.CardBin bin = null;
        for (Store.CardBin each : store.cardBins) {
            bin = bin == null && each.nectarID.equals(company.nectarID) ? each : bin;
        }
        if (refusal == null && bin == null) {
            refusal = "La empresa no tiene emisor de tarjetas";
        }
        if (refusal != null) {
            return result(400, refusal);
        }
        long next = 0;
        for (Store.ManagedUnit each : store.managedUnits) {
            if (each.cardNumber.startsWith(String.valueOf(bin.necCardBin))) {
                next = Math.max(next, Long.parseLong(each.cardNumber.substring(String.valueOf(bin.necCardBin).length())));
            }
        }
        unit.cardNumber = String.format("%d%010d", bin.necCardBin, next + 1);
        unit.cardStatus = 20;
        unit.pin = "";
        unit.necSector = number(body, "necSector");
        unit.kusaiPayment = payment;
        return result(200, unit.cardNumber);
    }

    /**
     * POST Card/ChangePin: {necKanji, necKabus, necKimi, cardNumber, pin, comment, token,
     * username}. Keeps the card's new PIN. Refused with 400 for an unknown unit or card, a card
     * that is not active or blocked, or a PIN that isn't four digits.
     */
    private StandInServer.Answer changePin(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.Company company = company(request, Json.text(body, "token"), Json.text(body, "username"));
        if (company == null) {
            return result(401, "Sesi\u00f3n no v\u00e1lida");
        }
        Store.ManagedUnit unit = unit(company, body);
        String pin = Json.text(body, "pin");
        String refusal = unit == null || unit.cardNumber.isEmpty() || !unit.cardNumber.equals(Json.text(body, "cardNumber"))
                ? "Tarjeta no encontrada"
                : unit.cardStatus != 1 && unit.cardStatus != 2 ? "La tarjeta no permite cambiar el PIN"
                : !pin.matches("\\d{4}") ? "El PIN debe tener 4 d\u00edgitos"
                : null;
        if (refusal != null) {
            return result(400, refusal);
        }
        unit.pin = pin;
        return result(200, "PIN actualizado");
    }

    // ---------------------------------------------------------------- what the form picks from

    private Store.DeliverySector sector(Store.Company company, int necSector) {
        for (Store.DeliverySector sector : store.deliverySectors) {
            if (sector.nectarID.equals(company.nectarID) && sector.necSector == necSector) {
                return sector;
            }
        }
        return null;
    }

    private Store.Record record(Store.Company company, int necRecord) {
        for (Store.Record record : store.records) {
            if (record.nectarID.equals(company.nectarID) && record.necRecord == necRecord) {
                return record;
            }
        }
        return null;
    }

    private Store.Purse purse(Store.Company company, int necKaeru) {
        for (Store.Purse purse : store.purses) {
            if (purse.nectarID.equals(company.nectarID) && purse.necKaeru == necKaeru) {
                return purse;
            }
        }
        return null;
    }

    /** The service set of a service (necProduct), -1 for an unknown one. */
    private int serviceSet(int necProduct) {
        for (Store.ServiceCategory category : store.services) {
            for (Store.ServiceProduct product : category.products) {
                if (product.necProduct == necProduct) {
                    return category.necSabisu;
                }
            }
        }
        return -1;
    }

    /** GET DeliverySector?token=&username=: [{necSector, name}] of the company. */
    private StandInServer.Answer sectors(StandInServer.Request request) throws StandInServer.Refusal {
        Store.Company company = company(request);
        JsonArray rows = new JsonArray();
        for (Store.DeliverySector sector : store.deliverySectors) {
            if (sector.nectarID.equals(company.nectarID)) {
                JsonObject row = new JsonObject();
                row.addProperty("necSector", sector.necSector);
                row.addProperty("name", sector.name);
                rows.add(row);
            }
        }
        return StandInServer.Answer.json(200, rows);
    }

    /** GET Record?token=&username=: [{necRecord, name, type}] of the company. */
    private StandInServer.Answer records(StandInServer.Request request) throws StandInServer.Refusal {
        Store.Company company = company(request);
        JsonArray rows = new JsonArray();
        for (Store.Record record : store.records) {
            if (record.nectarID.equals(company.nectarID)) {
                JsonObject row = new JsonObject();
                row.addProperty("necRecord", record.necRecord);
                row.addProperty("name", record.name);
                row.addProperty("type", record.type);
                rows.add(row);
            }
        }
        return StandInServer.Answer.json(200, rows);
    }

    /**
     * GET Kaeru?token=&kimi=&username=: the company's purses [{necKaeru, necSeed, seedName,
     * kaeruName, exist (1: the unit kimi has it; kimi 0 is a new unit), sabisu}].
     */
    private StandInServer.Answer purses(StandInServer.Request request) throws StandInServer.Refusal {
        Store.Company company = company(request);
        List<Integer> has = new ArrayList<>();
        for (Store.ManagedUnit unit : unitsOf(company)) {
            if (String.valueOf(unit.necKimi).equals(request.query.get("kimi"))) {
                has = unit.kaerus;
            }
        }
        JsonArray rows = new JsonArray();
        for (Store.Purse purse : store.purses) {
            if (purse.nectarID.equals(company.nectarID)) {
                JsonObject row = new JsonObject();
                row.addProperty("necKaeru", purse.necKaeru);
                row.addProperty("necSeed", purse.necSeed);
                row.addProperty("seedName", purse.seedName);
                row.addProperty("kaeruName", purse.kaeruName);
                row.addProperty("exist", has.contains(purse.necKaeru) ? 1 : 0);
                row.addProperty("sabisu", purse.sabisu);
                rows.add(row);
            }
        }
        return StandInServer.Answer.json(200, rows);
    }
}
