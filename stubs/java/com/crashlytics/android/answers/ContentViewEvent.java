package com.crashlytics.android.answers;

/**
 * Stand-in for the Crashlytics Answers content view event
 * (com.crashlytics.android.answers.ContentViewEvent), which no registry serves.
 */
public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentName(String contentName) {
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        return this;
    }

    public ContentViewEvent putContentId(String contentId) {
        return this;
    }
}
