package com.crashlytics.android.answers;

/**
 * Stand-in for the base of the Crashlytics Answers events (com.crashlytics.android.answers),
 * which no registry serves. Attributes are accepted and kept nowhere; each put returns the event.
 */
public abstract class AnswersEvent<T extends AnswersEvent> {

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        return (T) this;
    }
}
