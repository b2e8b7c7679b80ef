/*
 * Holds one transaction record as a plain mutable bean: a no-argument constructor plus setters, or
 * a single all-fields constructor, fill it, and matching getters read each value back unchanged.
 * No method computes, validates or converts anything, so each pair of related fields (a number and
 * its text form, for example) holds only what callers put there. Implementing Serializable lets a
 * whole record be written and restored through Java object serialization, which covers every field
 * because none is transient.
 */
package torrotro.combustible.utils;

import java.io.Serializable;

public class Transactions implements Serializable {
	

	/**
	 * Not among the full constructor's parameters, so an object built that way keeps the int
	 * default 0 here until setNecMeasure is called.
	 */
	private int necMeasure;
	private int idTransaction;
	private int idCardVirtual;
	private String cardVirtual;
	private int iduserRFID;
	private String userRFID;
	private int idMerchantCategory;
	private int factor;
	/**
	 * The double amount and the String amountF are set independently; changing one never updates
	 * the other, so a caller that edits one must set the other itself to keep them matching.
	 */
	private double amount;
	private String amountF;
	private String date;
	private String category;
	private String name;
	private String address;
	private int status;
	private String icon;
	private String transactionTypeName;
	private String idterminal;
	/**
	 * fuelLts and fuelGls are separate doubles with separate text forms in fuelLtsF and fuelGlsF;
	 * the class does no arithmetic between any of the four, so all of them hold exactly the values
	 * the caller supplied.
	 */
	private double fuelLts;
	private double fuelGls;
	private String fuelGlsF;
	private String fuelLtsF;
	private int unitType;
	private String combustible;
	/**
	 * Both prices are kept only as text, unlike amount and the fuel quantities, so nothing here
	 * can compare or total them numerically without parsing them first.
	 */
	private String priceL;
	private String priceGL;
	private int idtransactionType;
	private String currencySymbol;
	/**
	 * The full constructor fills this from its posreference parameter, whose spelling differs from
	 * the field's.
	 */
	private String POSreference;
	private int hodos;
	private String preClip;
	private String postClip;
	private String nectarID;
	
	

	/**
	 * Leaves every int and double field at 0 and every String field null, so code that reads a
	 * record built this way must cope with nulls until the setters have run.
	 */
	public Transactions() {
		super();
	}

	/**
	 * Arguments are positional and many share a type, so swapping two adjacent String or int
	 * arguments still compiles and silently stores values in the wrong fields; necMeasure is not a
	 * parameter and stays 0.
	 */
	public Transactions(int idTransaction, int idCardVirtual, String cardVirtual,
			int iduserRFID, String userRFID, int idMerchantCategory,
			int factor, double amount, String amountF, String date,
			String category, String name, String address, int status,
			String icon, String transactionTypeName, String idterminal,
			double fuelLts, double fuelGls, String fuelGlsF,
			String fuelLtsF, int unitType, String combustible,String priceL, String priceGL,
			int idtransactionType, String currencySymbol, String posreference,
			int hodos, String preClip, String postClip, String nectarID) {
		super();
		this.idTransaction = idTransaction;
		this.idCardVirtual = idCardVirtual;
		this.cardVirtual = cardVirtual;
		this.iduserRFID = iduserRFID;
		this.userRFID = userRFID;
		this.idMerchantCategory = idMerchantCategory;
		this.factor = factor;
		this.amount = amount;
		this.amountF = amountF;
		this.date = date;
		this.category = category;
		this.name = name;
		this.address = address;
		this.status = status;
		this.icon = icon;
		this.transactionTypeName = transactionTypeName;
		this.idterminal = idterminal;
		this.fuelLts = fuelLts;
		this.fuelGls = fuelGls;
		this.fuelGlsF = fuelGlsF;
		this.fuelLtsF = fuelLtsF;
		this.unitType = unitType;
		this.combustible = combustible;
		this.priceL = priceL;
		this.priceGL = priceGL;
		this.idtransactionType = idtransactionType;
		this.currencySymbol = currencySymbol;
		this.POSreference = posreference;
		this.hodos = hodos;
		this.preClip = preClip;
		this.postClip = postClip;
		this.nectarID = nectarID;
	}

	public int getIdTransaction() {
		return idTransaction;
	}

