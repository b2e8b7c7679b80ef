// STAND-IN server of the app's web services, not the real service: the site's page methods
// restAppMobile.aspx/* (number format, survey answers, gas stations, usage log).

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the site's page methods restAppMobile.aspx/* (the address the login answer gives
 * as nectarUrl): JSON POST; the server wraps each answer here in {"d": ...}.
 */
class SiteService {

    private final StandInServer server;
    private final Store store;

    SiteService(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register() {
        server.page("getFormatInformation", this::getFormatInformation);
        server.page("SaveReponseNotification", this::saveReponseNotification);
        server.page("getJsonTrackingServiceAll", this::getJsonTrackingServiceAll);
        server.page("registerApplicationLog", this::registerApplicationLog);
    }

    /**
     * registerApplicationLog (the country site's usage log): body {"events":[{...}]}, each event as
     * LogEvents.getObjectLog writes it. The events are kept in the store's logEvents. Answer
     * {"response": true, "saved": n}; no events is refused.
     */
    private JsonElement registerApplicationLog(StandInServer.Request request) {
        JsonObject body = request.body();
        JsonObject d = new JsonObject();
        JsonArray events = body.has("events") && body.get("events").isJsonArray() ? body.getAsJsonArray("events") : new JsonArray();
        for (JsonElement event : events) {
            if (event.isJsonObject())
                store.logEvents.add(event.getAsJsonObject());
        }
        d.addProperty("response", events.size() > 0);
        d.addProperty("saved", events.size());
        return d;
    }

    /** getFormatInformation: body {"parameters":[]}. Answer: the site's number format. */
    private JsonElement getFormatInformation(StandInServer.Request request) {
        Store.FormatInformation format = store.formatInformation;
        JsonObject d = new JsonObject();
        d.addProperty("NumberGroupSeparator", format.numberGroupSeparator);
        d.addProperty("NumberDecimalSeparator", format.numberDecimalSeparator);
        d.addProperty("CurrencySymbol", format.currencySymbol);
        d.addProperty("NumberDecimalDigits", format.numberDecimalDigits);
        d.addProperty("VolumeDecimalDigits", format.volumeDecimalDigits);
        d.addProperty("PriceDecimalDigits", format.priceDecimalDigits);
        d.addProperty("AmountDecimalDigits", format.amountDecimalDigits);
        return d;
    }

    /**
     * SaveReponseNotification: body {"responses":[{IdNotification, IdQuestion, Value (1..3),
     * Comment, Email}]}. Each answer to a known question of a known survey by a known user is kept
     * in the store's surveyAnswers (a second answer to the same question replaces the first).
     * Answer {"response": all saved, "saved": n, "message": ...}.
     */
    private JsonElement saveReponseNotification(StandInServer.Request request) {
        JsonObject body = request.body();
        JsonObject d = new JsonObject();
        if (!body.has("responses") || !body.get("responses").isJsonArray() || body.getAsJsonArray("responses").size() == 0) {
            d.addProperty("response", false);
            d.addProperty("saved", 0);
            d.addProperty("message", "No se recibieron respuestas");
            return d;
        }
        JsonArray responses = body.getAsJsonArray("responses");
        int saved = 0;
        List<String> problems = new ArrayList<>();
        for (JsonElement element : responses) {
            if (!element.isJsonObject()) {
                problems.add("respuesta no v\u00e1lida");
                continue;
            }
            JsonObject item = element.getAsJsonObject();
            Integer idNotification = Json.integer(item, "IdNotification");
            Integer idQuestion = Json.integer(item, "IdQuestion");
            Integer value = Json.integer(item, "Value");
            String email = Json.text(item, "Email").trim();
            Store.Notification notification = idNotification == null ? null : store.notification(idNotification);
            Store.User user = store.userByEmail(email);
            if (notification == null || idQuestion == null || !hasQuestion(notification, idQuestion)) {
                problems.add("pregunta desconocida");
            } else if (value == null || value < 1 || value > 3) {
                problems.add("calificaci\u00f3n fuera de rango");
            } else if (user == null) {
                problems.add("usuario desconocido");
            } else {
                store.surveyAnswers.removeIf(old -> old.idNotification == idNotification
                        && old.idQuestion == idQuestion && user.email.equalsIgnoreCase(old.email));
                Store.SurveyAnswer answer = new Store.SurveyAnswer();
                answer.idNotification = idNotification;
                answer.idQuestion = idQuestion;
                answer.value = value;
                answer.comment = Json.text(item, "Comment");
                answer.email = user.email;
                answer.date = Json.now();
                store.surveyAnswers.add(answer);
                saved++;
            }
        }
        boolean ok = saved > 0 && problems.isEmpty();
        d.addProperty("response", ok);
        d.addProperty("saved", saved);
        d.addProperty("message", ok ? "Gracias por sus respuestas" : "No se guardaron todas las respuestas: " + String.join(", ", problems));
        return d;
    }

    private static boolean hasQuestion(Store.Notification notification, int idQuestion) {
        for (Store.Question question : notification.questions) {
            if (question.idQuestion == idQuestion) {
                return true;
            }
        }
        return false;
    }

    /**
     * getJsonTrackingServiceAll (the tracking tab's station list): body {"parameters":[...]} with
     * necu, necm, necl (region levels, "0" = any), necauto (processor, "0" = any), cardnum?,
     * token?, productid?, kaeruid? (fuel product), latitude, longitude ("0","0" = no position),
     * distance (metres), neccardbin. Answer {"response", "lcSymbol", "data":[stations]}: the
     * stations that match, with their distance in km from the position (nearest first, only those
     * within the distance) and the price of the chosen product. An unknown token or a position that
     * is not a number is refused (response false, message).
     */
    private JsonElement getJsonTrackingServiceAll(StandInServer.Request request) {
        Map<String, String> p = request.parameters();
        JsonObject d = new JsonObject();
        String token = p.getOrDefault("token", "").trim();
        if (!token.isEmpty() && store.userByToken(token) == null) {
            d.addProperty("response", false);
            d.addProperty("message", "Sesi\u00f3n no v\u00e1lida");
            return d;
        }
        double latitude;
        double longitude;
        double maxMetres;
        try {
            latitude = Double.parseDouble(p.getOrDefault("latitude", "0").trim());
            longitude = Double.parseDouble(p.getOrDefault("longitude", "0").trim());
            String distance = p.getOrDefault("distance", "").trim();
            maxMetres = distance.isEmpty() ? Double.MAX_VALUE : Double.parseDouble(distance);
        } catch (NumberFormatException e) {
            d.addProperty("response", false);
            d.addProperty("message", "Ubicaci\u00f3n no v\u00e1lida");
            return d;
        }
        boolean hasPosition = latitude != 0 || longitude != 0;
        int necU = number(p.get("necu"));
        int necM = number(p.get("necm"));
        int necL = number(p.get("necl"));
        String authorizer = p.getOrDefault("necauto", "0").trim();
        String productId = p.getOrDefault("productid", "").trim();
        String kaeruId = p.getOrDefault("kaeruid", "").trim();
        boolean productChosen = !productId.isEmpty() && !productId.equals("0")
                || !kaeruId.isEmpty() && !kaeruId.equals("0");

        List<Object[]> found = new ArrayList<>();   // {station, km or null, chosen price or null}
        for (Store.Station station : store.stations) {
            if (necU != 0 && station.necUPolicy != necU
                    || necM != 0 && station.necMPolicy != necM
                    || necL != 0 && station.necLPolicy != necL) {
                continue;
            }
            if (!authorizer.isEmpty() && !authorizer.equals("0") && !station.authorizers.contains(authorizer)) {
                continue;
            }
            Store.Price chosen = null;
            if (productChosen) {
                for (Store.Price price : station.prices) {
                    if ((productId.isEmpty() || productId.equals("0") || productId.equals(price.productID))
                            && (kaeruId.isEmpty() || kaeruId.equals("0") || kaeruId.equals(price.kaeruID))) {
                        chosen = price;
                        break;
                    }
                }
                if (chosen == null) {
                    continue;
                }
            }
            Double km = null;
            if (hasPosition) {
                km = kilometres(latitude, longitude, station.lat, station.lon);
                if (km * 1000 > maxMetres) {
                    continue;
                }
            }
            found.add(new Object[]{station, km, chosen});
        }
        if (hasPosition) {
            found.sort(Comparator.comparingDouble(row -> (Double) row[1]));
        }

        int priceDigits = store.formatInformation.priceDecimalDigits;
        JsonArray data = new JsonArray();
        for (Object[] row : found) {
            Store.Station station = (Store.Station) row[0];
            JsonObject item = new JsonObject();
            item.addProperty("NS", station.ns);
            item.addProperty("NAME", station.name);
            item.addProperty("LAT", String.valueOf(station.lat));
            item.addProperty("LON", String.valueOf(station.lon));
            item.addProperty("ADDRESS", station.address);
            item.addProperty("ISLANDS", String.valueOf(station.islands));
            item.addProperty("PUMPS", String.valueOf(station.pumps));
            if (station.iconName != null) {
                item.addProperty("ICON_NAME", station.iconName);
            }
            item.addProperty("PHOTO", station.photo);
            item.addProperty("IMAGE", station.image);
            JsonArray prices = new JsonArray();
            for (Store.Price price : station.prices) {
                JsonObject entry = new JsonObject();
                entry.addProperty("KAERUID", price.kaeruID);
                entry.addProperty("KAERU", price.kaeru);
                entry.addProperty("PRICE", money(price.price, priceDigits));
                prices.add(entry);
            }
            item.add("PRICE", prices);
            if (row[1] != null) {
                item.addProperty("DISTANCE", String.format(Locale.US, "%.2f", (Double) row[1]));
            }
            if (row[2] != null) {
                item.addProperty("PRODUCTPRICE", money(((Store.Price) row[2]).price, priceDigits));
            }
            // "0" is the app's value for a station without banks
            List<String> ids = new ArrayList<>();
            for (Integer bank : station.banks) {
                ids.add(String.valueOf(bank));
            }
            item.addProperty("BANKS", ids.isEmpty() ? "0" : String.join(",", ids));
            data.add(item);
        }
        d.addProperty("response", true);
        d.addProperty("lcSymbol", store.formatInformation.currencySymbol);
        d.add("data", data);
        return d;
    }

    private static int number(String text) {
        try {
            return text == null ? 0 : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double value, int digits) {
        return String.format(Locale.US, "%." + Math.max(0, digits) + "f", value);
    }

    /** Great-circle distance in km. */
    static double kilometres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
