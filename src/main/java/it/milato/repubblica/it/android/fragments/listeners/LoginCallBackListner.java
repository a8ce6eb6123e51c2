package it.milato.repubblica.it.android.fragments.listeners;

/**
 * Callback pair that reports whether a login attempt failed or succeeded.
 */
public interface LoginCallBackListner {
    void onLoginFailed();

    void onLoginSuccess();
}
