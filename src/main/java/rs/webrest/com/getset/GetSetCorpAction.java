/*
 * Holds one record of four text fields, each defaulting to an empty string. Getters therefore
 * return "" rather than null unless a setter is given null.
 */
package rs.webrest.com.getset;

public class GetSetCorpAction {	
	private String expDate="";
	private String purpose="";
	/**
	 * Dates are kept as raw text, and nothing here parses them or checks their order.
	 */
	private String recordDate="";
	private String symbol="";
	
	public String getExpDate() {
		return expDate;
	}
	public void setExpDate(String expDate) {
		this.expDate = expDate;
	}
	public String getPurpose() {
		return purpose;
	}
	public void setPurpose(String purpose) {
		this.purpose = purpose;
	}
	public String getRecordDate() {
		return recordDate;
	}
	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}
	public String getSymbol() {
		return symbol;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}	
	
	
}
