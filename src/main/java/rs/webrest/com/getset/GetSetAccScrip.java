package rs.webrest.com.getset;

/**
 * One row of the account-wise scrip holding: symbol, quantity and value as the
 * back office sends them (JsonReader.fetchAcc, ILBA_AccScrip).
 */
public class GetSetAccScrip {

	private String symbol = "";
	private String quantity = "";
	private String value = "";

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getQuantity() {
		return quantity;
	}

	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
