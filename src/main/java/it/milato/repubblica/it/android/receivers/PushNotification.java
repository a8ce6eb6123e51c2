/*
 * Holds the parsed fields of one push: title, alert text, the Intent to launch on tap, an optional
 * image URL and a category. It is a plain mutable value. Its two normalising getters let callers
 * compare the category, or test for a missing image, without handling null or empty strings
 * themselves.
 */
package it.milato.repubblica.it.android.receivers;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Oggetto creato in caso di notifica rich.
 */
public class PushNotification
{

    private String title;
    private String alert;
    private Intent intent;
    private String image;
    private String category;

    /**
     * Package-private, so only code in this package can create instances.
     */
    PushNotification(String title, String alert, Intent intent, String image, String category)
    {

        this.title = title;
        this.alert = alert;
        this.intent = intent;
        this.image = image;
        this.category = category;

    }

    public String getTitle()
    {
        return title;
    }


    public String getAlert()
    {
        return alert;
    }

    public Intent getIntent()
    {
        return intent;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setAlert(String alert)
    {
        this.alert = alert;
    }

    public void setIntent(Intent intent)
    {
        this.intent = intent;
    }

    public String getImage()
    {
        // Both null and empty come back as null, so one null check covers a missing image.
        return TextUtils.isEmpty(image) ? null : image;
    }

    public String getCategory()
    {
        // Never returns null: a missing category becomes the empty string, so equals calls on the
        // result cannot throw.
        return TextUtils.isEmpty(category) ? "" : category;
    }
}
