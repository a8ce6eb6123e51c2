/*
 * Gson-mapped, serializable display options for a detail; only records whether its summary should
 * be shown.
 */
package it.milato.repubblica.it.android.models.detail;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Attribute implements Serializable{

    private static final long serialVersionUID = -4853601235413166588L;

	@SerializedName("showSummary")
	public Boolean showSummary;
	
}
