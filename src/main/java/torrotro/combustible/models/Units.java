/*
 * Serializable data holder for one unit record: an id, name and image, a longitude/latitude pair,
 * speed, license plate, state date, tracking text, event type and name, a reference, the last
 * transmission and a GPS type. It has no logic of its own, and each field is read and written
 * through a matching getter and setter. Because it implements Serializable, an instance can be
 * written out and read back with Java serialization.
 */
package torrotro.combustible.models;

import java.io.Serializable;

public class Units implements Serializable {

    private int NK_UNIT_ID;
    private String KIMI_UNIT_NAME;
    private String IMG_UNIT;
    /**
     * Longitude and latitude are kept as separate doubles and default to 0.0 when never set, so an
     * unset position reads as 0,0.
     */
    private double LON_UNIT;
    private double LAT_UNIT;
    /**
     * Whole-number speed, 0 until set.
     */
    private int S_UNIT_SPEED;
    private int TP;
    private String TAG_UNIT_LICENSE_PLATE;
    /**
     * The state date is kept as the raw string it was set with; nothing here parses or checks it.
     */
    private String TDR_UNIT_STATE_DATE;
    private String TRACKING;
    /**
     * The event type is an int code, and the event name is stored separately as a string; nothing
     * here links the two.
     */
    private int TV_UNIT_EVENT_TYPE;
    private String MR_UNIT_REFERENCE;
    private String TN_UNIT_EVENT_NAME;
    /**
     * The last-transmission value is also an unparsed string.
     */
    private String KZR_UNIT_LAST_TRANS;
    private int KK_UNIT_GPS_TYPE;

    public int getNK_UNIT_ID() {
        return NK_UNIT_ID;
    }

    public void setNK_UNIT_ID(int NK_UNIT_ID) {
        this.NK_UNIT_ID = NK_UNIT_ID;
    }

    public String getKIMI_UNIT_NAME() {
        return KIMI_UNIT_NAME;
    }

    public void setKIMI_UNIT_NAME(String KIMI_UNIT_NAME) {
        this.KIMI_UNIT_NAME = KIMI_UNIT_NAME;
    }

    public String getIMG_UNIT() {
        return IMG_UNIT;
    }

    public void setIMG_UNIT(String IMG_UNIT) {
        this.IMG_UNIT = IMG_UNIT;
    }

    public double getLON_UNIT() {
        return LON_UNIT;
    }

    public void setLON_UNIT(double LON_UNIT) {
        this.LON_UNIT = LON_UNIT;
    }

    public double getLAT_UNIT() {
        return LAT_UNIT;
    }

    public void setLAT_UNIT(double LAT_UNIT) {
        this.LAT_UNIT = LAT_UNIT;
    }

    public int getS_UNIT_SPEED() {
        return S_UNIT_SPEED;
    }

    /**
     * The parameter differs from the field only in the case of its first letter, so the plain name
     * on the left resolves to the field.
     */
    public void setS_UNIT_SPEED(int s_UNIT_SPEED) {
        S_UNIT_SPEED = s_UNIT_SPEED;
    }

    public int getTP() {
        return TP;
    }

    public void setTP(int TP) {
        this.TP = TP;
    }

    public String getTAG_UNIT_LICENSE_PLATE() {
        return TAG_UNIT_LICENSE_PLATE;
    }

    public void setTAG_UNIT_LICENSE_PLATE(String TAG_UNIT_LICENSE_PLATE) {
        this.TAG_UNIT_LICENSE_PLATE = TAG_UNIT_LICENSE_PLATE;
    }

    public String getTDR_UNIT_STATE_DATE() {
        return TDR_UNIT_STATE_DATE;
    }

    public void setTDR_UNIT_STATE_DATE(String TDR_UNIT_STATE_DATE) {
        this.TDR_UNIT_STATE_DATE = TDR_UNIT_STATE_DATE;
    }

    public int getTV_UNIT_EVENT_TYPE() {
        return TV_UNIT_EVENT_TYPE;
    }

    public void setTV_UNIT_EVENT_TYPE(int TV_UNIT_EVENT_TYPE) {
        this.TV_UNIT_EVENT_TYPE = TV_UNIT_EVENT_TYPE;
    }

    public String getMR_UNIT_REFERENCE() {
        return MR_UNIT_REFERENCE;
    }

    public void setMR_UNIT_REFERENCE(String MR_UNIT_REFERENCE) {
        this.MR_UNIT_REFERENCE = MR_UNIT_REFERENCE;
    }

    public String getTN_UNIT_EVENT_NAME() {
        return TN_UNIT_EVENT_NAME;
    }

    public void setTN_UNIT_EVENT_NAME(String TN_UNIT_EVENT_NAME) {
        this.TN_UNIT_EVENT_NAME = TN_UNIT_EVENT_NAME;
    }

    public String getKZR_UNIT_LAST_TRANS() {
        return KZR_UNIT_LAST_TRANS;
    }

    public void setKZR_UNIT_LAST_TRANS(String KZR_UNIT_LAST_TRANS) {
        this.KZR_UNIT_LAST_TRANS = KZR_UNIT_LAST_TRANS;
    }

    public int getKK_UNIT_GPS_TYPE() {
        return KK_UNIT_GPS_TYPE;
    }

    public void setKK_UNIT_GPS_TYPE(int KK_UNIT_GPS_TYPE) {
        this.KK_UNIT_GPS_TYPE = KK_UNIT_GPS_TYPE;
    }

    /**
     * Returns the tracking text as set; null if never assigned.
     */
    public String getTRACKING() {
        return TRACKING;
    }

    public void setTRACKING(String TRACKING) {
        this.TRACKING = TRACKING;
    }
}