	public void setIdTransaction(int idTransaction) {
		this.idTransaction = idTransaction;
	}

	public int getIdCardVirtual() {
		return idCardVirtual;
	}

	public void setIdCardVirtual(int idCardVirtual) {
		this.idCardVirtual = idCardVirtual;
	}

	public String getCardVirtual() {
		return cardVirtual;
	}

	public void setCardVirtual(String cardVirtual) {
		this.cardVirtual = cardVirtual;
	}

	public int getIduserRFID() {
		return iduserRFID;
	}

	public void setIduserRFID(int iduserRFID) {
		this.iduserRFID = iduserRFID;
	}

	public String getUserRFID() {
		return userRFID;
	}

	public void setUserRFID(String userRFID) {
		this.userRFID = userRFID;
	}

	public int getIdMerchantCategory() {
		return idMerchantCategory;
	}

	public void setIdMerchantCategory(int idMerchantCategory) {
		this.idMerchantCategory = idMerchantCategory;
	}

	public int getFactor() {
		return factor;
	}

	public void setFactor(int factor) {
		this.factor = factor;
	}

	public double getAmount() {
		return amount;
	}

	/**
	 * Stores the value as given; amountF is left untouched.
	 */
	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getAmountF() {
		return amountF;
	}

	public void setAmountF(String amountF) {
		this.amountF = amountF;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTransactionTypeName() {
		return transactionTypeName;
	}

	public void setTransactionTypeName(String transactionTypeName) {
		this.transactionTypeName = transactionTypeName;
	}

	public String getIdterminal() {
		return idterminal;
	}

	public void setIdterminal(String idterminal) {
		this.idterminal = idterminal;
	}

	public double getFuelLts() {
		return fuelLts;
	}

	/**
	 * Stores only the numeric quantity; fuelGls and both text forms keep their previous values.
	 */
	public void setFuelLts(double fuelLts) {
		this.fuelLts = fuelLts;
	}

	public double getFuelGls() {
		return fuelGls;
	}

	public void setFuelGls(double fuelGls) {
		this.fuelGls = fuelGls;
	}

	public String getFuelGlsF() {
		return fuelGlsF;
	}

	public void setFuelGlsF(String fuelGlsF) {
		this.fuelGlsF = fuelGlsF;
	}

	public String getFuelLtsF() {
		return fuelLtsF;
	}

	public void setFuelLtsF(String fuelLtsF) {
		this.fuelLtsF = fuelLtsF;
	}


	public int getUnitType() {
		return unitType;
	}

	public void setUnitType(int unitType) {
		this.unitType = unitType;
	}

	public String getCombustible() {
		return combustible;
	}

	public void setCombustible(String combustible) {
		this.combustible = combustible;
	}

	public String getPriceL() {
		return priceL;
	}

	public void setPriceL(String priceL) {
		this.priceL = priceL;
	}

	public String getPriceGL() {
		return priceGL;
	}

	public void setPriceGL(String priceGL) {
		this.priceGL = priceGL;
	}

	public int getIdtransactionType() {
		return idtransactionType;
	}

	public void setIdtransactionType(int idtransactionType) {
		this.idtransactionType = idtransactionType;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currencySymbol) {
		this.currencySymbol = currencySymbol;
	}

	public String getPOSreference() {
		return POSreference;
	}

	/**
	 * The parameter name differs from the field name, so the assignment needs no this qualifier to
	 * reach the field.
	 */
	public void setPOSreference(String pOSreference) {
		POSreference = pOSreference;
	}

	public int getHodos() {
		return hodos;
	}

	public void setHodos(int hodos) {
		this.hodos = hodos;
	}


	public String getPreClip() {
		return preClip;
	}

	public void setPreClip(String preClip) {
		this.preClip = preClip;
	}

	public String getPostClip() {
		return postClip;
	}

	public void setPostClip(String postClip) {
		this.postClip = postClip;
	}

	public String getNectarID() {
		return nectarID;
	}

	public void setNectarID(String nectarID) {
		this.nectarID = nectarID;
	}

	public int getNecMeasure() {
		return necMeasure;
	}

	/**
	 * The only way, apart from deserialization, to give necMeasure a value other than 0, since
	 * neither constructor sets it.
	 */
	public void setNecMeasure(int necMeasure) {
		this.necMeasure = necMeasure;
	}

}
