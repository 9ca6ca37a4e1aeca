/*
 * Carries one symbol record deserialized by Gson from a JSON array, plus client-side quote fields
 * and a lookup key. Each annotated field takes the key named in its @SerializedName, so the JSON
 * key "_Exch_s" fills exchS. The six quote fields and key have no annotation and map only from
 * keys matching their Java names. HoldingP deserializes arrays of this type and passes the list to
 * JsonReader.srchSymbol2. Setters change the instance in place with no validation.
 */
package rs.webrest.com.Presenter;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * There is no declared serialVersionUID, so the runtime computes one from the class shape; adding,
 * removing or renaming fields changes it, and previously serialized instances then fail to read
 * back.
 */
@SuppressWarnings("serial")
public class GetSetSymbolNew implements Serializable
{

    @SerializedName("_version_")
    @Expose
    private long version;
    @SerializedName("Sym_t")
    @Expose
    private String symT;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("Sid_s")
    @Expose
    private String sidS;
    @SerializedName("Seg_s")
    @Expose
    private String segS;
    @SerializedName("TradeSym_t")
    @Expose
    private String tradeSymT;
    @SerializedName("CompName_t")
    @Expose
    private String compNameT;
    @SerializedName("Inst_s")
    @Expose
    private String instS;
    @SerializedName("Series_s")
    @Expose
    private String seriesS;
    @SerializedName("ExpDate_s")
    @Expose
    private String expDateS;
    @SerializedName("OptType_s")
    @Expose
    private String optTypeS;
    /**
     * This field is a double even though the JSON key ends in _i, so an integer value such as 10
     * is read as 10.0.
     */
    @SerializedName("Mcx_Multiplier_i")
    @Expose
    private double mcxMultiplierI;
    @SerializedName("UnderLyingId_s")
    @Expose
    private String underLyingIdS;
    /**
     * This field is a String, so a numeric JSON value such as 2500.5 is kept as the text "2500.5";
     * callers must parse it before doing arithmetic.
     */
    @SerializedName("Strike_d")
    @Expose
    private String strikeD;
    @SerializedName("LoweCkt_d")
    @Expose
    private double loweCktD;
    @SerializedName("Gsm_s")
    @Expose
    private String gsmS;
    @SerializedName("Upper_ckt_d")
    @Expose
    private double upperCktD;
    @SerializedName("_Exch_s")
    @Expose
    private String exchS;
    @SerializedName("NSE_tick_size_d")
    @Expose
    private double nSETickSizeD;
    @SerializedName("ExpCode_s")
    @Expose
    private String expCodeS;
    @SerializedName("SearcTerm_s")
    @Expose
    private String searcTermS;
    /**
     * Primitive numeric fields such as this one stay 0 when their key is absent, so a 0 cannot be
     * told apart from a missing value.
     */
    @SerializedName("NSE_Regular_lot_i")
    @Expose
    private long nSERegularLotI;
    @SerializedName("ISIN_code_s")
    @Expose
    private String iSINCodeS;
    @SerializedName("LOT_UNITS_s")
    @Expose
    private String lOTUNITSS;
    @SerializedName("Sector_s")
    @Expose
    private String sectorS;
    @SerializedName("ExchStatus_s")
    @Expose
    private String exchStatusS;
    @SerializedName("Face_value_s")
    @Expose
    private String faceValueS;
    @SerializedName("Ticker_t")
    @Expose
    private String tickerT;

    private double ltp=0;
    private double change=0;
    private double percChng=0;
    private long volume=0;
    private int ltpColor=0;
    private int ltpBgColor=0;


    /**
     * Defaults to the empty string rather than null, so getKey returns null only after
     * setKey(null).
     */
    private String key="";

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * getNSETickSizeD further down reads the same field, so either getter returns the value set
     * through setnSETickSizeD.
     */
    public double getnSETickSizeD() {
        return nSETickSizeD;
    }

    public void setnSETickSizeD(double nSETickSizeD) {
        this.nSETickSizeD = nSETickSizeD;
    }

    public long getnSERegularLotI() {
        return nSERegularLotI;
    }

    public void setnSERegularLotI(long nSERegularLotI) {
        this.nSERegularLotI = nSERegularLotI;
    }

    /**
     * getiSINCodeS and getISINCodeS both return this one field; setiSINCodeS is its only setter.
     */
    public String getiSINCodeS() {
        return iSINCodeS;
    }

    public void setiSINCodeS(String iSINCodeS) {
        this.iSINCodeS = iSINCodeS;
    }

    /**
     * getlOTUNITSS and getLOTUNITSS read the same field, which only setlOTUNITSS writes.
     */
    public String getlOTUNITSS() {
        return lOTUNITSS;
    }

