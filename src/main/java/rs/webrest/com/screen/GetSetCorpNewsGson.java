package rs.webrest.com.screen;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One corporate news article (fundamental service FData, RequestCode 4001; Gson, keys in
 * capitals). Serializable: NewsDetails receives it as the intent extra "object".
 */
public class GetSetCorpNewsGson implements Serializable {

	private static final long serialVersionUID = 1L;

	@SerializedName("HEADING")
	private String HEADING = "";
	@SerializedName("SECTIONNAME")
	private String SECTIONNAME = "";
	@SerializedName("ARTTEXT")
	private String ARTTEXT = "";
	@SerializedName("DATE")
	private String DATE = "";
	@SerializedName("TIME")
	private String TIME = "";

	public String getHEADING() {
		return HEADING;
	}

	public String getSECTIONNAME() {
		return SECTIONNAME;
	}

	public String getARTTEXT() {
		return ARTTEXT;
	}

	public String getDATE() {
		return DATE;
	}

	public String getTIME() {
		return TIME;
	}
}
