/*
 * Mutable card record with the same forty-four fields, types and accessor pairs as Card, each
 * field private and reachable only through its getter and setter. Neither class converts into the
 * other, so moving data between them means copying field by field with the paired getters and
 * setters. No constructor is declared, so a new instance starts with null Strings, zero numbers
 * and 0.0 in hodos, and setters store whatever they get without checks. No equals or hashCode
 * override exists, so two instances holding equal values still compare unequal.
 */
package torrotro.combustible.models;

public class CardPayment {

    /**
     * idCard and the other id fields are Strings, so they must be compared with equals; a null id
     * is accepted and stays null until set.
     */
    private String idCard;
    private String idGiftCard;
    private String name;
    private String cardName;
    private String colorCode;
    private String idMerchant;
    private String merchantCategory;
    private String idMerchantCategory;
    private String photo;
    /**
     * balance, transferMoney and payBills are plain text with no parsing here, so callers must
     * handle null and non-numeric strings before using them as numbers.
     */
    private String balance;
    private String transferMoney;
    private String payBills;
    private String idCardType;
    private String idCurrency;
    private String cardType;
    private String currencySymbol;
    private String bgImage;
    private String bgImageCut;
    /**
     * number is stored as a String, so leading zeros and spacing survive exactly as set; nothing
     * here masks or formats it.
     */
    private String number;
    private String showInApp;
    private String necMeasure;
    /**
     * fuelGlsF, fuelLtsF and amountF are independent Strings, so setting one never updates
     * another.
     */
    private String fuelGlsF;
    private String fuelLtsF;
    private String amountF;
    /**
     * enableMovements, enableCardOperations and pinChanged are Strings, so any test on them is a
     * string comparison written by the caller.
     */
    private String enableMovements;
    private String enableCardOperations;
    private String status;
    private String pinChanged;
    private String kusaiKaeru;
    private String necKanji;
    private String necKabus;
    private String necSeed;
    private String necKaeru;
    private String sabisuData;
    private String kaeruName;
    private String merchant;
    /**
     * The remaining fields are primitives, so unset ones read 0, or 0.0 for hodos, and never null;
     * a caller cannot tell an unset value from an explicit zero.
     */
    private int restrictions;
    private double hodos;
    private int readerHodos;
    private int codeUntenshyu;
    private int pinUntenshyu;
    private int kusaiPayment;
    private int paymentQr;
    /**
     * uidCard is a long, matching Card.uidCard and CardProduct.uidCard in name and type.
     */
    private long uidCard;

    public long getUidCard() {
        return uidCard;
    }

    /**
     * There is no range check, so 0 and negative values are stored as given.
     */
    public void setUidCard(long uidCard) {
        this.uidCard = uidCard;
    }

    public String getNecKanji() { return necKanji;
    }

    public void setNecKanji(String necKanji) { this.necKanji = necKanji;
    }

    public String getNecKabus() { return necKabus;
    }

    public void setNecKabus(String necKabus) { this.necKabus = necKabus;
    }


    public String getNecSeed() { return necSeed;
    }

    public void setNecSeed(String necSeed) { this.necSeed = necSeed;
    }

    public String getNecKaeru() {return necKaeru;
    }

    public void setNecKaeru(String necKaeru) { this.necKaeru = necKaeru;
    }

    public String getIdGiftCard() {
        return idGiftCard;
    }

