package rs.webrest.com.getset;

import com.google.gson.annotations.SerializedName;

/**
 * One BTST holding row of the back office (LedgerAccScrip, Gson); the keys are those of
 * GetSetCollateral.
 */
public class GetSetBTST {

	@SerializedName("scriptName")
	private String scriptName = "";
	@SerializedName("qty")
	private int qty = 0;
	@SerializedName("amount")
	private double amount = 0.00;

	public String getScriptName() {
		return scriptName;
	}

	public int getQty() {
		return qty;
	}

	public double getAmount() {
		return amount;
	}
}
