/*
 * Gson-mapped, serializable category entry that detail, media, embed and related items carry in
 * lists, keeping the raw JSON values.
 */
package it.milato.repubblica.it.android.models.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Category  implements Serializable{
	
	private static final long serialVersionUID = 7342323034860154216L;
	
	@SerializedName("block")
	public Integer block;
	@SerializedName("categoryTerm")
	public String categoryTerm;
	@SerializedName("lastPathTerm")
	public String lastPathTerm;
	@SerializedName("name")
	public String name;
	/**
	 * Boxed Boolean, so it stays null when the JSON omits the key.
	 */
	@SerializedName("primary")
	public Boolean primary;
	@SerializedName("sequence")
	public Integer sequence;
	@SerializedName("zone")
	public String zone;

}
