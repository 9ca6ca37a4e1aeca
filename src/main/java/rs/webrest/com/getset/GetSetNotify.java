/*
 * Carries one notification as three text fields, each "" until set; date and time are stored apart
 * and never parsed or combined here.
 */
package rs.webrest.com.getset;

/**
 * A notification message with its date and time (JsonReader.fetchNotificatns).
 */
public class GetSetNotify {

	private String message = "";
	private String date = "";
	private String time = "";

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
