/*
 * Immutable pair of user name and password, set once by the constructor and read through public
 * final fields.
 */
package it.milato.repubblica.it.android.models.config;

import org.jetbrains.annotations.NotNull;

public class User {

    @NotNull
    final public String userName;

    @NotNull
    final public String password;

    public User(@NotNull String name, @NotNull String psw) {
        this.userName = name;
        this.password = psw;
    }


}
