package torrotro.combustible.models;

/**
 * Driver user linked to a loyalty user, a row of the cupboard database registered in DBHelper.
 * It is looked up by necUser; username is the driver's name sent to the server.
 */
public class LinkUser {

    private Long _id;
    private String necUser;
    private String username;

    public String getUsername() {
        return username;
    }

}