    public void setlOTUNITSS(String lOTUNITSS) {
        this.lOTUNITSS = lOTUNITSS;
    }

    public double getLtp() {
        return ltp;
    }

    public void setLtp(double ltp) {
        this.ltp = ltp;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getPercChng() {
        return percChng;
    }

    public void setPercChng(double percChng) {
        this.percChng = percChng;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public int getLtpColor() {
        return ltpColor;
    }

    public void setLtpColor(int ltpColor) {
        this.ltpColor = ltpColor;
    }

    public int getLtpBgColor() {
        return ltpBgColor;
    }

    public void setLtpBgColor(int ltpBgColor) {
        this.ltpBgColor = ltpBgColor;
    }

    public String getStrikeD() {
        return strikeD;
    }

    public void setStrikeD(String strikeD) {
        this.strikeD = strikeD;
    }

    public String getSidS() {
        return sidS;
    }

    public void setSidS(String sidS) {
        this.sidS = sidS;
    }

    public String getSegS() {
        return segS;
    }

    public void setSegS(String segS) {
        this.segS = segS;
    }

    public String getSymT() {
        return symT;
    }

    public void setSymT(String symT) {
        this.symT = symT;
    }

    public String getTickerT() {
        return tickerT;
    }

    public void setTickerT(String tickerT) {
        this.tickerT = tickerT;
    }

    public String getTradeSymT() {
        return tradeSymT;
    }

    public void setTradeSymT(String tradeSymT) {
        this.tradeSymT = tradeSymT;
    }

    public String getCompNameT() {
        return compNameT;
    }

    public void setCompNameT(String compNameT) {
        this.compNameT = compNameT;
    }

    public String getInstS() {
        return instS;
    }

    public void setInstS(String instS) {
        this.instS = instS;
    }

    public String getSeriesS() {
        return seriesS;
    }

    public void setSeriesS(String seriesS) {
        this.seriesS = seriesS;
    }

    public String getExpDateS() {
        return expDateS;
    }

    public void setExpDateS(String expDateS) {
        this.expDateS = expDateS;
    }

    public String getOptTypeS() {
        return optTypeS;
    }

    public void setOptTypeS(String optTypeS) {
        this.optTypeS = optTypeS;
    }

    /**
     * Always returns a double, because both setters below store into the same double field.
     */
    public double getMcxMultiplierI() {
        return mcxMultiplierI;
    }

    /**
     * The int overload widens its argument, so 25 is stored as 25.0; a call with an int argument
     * resolves to this overload.
     */
    public void setMcxMultiplierI(int mcxMultiplierI) {
        this.mcxMultiplierI = mcxMultiplierI;
    }

    /**
     * A long, float or double argument resolves to this overload instead of the int one.
     */
    public void setMcxMultiplierI(double mcxMultiplierI) {
        this.mcxMultiplierI = mcxMultiplierI;
    }

    public String getExpCodeS() {
        return expCodeS;
    }

    public void setExpCodeS(String expCodeS) {
        this.expCodeS = expCodeS;
    }

    public String getGsmS() {
        return gsmS;
    }

    public void setGsmS(String gsmS) {
        this.gsmS = gsmS;
    }

    public String getUnderLyingIdS() {
        return underLyingIdS;
    }

    public void setUnderLyingIdS(String underLyingIdS) {
        this.underLyingIdS = underLyingIdS;
    }

    public String getExchS() {
        return exchS;
    }

    public void setExchS(String exchS) {
        this.exchS = exchS;
    }

    /**
     * This upper-case twin of getnSETickSizeD has no setter of its own.
     */
    public double getNSETickSizeD() {
        return nSETickSizeD;
    }

    public double getUpperCktD() {
        return upperCktD;
    }

    public void setUpperCktD(double upperCktD) {
        this.upperCktD = upperCktD;
    }

    public double getLoweCktD() {
        return loweCktD;
    }

    public void setLoweCktD(double loweCktD) {
        this.loweCktD = loweCktD;
    }

    public String getSearcTermS() {
        return searcTermS;
    }

    public void setSearcTermS(String searcTermS) {
        this.searcTermS = searcTermS;
    }

    public String getISINCodeS() {
        return iSINCodeS;
    }

    public String getLOTUNITSS() {
        return lOTUNITSS;
    }

    public String getSectorS() {
        return sectorS;
    }

    public void setSectorS(String sectorS) {
        this.sectorS = sectorS;
    }

    public String getExchStatusS() {
        return exchStatusS;
    }

    public void setExchStatusS(String exchStatusS) {
        this.exchStatusS = exchStatusS;
    }

    public String getFaceValueS() {
        return faceValueS;
    }

    public void setFaceValueS(String faceValueS) {
        this.faceValueS = faceValueS;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

}
