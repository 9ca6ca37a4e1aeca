package rs.webrest.com.getset;

/**
 * A scrip name with its code and exchange.
 */
public class GetSetSIM {

	private String simCode = "";
	private String simExch = "";
	private String simName = "";

	public void setSimCode(String simCode) {
		this.simCode = simCode;
	}

	public void setSimExch(String simExch) {
		this.simExch = simExch;
	}

	public void setSimName(String simName) {
		this.simName = simName;
	}
}
