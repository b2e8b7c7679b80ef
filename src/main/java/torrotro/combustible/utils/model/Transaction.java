/*
 * A plain mutable record that carries one transaction's values as 35 strings, one Double and one
 * int. Nothing in it parses, checks or derives a value: the constructor stores its arguments, each
 * getter and setter reads or replaces exactly one field, and toString prints all 37 fields in
 * declaration order. Amounts, prices, fuel quantities and dates are kept as text, so any
 * arithmetic, formatting or comparison has to happen in the code that reads them.
 */
package torrotro.combustible.utils.model;

/**
 * Instances are not synchronized and every field can be replaced after construction, so an
 * instance shared between threads needs outside coordination.
 */
public class Transaction {

    /**
     * Held as a String, so two ids compare by text: "7" and "07" are different values here.
     */
    private String idTransaction;
    /**
     * Stored exactly as given; no currency or number format is enforced, and a null passed in
     * stays null.
     */
    private String amount;
    private String date;
    private String dateHeader;
    private String category;
    private String name;
    private String address;
    private String icon;
    private String status;
    private String idCardVirtual;
    private String cardVirtual;
    private String idUserRfid;
    private String factor;
    private String idTransactionType;
    private String transactionType;
    private String idTerminal;
    /**
     * fuelLts and fuelGls are independent fields; setting one never updates the other, so a caller
     * that changes one quantity must set the matching one itself.
     */
    private String fuelLts;
    private String fuelGls;
    private String unitType;
    private String combustible;
    /**
     * price and priceGl are kept apart in the same way as the two fuel fields, with no conversion
     * between them.
     */
    private String price;
    private String priceGl;
    private String currencySymbol;
    private String holder;
    private String posReference;
    /**
     * hodos and lastHodos are two separate strings; the class keeps no ordering or difference
     * between them.
     */
    private String hodos;
    private String lastHodos;
    private String combustibleLabel;
    private String extraData1;
    /**
     * performance is a string and performanceVal is a Double holding its own value; neither is
     * computed from the other, so they can disagree unless the caller sets both.
     */
    private String performance;
    private Double performanceVal;
    /**
     * A primitive int, unlike performanceVal, so it can never be null; the constructor always
     * assigns it, so the Java default of 0 shows only when 0 is passed.
     */
    private int showReceipt;
    private String token;
    private String necMeasure;
    private String username;
    /**
     * discount, subTotal and amount are stored side by side with no check that they add up.
     */
    private String discount;
    private String subTotal;

    /**
     * All 37 values are positional and most are String, so two swapped string arguments compile
     * without error and land in each other's fields. For example, passing ("7", "12.50", ...) sets
     * idTransaction to "7" and amount to "12.50"; swapping them sets idTransaction to "12.50". The
     * argument order matches the field declaration order, which is also the order toString prints.
     */
    public Transaction(String idTransaction, String amount, String date, String dateHeader, String category, String name, String address, String icon, String status, String idCardVirtual, String cardVirtual, String idUserRfid, String factor, String idTransactionType, String transactionType, String idTerminal, String fuelLts, String fuelGls, String unitType, String combustible, String price, String priceGl, String currencySymbol, String holder, String posReference, String hodos, String lastHodos, String combustibleLabel, String extraData1, String performance, Double performanceVal, int showReceipt, String token, String necMeasure, String username, String discount, String subTotal) {
        this.idTransaction = idTransaction;
        this.amount = amount;
        this.date = date;
        this.dateHeader = dateHeader;
        this.category = category;
        this.name = name;
        this.address = address;
        this.icon = icon;
        this.status = status;
        this.idCardVirtual = idCardVirtual;
        this.cardVirtual = cardVirtual;
        this.idUserRfid = idUserRfid;
        this.factor = factor;
        this.idTransactionType = idTransactionType;
        this.transactionType = transactionType;
        this.idTerminal = idTerminal;
        this.fuelLts = fuelLts;
        this.fuelGls = fuelGls;
        this.unitType = unitType;
        this.combustible = combustible;
        this.price = price;
        this.priceGl = priceGl;
        this.currencySymbol = currencySymbol;
        this.holder = holder;
        this.posReference = posReference;
        this.hodos = hodos;
        this.lastHodos = lastHodos;
        this.combustibleLabel = combustibleLabel;
        this.extraData1 = extraData1;
        this.performance = performance;
        this.performanceVal = performanceVal;
        this.showReceipt = showReceipt;
        this.token = token;
        this.necMeasure = necMeasure;
        this.username = username;
        this.discount = discount;
        this.subTotal = subTotal;
    }

    /**
     * Getters return the stored reference; Strings are immutable, so callers cannot change the
     * field through the returned value.
     */
    public String getIdTransaction() {
        return idTransaction;
    }

    public void setIdTransaction(String idTransaction) {
        this.idTransaction = idTransaction;
    }

    public String getAmount() {
        return amount;
    }

