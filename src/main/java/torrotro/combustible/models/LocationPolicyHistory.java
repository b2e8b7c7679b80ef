/*
 * Cupboard entity registered in DBHelper, with the same fields and accessors as LocationPolicy but
 * stored in its own table. toString returns only name, which is null until set.
 */
package torrotro.combustible.models;

public class LocationPolicyHistory {

    /**
     * A boxed Long, so it can stay null before the row is stored; Cupboard uses a field named _id
     * as the key.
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
        // Returns null, not an empty string, when name was never set.
        return name;
    }

}
