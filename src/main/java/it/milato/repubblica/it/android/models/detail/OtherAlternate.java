/*
 * Gson-mapped, serializable holder for a media item's renditions at four fixed sizes.
 */
package it.milato.repubblica.it.android.models.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OtherAlternate  implements Serializable {
	
	private static final long serialVersionUID = -3482650797105972171L;
	
	/**
	 * Each field binds one size key of the JSON object. A missing key leaves that rendition null.
	 */
	@SerializedName("112x112")
    public MediaAlternate centododiciXcentododici;
	
	@SerializedName("300x300")
    public MediaAlternate trecentoXtrecento;

	@SerializedName("560x315")
    public MediaAlternate cinquecentosesantaXtrecentoquindici;

	@SerializedName("978x400")
	public MediaAlternate novecentosettantottoXquattrocento;
	
}
