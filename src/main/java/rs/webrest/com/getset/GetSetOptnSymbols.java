/*
 * Gathers an option chain for one symbol, keeping call rows and put rows in separate arrays of the
 * inner GetSetOptData type. createAllDataArray joins the two into one combined array with the
 * calls first. Callers size each side with createArray, build rows through createDataObj (the
 * inner class is non-static and needs an enclosing instance), place them with setDataObj, and only
 * then build the combined array. Summary strings such as spotPrc, mwpl, spotVol, the two OI totals
 * and CEPERatio sit alongside the rows, together with an expiry array.
 */
package rs.webrest.com.getset;

public class GetSetOptnSymbols
{
	private GetSetOptData[] callArray;
	private GetSetOptData[] putArray;
	private GetSetOptData[] totalArray;
	
	private String spotPrc="";
	private String mwpl="";
	private String spotVol="";
	private String totalCEOI="";
	private String totalPEOI="";
	private String CEPERatio="";
	private String []expArray;
	
	public GetSetOptnSymbols()
	{
	  // Starts with three null slots. setExpArray replaces the whole array reference rather than
	  // filling these slots.
	  expArray=new String[3];	
	}
	
	/**
	 * Replaces the call or put array with a fresh one of the given size, dropping any rows stored
	 * on that side earlier. A negative size throws NegativeArraySizeException.
	 */
	public void createArray(int size,boolean isCall)
	{
		if(isCall)
			callArray=new GetSetOptData[size];	
		else
	     	putArray=new GetSetOptData[size];
	}
	
	public GetSetOptData createDataObj()
	{
		return new GetSetOptData();
	}
	
	/**
	 * Stores in at index for the chosen side. createArray must be called for that side first, or
	 * the array is null and this throws NullPointerException. An index outside 0 to size-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setDataObj(int index,GetSetOptData in,boolean isCall)
	{
		if(isCall)
			callArray[index]=in;
		else
			putArray[index]=in;
	}
	
	public GetSetOptData[] getArray(boolean isCall)
	{
		if(isCall)
			return callArray;
		else
	     	return putArray;
	}
	
	/**
	 * Both arrays must already exist. For 4 calls and 3 puts, totalArray gets 7 slots: the calls
	 * fill 0 to 3 and the puts fill 4 to 6. The copy is shallow, so row objects are shared and any
	 * slot still empty in either array stays null.
	 */
	public void createAllDataArray()
	{
		int endofOne=callArray.length;
		int endTwo=putArray.length;
		int endTotal=endofOne+endTwo;
		
		totalArray=new GetSetOptData[endTotal];
		
		System.arraycopy(callArray, 0, totalArray, 0, endofOne);
		System.arraycopy(putArray, 0, totalArray, endofOne, endTwo);
		
	}
	
	/**
	 * Returns null until createAllDataArray has run, and does not reflect setDataObj calls made
	 * after that point.
	 */
	public GetSetOptData[] getAllDataArray()
	{
		return totalArray;
	}

	
	/*Start- Contains data about spot price and expiry information*/
	
	
		public String[] getExpArray() {
			return expArray;
		}
		public void setExpArray(String[] expArray) {
			this.expArray = expArray;
		}
		public String getSpotPrc() {
			return spotPrc;
		}
		public void setSpotPrc(String spotPrc) {
			this.spotPrc = spotPrc;
		}
		public String getMwpl() {
			return mwpl;
		}
		public void setMwpl(String mwpl) {
			this.mwpl = mwpl;
		}
		public String getSpotVol() {
			return spotVol;
		}
		public void setSpotVol(String spotVol) {
			this.spotVol = spotVol;
		}
		public String getTotalCEOI() {
			return totalCEOI;
		}
		public void setTotalCEOI(String totalCEOI) {
			this.totalCEOI = totalCEOI;
		}
		public String getTotalPEOI() {
			return totalPEOI;
		}
		public void setTotalPEOI(String totalPEOI) {
			this.totalPEOI = totalPEOI;
		}
		public String getCEPERatio() {
			return CEPERatio;
		}
		public void setCEPERatio(String cEPERatio) {
			CEPERatio = cEPERatio;
		}
	
	/*End*/

	
	public class GetSetOptData
	{
		private String exch="";
		private String seg="";
		private String secID="";
		private String ltp="";
		private String change="";
		private String percChng="";
		private String volume="";
		private String symbol="";
		private String expDate="";
		private String symName="";
		private String optType="";
		private String strkPrc="";
		private String oi="";
		private String key="";
		private String ioFlag="";
		private int ltpColor=0;
		
		public int getLtpColor() {
			return ltpColor;
		}
		public void setLtpColor(int ltpColor) {
			this.ltpColor = ltpColor;
		}
		public String getIoFlag() {
			return ioFlag;
		}
		public void setIoFlag(String ioFlag) {
			this.ioFlag = ioFlag;
		}
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public String getExch() {
			return exch;
		}
		public void setExch(String exch) {
			this.exch = exch;
		}
		public String getSeg() {
			return seg;
		}
		public void setSeg(String seg) {
			this.seg = seg;
		}
		public String getSecID() {
			return secID;
		}
		public void setSecID(String secID) {
			this.secID = secID;
		}
		public String getLtp() {
			return ltp;
		}
		public void setLtp(String ltp) {
			this.ltp = ltp;
		}
		public String getChange() {
			return change;
		}
		public void setChange(String change) {
			this.change = change;
		}
		public String getPercChng() {
			return percChng;
		}
		public void setPercChng(String percChng) {
			this.percChng = percChng;
		}
		public String getVolume() {
			return volume;
		}
		public void setVolume(String volume) {
			this.volume = volume;
		}
		public String getSymbol() {
			return symbol;
		}
		public void setSymbol(String symbol) {
			this.symbol = symbol;
		}
		public String getExpDate() {
			return expDate;
		}
		public void setExpDate(String expDate) {
			this.expDate = expDate;
		}
		public String getSymName() {
			return symName;
		}
		public void setSymName(String symName) {
			this.symName = symName;
		}
		public String getOptType() {
			return optType;
		}
		public void setOptType(String optType) {
			this.optType = optType;
		}
		public String getStrkPrc() {
			return strkPrc;
		}
		public void setStrkPrc(String strkPrc) {
			this.strkPrc = strkPrc;
		}
		public String getOi() {
			return oi;
		}
		public void setOi(String oi) {
			this.oi = oi;
		}
		
	}

}
