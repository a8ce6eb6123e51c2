/*
 * Gson-mapped, serializable related item listed under a detail. It can be built from JSON or
 * converted from a RelatedStory.
 */
package it.milato.repubblica.it.android.models.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Related  implements Serializable {
	
	private static final long serialVersionUID = 4068575804490801392L;
	
	@SerializedName("categories")
    public List<Category> categories;
	
	@SerializedName("created")
    public String created;
	
	@SerializedName("ctype")
	public String ctype;
	
	@SerializedName("draft")
    public Boolean draft;
	
	@SerializedName("id")
    public String id;
	
	@SerializedName("overtitle")
    public String overtitle;
	
	@SerializedName("path")
    public String path;
	
	@SerializedName("pos")
    public Integer pos;
	
	@SerializedName("status")
    public String status;
	
	@SerializedName("tags")
    public String tags;
	
	@SerializedName("titleurl")
    public String titleurl;
	
	@SerializedName("type")
    public String type;
	
	@SerializedName("updated")
    public String updated;
	
	@SerializedName("href")
    public String href;
	
	@SerializedName("kpm3id")
    public String kpm3id;

	@SerializedName("title")
    public String title;

	/**
	 * Named like its JSON key. The RelatedStory constructor fills it from that story's type.
	 */
	@SerializedName("object_type")
	public String object_type;

    /**
     * No-argument constructor kept alongside the converting one, leaving every field null.
     */
    public Related(){

    }

    /**
     * Copies only href, kpm3id, title and object_type from the story, so every other field stays
     * null. A null relatedStory throws NullPointerException.
     */
    public Related(RelatedStory relatedStory){
        this.href = relatedStory.targetLink;
        this.kpm3id = relatedStory.kpm3Id;
        this.title = relatedStory.title;
		this.object_type = relatedStory.type;
    }

}
