package com.crashlytics.android.answers;

/**
 * Stand-in for the Crashlytics Answers sign-up event (com.crashlytics.android.answers.SignUpEvent),
 * which no registry serves.
 */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putSuccess(boolean success) {
        return this;
    }
}