    public void setIdGiftCard(String idGiftCard) {
        this.idGiftCard = idGiftCard;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    public String getIdMerchant() {
        return idMerchant;
    }

    public void setIdMerchant(String idMerchant) {
        this.idMerchant = idMerchant;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getMerchantCategory() {
        return merchantCategory;
    }

    public void setMerchantCategory(String merchantCategory) {
        this.merchantCategory = merchantCategory;
    }

    public String getIdMerchantCategory() {
        return idMerchantCategory;
    }

    public void setIdMerchantCategory(String idMerchantCategory) {
        this.idMerchantCategory = idMerchantCategory;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getBalance() {
        return balance;
    }

    /**
     * Stores the reference unchanged, so null and empty strings pass straight through to
     * getBalance.
     */
    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getTransferMoney() {
        return transferMoney;
    }

    public void setTransferMoney(String transferMoney) {
        this.transferMoney = transferMoney;
    }

    public String getPayBills() {
        return payBills;
    }

    public void setPayBills(String payBills) {
        this.payBills = payBills;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public String getIdCurrency() {
        return idCurrency;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    /**
     * getIdCurrency and setIdCurrency have the cardType pair between them, but they read and write
     * the same field.
     */
    public void setIdCurrency(String idCurrency) {
        this.idCurrency = idCurrency;
    }


    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getBgImageCut() {
        return bgImageCut;
    }

    public void setBgImageCut(String bgImageCut) {
        this.bgImageCut = bgImageCut;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getShowInApp() {
        return showInApp;
    }

    public void setShowInApp(String showInApp) {
        this.showInApp = showInApp;
    }

    public String getNecMeasure() { return necMeasure;
    }

    public void setNecMeasure(String necMeasure) { this.necMeasure = necMeasure;
    }

    public String getFuelGlsF() { return fuelGlsF;
    }

    public void setFuelGlsF(String fuelGlsF) { this.fuelGlsF = fuelGlsF;
    }

    public String getFuelLtsF() { return fuelLtsF;
    }

    public void setFuelLtsF(String fuelLtsF) { this.fuelLtsF = fuelLtsF;
    }

    public String getAmountF() { return amountF;
    }

    public void setAmountF(String amountF) { this.amountF = amountF;
    }

    public String getEnableMovements() { return enableMovements;
    }

    public void setEnableMovements(String enableMovements) { this.enableMovements = enableMovements;
    }

    public String getEnableCardOperations() {
        return enableCardOperations;
    }

    public void setEnableCardOperations(String enableCardOperations) {
        this.enableCardOperations = enableCardOperations;
    }

    public String getStatus() { return status;
    }

    /**
     * Any string is kept, because the class does not restrict status values.
     */
    public void setStatus(String status) { this.status = status;
    }

    public String getPinChanged() { return pinChanged;
    }

    public void setPinChanged(String pinChanged) { this.pinChanged = pinChanged;
    }

    public String getKusaiKaeru() { return kusaiKaeru;
    }

    public void setKusaiKaeru(String kusaiKaeru) {  this.kusaiKaeru = kusaiKaeru;
    }

    public String getSabisuData() { return sabisuData;
    }

    public void setSabisuData(String sabisuData) { this.sabisuData = sabisuData;
    }

    public int getReaderHodos() { return readerHodos;
    }

    public void setReaderHodos(int readerHodos) { this.readerHodos = readerHodos;
    }

    public int getCodeUntenshyu() { return codeUntenshyu;
    }

    public void setCodeUntenshyu(int codeUntenshyu) { this.codeUntenshyu = codeUntenshyu;
    }

    public int getPinUntenshyu() { return pinUntenshyu;
    }

    public void setPinUntenshyu(int pinUntenshyu) { this.pinUntenshyu = pinUntenshyu;
    }

    public double getHodos() { return hodos;
    }

    /**
     * Any double is stored, including NaN and infinities. readerHodos is an int, so copying hodos
     * into it needs a cast that truncates; for example, 3.9 becomes 3.
     */
    public void setHodos(double hodos) { this.hodos = hodos;
    }

    public int getKusaiPayment() { return kusaiPayment;
    }

    public void setKusaiPayment(int kusaiPayment) { this.kusaiPayment = kusaiPayment;
    }

    public int getPaymentQr() { return paymentQr;
    }

    /**
     * Any int is kept, and nothing checks paymentQr against other fields.
     */
    public void setPaymentQr(int paymentQr) { this.paymentQr = paymentQr;
    }

    public int getRestrictions() { return restrictions;
    }

    /**
     * restrictions is stored as given, with no range or bit check.
     */
    public void setRestrictions(int restrictions) { this.restrictions = restrictions;
    }

    public String getKaeruName() {
        return kaeruName;
    }

    public void setKaeruName(String kaeruName) {
        // Null is accepted here and returned unchanged by getKaeruName.
        this.kaeruName = kaeruName;
    }
}
