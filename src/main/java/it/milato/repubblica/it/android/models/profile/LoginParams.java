/*
 * Serializable set of public string fields describing the app and device; all start null, and
 * nothing here fills or checks them.
 */
package it.milato.repubblica.it.android.models.profile;

import java.io.Serializable;

public class LoginParams implements Serializable {

    private static final long serialVersionUID = 1;
    public String app_id;
    public String app_version;
    public String connection_type;
    public String lang;
    public String time_zone;
    public String dev_type;
    public String dev_id;
    public String os_name;
    public String hash;
    public String os_version;
    public String idfa;

}
