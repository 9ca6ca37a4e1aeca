package rs.webrest.com.getset;

/**
 * A data text with its key.
 */
public class GetSetDataKey {

	private String data = "";
	private String key = "";

	public void setData(String data) {
		this.data = data;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
