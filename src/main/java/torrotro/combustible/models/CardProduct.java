/*
 * Mutable holder of four fields, uid, necList, nameList and uidCard, each with a plain accessor
 * pair. Numbers start at 0 and nameList at null. uidCard shares its name and long type with
 * Card.uidCard.
 */
package torrotro.combustible.models;

public class CardProduct {
    private long uid;
    private int necList;
    private String nameList;
    private long uidCard;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getNecList() {
        return necList;
    }

    public void setNecList(int necList) {
        this.necList = necList;
    }

    public String getNameList() {
        return nameList;
    }

    public void setNameList(String nameList) {
        this.nameList = nameList;
    }

    public long getUidCard() {
        return uidCard;
    }

    public void setUidCard(long uidCard) {
        this.uidCard = uidCard;
    }
}
