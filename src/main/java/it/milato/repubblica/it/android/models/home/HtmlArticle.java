package it.milato.repubblica.it.android.models.home;

import org.jetbrains.annotations.NotNull;

/**
 * This instances represent an Html Article in home. It is managed as plain html source
 */
@SuppressWarnings("WeakerAccess")
public class HtmlArticle {

    // Title of the article
    @NotNull
    public String title = "";

    @NotNull
    public String author = "";

    @NotNull
    public String url = "";

}
