/*
 * Holds one scrip row of a deletion list as seven text fields and a checked flag, each with a
 * plain getter and setter. Every text field starts as "", so a getter returns "" until its setter
 * runs, unless that setter was given null.
 */
package rs.webrest.com.getset;

/**
 * One scrip of the delete-symbols list with its check state (DeleteSymbols, ILBA_DelSym).
 */
public class GetSetDelSym {

	private String tradeSym = "";
	private String secID = "";
	private String exchString = "";
	private String key = "";
	private String symbol = "";
	private String symName = "";
	private String exch = "";
	/**
	 * The flag starts false, so a new row reads as unchecked until setChecked(true) is called.
	 */
	private boolean checked = false;

	public String getTradeSym() {
		return tradeSym;
	}

	public void setTradeSym(String tradeSym) {
		this.tradeSym = tradeSym;
	}

	public String getSecID() {
		return secID;
	}

	public void setSecID(String secID) {
		this.secID = secID;
	}

	public String getExchString() {
		return exchString;
	}

	public void setExchString(String exchString) {
		this.exchString = exchString;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getSymName() {
		return symName;
	}

	public void setSymName(String symName) {
		this.symName = symName;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Overwrites the flag only; nothing here ties it to the identifier fields or checks them.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
