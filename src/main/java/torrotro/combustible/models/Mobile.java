/*
 * Room entity for one device registration row, keyed by a uid the caller assigns.
 */
package torrotro.combustible.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class Mobile {
    @PrimaryKey
    public int uid;
    public String deviceIsRegistered;
    public String idMobileDevice;
    public String registrationId;
}
