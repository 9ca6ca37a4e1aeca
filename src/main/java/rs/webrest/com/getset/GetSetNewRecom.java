package rs.webrest.com.getset;

import com.google.gson.annotations.SerializedName;

/**
 * One message of user/news (FragResearch, Gson): its text and time.
 */
public class GetSetNewRecom {

	@SerializedName("time")
	private String time = "";
	@SerializedName("text")
	private String text = "";

	public String getTime() {
		return time;
	}

	public String getText() {
		return text;
	}
}
