package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for the Crashlytics Answers start-checkout event
 * (com.crashlytics.android.answers.StartCheckoutEvent), which no registry serves.
 */
public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {

    public StartCheckoutEvent putItemCount(int itemCount) {
        return this;
    }

    public StartCheckoutEvent putTotalPrice(BigDecimal totalPrice) {
        return this;
    }

    public StartCheckoutEvent putCurrency(Currency currency) {
        return this;
    }
}
