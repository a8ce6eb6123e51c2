package com.crashlytics.android.answers;

/**
 * Stand-in for the Crashlytics Answers share event (com.crashlytics.android.answers.ShareEvent),
 * which no registry serves.
 */
public class ShareEvent extends AnswersEvent<ShareEvent> {

    public ShareEvent putMethod(String method) {
        return this;
    }

    public ShareEvent putContentName(String contentName) {
        return this;
    }

    public ShareEvent putContentType(String contentType) {
        return this;
    }

    public ShareEvent putContentId(String contentId) {
        return this;
    }
}
