/*
 * Holds futures data for one underlying: spot price, spot volume and mwpl as text, plus an array
 * of per-contract rows of the inner GetSetFutData type. Rows are made through createDataObj and
 * placed with setDataObj. If createArray was not called first, setDataObj creates a three-slot
 * array, and getArray then hands back that same array.
 */
package rs.webrest.com.getset;

public class GetSetFutSymbols {
    /**
     * These text defaults mean an unfilled object still reads as zero-looking strings rather than
     * null.
     */
    private String spotPrc="0.00", spotVol="0", mwpl="0.00";
    private int spotPrcColor = 0;

    public int getSpotPrcColor() {
        return spotPrcColor;
    }

    public void setSpotPrcColor(int spotPrcColor) {
        this.spotPrcColor = spotPrcColor;
    }

    public String getSpotPrc() {
        return spotPrc;
    }

    public void setSpotPrc(String spotPrc) {
        this.spotPrc = spotPrc;
    }

    public String getSpotVol() {
        return spotVol;
    }

    public void setSpotVol(String spotVol) {
        this.spotVol = spotVol;
    }

    public String getMwpl() {
        return mwpl;
    }

    public void setMwpl(String mwpl) {
        this.mwpl = mwpl;
    }

    /**
     * An inner, not static, class, so each row is tied to the outer object that created it. Code
     * outside cannot make one with new without an outer instance, which is why createDataObj
     * exists.
     */
    public class GetSetFutData
    {
        private String key = "", exch ="", seg = "",
            secID = "", ltp = "0.00",
            change = "0.00", percChng = "0.00",
            symbol = "", symName = "", volume = "0",
                expDate = "", oi = "0", expCode = "";
        private int ltpColor = 0;

        public int getLtpColor() {
            return ltpColor;
        }

        public void setLtpColor(int ltpColor) {
            this.ltpColor = ltpColor;
        }

        public String getExpCode() {
            return expCode;
        }

        public void setExpCode(String expCode) {
            this.expCode = expCode;
        }

        public String getOi() {
            return oi;
        }

        public void setOi(String oi) {
            this.oi = oi;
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

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public String getSymName() {
            return symName;
        }

        public void setSymName(String symName) {
            this.symName = symName;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getExpDate() {
            return expDate;
        }

        public void setExpDate(String expDate) {
            this.expDate = expDate;
        }
    }


    /**
     * Null until createArray or setDataObj runs, and any slot never filled remains null.
     */
    private GetSetFutData[] array;

    /**
     * Returns the field itself, so changes a caller makes to the array show up in this object. The
     * result is null if no array has been made yet.
     */
    public GetSetFutData[] getArray() {
        return array;
    }

    public GetSetFutData createDataObj()
    {
        return new GetSetFutData();
    }

    /**
     * Replaces any existing array, discarding rows already stored. A negative size throws
     * NegativeArraySizeException.
     */
    public void createArray(int size)
    {
        array = new GetSetFutData[size];
    }

    /**
     * pos must be below the array length. With the lazily made array of 3, pos 0 to 2 work and pos
     * 3 throws ArrayIndexOutOfBoundsException, so call createArray first for more rows.
     */
    public void setDataObj(int pos, GetSetFutData object)
    {
        if(array == null)
        {
            array = new GetSetFutData[3];
        }
        array[pos] = object;
    }
}
