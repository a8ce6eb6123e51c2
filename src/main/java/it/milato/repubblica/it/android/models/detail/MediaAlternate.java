/*
 * Gson-mapped, serializable rendition of a media item, with its link, MIME type, summary,
 * categories and string-typed dimensions.
 */
package it.milato.repubblica.it.android.models.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MediaAlternate  implements Serializable {
	
	private static final long serialVersionUID = -3109691874696069826L;
	
	@SerializedName("categories")
    public List<Category> categories;

	@SerializedName("href")
    public String href;
	
	/**
	 * Kept as strings, like the dimensions in Media.
	 */
	@SerializedName("height")
    public String height;
	
	@SerializedName("width")
    public String width;
	
	@SerializedName("mimeType")
    public String mimeType;

	@SerializedName("summary")
    public String summary;
	
    
}
