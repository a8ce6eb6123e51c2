/*
 * Serializable result holding an integer status and a message string.
 */
package it.milato.repubblica.it.android.models.profile;

import java.io.Serializable;

public class RegisterResponse implements Serializable {

    private static final long serialVersionUID = 1;
    public int status;
    public String message;
}
