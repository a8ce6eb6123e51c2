/*
 * Gson-mapped, serializable text entry with a summary, a time kept as an unparsed string, and a
 * title.
 */
package it.milato.repubblica.it.android.models.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LiveTextualItem  implements Serializable {
	
	private static final long serialVersionUID = -523151805248218244L;
	
	@SerializedName("summary")
	public String summary;
	
	@SerializedName("time")
	public String time;
	
	@SerializedName("title")
	public String title;
	
	
}
