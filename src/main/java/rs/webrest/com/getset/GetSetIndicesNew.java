/*
 * Holds one row of index figures: a percentage change, a mCap label, the adv, dec and net counts,
 * a volume and a name. Every field starts non-null, and each is reached through plain accessors.
 */
package rs.webrest.com.getset;

public class GetSetIndicesNew {

	private double pChange=0.0;
	private String mCap="";
	private int adv=0;
	private int dec=0;
	/**
	 * net is stored on its own, so setting adv or dec does not change it.
	 */
	private int net=0;
	private long vol=0;
	private String name ="";

	public double getpChange() {
		return pChange;
	}

	public void setpChange(double pChange) {
		this.pChange = pChange;
	}

	public String getmCap() {
		return mCap;
	}

	public void setmCap(String mCap) {
		this.mCap = mCap;
	}

	public int getAdv() {
		return adv;
	}

	public void setAdv(int adv) {
		this.adv = adv;
	}

	public int getDec() {
		return dec;
	}

	public void setDec(int dec) {
		this.dec = dec;
	}

	public int getNet() {
		return net;
	}

	public void setNet(int net) {
		this.net = net;
	}

	public long getVol() {
		return vol;
	}

	public void setVol(long vol) {
		this.vol = vol;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


}
