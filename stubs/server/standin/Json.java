// STAND-IN server of the app's web services, not the real service: helpers for reading JSON and for
// dates.

package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/** Small helpers of the stand-in server for reading JSON and for dates. */
final class Json {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private Json() {
    }

    /** The member as text ("" when it is missing or null). */
    static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        if (element == null || element.isJsonNull()) {
            return "";
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    /** The member as an int, or null when it is missing or not a whole number. */
    static Integer integer(JsonObject object, String name) {
        String text = text(object, name).trim();
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            try {
                double value = Double.parseDouble(text);
                return value == Math.rint(value) ? (int) value : null;
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }

    /** Now, as the services write dates: "yyyy-MM-dd HH:mm:ss". */
    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }
}
