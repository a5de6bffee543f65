/*
 * Decoded envelope of a rate-status lookup for several entities: an ERROR string plus a RESULT
 * list of EntityRateStatusWebData, each null when absent.
 */
package com.norbevan.ppdukraineexam.web.model.question;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetEntitiesRateStatusResponseWebData {
	@Expose
	@SerializedName("ERROR")
	private String error;

	@Expose
	@SerializedName("RESULT")
	private List<EntityRateStatusWebData> result;

	public String getError() {
		return error;
	}

	public List<EntityRateStatusWebData> getResult() {
		return result;
	}
}
