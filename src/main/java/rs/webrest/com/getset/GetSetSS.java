/*
 * Holds one search row as five text fields that each start as the empty string, so a getter
 * returns null only if a setter was given null; setters store the value unchanged.
 */
package rs.webrest.com.getset;

/**
 * One search result (symbol search, option calculator): name, exchange, key, strike
 * price and symbol name.
 */
public class GetSetSS {

	private String exch = "";
	private String name = "";
	private String key = "";
	private String symbol_name = "";
	/**
	 * strikePrc is text, so a caller that orders rows by strike has to parse it and must handle a
	 * row whose strike was never set.
	 */
	private String strikePrc = "";

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getSymbol_name() {
		return symbol_name;
	}

	public void setSymbol_name(String symbol_name) {
		this.symbol_name = symbol_name;
	}

	public String getStrikePrc() {
		return strikePrc;
	}

	public void setStrikePrc(String strikePrc) {
		this.strikePrc = strikePrc;
	}
}
