/*
 * Holds one record as six private text fields, each exposed through a plain getter and setter with
 * no checks or conversion.
 */
package rs.webrest.com.getset;

public class GetSetBulkBlock {
		
	/**
	 * All six fields start null, so a getter called before its setter returns null. quantity and
	 * tradedPrice stay text, so any caller that computes with them must parse them first.
	 */
	private String client_Name,buy_Sell,quantity,tradedPrice,symbol, exch;
	
	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public String getClient_Name() {
		return client_Name;
	}

	public void setClient_Name(String client_Name) {
		this.client_Name = client_Name;
	}
	
	public String getBuy_Sell() {
		return buy_Sell;
	}

	public void setBuy_Sell(String buy_Sell) {
		this.buy_Sell = buy_Sell;
	}	
	public String getQuantity() {
		return quantity;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}	
	public String getTradedPrice() {
		return tradedPrice;
	}
	public void setTradedPrice(String tradedPrice) {
		this.tradedPrice = tradedPrice;
	}
	
}
