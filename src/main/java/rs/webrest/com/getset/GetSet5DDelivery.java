/*
 * Holds one row of figures as mutable fields. volume, delivery, date and closePrc are kept as
 * text, and percent is a double; each field has a plain getter and setter.
 */
package rs.webrest.com.getset;

public class GetSet5DDelivery {

	String volume="";
	String delivery="";
	String date="";
	String closePrc="";
	/**
	 * percent is not derived from volume and delivery here. It stays 0 until setPercent is called,
	 * so a caller must set it alongside the text fields.
	 */
	double percent=0;
			
			public String getClosePrc() {
				return closePrc;
			}
			public void setClosePrc(String closePrc) {
				this.closePrc = closePrc;
			}
			public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}	
	public String getDelivery() {
		return delivery;
	}
	public void setDelivery(String delivery) {
		this.delivery = delivery;
	}	
	public double getPercent() {
		return percent;
	}
	public void setPercent(double percent) {
		this.percent = percent;
	}	
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}	
}
