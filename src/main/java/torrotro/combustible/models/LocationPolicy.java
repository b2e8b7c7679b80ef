/*
 * Cupboard entity, registered in DBHelper, holding a nullable Long _id, four int fields and a
 * name, each behind a plain accessor pair. toString returns name alone, so printed or listed
 * instances show that text, or null when it is unset.
 */
package torrotro.combustible.models;

public class LocationPolicy {

    /**
     * Declared as Long rather than long so it can be null; Cupboard treats a field named _id as
     * the row key.
     */
    private Long _id;
    private int necKanji;
    private int necUPolicy;
    private int necMPolicy;
    private int necLPolicy;
    private String name;

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getNecKanji() {
        return necKanji;
    }

    public void setNecKanji(int necKanji) {
        this.necKanji = necKanji;
    }

    public int getNecUPolicy() {
        return necUPolicy;
    }

    public void setNecUPolicy(int necUPolicy) {
        this.necUPolicy = necUPolicy;
    }

    public int getNecMPolicy() {
        return necMPolicy;
    }

    public void setNecMPolicy(int necMPolicy) {
        this.necMPolicy = necMPolicy;
    }

    public int getNecLPolicy() {
        return necLPolicy;
    }

    public void setNecLPolicy(int necLPolicy) {
        this.necLPolicy = necLPolicy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

}
