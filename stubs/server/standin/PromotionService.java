// STAND-IN server of the app's web services, not the real service: tab 2's news, reports and report
// e-mail.

package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Stand-in for tab 2's services: the news (wsPromotion.php getAllPromotions), the site's
 * reports (restAppMobile.aspx/reportsApp, each with its chart computed from the transactions of
 * the asked cards) and the report page whose GET with "&appSendMail=" e-mails the report (kept in
 * the store's mails).
 */
class PromotionService {

    static final String SCRIPT = "wsPromotion.php";
    static final String REPORT_PAGE = "/reports/report.aspx";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private final StandInServer server;
    private final Store store;

    PromotionService(StandInServer server) {
        this.server = server;
        this.store = server.store();
    }

    void register() {
        server.php(SCRIPT, "getAllPromotions", this::getAllPromotions);
        server.page("reportsApp", this::reportsApp);
        server.get(REPORT_PAGE, this::sendReport);
    }

    /**
     * getAllPromotions: field idUser. Answer {"getAllPromotions": {"promotions": [...],
     * "campaings": [...]}}, those of the user's country, every value as text; an unknown user gets
     * {"response": 0, "message": ...} and no lists.
     */
    private JsonElement getAllPromotions(StandInServer.Request request) {
        Store.User user = store.userById(request.field("idUser"));
        JsonObject answer = new JsonObject();
        if (user == null) {
            answer.addProperty("response", 0);
            answer.addProperty("message", "Usuario desconocido");
            return answer;
        }
        JsonArray promotions = new JsonArray();
        for (Store.Promotion p : store.promotions) {
            if (!user.idCountry.equals(p.idCountry))
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("idPromotion", p.idPromotion);
            row.addProperty("name", p.name);
            row.addProperty("image", address(p.image));
            row.addProperty("idMerchant", p.idMerchant);
            row.addProperty("idMerchantCategory", p.idMerchantCategory);
            row.addProperty("promotionType", p.promotionType);
            row.addProperty("factor", p.factor);
            row.addProperty("facebookURL", p.facebookURL);
            row.addProperty("merchantName", p.merchantName);
            row.addProperty("address", p.address);
            row.addProperty("lat", p.lat);
            row.addProperty("lon", p.lon);
            row.addProperty("phoneNumber", p.phoneNumber);
            row.addProperty("email", p.email);
            row.addProperty("website", p.website);
            promotions.add(row);
        }
        JsonArray campaigns = new JsonArray();
        for (Store.Campaign c : store.campaigns) {
            if (!user.idCountry.equals(c.idCountry))
                continue;
            JsonObject row = new JsonObject();
            row.addProperty("logo", address(c.logo));
            row.addProperty("merchantName", c.merchantName);
            row.addProperty("campaign", c.campaign);
            row.addProperty("image", address(c.image));
            row.addProperty("notification", c.notification);
            row.addProperty("description", c.description);
            campaigns.add(row);
        }
        JsonObject all = new JsonObject();
        all.add("promotions", promotions);
        all.add("campaings", campaigns);
        answer.add("getAllPromotions", all);
        return answer;
    }

    /**
     * reportsApp: body {"parameters": [...]} with username? (the Nectar user), userdriver? (the
     * driver a card is given to), cardnumber?. The cards that match every field given are the
     * report's; none given, an unknown user or no matching card is refused (response false,
     * message). Answer {"response": true, "reports": [{nectarUrl, html, title, chart}]}: per report
     * of the store, the cards' transactions summed per group; chart is null when they have none.
     */
    private JsonElement reportsApp(StandInServer.Request request) {
        Map<String, String> parameters = request.parameters();
        String username = parameters.getOrDefault("username", "");
        String driver = parameters.getOrDefault("userdriver", "");
        String number = parameters.getOrDefault("cardnumber", "");
        JsonObject d = new JsonObject();
        Store.User user = null;
        if (!username.isEmpty()) {
            for (Store.User u : store.users)
                if (username.equalsIgnoreCase(u.necUser))
                    user = u;
            if (user == null)
                return refusal(d, "Usuario desconocido");
        }
        if (username.isEmpty() && driver.isEmpty() && number.isEmpty())
            return refusal(d, "Indique el usuario o la tarjeta del reporte");
        List<String> cards = new ArrayList<>();
        for (Store.Card card : store.cards) {
            if ((user == null || store.ownsCard(user, card)) && (driver.isEmpty() || driver.equals(card.driver))
                    && (number.isEmpty() || number.equals(card.number)))
                cards.add(card.number);
        }
        if (cards.isEmpty())
            return refusal(d, "No hay tarjetas para el reporte");

        JsonArray reports = new JsonArray();
        for (Store.Report report : store.reports) {
            Map<String, double[]> groups = groups(report, cards);
            JsonObject row = new JsonObject();
            row.addProperty("nectarUrl", server.baseAddress() + REPORT_PAGE + "?id=" + report.idReport
                    + "&cards=" + URLEncoder.encode(String.join(",", cards), StandardCharsets.UTF_8));
            row.addProperty("title", report.title);
            row.addProperty("html", html(report, cards, groups));
            row.add("chart", groups.isEmpty() ? JsonNull.INSTANCE : chart(report, groups));
            reports.add(row);
        }
        d.addProperty("response", true);
        d.add("reports", reports);
        return d;
    }

    private static JsonObject refusal(JsonObject d, String message) {
        d.addProperty("response", false);
        d.addProperty("message", message);
        return d;
    }

    /** Amount and volume of the cards' transactions per group, in the order of the group keys. */
    private Map<String, double[]> groups(Store.Report report, List<String> cards) {
        Map<String, double[]> groups = new TreeMap<>();
        for (Store.Transaction t : store.transactions) {
            if (!cards.contains(t.cardNumber))
                continue;
            String key;
            switch (report.groupBy) {
                case "product": key = t.product; break;
                case "station": key = t.station; break;
                case "month": key = t.date.substring(0, 7); break;
                default: key = t.date.substring(0, 10); break;
            }
            double[] sums = groups.computeIfAbsent(key, k -> new double[2]);
            sums[0] += t.amount;
            sums[1] += t.volume;
        }
        return groups;
    }

    /** {type, data: [{label, x, y, xLabel, yLabel, percento, z (bar2: the volume)}]}. */
    private static JsonObject chart(Store.Report report, Map<String, double[]> groups) {
        double total = 0;
        for (double[] sums : groups.values())
            total += sums[0];
        JsonArray data = new JsonArray();
        int x = 0;
        for (Map.Entry<String, double[]> group : groups.entrySet()) {
            JsonObject point = new JsonObject();
            point.addProperty("label", group.getKey());
            point.addProperty("x", x++);
            point.addProperty("y", round(group.getValue()[0]));
            point.addProperty("xLabel", groupName(report.groupBy));
            point.addProperty("yLabel", "Monto");
            point.addProperty("percento", total == 0 ? 0 : round(100 * group.getValue()[0] / total));
            if ("bar2".equals(report.chart))
                point.addProperty("z", String.valueOf(round(group.getValue()[1])));
            data.add(point);
        }
        JsonObject chart = new JsonObject();
        chart.addProperty("type", report.chart);
        chart.add("data", data);
        return chart;
    }

    private static String html(Store.Report report, List<String> cards, Map<String, double[]> groups) {
        StringBuilder html = new StringBuilder("<h3>").append(report.title).append("</h3><p>Tarjetas: ")
                .append(String.join(", ", cards)).append("</p><table><tr><th>").append(groupName(report.groupBy))
                .append("</th><th>Monto</th><th>Litros</th></tr>");
        double amount = 0, volume = 0;
        for (Map.Entry<String, double[]> group : groups.entrySet()) {
            html.append(String.format(Locale.US, "<tr><td>%s</td><td>%.2f</td><td>%.2f</td></tr>",
                    group.getKey(), group.getValue()[0], group.getValue()[1]));
            amount += group.getValue()[0];
            volume += group.getValue()[1];
        }
        return html.append(String.format(Locale.US, "</table><p>Total: %.2f (%.2f litros)</p>", amount, volume)).toString();
    }

    /**
     * GET REPORT_PAGE?id=..&cards=..&appSendMail=address: keeps the mail of the report to that
     * address in the store's mails (200); an unknown report is 404, a missing or malformed address
     * 400.
     */
    private StandInServer.Answer sendReport(StandInServer.Request request) throws StandInServer.Refusal {
        Store.Report report = null;
        for (Store.Report r : store.reports)
            if (String.valueOf(r.idReport).equals(request.query.get("id")))
                report = r;
        if (report == null)
            throw new StandInServer.Refusal(404, "Reporte desconocido");
        String to = request.query.getOrDefault("appSendMail", "").trim();
        if (!EMAIL.matcher(to).matches())
            throw new StandInServer.Refusal(400, "Correo electr\u00f3nico no v\u00e1lido");
        Store.Mail mail = new Store.Mail();
        mail.to = to;
        mail.subject = report.title + " (" + request.query.getOrDefault("cards", "") + ")";
        mail.date = Json.now();
        store.mails.add(mail);
        JsonObject body = new JsonObject();
        body.addProperty("response", true);
        body.addProperty("message", "Reporte enviado a " + to);
        return StandInServer.Answer.json(200, body);
    }

    private static String groupName(String groupBy) {
        switch (groupBy) {
            case "product": return "Producto";
            case "station": return "Estaci\u00f3n";
            case "month": return "Mes";
            default: return "D\u00eda";
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A path of this server as a full address. */
    private String address(String path) {
        return path == null || path.isEmpty() ? "" : server.baseAddress() + "/" + path.replaceFirst("^/+", "");
    }
}
