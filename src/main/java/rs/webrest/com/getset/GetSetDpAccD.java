/*
 * Holds DP account details as eleven text fields with plain getters and setters: account, ledger
 * and two amc values, three joint-holder slots, three nominee slots and a POA status. Each field
 * starts as "", so an unset one reads as "" rather than null.
 */
package rs.webrest.com.getset;

/**
 * DP account details of the client profile (JsonReader.fetchDpAccD, FragMyProfile). Text
 * fields start empty, as the profile screen compares them with "".
 */
public class GetSetDpAccD {

	private String amcAcc = "";
	/**
	 * Kept as text, so no number or date is parsed from it here.
	 */
	private String amcDue = "";
	private String dpAccNo = "";
	/**
	 * Stored exactly as given; no sign handling or numeric parsing happens in this class.
	 */
	private String dpLedger = "";
	/**
	 * The three joint-holder slots are fixed, independent fields with no count kept, so an unused
	 * slot is recognised only by its value still being "".
	 */
	private String jointH1 = "";
	private String jointH2 = "";
	private String jointH3 = "";
	/**
	 * Nominee slots follow the same rule as the joint holders: three fixed fields, each "" until
	 * set.
	 */
	private String nomineeName1 = "";
	private String nomineeName2 = "";
	private String nomineeName3 = "";
	/**
	 * The POA status is the exact text set, not a flag.
	 */
	private String poaStatus = "";

	public String getAmcAcc() {
		return amcAcc;
	}

	public void setAmcAcc(String amcAcc) {
		this.amcAcc = amcAcc;
	}

	public String getAmcDue() {
		return amcDue;
	}

	public void setAmcDue(String amcDue) {
		this.amcDue = amcDue;
	}

	public String getDpAccNo() {
		return dpAccNo;
	}

	public void setDpAccNo(String dpAccNo) {
		this.dpAccNo = dpAccNo;
	}

	public String getDpLedger() {
		return dpLedger;
	}

	public void setDpLedger(String dpLedger) {
		this.dpLedger = dpLedger;
	}

	public String getJointH1() {
		return jointH1;
	}

	public void setJointH1(String jointH1) {
		this.jointH1 = jointH1;
	}

	public String getJointH2() {
		return jointH2;
	}

	public void setJointH2(String jointH2) {
		this.jointH2 = jointH2;
	}

	public String getJointH3() {
		return jointH3;
	}

	public void setJointH3(String jointH3) {
		this.jointH3 = jointH3;
	}

	public String getNomineeName1() {
		return nomineeName1;
	}

	public void setNomineeName1(String nomineeName1) {
		this.nomineeName1 = nomineeName1;
	}

	public String getNomineeName2() {
		return nomineeName2;
	}

	public void setNomineeName2(String nomineeName2) {
		this.nomineeName2 = nomineeName2;
	}

	public String getNomineeName3() {
		return nomineeName3;
	}

	public void setNomineeName3(String nomineeName3) {
		this.nomineeName3 = nomineeName3;
	}

	public String getPoaStatus() {
		return poaStatus;
	}

	public void setPoaStatus(String poaStatus) {
		this.poaStatus = poaStatus;
	}
}
