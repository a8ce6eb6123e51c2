/*
 * Immutable pair of a user name and a password; the constructor takes the name first, then the
 * password.
 */
package it.milato.repubblica.it.android.models.config;

import org.jetbrains.annotations.NotNull;

public class HttpBasicAuthCredentials {
    @NotNull
    public final String password;
    @NotNull
    public final String userName;

    public HttpBasicAuthCredentials(@NotNull String name, @NotNull String psw) {
        this.userName = name;
        this.password = psw;
    }
}
