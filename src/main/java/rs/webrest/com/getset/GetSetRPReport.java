/*
 * Holds one research report read by Gson, whose keys are capitalised while the Java fields are
 * lower-case. There are only getters; Gson fills the fields, and since the class has a no-argument
 * constructor, a missing key leaves its field at "".
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One research report of ResearchReport/GetReport (Gson). Serializable: it travels in an
 * intent (MainReportDetails) and a bundle (FragReportSection).
 */
public class GetSetRPReport implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form's identity the same across builds whose
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	@SerializedName("ReportName")
	private String reportName = "";
	@SerializedName("ReportDesc")
	private String reportDesc = "";
	@SerializedName("Createddate")
	private String createddate = "";
	@SerializedName("MediaUrl")
	private String mediaUrl = "";
	@SerializedName("Category")
	private String category = "";

	public String getReportName() {
		return reportName;
	}

	public String getReportDesc() {
		return reportDesc;
	}

	public String getCreateddate() {
		return createddate;
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public String getCategory() {
		return category;
	}
}
