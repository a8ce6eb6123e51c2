package com.crashlytics.android.answers;

/**
 * Stand-in for the Crashlytics Answers search event (com.crashlytics.android.answers.SearchEvent),
 * which no registry serves.
 */
public class SearchEvent extends AnswersEvent<SearchEvent> {

    public SearchEvent putQuery(String query) {
        return this;
    }
}
