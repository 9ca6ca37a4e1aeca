package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSetCollateral {
	@Expose
	@SerializedName("amount")
	private double amount;
	@Expose
	@SerializedName("ccode")
	private String ccode;
	@Expose
	@SerializedName("cl_rate")
	private double clRate;
	@Expose
	@SerializedName("isin")
	private String isin;
	@Expose
	@SerializedName("qty")
	private int qty;
	@Expose
	@SerializedName("scriptName")
	private String scriptName;
	@Expose
	@SerializedName("scriptcode")
	private String scriptcode;
	@Expose
	@SerializedName("series")
	private String series;
	/**
	 * collateralBenefit, haircut and amount have setters that take int. Gson fills the fields
	 * directly, so a JSON value such as 12.5 keeps its fraction.
	 */
	@Expose
	@SerializedName("CollateralBenefit")
	private double collateralBenefit;
	/**
	 * Haircut is held as a float, while the other amounts are doubles.
	 */
	@Expose
	@SerializedName("Haircut")
	private float haircut;

	/**
	 * The collateralBenefit
	 * 
	 */
	public double getCollateralBenefit() {
		return collateralBenefit;
	}

	/**
	 * The collateralBenefit
	 * 
	 */
	public void setCollateralBenefit(int collateralBenefit) {
		this.collateralBenefit = collateralBenefit;
	}

	/**
	 * The haircut
	 * 
	 */
	public float getHaircut() {
		return haircut;
	}

	/**
	 * The haircut
	 * 
	 */
	public void setHaircut(int haircut) {
		this.haircut = haircut;
	}

	/**
	 * 
	 * @return The amount
	 */
	public double getAmount() {
		return amount;
	}

	/**
	 * 
	 * @param amount
	 *            The amount
	 */
	public void setAmount(int amount) {
		this.amount = amount;
	}

	/**
	 * 
	 * @return The ccode
	 */
	public String getCcode() {
		return ccode;
	}

	/**
	 * 
	 * @param ccode
	 *            The ccode
	 */
	public void setCcode(String ccode) {
		this.ccode = ccode;
	}

	/**
	 * 
	 * @return The clRate
	 */
	public double getClRate() {
		return clRate;
	}

	/**
	 * 
	 * @param clRate
	 *            The cl_rate
	 */
	public void setClRate(double clRate) {
		this.clRate = clRate;
	}

	/**
	 * 
	 * @return The isin
	 */
	public String getIsin() {
		return isin;
	}

	/**
	 * 
	 * @param isin
	 *            The isin
	 */
	public void setIsin(String isin) {
		this.isin = isin;
	}

	/**
	 * 
	 * @return The qty
	 */
	public int getQty() {
		return qty;
	}

	/**
	 * 
	 * @param qty
	 *            The qty
	 */
	public void setQty(int qty) {
		this.qty = qty;
	}

	/**
	 * 
	 * @return The scriptName
	 */
	public String getScriptName() {
		return scriptName;
	}

	/**
	 * 
	 * @param scriptName
	 *            The scriptName
	 */
	public void setScriptName(String scriptName) {
		this.scriptName = scriptName;
	}

	/**
	 * 
	 * @return The scriptcode
	 */
	public String getScriptcode() {
		return scriptcode;
	}

	/**
	 * 
	 * @param scriptcode
	 *            The scriptcode
	 */
	public void setScriptcode(String scriptcode) {
		this.scriptcode = scriptcode;
	}

	/**
	 * 
	 * @return The series
	 */
	public String getSeries() {
		return series;
	}

	/**
	 * 
	 * @param series
	 *            The series
	 */
	public void setSeries(String series) {
		this.series = series;
	}

}
