/*
 * Puts ignore their values here; Answers records them as event attributes.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for the Crashlytics Answers add-to-cart event
 * (com.crashlytics.android.answers.AddToCartEvent), which no registry serves.
 */
public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {

    public AddToCartEvent putItemType(String itemType) {
        return this;
    }

    public AddToCartEvent putItemName(String itemName) {
        return this;
    }

    public AddToCartEvent putItemId(String itemId) {
        return this;
    }

    public AddToCartEvent putItemPrice(BigDecimal itemPrice) {
        return this;
    }

    public AddToCartEvent putCurrency(Currency currency) {
        return this;
    }
}
