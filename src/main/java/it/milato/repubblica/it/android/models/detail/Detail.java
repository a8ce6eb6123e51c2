/*
 * Root Gson model for an article detail, carrying its media, categories, related items, embeds and
 * recommendations together with flat text fields. It also derives display values: a plain-text
 * summary, an Italian-formatted update time, and a content type resolved from two string fields.
 * Identity for equals and hashCode rests only on id, storyHref, type and ctype. Because it is
 * Serializable, it can be stored whole, as SavedDetail does.
 */
package it.milato.repubblica.it.android.models.detail;

import com.google.gson.annotations.SerializedName;

import it.milato.repubblica.it.android.core.Functions;
import it.milato.repubblica.it.android.models.display.Article;
import it.milato.repubblica.it.android.models.ge.ContentType;
import it.milato.repubblica.it.android.models.taboola.model.TaboolaResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class Detail implements Serializable {

	private static final long serialVersionUID = 3268421816163762035L;

    /**
     * Starts as an empty list rather than null, so callers can add to it before the JSON supplies
     * anything.
     */
    public List<Article> relatedArticles = new ArrayList<Article>();

	@SerializedName("media")
	public List<Media> medias;

	@SerializedName("categories")
	public List<Category> categories;

	@SerializedName("related")
	public List<Related> relateds;

	@SerializedName("embed")
	public List<Embed> embeds;

    @SerializedName("content_with_placeholder")
    @Nullable
    public String contentWithPlaceholder;

	@SerializedName("taboolaRecommendations")
    public TaboolaResponse taboolaRecommendations;

	/** ************** OTHERS **************** */

	@SerializedName("story-href")
	public String storyHref;

	@SerializedName("pubfromdate")
	public String pubFromDate;

	@SerializedName("tags")
	public String tags;

	@SerializedName("updated")
	public String updated;

	/**
	 * With no annotation, this field maps to the JSON key of the same name.
	 */
	public String created;

	@SerializedName("pk")
	public String id;

	public Attribute attributes;
	
	public String title;

	public String content;

	@SerializedName("protagonist")
	public String protagonist;

	public String author;

	public String type;
	
	public String ctype;

	/**
	 * Private and read only through parseSummary, so callers always get stripped text rather than
	 * raw markup.
	 */
	@Nullable private String summary;

    /**
     * Returns an empty string when summary is null; otherwise HTML and line breaks are removed by
     * Functions.stripHtmlAndNewLine.
     */
    public String parseSummary() {
		String sum = "";

		if (summary != null)
			sum = Functions.stripHtmlAndNewLine(summary);

		return sum;

	}

	/**
	 * Parses updated as an ISO date-time without milliseconds and renders it with Italian month
	 * names between the literal words 'ore' and 'del'. Any failure, including a null or malformed
	 * updated, yields an empty string.
	 */
	public String formatDate(){
		String res = "";
		try {
			DateTimeFormatter parser = ISODateTimeFormat.dateTimeNoMillis();
			DateTime time = parser.parseDateTime(updated);

			res = time.toString("'ore' HH:mm 'del' dd MMMM yyyy", Locale.ITALY);
		} catch (Exception e){

		}

		return res;
	}

    /**
     * ctype takes priority. Only when it resolves to the fallback ContentType.def is the type
     * field tried instead, which may also give def.
     */
    public ContentType getType(){
        ContentType type = ContentType.fromString(ctype);
        if(type == ContentType.def)
            type = ContentType.fromString(this.type);

        return type;
    }

    /**
     * Two details are equal when id, storyHref, type and ctype all match. A null field counts as
     * equal only to another null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Detail detail = (Detail) o;

        if (id != null ? !id.equals(detail.id) : detail.id != null) return false;
        if (storyHref != null ? !storyHref.equals(detail.storyHref) : detail.storyHref != null)
            return false;
        if (type != null ? !type.equals(detail.type) : detail.type != null) return false;
        return ctype != null ? ctype.equals(detail.ctype) : detail.ctype == null;

    }

    /**
     * Combines the same four fields used by equals, so equal details hash the same. A null field
     * contributes 0.
     */
    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (ctype != null ? ctype.hashCode() : 0);
        result = 31 * result + (storyHref != null ? storyHref.hashCode() : 0);
        return result;
    }
}
