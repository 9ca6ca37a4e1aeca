/*
 * Holds one news item as Gson fills it. Every field starts as an empty string, so a key absent
 * from the JSON reads back as "" rather than null.
 */
package rs.webrest.com.screen;

import com.google.gson.annotations.SerializedName;

/**
 * One news item of GetRNewsAll (NewsP, Gson; keys rn_*). rn_time is
 * "yyyy-MM-dd'T'HH:mm:ss".
 */
public class GetSetNewsNew {

	@SerializedName("rn_title")
	private String rnTitle = "";
	@SerializedName("rn_description")
	private String rnDescription = "";
	@SerializedName("rn_source")
	private String rnSource = "";
	@SerializedName("rn_time")
	private String rnTime = "";
	@SerializedName("rn_symbol")
	private String rnSymbol = "";
	@SerializedName("rn_link")
	private String rnLink = "";
	@SerializedName("rn_image_link")
	private String rnImageLink = "";

	public String getRnTitle() {
		return rnTitle;
	}

	public String getRnDescription() {
		return rnDescription;
	}

	public String getRnSource() {
		return rnSource;
	}

	/**
	 * Returned as the raw string in the format named above; no date parsing happens here.
	 */
	public String getRnTime() {
		return rnTime;
	}

	public String getRnSymbol() {
		return rnSymbol;
	}

	public String getRnLink() {
		return rnLink;
	}

	public String getRnImageLink() {
		return rnImageLink;
	}
}
