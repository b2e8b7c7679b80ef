/*
 * A plain data holder with one getter and one setter per field and no logic, so every rule about
 * the values lives in the code that reads them. In this document, FragmentSettings reads the
 * stored user through the DAO and uses country, token, email, selfManagement and idUser.
 */
package torrotro.combustible.models;

/**
 * The logged-in user (table User, one row, replaced at every login). The columns are snake_case
 * (id_user, fb_id, ..., self_management, payment_qr, sync_nectar); UserDao_Impl maps them to these
 * fields. country holds the idCountry the login answer gives.
 */
public class User {
    /**
     * The only long field; the others are strings, apart from the three int flags at the end.
     */
    private long uid;
    private String idUser;
    private String fbId;
    private String idCompany;
    private String firstName;
    private String lastName;
    private String email;
    private String pictureUrl;
    private String bDay;
    /**
     * Kept as text, but FragmentSettings parses it with Integer.parseInt, so a value that is not a
     * number throws there when the settings tab is created.
     */
    private String country;
    private String telephone;
    private String gender;
    private String site;
    /**
     * Sent together with the e-mail in the event log that FragmentSettings writes when it is
     * created.
     */
    private String token;
    private String necUser;
    private String countryIso;
    /**
     * FragmentSettings shows the self-management entry only when this is greater than 0; 0 and
     * negative values hide it.
     */
    private int selfManagement;
    private int paymentQr;
    private int syncNectar;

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

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getIdCompany() {
        return idCompany;
    }

    public void setIdCompany(String idCompany) {
        this.idCompany = idCompany;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * The getter and setter names use a capital B (getBDay, setBDay) for the field bDay.
     */
    public String getBDay() {
        return bDay;
    }

    public void setBDay(String bDay) {
        this.bDay = bDay;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNecUser() {
        return necUser;
    }

    public void setNecUser(String necUser) {
        this.necUser = necUser;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public int getSelfManagement() {
        return selfManagement;
    }

    public void setSelfManagement(int selfManagement) {
        this.selfManagement = selfManagement;
    }

    public int getPaymentQr() {
        return paymentQr;
    }

    public void setPaymentQr(int paymentQr) {
        this.paymentQr = paymentQr;
    }

    public int getSyncNectar() {
        return syncNectar;
    }

    public void setSyncNectar(int syncNectar) {
        this.syncNectar = syncNectar;
    }
}
