package torrotro.combustible.models;

/**
 * Driver PIN stored for one card number (table CardDriver). uid starts at 0, so an insert lets
 * SQLite assign the key.
 */
public class CardDriver {
    private long uid;
    private String idUser;
    private String cardNumber;
    private String pin;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }
}
