/*
 * Serializable value object for one station, holding numeric counts, a position, text fields and a
 * price list kept as an org.json JSONArray. The price list is marked transient, so default
 * serialization skips it. Instead, the private writeObject and readObject hooks carry it as JSON
 * text, written right after the default fields and reparsed on read. All other fields travel
 * through Java's default field serialization.
 */
package torrotro.combustible.models;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class GasStations implements Serializable {

    private int NS;
    /**
     * LAT and LON take any double, and nothing checks latitude or longitude ranges.
     */
    private double LAT;
    private double LON;
    private String ADDRESS;
    private int ISLANDS;
    private String PHOTO;
    private String IMAGE;
    private int BANKS;
    private int PUMPS;
    private String NAME;
    /**
     * Marked transient so defaultWriteObject and defaultReadObject skip it; the hooks below are
     * the only path that carries it through a stream.
     */
    private transient JSONArray PRICE;

    /**
     * Leaves numbers at 0 and NAME, ADDRESS, PHOTO, IMAGE and PRICE at null.
     */
    public GasStations(){
    }

    /**
     * Keeps the PRICE reference rather than a copy, so later changes to that JSONArray show
     * through getPRICE.
     */
    public GasStations(int NS,
                       String NAME,
                       double LAT,
                       double LON,
                       String ADDRESS,
                       int ISLANDS,
                       String PHOTO,
                       String IMAGE,
                       int BANKS,
                       int PUMPS,
                       JSONArray PRICE) {

        this.NS = NS;
        this.NAME = NAME;
        this.LAT = LAT;
        this.LON = LON;
        this.ADDRESS = ADDRESS;
        this.ISLANDS = ISLANDS;
        this.PHOTO = PHOTO;
        this.IMAGE = IMAGE;
        this.BANKS = BANKS;
        this.PUMPS = PUMPS;
        this.PRICE = PRICE;
    }

    public int getNS() {
        return NS;
    }

    public void setNS(int NS) {
        this.NS = NS;
    }

    public String getNAME() {
        return NAME;
    }

    public void setNAME(String NAME) {
        this.NAME = NAME;
    }

    public double getLAT() {
        return LAT;
    }

    public void setLAT(double LAT) {
        this.LAT = LAT;
    }

    public double getLON() {
        return LON;
    }

    public void setLON(double LON) {
        this.LON = LON;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public int getISLANDS() {
        return ISLANDS;
    }

    public void setISLANDS(int ISLANDS) {
        this.ISLANDS = ISLANDS;
    }

    public String getPHOTO() {
        return PHOTO;
    }

    public void setPHOTO(String PHOTO) {
        this.PHOTO = PHOTO;
    }

    public String getIMAGE() {
        return IMAGE;
    }

    public void setIMAGE(String IMAGE) {
        this.IMAGE = IMAGE;
    }

    public int getBANKS() {
        return BANKS;
    }

    public void setBANKS(int BANKS) {
        this.BANKS = BANKS;
    }

    public int getPUMPS() {
        return PUMPS;
    }

    public void setPUMPS(int PUMPS) {
        this.PUMPS = PUMPS;
    }

    public JSONArray getPRICE() {
        return PRICE;
    }

    public void setPRICE(JSONArray PRICE) {
        this.PRICE = PRICE;
    }

    /**
     * Order matters here. defaultWriteObject writes the non-transient fields first, then one extra
     * object holds PRICE as text, for example the string [1.5,2], and readObject must read them
     * back in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(PRICE == null ? null : PRICE.toString());
    }

    /**
     * A null string restores a null PRICE. Anything other than a String or null in that slot fails
     * the cast, and malformed JSON becomes an InvalidObjectException carrying the parse message.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String price = (String) in.readObject();
        try {
            PRICE = price == null ? null : new JSONArray(price);
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        // Leaves out NAME, ISLANDS, PHOTO, IMAGE, BANKS and PUMPS. A null PRICE prints
        // as null.
        return "GasStations [NS=" + NS + ", LAT=" + LAT + ", LON=" + LON + ", ADDRESS=" + ADDRESS + ", PRICE=" + this.PRICE + "]";
    }

}
