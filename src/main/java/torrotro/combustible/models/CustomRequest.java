package torrotro.combustible.models;

/**
 * Field the payment screen asks for on a card (table CustomRequest). Gson fills request, value and
 * type by name from the server's requestTag / requestPin / requestOther objects; uid stays 0 so
 * the insert gets a fresh key, and uidCard is set after parsing.
 */
public class CustomRequest {
    private long uid;
    private int request;
    private String value;
    private int type;
    private long uidCard;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getRequest() {
        return request;
    }

    public void setRequest(int request) {
        this.request = request;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUidCard() {
        return uidCard;
    }

    public void setUidCard(long uidCard) {
        this.uidCard = uidCard;
    }
}
