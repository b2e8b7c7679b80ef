package torrotro.combustible.models;

/**
 * Extra payment field configured for a card (table CardParameter), tied to the card through
 * uidCard. len and lenMin are kept as text, as the server sends them.
 */
public class CardParameter {
    private long uid;
    private int data;
    private String name;
    private String type;
    private String len;
    private String lenMin;
    private long uidCard;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getData() {
        return data;
    }

    public void setData(int data) {
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLen() {
        return len;
    }

    public void setLen(String len) {
        this.len = len;
    }

    public String getLenMin() {
        return lenMin;
    }

    public void setLenMin(String lenMin) {
        this.lenMin = lenMin;
    }

    public long getUidCard() {
        return uidCard;
    }

    public void setUidCard(long uidCard) {
        this.uidCard = uidCard;
    }
}
