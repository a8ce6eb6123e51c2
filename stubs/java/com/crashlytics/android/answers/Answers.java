package com.crashlytics.android.answers;

/**
 * Stand-in for the Crashlytics Answers SDK (com.crashlytics.android.answers.Answers), which no
 * registry serves. Logged events are accepted and sent nowhere.
 */
public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
    }

    public void logSignUp(SignUpEvent event) {
    }

    public void logAddToCart(AddToCartEvent event) {
    }

    public void logStartCheckout(StartCheckoutEvent event) {
    }

    public void logPurchase(PurchaseEvent event) {
    }

    public void logContentView(ContentViewEvent event) {
    }

    public void logSearch(SearchEvent event) {
    }

    public void logShare(ShareEvent event) {
    }
}
