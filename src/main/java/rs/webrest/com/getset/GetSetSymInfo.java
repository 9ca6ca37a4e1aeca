package rs.webrest.com.getset;

/**
 * One line of security information: a label and its value (JsonReader.securityInfo).
 */
public class GetSetSymInfo {

	private String key = "";
	private String value = "";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
