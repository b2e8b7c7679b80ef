/*
 * Plain holder for four integer settings (necauto, neccarbin, distance, productId). Each one
 * starts at 0 and is only read or written through its getter and setter.
 */
package torrotro.combustible.models;

public class UnitsPreferencesSettings {

    private int necauto;
    private int neccarbin;
    /**
     * No unit is applied here; the int is stored exactly as given.
     */
    private int distance;
    private int productId;

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getNeccarbin() {
        return neccarbin;
    }

    public void setNeccarbin(int neccarbin) {
        this.neccarbin = neccarbin;
    }

    public int getNecauto() {
        return necauto;
    }

    public void setNecauto(int necauto) {
        this.necauto = necauto;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }




}
