package torrotro.combustible.models;

/**
 * Card issuer ("emisor") row of the cupboard database, registered in DBHelper. _id is the row key
 * and stays null until the row is stored.
 */
public class BinCatalog {

    private Long _id;
    private String name;
    private int necCardBin;

    public void setName(String name) {
        this.name = name;
    }

    public void setNecCardBin(int necCardBin) {
        this.necCardBin = necCardBin;
    }

    /**
     * What an ArrayAdapter shows for this row: the issuer name.
     */
    @Override
    public String toString() {
        return name;
    }

}
