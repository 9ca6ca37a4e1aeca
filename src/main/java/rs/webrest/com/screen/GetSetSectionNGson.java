package rs.webrest.com.screen;

import com.google.gson.annotations.SerializedName;

/**
 * One corporate news section (fundamental service FData, RequestCode 4002; Gson).
 */
public class GetSetSectionNGson {

	@SerializedName("SectionName")
	private String sectionName = "";

	public String getSectionName() {
		return sectionName;
	}
}
