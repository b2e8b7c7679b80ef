// STAND-IN server of the app's web services, not the real service: the unit screens' commands,
// sensors, OBD-II data, trip replay and CLIP gauges.

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the services of the unit detail screens: remote commands
 * (TrackingTokens.aspx/SetCommandKimiMobile), temperature sensors (GetJsonTrackKimiTemperature),
 * OBD-II data (GetOBD2KimiInfo), trip replay (GetOBD2KimiSummary) and the CLIP fuel gauges
 * (restAppMobile.aspx/getKimiClipGauges). Each serves only a unit of the asking user.
 */
class UnitService {

    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String NOT_ASSIGNED = "Unidad no asignada al usuario";
    /** The privilege each command needs. */
    private static final Map<String, String> PRIVILEGE = Map.of("ON", "off", "OFF", "off", "RESET", "reset",
            "LOC", "location", "DOOR", "door", "IBUTON", "ibutton", "IBUTOFF", "ibutton");

    private final StandInServer server;
    private final Store store;

    UnitService(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register() {
        server.pageRaw("SetCommandKimiMobile", this::setCommand);
        server.page("GetJsonTrackKimiTemperature", this::temperature);
        server.page("GetOBD2KimiInfo", this::obdInfo);
        server.page("GetOBD2KimiSummary", this::summary);
        server.page("getKimiClipGauges", this::clipGauges);
    }

    /** The unit when the token's user follows it, else null. */
    private Store.Unit usersUnit(String token, String nk) {
        Store.User user = store.userByToken(token);
        Store.Unit unit = store.unit(nk);
        return user != null && unit != null && user.idUser.equals(unit.idUser) ? unit : null;
    }

    /**
     * SetCommandKimiMobile: body {xType, xToken, xKimi, xUser}. Records the command for the unit and
     * answers "OK"; a unit not the user's, a Nectar user not the token's or a command the unit's
     * privileges don't allow is refused with a message. The CLIP screen reads the body itself, the
     * other screens the page method's "d": the answer has the form the unit's screen reads.
     */
    private StandInServer.Answer setCommand(StandInServer.Request request) {
        JsonObject body = request.body();
        String type = Json.text(body, "xType");
        Store.User user = store.userByToken(Json.text(body, "xToken"));
        Store.Unit unit = usersUnit(Json.text(body, "xToken"), Json.text(body, "xKimi"));
        String answer = "OK";
        if (unit == null || !user.necUser.equals(Json.text(body, "xUser"))) {
            answer = NOT_ASSIGNED;
        } else if (!PRIVILEGE.containsKey(type) || privilege(unit.privileges, PRIVILEGE.get(type)) != 1) {
            answer = "Comando no permitido para la unidad";
        } else {
            Store.Command command = new Store.Command();
            command.type = type;
            command.user = user.necUser;
            command.date = Json.now();
            unit.commands.add(command);
        }
        Store.Unit target = store.unit(Json.text(body, "xKimi"));
        if (target != null && "6".equals(target.kk)) {
            return new StandInServer.Answer(200, "text/plain; charset=utf-8", answer);
        }
        JsonObject wrapped = new JsonObject();
        wrapped.addProperty("d", answer);
        return StandInServer.Answer.json(200, wrapped);
    }

    private static int privilege(Store.Privileges privileges, String name) {
        switch (name) {
            case "off": return privileges.off;
            case "reset": return privileges.reset;
            case "location": return privileges.location;
            case "door": return privileges.door;
            default: return privileges.ibutton;
        }
    }

    /**
     * GetJsonTrackKimiTemperature: body {xKim, xKan, xKab} (kan and kab: the first six characters
     * of the user's token). Answer: JSON text of [{"T1","T2","T3"}], or of [] for a unit without
     * sensors; a message for a unit not the user's.
     */
    private JsonElement temperature(StandInServer.Request request) {
        JsonObject body = request.body();
        String prefix = Json.text(body, "xKan") + Json.text(body, "xKab");
        Store.Unit unit = null;
        for (Store.User user : store.users) {
            if (prefix.length() == 6 && user.token != null && user.token.startsWith(prefix)) {
                unit = usersUnit(user.token, Json.text(body, "xKim"));
            }
        }
        if (unit == null) {
            return new JsonPrimitive(NOT_ASSIGNED);
        }
        JsonArray rows = new JsonArray();
        if (unit.temperatures.size() == 3) {
            JsonObject row = new JsonObject();
            for (int i = 0; i < 3; i++) {
                row.addProperty("T" + (i + 1), unit.temperatures.get(i));
            }
            rows.add(row);
        }
        return new JsonPrimitive(Store.GSON.toJson(rows));
    }

    /**
     * GetOBD2KimiInfo: body {xToken, xKimi, xThrotlePosition, xThrotleMinutes}. Answer: JSON text of
     * the unit's OBD-II record ("resultado" "true"), with its fault codes, last fill and extraction;
     * THROTTLE_POSITION holds today's throttle readings above xThrotlePosition. "resultado" "false"
     * and a message for a unit not the user's or without OBD-II.
     */
    private JsonElement obdInfo(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.Unit unit = usersUnit(Json.text(body, "xToken"), Json.text(body, "xKimi"));
        JsonObject d = new JsonObject();
        if (unit == null || unit.obd == null) {
            d.addProperty("resultado", "false");
            d.addProperty("message", unit == null ? NOT_ASSIGNED : "La unidad no tiene OBD-II");
            return new JsonPrimitive(Store.GSON.toJson(d));
        }
        Store.Obd obd = unit.obd;
        Integer threshold = Json.integer(body, "xThrotlePosition");
        JsonArray throttle = new JsonArray();
        for (int position : obd.throttle) {
            if (threshold == null || position > threshold) {
                throttle.add(position);
            }
        }
        JsonArray codes = new JsonArray();
        for (Store.DtcCode code : obd.dtcCodes) {
            JsonObject row = new JsonObject();
            row.addProperty("CODE", code.code);
            row.addProperty("NAME", code.name);
            row.addProperty("DESCRIPTION", code.description);
            row.addProperty("POSSIBLE_SOLUTION", code.solution);
            row.addProperty("CATEGORY", code.category);
            codes.add(row);
        }
        JsonObject fill = new JsonObject();
        fill.addProperty("FUEL_LAST_STOP_FILL", obd.fuelFill.lastStopFill);
        fill.addProperty("FUEL_AFTER_FILL", obd.fuelFill.afterFill);
        fill.addProperty("FUEL_LATITUDE", obd.fuelFill.lat);
        fill.addProperty("FUEL_LONGITUDE", obd.fuelFill.lon);
        fill.addProperty("STATION", obd.fuelFill.station);
        fill.addProperty("LAST_FILL", obd.fuelFill.date);
        JsonObject extraction = new JsonObject();
        extraction.addProperty("VALUE", obd.extraction.value);
        extraction.addProperty("TRACK_DATE", obd.extraction.date);
        extraction.addProperty("LATITUDE", obd.extraction.lat);
        extraction.addProperty("LONGITUDE", obd.extraction.lon);
        extraction.addProperty("REFERENCE", obd.extraction.reference);
        extraction.addProperty("DESCRIPTION", obd.extraction.description);
        d.addProperty("resultado", "true");
        d.addProperty("DTC_AMOUNT", String.valueOf(codes.size()));
        d.addProperty("MIL_STATUS", obd.milStatus);
        d.add("DTC_CODES", codes);
        d.addProperty("MAKE", obd.make);
        d.addProperty("MODEL", obd.model);
        d.addProperty("MODELYEAR", obd.modelYear);
        d.addProperty("SPEED", String.valueOf(Math.round(unit.last.speed)));
        d.addProperty("FUEL_LAST_STOP", obd.fuelLastStop);
        d.addProperty("FUEL_LEVEL", obd.fuelLevel);
        d.add("THROTTLE_POSITION", throttle);
        d.add("FUEL_FILL", fill);
        d.addProperty("NEXT_OIL_CHANGE", obd.nextOilChange);
        d.addProperty("MILEAGE", obd.mileage);
        d.addProperty("OBD_POWER_VOLTAGE", obd.powerVoltage);
        d.add("EXTRACTION_FUEL", extraction);
        return new JsonPrimitive(Store.GSON.toJson(d));
    }

    /**
     * GetOBD2KimiSummary: body {xToken, xKimi, xStart, xEnd} ("yyyy-MM-dd HH:mm"). Answer
     * {"SUMMARY":{"TRIP_TIME" s, "DISTANCE" km, "MAX_SPEED" km/h}, "DETAILS":[{"TDR","LAT","LON"}]}:
     * the unit's track points of those minutes, oldest first, and the trip they make. A unit not the
     * user's or dates that don't parse get a message.
     */
    private JsonElement summary(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.Unit unit = usersUnit(Json.text(body, "xToken"), Json.text(body, "xKimi"));
        JsonObject d = new JsonObject();
        LocalDateTime start, end;
        try {
            start = LocalDateTime.parse(Json.text(body, "xStart"), MINUTE);
            end = LocalDateTime.parse(Json.text(body, "xEnd"), MINUTE).plusMinutes(1);
        } catch (DateTimeParseException e) {
            d.addProperty("message", "Fechas no v\u00e1lidas");
            return d;
        }
        if (unit == null) {
            d.addProperty("message", NOT_ASSIGNED);
            return d;
        }
        List<Store.TrackPoint> points = new ArrayList<>();
        for (Store.TrackPoint point : unit.tracking) {
            points.add(point);
        }
        points.add(unit.last);
        points.removeIf(p -> LocalDateTime.parse(p.date, SECOND).isBefore(start) || !LocalDateTime.parse(p.date, SECOND).isBefore(end));
        points.sort(Comparator.comparing(p -> p.date));
        JsonArray details = new JsonArray();
        double km = 0, top = 0;
        for (int i = 0; i < points.size(); i++) {
            Store.TrackPoint point = points.get(i);
            JsonObject row = new JsonObject();
            row.addProperty("TDR", point.date);
            row.addProperty("LAT", String.valueOf(point.lat));
            row.addProperty("LON", String.valueOf(point.lon));
            details.add(row);
            top = Math.max(top, point.speed);
            if (i > 0) {
                km += SiteService.kilometres(points.get(i - 1).lat, points.get(i - 1).lon, point.lat, point.lon);
            }
        }
        JsonObject summary = new JsonObject();
        summary.addProperty("TRIP_TIME", points.isEmpty() ? 0 : Duration.between(LocalDateTime.parse(points.get(0).date, SECOND),
                LocalDateTime.parse(points.get(points.size() - 1).date, SECOND)).getSeconds());
        summary.addProperty("DISTANCE", Math.round(km));
        summary.addProperty("MAX_SPEED", Math.round(top));
        d.add("SUMMARY", summary);
        d.add("DETAILS", details);
        return d;
    }

    /**
     * getKimiClipGauges: body {xToken, xNecUser, xNecKimi}. Answer {"response", "data":{"play",
     * "pause", "beforeLastTran", "afterLastTran", "sustractionBefore", "sustractionAfter"}}: the
     * unit's CLIP gauges in %; response false and a message for a unit not the user's or without CLIP.
     */
    private JsonElement clipGauges(StandInServer.Request request) {
        JsonObject body = request.body();
        Store.User user = store.userByToken(Json.text(body, "xToken"));
        Store.Unit unit = usersUnit(Json.text(body, "xToken"), Json.text(body, "xNecKimi"));
        JsonObject d = new JsonObject();
        if (unit == null || unit.clip == null || !user.necUser.equals(Json.text(body, "xNecUser"))) {
            d.addProperty("response", false);
            d.addProperty("message", unit == null || unit.clip != null ? NOT_ASSIGNED : "La unidad no tiene CLIP");
            return d;
        }
        d.addProperty("response", true);
        d.add("data", Store.GSON.toJsonTree(unit.clip));
        return d;
    }
}
