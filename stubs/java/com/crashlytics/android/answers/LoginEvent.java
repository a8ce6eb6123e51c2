package com.crashlytics.android.answers;

/**
 * Stand-in for the Crashlytics Answers login event (com.crashlytics.android.answers.LoginEvent),
 * which no registry serves.
 */
public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putSuccess(boolean success) {
        return this;
    }
}
