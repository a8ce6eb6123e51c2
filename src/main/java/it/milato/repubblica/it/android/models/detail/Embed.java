/*
 * Gson-mapped, serializable embedded item inside a detail, holding its identifiers, categories,
 * position, status, timestamps and raw content as strings.
 */
package it.milato.repubblica.it.android.models.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Embed  implements Serializable {
	
	private static final long serialVersionUID = -523151805248218244L;
	
	@SerializedName("categories")
	public List<Category> categories;
	
	@SerializedName("created")
	public String created;
	
	/**
	 * The Java name differs in case from the JSON key, so renaming must keep the annotation.
	 */
	@SerializedName("ctype")
	public String cType;
	
	@SerializedName("href")
	public String href;
	
	@SerializedName("id")
	public String id;
	
	@SerializedName("kpm3id")
	public String kpm3id;
	
	@SerializedName("object_type")
	public String objectType;
	
	/**
	 * Boxed, so an absent key leaves it null rather than false.
	 */
	@SerializedName("draft")
	public Boolean draft;
	
	@SerializedName("path")
	public String path;
	
	/**
	 * Null when the JSON gives no position.
	 */
	@SerializedName("pos")
	public Integer pos;
	
	@SerializedName("status")
	public String status;
	
	@SerializedName("title")
	public String title;
	
	@SerializedName("type")
	public String type;
	
	@SerializedName("updated")
	public String updated;
	
	@SerializedName("content")
	public String content;

}
