package rs.webrest.com.getset;

/**
 * Put/call ratio of one expiry: call and put open interest and their ratio
 * (JsonReader.fetchPCR).
 */
public class GetSetPCR {

	private String expiry = "";
	private long cOI = 0;
	private long pOI = 0;
	private double pcRatio = 0.00;

	public String getExpiry() {
		return expiry;
	}

	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	public long getcOI() {
		return cOI;
	}

	public void setcOI(long cOI) {
		this.cOI = cOI;
	}

	public long getpOI() {
		return pOI;
	}

	public void setpOI(long pOI) {
		this.pOI = pOI;
	}

	public void setPcRatio(double pcRatio) {
		this.pcRatio = pcRatio;
	}
}
