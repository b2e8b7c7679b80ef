/*
 * Room entity keeping one user's biometric flag, username and password, keyed by a caller-assigned
 * uid.
 */
package torrotro.combustible.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class UserBiometric {
    @PrimaryKey
    public int uid;
    public int useBiometric;
    public String password;
    public String username;
}
