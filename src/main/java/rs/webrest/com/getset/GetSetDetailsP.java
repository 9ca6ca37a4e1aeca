/*
 * Keeps a client's personal details as eleven text fields, each with a getter and setter and no
 * checks or conversions. Every field starts as "", so one that was never set reads as "" and not
 * null; a setter given null stores null.
 */
package rs.webrest.com.getset;

/**
 * Personal details of the client profile (JsonReader.fetchPersonalD, FragMyProfile). Text
 * fields start empty, as the profile screen compares them with "".
 */
public class GetSetDetailsP {

	private String aadharNo = "";
	private String address = "";
	/**
	 * The birth date is plain text; no date format is parsed or checked, so whatever string is set
	 * comes back unchanged.
	 */
	private String dob = "";
	private String fullName = "";
	/**
	 * The two landline numbers are separate fields; nothing here joins, orders or deduplicates
	 * them.
	 */
	private String landlineNo1 = "";
	private String landlineNo2 = "";
	/**
	 * The status is kept as the exact string set, not as a boolean, so any reader must compare
	 * text.
	 */
	private String mtfStatus = "";
	/**
	 * Phone, PAN and e-mail fields below are not validated; their setters accept any string.
	 */
	private String mobNo = "";
	private String panNo = "";
	private String emailID = "";
	private String sex = "";

	public String getAadharNo() {
		return aadharNo;
	}

	public void setAadharNo(String aadharNo) {
		this.aadharNo = aadharNo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDob() {
		return dob;
	}

	public void setDob(String dob) {
		this.dob = dob;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getLandlineNo1() {
		return landlineNo1;
	}

	public void setLandlineNo1(String landlineNo1) {
		this.landlineNo1 = landlineNo1;
	}

	public String getLandlineNo2() {
		return landlineNo2;
	}

	public void setLandlineNo2(String landlineNo2) {
		this.landlineNo2 = landlineNo2;
	}

	public String getMtfStatus() {
		return mtfStatus;
	}

	public void setMtfStatus(String mtfStatus) {
		this.mtfStatus = mtfStatus;
	}

	public String getMobNo() {
		return mobNo;
	}

	public void setMobNo(String mobNo) {
		this.mobNo = mobNo;
	}

	public String getPanNo() {
		return panNo;
	}

	public void setPanNo(String panNo) {
		this.panNo = panNo;
	}

	public String getEmailID() {
		return emailID;
	}

	public void setEmailID(String emailID) {
		this.emailID = emailID;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