    /**
     * No validation: null, empty or non-numeric text are all accepted and later printed as they
     * are.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateHeader() {
        return dateHeader;
    }

    public void setDateHeader(String dateHeader) {
        this.dateHeader = dateHeader;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIdCardVirtual() {
        return idCardVirtual;
    }

    public void setIdCardVirtual(String idCardVirtual) {
        this.idCardVirtual = idCardVirtual;
    }

    public String getCardVirtual() {
        return cardVirtual;
    }

    public void setCardVirtual(String cardVirtual) {
        this.cardVirtual = cardVirtual;
    }

    public String getIdUserRfid() {
        return idUserRfid;
    }

    /**
     * Replaces only this field; related ids such as idCardVirtual are left as they were.
     */
    public void setIdUserRfid(String idUserRfid) {
        this.idUserRfid = idUserRfid;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getIdTransactionType() {
        return idTransactionType;
    }

    public void setIdTransactionType(String idTransactionType) {
        this.idTransactionType = idTransactionType;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getIdTerminal() {
        return idTerminal;
    }

    /**
     * Like the other ids, the terminal id is opaque text to this class.
     */
    public void setIdTerminal(String idTerminal) {
        this.idTerminal = idTerminal;
    }

    public String getFuelLts() {
        return fuelLts;
    }

    public void setFuelLts(String fuelLts) {
        this.fuelLts = fuelLts;
    }

    public String getFuelGls() {
        return fuelGls;
    }

    public void setFuelGls(String fuelGls) {
        this.fuelGls = fuelGls;
    }

    public String getUnitType() {
        return unitType;
    }

    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    public String getCombustible() {
        return combustible;
    }

    public void setCombustible(String combustible) {
        this.combustible = combustible;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPriceGl() {
        return priceGl;
    }

    public void setPriceGl(String priceGl) {
        this.priceGl = priceGl;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getHolder() {
        return holder;
    }

    public void setHolder(String holder) {
        this.holder = holder;
    }

    public String getPosReference() {
        return posReference;
    }

    public void setPosReference(String posReference) {
        this.posReference = posReference;
    }

    public String getHodos() {
        return hodos;
    }

    /**
     * Overwrites the current value without copying it into lastHodos; any move from one to the
     * other must be done by the caller.
     */
    public void setHodos(String hodos) {
        this.hodos = hodos;
    }

    public String getLastHodos() {
        return lastHodos;
    }

    public void setLastHodos(String lastHodos) {
        this.lastHodos = lastHodos;
    }

    public String getCombustibleLabel() {
        return combustibleLabel;
    }

    public void setCombustibleLabel(String combustibleLabel) {
        this.combustibleLabel = combustibleLabel;
    }

    public String getExtraData1() {
        return extraData1;
    }

    public void setExtraData1(String extraData1) {
        this.extraData1 = extraData1;
    }

    public String getPerformance() {
        return performance;
    }

    public void setPerformance(String performance) {
        this.performance = performance;
    }

    /**
     * May return null because the field is a boxed Double; assigning the result to a primitive
     * double unboxes it and throws NullPointerException in that case.
     */
    public Double getPerformanceVal() {
        return performanceVal;
    }

    /**
     * Accepts null, and leaves the performance string unchanged.
     */
    public void setPerformanceVal(Double performanceVal) {
        this.performanceVal = performanceVal;
    }

    public int getShowReceipt() {
        return showReceipt;
    }

    /**
     * Any int is accepted; the class gives no meaning to particular values.
     */
    public void setShowReceipt(int showReceipt) {
        this.showReceipt = showReceipt;
    }

    public String getToken() {
        return token;
    }

    /**
     * Stored and printed like any other field; this class applies no masking.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getNecMeasure() {
        return necMeasure;
    }

    public void setNecMeasure(String necMeasure) {
        this.necMeasure = necMeasure;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getSubTotal() {
        return subTotal;
    }

    /**
     * Setting subTotal does not recompute amount or discount, and changing them does not touch
     * subTotal.
     */
    public void setSubTotal(String subTotal) {
        this.subTotal = subTotal;
    }

    /**
     * The output is for reading in logs, not for parsing back: string values are not escaped, so a
     * value containing a quote produces ambiguous text.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and a null one prints as 'null';
        // performanceVal and showReceipt print without quotes, so a null Double appears as
        // performanceVal=null. For example, idTransaction "7" and amount null begin the output as
        // Transaction{idTransaction='7', amount='null', ...
        return "Transaction{" +
                "idTransaction='" + idTransaction + '\'' +
                ", amount='" + amount + '\'' +
                ", date='" + date + '\'' +
                ", dateHeader='" + dateHeader + '\'' +
                ", category='" + category + '\'' +
                ", name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", icon='" + icon + '\'' +
                ", status='" + status + '\'' +
                ", idCardVirtual='" + idCardVirtual + '\'' +
                ", cardVirtual='" + cardVirtual + '\'' +
                ", idUserRfid='" + idUserRfid + '\'' +
                ", factor='" + factor + '\'' +
                ", idTransactionType='" + idTransactionType + '\'' +
                ", transactionType='" + transactionType + '\'' +
                ", idTerminal='" + idTerminal + '\'' +
                ", fuelLts='" + fuelLts + '\'' +
                ", fuelGls='" + fuelGls + '\'' +
                ", unitType='" + unitType + '\'' +
                ", combustible='" + combustible + '\'' +
                ", price='" + price + '\'' +
                ", priceGl='" + priceGl + '\'' +
                ", currencySymbol='" + currencySymbol + '\'' +
                ", holder='" + holder + '\'' +
                ", posReference='" + posReference + '\'' +
                ", hodos='" + hodos + '\'' +
                ", lastHodos='" + lastHodos + '\'' +
                ", combustibleLabel='" + combustibleLabel + '\'' +
                ", extraData1='" + extraData1 + '\'' +
                ", performance='" + performance + '\'' +
                ", performanceVal=" + performanceVal +
                ", showReceipt=" + showReceipt +
                ", token='" + token + '\'' +
                ", necMeasure='" + necMeasure + '\'' +
                ", username='" + username + '\'' +
                ", discount='" + discount + '\'' +
                ", subTotal='" + subTotal + '\'' +
                '}';
    }
}
