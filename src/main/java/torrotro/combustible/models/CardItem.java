package torrotro.combustible.models;

/**
 * Product or service offered for a card (table CardItem). necProduct holds the product id as
 * text; validHodos is an int flag.
 */
public class CardItem {
    private long uid;
    private String necProduct;
    private String name;
    private String measure;
    private int validHodos;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNecProduct() {
        return necProduct;
    }

    public void setNecProduct(String necProduct) {
        this.necProduct = necProduct;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMeasure() {
        return measure;
    }

    public void setMeasure(String measure) {
        this.measure = measure;
    }

    public int getValidHodos() {
        return validHodos;
    }

    public void setValidHodos(int validHodos) {
        this.validHodos = validHodos;
    }
}
