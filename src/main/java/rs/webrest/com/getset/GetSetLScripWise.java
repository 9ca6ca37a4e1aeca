package rs.webrest.com.getset;

/**
 * One row of the scrip-wise ledger: account, symbol, quantity and value as text
 * (JsonReader.fetchSecurity, ILBA_LedgerScrip).
 */
public class GetSetLScripWise {

	private String account = "";
	private String qty = "";
	private String symbol = "";
	private String value = "";

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
