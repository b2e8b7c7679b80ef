package torrotro.combustible.models;

/**
 * Driver user linked to a loyalty user, a row of the cupboard database registered in DBHelper.
 * It is looked up by necUser; username is the driver's name sent to the server.
 */
public class LinkUser {

    private Long _id;
    private String necUser;
    private String username;

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getNecUser() {
        return necUser;
    }

    public void setNecUser(String necUser) {
        this.necUser = necUser;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
