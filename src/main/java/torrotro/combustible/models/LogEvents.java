/*
 * Holds one log event (device, app, user and free-text fields) and turns it into a JSONObject for
 * sending or storing. The object is filled either all at once through the twelve-argument
 * constructor or field by field through the setters. getObjectLog then copies every field except
 * _id under a key spelled like the field.
 */
package torrotro.combustible.models;

import androidx.room.PrimaryKey;

import org.json.JSONException;
import org.json.JSONObject;

public class LogEvents {

    /**
     * Boxed Long, so it stays null until set_id is called. The autoGenerate flag only has effect
     * when Room manages the row. getObjectLog never writes it.
     */
    @PrimaryKey(autoGenerate = true)
    private Long _id;
    /**
     * Leaves every String null and every int 0. getObjectLog drops null Strings, because
     * org.json's put removes a key whose value is null.
     */
    public LogEvents(){}

    private String dateEvent;
    private String osVersion;
    private String idMobile;
    private String appVersion;
    private String token;
    private String username;
    private String description;

    public String getDateEvent() {
        return dateEvent;
    }

    public void setDateEvent(String dateEvent) {
        this.dateEvent = dateEvent;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getIdMobile() {
        return idMobile;
    }

    public void setIdMobile(String idMobile) {
        this.idMobile = idMobile;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * These ints default to 0 and are always written to the JSON, even when never set.
     */
    private int os;
    private int kusaiLog;
    private int appId;
    private int appCode;
    private int country;





    /**
     * The parameter order mixes ints and Strings and differs from the field order, so arguments
     * must match by position. For example, the second argument is os and the fourth is kusaiLog.
     */
    public LogEvents(String dateEvent, int os, String osVersion, int kusaiLog, String idMobile, int appId, String appVersion, int appCode, int country, String token, String username, String description) {
        this.dateEvent = dateEvent;
        this.osVersion = osVersion;
        this.idMobile = idMobile;
        this.appVersion = appVersion;
        this.token = token;
        this.username = username;
        this.description = description;
        this.os = os;
        this.kusaiLog = kusaiLog;
        this.appId = appId;
        this.appCode = appCode;
        this.country = country;

    }

    public int getOs() {
        return os;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public void setOs(int os) {
        this.os = os;
    }

    public int getKusaiLog() {
        return kusaiLog;
    }

    /**
     * Stores the argument in kusaiLog, which is written under the "kusaiLog" key.
     */
    public void setKusaiLog(int typeLog) {
        this.kusaiLog = typeLog;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getAppCode() {
        return appCode;
    }

    public void setAppCode(int appCode) {
        this.appCode = appCode;
    }

    public int getCountry() {
        return country;
    }

    public void setCountry(int country) {
        this.country = country;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Builds the JSON in one chain with twelve keys: the five int fields are always present, and
     * any null String field is left out.
     */
    public JSONObject getObjectLog(){
        try {
            return new JSONObject().put("dateEvent", dateEvent)
                    .put("os", os)
                    .put("osVersion", osVersion)
                    .put("kusaiLog", kusaiLog)
                    .put("idMobile", idMobile)
                    .put("appId", appId)
                    .put("appVersion", appVersion)
                    .put("appCode", appCode)
                    .put("country", country)
                    .put("token", token)
                    .put("username", username)
                    .put("description", description);
        } catch (JSONException e) {
            // Callers must handle a null result when building the JSON throws.
            return null;
        }

    }
}
