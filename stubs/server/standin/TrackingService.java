// STAND-IN server of the app's web services, not the real service: the tracking tab's company data,
// units, privileges and banks.

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the services of the tracking tab (FragmentUnits): the user's company at the Nectar
 * site (wsUser.php getNectarInfo), its processors (the ASMX getServiceAuthorizer), its products
 * (restAppMobile.aspx/GetJsonKaeruServices), the user's units (TrackingTokens.aspx/GetKimiTrack),
 * a unit's command privileges (getOtaPrivilegesByKimi) and the banks (GetJsonServiceBank).
 */
class TrackingService {

    private final StandInServer server;
    private final Store store;

    TrackingService(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register() {
        server.php(UserService.SCRIPT, "getNectarInfo", this::getNectarInfo);
        server.asmx("getServiceAuthorizer", this::getServiceAuthorizer);
        server.page("GetJsonKaeruServices", this::getJsonKaeruServices);
        server.page("GetKimiTrack", this::getKimiTrack);
        server.page("getOtaPrivilegesByKimi", this::getOtaPrivilegesByKimi);
        server.page("GetJsonServiceBank", this::getJsonServiceBank);
    }

    /**
     * getNectarInfo: fields necToken, idUser, email. Answer {"getNectarInfo":[{"nectarID",
     * "nectarUrl"}]}: the company of the user and the address of its Nectar services (this
     * server); an empty array and a message when the token, the user and the e-mail don't belong
     * together or the user has no company.
     */
    private JsonElement getNectarInfo(StandInServer.Request request) {
        Store.User user = store.userById(request.field("idUser").trim());
        JsonArray rows = new JsonArray();
        JsonObject answer = new JsonObject();
        if (user == null || !user.token.equals(request.field("necToken"))
                || !user.email.equalsIgnoreCase(request.field("email").trim())) {
            answer.addProperty("message", "Sesi\u00f3n no v\u00e1lida");
        } else if (store.companyOfUser(user.idUser) == null) {
            answer.addProperty("message", "El usuario no pertenece a una empresa");
        } else {
            JsonObject row = new JsonObject();
            row.addProperty("nectarID", store.companyOfUser(user.idUser).nectarID);
            row.addProperty("nectarUrl", server.baseAddress());
            rows.add(row);
        }
        answer.add("getNectarInfo", rows);
        return answer;
    }

    /**
     * getServiceAuthorizer (ASMX, form field pNecKanji): the processors that serve the company,
     * as JSON text {"message", "processor":[{"necAuthorizer","name"}]} inside the XML string
     * element an ASMX service answers with. An unknown company gets an empty list and a message.
     */
    private StandInServer.Answer getServiceAuthorizer(StandInServer.Request request) {
        Store.Company company = store.company(request.field("pNecKanji").trim());
        JsonArray processors = new JsonArray();
        JsonObject result = new JsonObject();
        if (company == null) {
            result.addProperty("message", "Empresa desconocida");
        } else {
            for (Store.Authorizer authorizer : store.authorizers) {
                if (company.authorizers.contains(authorizer.necAuthorizer)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("necAuthorizer", authorizer.necAuthorizer);
                    row.addProperty("name", authorizer.name);
                    processors.add(row);
                }
            }
            result.addProperty("message", "OK");
        }
        result.add("processor", processors);
        String text = Store.GSON.toJson(result).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return new StandInServer.Answer(200, "text/xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">" + text + "</string>");
    }

    /**
     * GetJsonKaeruServices: body {"parameters":[cardnumber?, token?, necKanji]}. Answer
     * {"response", "data":[{"kaeruID","productID","type","name"}]}: the products of the company,
     * or the product of the card (its purse's necKaeru) when one is sent. An unknown token or
     * company, or a card of another company or not the user's, is refused (response false, message).
     */
    private JsonElement getJsonKaeruServices(StandInServer.Request request) {
        Map<String, String> p = request.parameters();
        JsonObject d = new JsonObject();
        String token = p.getOrDefault("token", "");
        String cardNumber = p.getOrDefault("cardnumber", "").trim();
        Store.User user = store.userByToken(token);
        Store.Company company = store.company(p.getOrDefault("necKanji", "").trim());
        Store.Card card = cardNumber.isEmpty() ? null : store.card(cardNumber);
        String refusal = null;
        if (!token.isEmpty() && user == null) {
            refusal = "Sesi\u00f3n no v\u00e1lida";
        } else if (company == null) {
            refusal = "Empresa desconocida";
        } else if (!cardNumber.isEmpty() && (card == null || !String.valueOf(card.necKanji).equals(company.nectarID)
                || user != null && !store.ownsCard(user, card))) {
            refusal = "La tarjeta no pertenece a la empresa";
        }
        if (refusal != null) {
            d.addProperty("response", false);
            d.addProperty("message", refusal);
            return d;
        }
        JsonArray data = new JsonArray();
        for (Store.Kaeru product : store.products) {
            if (card == null ? company.products.contains(product.kaeruID) : product.kaeruID.equals(String.valueOf(card.necKaeru))) {
                JsonObject row = new JsonObject();
                row.addProperty("kaeruID", product.kaeruID);
                row.addProperty("productID", product.productID);
                row.addProperty("type", product.type);
                row.addProperty("name", product.name);
                data.add(row);
            }
        }
        d.addProperty("response", true);
        d.add("data", data);
        return d;
    }

    /**
     * GetKimiTrack: body {xToken, xNecUser}. Answer {"Result", "Units":[...]}: the units the
     * user follows, each with its last state and its track ("TRACKING", newest first). Result is
     * false when the token is unknown, the Nectar user name is not the token's, or the user
     * follows no unit.
     */
    private JsonElement getKimiTrack(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.User user = store.userByToken(Json.text(body, "xToken"));
        JsonObject d = new JsonObject();
        JsonArray units = new JsonArray();
        if (user != null && user.necUser.equals(Json.text(body, "xNecUser"))) {
            for (Store.Unit unit : store.units) {
                if (user.idUser.equals(unit.idUser)) {
                    JsonObject row = point(unit.last);
                    row.addProperty("NK", unit.nk);
                    row.addProperty("KIMI", unit.name);
                    row.addProperty("KK", unit.kk);
                    row.addProperty("TAG", unit.plate);
                    row.addProperty("KZR", unit.lastTransmission);
                    row.addProperty("TP", unit.tp);
                    row.addProperty("driverName", unit.driverName);
                    JsonArray tracking = new JsonArray();
                    for (Store.TrackPoint old : unit.tracking) {
                        tracking.add(point(old));
                    }
                    row.add("TRACKING", tracking);
                    units.add(row);
                }
            }
        }
        d.addProperty("Result", units.size() > 0);
        if (user == null) {
            d.addProperty("Message", "Sesi\u00f3n no v\u00e1lida");
        }
        d.add("Units", units);
        return d;
    }

    private static JsonObject point(Store.TrackPoint point) {
        JsonObject row = new JsonObject();
        row.addProperty("LAT", String.valueOf(point.lat));
        row.addProperty("LON", String.valueOf(point.lon));
        row.addProperty("S", String.format(Locale.US, "%.1f", point.speed));
        row.addProperty("TV", point.event);
        row.addProperty("TN", point.state);
        row.addProperty("TDR", point.date);
        row.addProperty("MR", point.reference);
        return row;
    }

    /**
     * getOtaPrivilegesByKimi: body {xToken, xUser, xKimi}. Answer {"result", "OFF", "RESET",
     * "DOOR", "LOCATION", "IBUTTON"}: the commands the user may send to the unit (1 allowed);
     * result false and a message when the unit is not one the user follows.
     */
    private JsonElement getOtaPrivilegesByKimi(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.User user = store.userByToken(Json.text(body, "xToken"));
        Store.Unit unit = store.unit(Json.text(body, "xKimi"));
        JsonObject d = new JsonObject();
        if (user == null || !user.necUser.equals(Json.text(body, "xUser"))
                || unit == null || !user.idUser.equals(unit.idUser)) {
            d.addProperty("result", false);
            d.addProperty("message", "Unidad no asignada al usuario");
            return d;
        }
        d.addProperty("result", true);
        d.addProperty("OFF", unit.privileges.off);
        d.addProperty("RESET", unit.privileges.reset);
        d.addProperty("DOOR", unit.privileges.door);
        d.addProperty("LOCATION", unit.privileges.location);
        d.addProperty("IBUTTON", unit.privileges.ibutton);
        return d;
    }

    /** GetJsonServiceBank: body {"xUser"}. Answer: the banks as JSON text of [{"ID","NAME"}]. */
    private JsonElement getJsonServiceBank(StandInServer.Request request) {
        JsonArray banks = new JsonArray();
        for (Store.Bank bank : store.banks) {
            JsonObject row = new JsonObject();
            row.addProperty("ID", String.valueOf(bank.id));
            row.addProperty("NAME", bank.name);
            banks.add(row);
        }
        return new JsonPrimitive(Store.GSON.toJson(banks));
    }
}
