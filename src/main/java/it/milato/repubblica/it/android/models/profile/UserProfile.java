/*
 * Serializable user record with authorization, status, promo and product ids, and a nested Profile
 * holding profile and hash ids.
 */
package it.milato.repubblica.it.android.models.profile;

import java.io.Serializable;

public class UserProfile implements Serializable {

    private static final long serialVersionUID = 1;

    public class Profile implements Serializable {
        public String profile_id;
        public String hash_id;
    }

    public Boolean authorization;
    public String status;
    public String promo_id;
    public String product_id;
    public Profile profile;

    /**
     * authorization begins false rather than null.
     */
    public UserProfile() {
        this.authorization = false;
    }
}
