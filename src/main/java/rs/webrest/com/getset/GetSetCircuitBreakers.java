/*
 * Holds one row of price and trade data, including a text message and its styled Android Spanned
 * form, plus key, star and favourite flags. Prices and percent change are doubles, volume and
 * secID are longs, and the rest is text.
 */
package rs.webrest.com.getset;

import android.text.Spanned;

public class GetSetCircuitBreakers {
	
	private double ltp = 0.00,avgTrdPrc=0.00,percChnng=0.00,value=0.00;
	/**
	 * secID is a long here, while GetSetDelta and GetSetBullBear keep it as a String, so copying
	 * it between those classes needs a conversion.
	 */
	private long volume = 0,secID= 0;
	/**
	 * exch, time, message, rawMsg and symbolName start null, while key and ltt start as empty
	 * strings.
	 */
	private String exch,time,message,rawMsg,symbolName,key="",ltt="";
	/**
	 * The styled message is held apart from rawMsg and starts null. setSpanRawMsg stores the
	 * reference it is given.
	 */
	private Spanned spanRawMsg = null;

	/**
	 * isfav is package-private and is read through isfav(), a method with the same name as the
	 * field. Java allows this because fields and methods live in separate namespaces.
	 */
	boolean isfav = false;
	
	/**
	 * star is a separate flag from isfav, and the two are set and read independently.
	 */
	private boolean star = false;

	public boolean isStar() {
		return star;
	}

	public void setStar(boolean star) {
		this.star = star;
	}

	public boolean isfav() {
		return isfav;
	}

	public void setIsfav(boolean isfav) {
		this.isfav = isfav;
	}

	public String getExch() {
		return exch;
	}

	public void setExch(String exch) {
		this.exch = exch;
	}

	public String getLtt() {
		return ltt;
	}

	public void setLtt(String ltt) {
		this.ltt = ltt;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public long getSecID() {
		return secID;
	}

	public void setSecID(long secID) {
		this.secID = secID;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public double getLtp() {
		return ltp;
	}

	public void setLtp(double ltp) {
		this.ltp = ltp;
	}

	public double getAvgTrdPrc() {
		return avgTrdPrc;
	}

	public void setAvgTrdPrc(double avgTrdPrc) {
		this.avgTrdPrc = avgTrdPrc;
	}

	public double getPercChnng() {
		return percChnng;
	}

	public void setPercChnng(double percChnng) {
		this.percChnng = percChnng;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {

	}

	public String getRawMsg() {
		return rawMsg;
	}

	public void setRawMsg(String rawMsg) {
			
	}

	public Spanned getSpanRawMsg() {
		return spanRawMsg;
	}

	public void setSpanRawMsg(Spanned spanRawMsg) {
		this.spanRawMsg=spanRawMsg;
	}
	
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		
	}

	public void setPrice(Double parseDouble) {
		
	}

	public String getSymbolName() {
		return symbolName;
	}

	public void setSymbolName(String symbolName) {
		this.symbolName = symbolName;
	}


	
	

}
