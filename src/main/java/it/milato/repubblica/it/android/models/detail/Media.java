/*
 * Gson-mapped, serializable media item inside a detail. It holds identifiers, categories, image
 * and thumbnail links, sizes, and a group of hd-prefixed fields. Alternate renditions hang off
 * otherAlternate. Nearly every value, numbers included, stays a raw string.
 */
package it.milato.repubblica.it.android.models.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Media  implements Serializable {
	
	private static final long serialVersionUID = 7945604430302615287L;
	
	@SerializedName("categories")
    public List<Category> categories;
	
	@SerializedName("created")
    public String created;
	
	@SerializedName("ctype")
    public String ctype;
	
	/**
	 * A String here, unlike the Boolean draft in Embed and Related, so callers must compare text.
	 */
	@SerializedName("draft")
    public String draft;

	@SerializedName("image")
	public String image;

	@SerializedName("href")
    public String href;
	
	@SerializedName("id")
    public String id;
	
	@SerializedName("kpm3id")
    public String kpm3id;
	
	@SerializedName("object_type")
    public String objectType;
	
	/**
	 * Holds the fixed-size renditions. It is null when the JSON has no otheralternate object.
	 */
	@SerializedName("otheralternate")
	public OtherAlternate otherAlternate;
	
	@SerializedName("pos")
    public Integer pos;
	
	@SerializedName("status")
    public String status;
	
	@SerializedName("summary")
    public String summary;
	
	@SerializedName("thumb")
    public String thumb;
	
	@SerializedName("title")
    public String title;
	
	@SerializedName("type")
    public String type;
	
	@SerializedName("updated")
    public String updated;
	
	@SerializedName("mimeType")
	public String mimeType;
	
	@SerializedName("mediaSize")
	public String mediaSize;
	
	/**
	 * Dimensions arrive as strings, so callers must parse them before doing arithmetic.
	 */
	@SerializedName("height")
	public String height;
	
	@SerializedName("width")
	public String width;

	/**
	 * Thumbnail dimensions, kept apart from the main height and width.
	 */
	@SerializedName("th_height")
	public String thHeight;
	
	@SerializedName("th_width")
	public String thWidth;
	
	@SerializedName("hd_agency_queue")
	public String hdAgencyQueue;
	
	@SerializedName("hd_agency_id")
	public String hdAgencyId;

	/**
	 * The JSON keys use hyphens, so the annotation is the only link between key and field.
	 */
	@SerializedName("hd-alternate-href")
	public String hdAlternateHref;
	
	@SerializedName("hd-alternate-type")
	public String hdAlternateType;
	
	@SerializedName("hd_headline")
	public String hdHeadline;
	
	@SerializedName("hd_summary")
	public String hdSummary;
	
	@SerializedName("hd_credit")
	public String hdCredit;
}
