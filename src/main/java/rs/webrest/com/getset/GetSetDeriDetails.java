/*
 * Holds one derivatives contract record read from JSON by Gson. Each @SerializedName key fills the
 * field beneath it, and @Expose marks every field for inclusion when Gson is built to skip
 * unmarked fields. All fields are boxed or reference types, so a key missing from the JSON leaves
 * its field null rather than zero. The getters and setters only read and write the fields, with no
 * checks, conversion or derived values, so reads return exactly what Gson or a caller stored.
 */
package rs.webrest.com.getset;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetSetDeriDetails {

    /**
     * Kept as a String even though it reads like a row index. Gson's String adapter also accepts a
     * bare JSON number here and stores its text, so 3 arrives as "3".
     */
    @SerializedName("EXPIRY_ROW_NO")
    @Expose
    private String eXPIRYROWNO;

    /**
     * Boxed Double, so an absent UPPER_CURCUIT_LIMIT stays null. The lower limit below is a
     * separate key, and nothing here checks that upper is above lower.
     */
    @SerializedName("UPPER_CURCUIT_LIMIT")
    @Expose
    private Double uPPERCURCUITLIMIT;

    @SerializedName("LOWER_CURCUIT_LIMIT")
    @Expose
    private Double lOWERCURCUITLIMIT;

    /**
     * Integer, not Double. Gson reads it with an int parse, so a fractional JSON value such as
     * 1520.5 makes deserialization fail with a JsonSyntaxException instead of being truncated.
     */
    @SerializedName("BC_FIFTY_TWO_WEEK_HIGH")
    @Expose
    private Integer bCFIFTYTWOWEEKHIGH;

    @SerializedName("BC_FIFTY_TWO_WEEK_LOW")
    @Expose
    private Integer bCFIFTYTWOWEEKLOW;

    @SerializedName("SEM_FACE_VALUE")
    @Expose
    private String sEMFACEVALUE;

    @SerializedName("LOT_UNIT")
    @Expose
    private String lOTUNIT;

    @SerializedName("SEGMENT_NAME")
    @Expose
    private String sEGMENTNAME;

    @SerializedName("SEGMENTCODE")
    @Expose
    private String sEGMENTCODE;

    /**
     * This id is numeric, unlike EXCH_SECURITY_ID below, which is a String, so the two ids are not
     * interchangeable without conversion.
     */
    @SerializedName("SMST_SECURITY_ID")
    @Expose
    private Integer sMSTSECURITYID;

    @SerializedName("EXCHANGE_ID")
    @Expose
    private String eXCHANGEID;

    @SerializedName("EXCH_SECURITY_ID")
    @Expose
    private String eXCHSECURITYID;

    /**
     * The same int rule as the week high and low applies here: MULTIPLIER, VAR_PERCENTAGE,
     * UNDERLYING_ASSET and NSE_REGULAR_LOT must arrive as whole numbers, or the whole record fails
     * to parse.
     */
    @SerializedName("MULTIPLIER")
    @Expose
    private Integer mULTIPLIER;

    @SerializedName("VAR_PERCENTAGE")
    @Expose
    private Integer vARPERCENTAGE;

    @SerializedName("INSTRUMENT_NAME")
    @Expose
    private String iNSTRUMENTNAME;

    @SerializedName("SYMBOL")
    @Expose
    private String sYMBOL;

    @SerializedName("TRADING_SYMBOL")
    @Expose
    private String tRADINGSYMBOL;

    @SerializedName("UNDERLYING_SYM")
    @Expose
    private String uNDERLYINGSYM;

    @SerializedName("SYMBOL_NAME")
    @Expose
    private String sYMBOLNAME;

    /**
     * EXPIRY_DATE and EXP_DATE are separate keys with separate fields. Neither is parsed or copied
     * into the other, so either can be null while the other is set.
     */
    @SerializedName("EXPIRY_DATE")
    @Expose
    private String eXPIRYDATE;

    @SerializedName("EXP_DATE")
    @Expose
    private String eXPDATE;

    /**
     * The strike price is kept as text, so callers must parse it themselves before any arithmetic.
     * A non-numeric value is accepted here without error.
     */
    @SerializedName("STRIKE_PRICE")
    @Expose
    private String sTRIKEPRICE;

    @SerializedName("OPTION_TYPE")
    @Expose
    private String oPTIONTYPE;

    @SerializedName("UNDERLYING_ASSET")
    @Expose
    private Integer uNDERLYINGASSET;

    @SerializedName("NSE_REGULAR_LOT")
    @Expose
    private Integer nSEREGULARLOT;

    @SerializedName("NSE_TICK_SIZE")
    @Expose
    private Double nSETICKSIZE;

    @SerializedName("GROUP_SERIES_INDICATOR")
    @Expose
    private String gROUPSERIESINDICATOR;

    @SerializedName("REUTERS_CODE")
    @Expose
    private String rEUTERSCODE;

    @SerializedName("EXCH_SPCL_MAR_PCT")
    @Expose
    private String eXCHSPCLMARPCT;

    @SerializedName("BLOOMBERG_CODE")
    @Expose
    private String bLOOMBERGCODE;

    @SerializedName("EXCH_STATUS")
    @Expose
    private String eXCHSTATUS;

    @SerializedName("ISIN_CODE")
    @Expose
    private String iSINCODE;

    /**
     * LTP, CHNG and PERCHNG are stored independently, as sent. PERCHNG is not recomputed from CHNG
     * and LTP, so the three can disagree if the source does.
     */
    @SerializedName("LTP")
    @Expose
    private Double lTP;

    @SerializedName("CHNG")
    @Expose
    private Double cHNG;

    @SerializedName("PERCHNG")
    @Expose
    private Double pERCHNG;

    /**
     * Declared as Object, so Gson picks the Java type from the JSON token: a string stays a
     * String, a number becomes a Double by default, an object becomes a Map and an array becomes a
     * List.
     */
    @SerializedName("MKT_TYPE")
    @Expose
    private Object mKTTYPE;

    /**
     * Returns the stored reference directly, or null if the key was absent.
     */
    public String getEXPIRYROWNO() {
        return eXPIRYROWNO;
    }

    public void setEXPIRYROWNO(String eXPIRYROWNO) {
        this.eXPIRYROWNO = eXPIRYROWNO;
    }

    /**
     * Returns a boxed Double that may be null. Assigning it to a primitive double unboxes it and
     * throws NullPointerException when the key was missing.
     */
    public Double getUPPERCURCUITLIMIT() {
        return uPPERCURCUITLIMIT;
    }

    public void setUPPERCURCUITLIMIT(Double uPPERCURCUITLIMIT) {
        this.uPPERCURCUITLIMIT = uPPERCURCUITLIMIT;
    }

    public Double getLOWERCURCUITLIMIT() {
        return lOWERCURCUITLIMIT;
    }

    public void setLOWERCURCUITLIMIT(Double lOWERCURCUITLIMIT) {
        this.lOWERCURCUITLIMIT = lOWERCURCUITLIMIT;
    }

    public Integer getBCFIFTYTWOWEEKHIGH() {
        return bCFIFTYTWOWEEKHIGH;
    }

    public void setBCFIFTYTWOWEEKHIGH(Integer bCFIFTYTWOWEEKHIGH) {
        this.bCFIFTYTWOWEEKHIGH = bCFIFTYTWOWEEKHIGH;
    }

    public Integer getBCFIFTYTWOWEEKLOW() {
        return bCFIFTYTWOWEEKLOW;
    }

    public void setBCFIFTYTWOWEEKLOW(Integer bCFIFTYTWOWEEKLOW) {
        this.bCFIFTYTWOWEEKLOW = bCFIFTYTWOWEEKLOW;
    }

    public String getSEMFACEVALUE() {
        return sEMFACEVALUE;
    }

    public void setSEMFACEVALUE(String sEMFACEVALUE) {
        this.sEMFACEVALUE = sEMFACEVALUE;
    }

    public String getLOTUNIT() {
        return lOTUNIT;
    }

    public void setLOTUNIT(String lOTUNIT) {
        this.lOTUNIT = lOTUNIT;
    }

    public String getSEGMENTNAME() {
        return sEGMENTNAME;
    }

    public void setSEGMENTNAME(String sEGMENTNAME) {
        this.sEGMENTNAME = sEGMENTNAME;
    }

    public String getSEGMENTCODE() {
        return sEGMENTCODE;
    }

    public void setSEGMENTCODE(String sEGMENTCODE) {
        this.sEGMENTCODE = sEGMENTCODE;
    }

    public Integer getSMSTSECURITYID() {
        return sMSTSECURITYID;
    }

    public void setSMSTSECURITYID(Integer sMSTSECURITYID) {
        this.sMSTSECURITYID = sMSTSECURITYID;
    }

    public String getEXCHANGEID() {
        return eXCHANGEID;
    }

    public void setEXCHANGEID(String eXCHANGEID) {
        this.eXCHANGEID = eXCHANGEID;
    }

    public String getEXCHSECURITYID() {
        return eXCHSECURITYID;
    }

    public void setEXCHSECURITYID(String eXCHSECURITYID) {
        this.eXCHSECURITYID = eXCHSECURITYID;
    }

    public Integer getMULTIPLIER() {
        return mULTIPLIER;
    }

    public void setMULTIPLIER(Integer mULTIPLIER) {
        this.mULTIPLIER = mULTIPLIER;
    }

    public Integer getVARPERCENTAGE() {
        return vARPERCENTAGE;
    }

    public void setVARPERCENTAGE(Integer vARPERCENTAGE) {
        this.vARPERCENTAGE = vARPERCENTAGE;
    }

    public String getINSTRUMENTNAME() {
        return iNSTRUMENTNAME;
    }

    public void setINSTRUMENTNAME(String iNSTRUMENTNAME) {
        this.iNSTRUMENTNAME = iNSTRUMENTNAME;
    }

    public String getSYMBOL() {
        return sYMBOL;
    }

    public void setSYMBOL(String sYMBOL) {
        this.sYMBOL = sYMBOL;
    }

    public String getTRADINGSYMBOL() {
        return tRADINGSYMBOL;
    }

    public void setTRADINGSYMBOL(String tRADINGSYMBOL) {
        this.tRADINGSYMBOL = tRADINGSYMBOL;
    }

    public String getUNDERLYINGSYM() {
        return uNDERLYINGSYM;
    }

    public void setUNDERLYINGSYM(String uNDERLYINGSYM) {
        this.uNDERLYINGSYM = uNDERLYINGSYM;
    }

    public String getSYMBOLNAME() {
        return sYMBOLNAME;
    }

    public void setSYMBOLNAME(String sYMBOLNAME) {
        this.sYMBOLNAME = sYMBOLNAME;
    }

    public String getEXPIRYDATE() {
        return eXPIRYDATE;
    }

    public void setEXPIRYDATE(String eXPIRYDATE) {
        this.eXPIRYDATE = eXPIRYDATE;
    }

    public String getEXPDATE() {
        return eXPDATE;
    }

    public void setEXPDATE(String eXPDATE) {
        this.eXPDATE = eXPDATE;
    }

    public String getSTRIKEPRICE() {
        return sTRIKEPRICE;
    }

    public void setSTRIKEPRICE(String sTRIKEPRICE) {
        this.sTRIKEPRICE = sTRIKEPRICE;
    }

    public String getOPTIONTYPE() {
        return oPTIONTYPE;
    }

    public void setOPTIONTYPE(String oPTIONTYPE) {
        this.oPTIONTYPE = oPTIONTYPE;
    }

    public Integer getUNDERLYINGASSET() {
        return uNDERLYINGASSET;
    }

    public void setUNDERLYINGASSET(Integer uNDERLYINGASSET) {
        this.uNDERLYINGASSET = uNDERLYINGASSET;
    }

    public Integer getNSEREGULARLOT() {
        return nSEREGULARLOT;
    }

    public void setNSEREGULARLOT(Integer nSEREGULARLOT) {
        this.nSEREGULARLOT = nSEREGULARLOT;
    }

    public Double getNSETICKSIZE() {
        return nSETICKSIZE;
    }

    public void setNSETICKSIZE(Double nSETICKSIZE) {
        this.nSETICKSIZE = nSETICKSIZE;
    }

    public String getGROUPSERIESINDICATOR() {
        return gROUPSERIESINDICATOR;
    }

    public void setGROUPSERIESINDICATOR(String gROUPSERIESINDICATOR) {
        this.gROUPSERIESINDICATOR = gROUPSERIESINDICATOR;
    }

    public String getREUTERSCODE() {
        return rEUTERSCODE;
    }

    public void setREUTERSCODE(String rEUTERSCODE) {
        this.rEUTERSCODE = rEUTERSCODE;
    }

    public String getEXCHSPCLMARPCT() {
        return eXCHSPCLMARPCT;
    }

    public void setEXCHSPCLMARPCT(String eXCHSPCLMARPCT) {
        this.eXCHSPCLMARPCT = eXCHSPCLMARPCT;
    }

    public String getBLOOMBERGCODE() {
        return bLOOMBERGCODE;
    }

    public void setBLOOMBERGCODE(String bLOOMBERGCODE) {
        this.bLOOMBERGCODE = bLOOMBERGCODE;
    }

    public String getEXCHSTATUS() {
        return eXCHSTATUS;
    }

    public void setEXCHSTATUS(String eXCHSTATUS) {
        this.eXCHSTATUS = eXCHSTATUS;
    }

    public String getISINCODE() {
        return iSINCODE;
    }

    public void setISINCODE(String iSINCODE) {
        this.iSINCODE = iSINCODE;
    }

    /**
     * The same null rule applies to every Double and Integer getter in this class, including this
     * one, before any comparison or arithmetic.
     */
    public Double getLTP() {
        return lTP;
    }

    public void setLTP(Double lTP) {
        this.lTP = lTP;
    }

    public Double getCHNG() {
        return cHNG;
    }

    public void setCHNG(Double cHNG) {
        this.cHNG = cHNG;
    }

    public Double getPERCHNG() {
        return pERCHNG;
    }

    public void setPERCHNG(Double pERCHNG) {
        this.pERCHNG = pERCHNG;
    }

    /**
     * Callers need to check the runtime type before casting, since the type depends on what the
     * JSON carried.
     */
    public Object getMKTTYPE() {
        return mKTTYPE;
    }

    /**
     * Accepts any object, including null. The value is stored as given, and Gson serializes it
     * according to its own runtime type.
     */
    public void setMKTTYPE(Object mKTTYPE) {
        this.mKTTYPE = mKTTYPE;
    }

}
