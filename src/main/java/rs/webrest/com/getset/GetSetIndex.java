/*
 * Holds the display values of one index: a name, a timestamp, the last price and its changes as
 * preformatted text, two int colour values and a security id, all through plain accessors.
 */
package rs.webrest.com.getset;

public class GetSetIndex {

	private String name;
	private String date_time;
	/**
	 * ltp, per_change and change start as the text 0.00 rather than null, so a new instance yields
	 * zero-valued text before any update. Because they are strings, no rounding or arithmetic
	 * happens here.
	 */
	private String ltp="0.00";
	private String per_change="0.00";
	private String change="0.00";
	private int ltpColor=0;
	private int ltpBgColor=0;
	private int indexSecId;
	private String exch;


	public String getDate_time() {
		return date_time;
	}

	public void setDate_time(String date_time) {
		this.date_time = date_time;
	}

	public int getLtpBgColor() {
		return ltpBgColor;
	}

	public void setLtpBgColor(int ltpBgColor) {
		this.ltpBgColor = ltpBgColor;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public int getLtpColor() {
		return ltpColor;
	}

	public void setLtpColor(int ltpColor) {
		this.ltpColor = ltpColor;
	}

	public String getPer_change() {
		return per_change;
	}

	public void setPer_change(String per_change) {
		this.per_change = per_change;
	}

	public String getLtp() {
		return ltp;
	}

	public void setLtp(String ltp) {
		this.ltp = ltp;
	}

	public int getIndexSecId() {
		return indexSecId;
	}

	public void setIndexSecId(int indexSecId) {
		this.indexSecId = indexSecId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

}
