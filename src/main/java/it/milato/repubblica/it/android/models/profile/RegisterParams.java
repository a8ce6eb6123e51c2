/*
 * Extends LoginParams with a push token, an environment string and a map of push parameters, and
 * can be built from existing login fields.
 */
package it.milato.repubblica.it.android.models.profile;

import java.io.Serializable;
import java.util.HashMap;

public class RegisterParams extends LoginParams implements Serializable {

    private static final long serialVersionUID = 1;
    public String token;
    public String aps_environment;
    public HashMap<String, Object> push_params;

    /**
     * Starts token and environment as empty strings and the map as empty, so none of them is null
     * right after construction.
     */
    public RegisterParams() {
        this.token = "";
        this.aps_environment = "";
        this.push_params = new HashMap<String, Object>();
    }

    /**
     * Copies ten login fields into a new instance; idfa is not copied and stays null, and a null
     * loginParams throws NullPointerException.
     */
    public static RegisterParams initWithLoginParams(LoginParams loginParams) {
        RegisterParams params = new RegisterParams();
        params.app_id = loginParams.app_id;
        params.app_version = loginParams.app_version;
        params.lang = loginParams.lang;
        params.time_zone = loginParams.time_zone;
        params.dev_type = loginParams.dev_type;
        params.os_version = loginParams.os_version;
        params.dev_id = loginParams.dev_id;
        params.os_name = loginParams.os_name;
        params.hash = loginParams.hash;
        params.connection_type = loginParams.connection_type;

        return params;
    }
}
