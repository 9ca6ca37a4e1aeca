package rs.webrest.com.getset;

/**
 * Bank account of the client profile (JsonReader.fetchBankD, FragMyProfile). Text fields
 * start empty, as the profile screen compares them with "".
 */
public class GetSetBankD {

	private String accNo = "";
	private String bankName = "";
	private String ifsc = "";

	public String getAccNo() {
		return accNo;
	}

	public void setAccNo(String accNo) {
		this.accNo = accNo;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getIfsc() {
		return ifsc;
	}

	public void setIfsc(String ifsc) {
		this.ifsc = ifsc;
	}
}
