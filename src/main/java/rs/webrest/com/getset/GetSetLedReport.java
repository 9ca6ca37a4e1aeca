/*
 * Holds one report row of nine String fields behind plain accessors. Each field starts as an empty
 * string, so a getter returns null only if its setter was given null.
 */
package rs.webrest.com.getset;

public class GetSetLedReport {

	/**
	 * amount and balance are text, so any sum or comparison needs parsing first. drcr is a
	 * separate field, and nothing here combines it with amount.
	 */
	private String drcr="";
	private String amount="";
	private String exch="";
	private String seg="";
	private String vouDate="";
	private String vouType="";
	private String balance="";
	private String effdate="";
	private String narration="";
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getDrcr() {
		return drcr;
	}
	public void setDrcr(String drcr) {
		this.drcr = drcr;
	}
	public String getExch() {
		return exch;
	}
	public void setExch(String exch) {
		this.exch = exch;
	}
	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getEffdate() {
		return effdate;
	}
	public void setEffdate(String effdate) {
		this.effdate = effdate;
	}
	public String getNarration() {
		return narration;
	}
	public void setNarration(String narration) {
		this.narration = narration;
	}
	public String getSeg() {
		return seg;
	}
	public void setSeg(String seg) {
		this.seg = seg;
	}
	public String getVouDate() {
		return vouDate;
	}
	public void setVouDate(String vouDate) {
		this.vouDate = vouDate;
	}
	public String getVouType() {
		return vouType;
	}
	public void setVouType(String vouType) {
		this.vouType = vouType;
	}
}
