package torrotro.combustible.models;

/**
 * Card issuer ("emisor") row of the cupboard database, registered in DBHelper. _id is the row key
 * and stays null until the row is stored.
 */
public class BinCatalog {

    private Long _id;
    private String name;
    private int necCardBin;

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNecCardBin() {
        return necCardBin;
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
