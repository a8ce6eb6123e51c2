/*
 * Two image scaling modes; ArticleBuilder defaults to def.
 */
package it.milato.repubblica.it.android.models.display;

public enum ImageScaleType
{
    def
    , topCrop
}
