/*
 * Translates text codes for exchanges, segments and instrument types into numeric IDs and back
 * into related codes, and builds a map of the instrument types each exchange offers. The numeric
 * IDs live in mutable static fields with built-in defaults. setExchID, setSegID and setInstID
 * overwrite those fields, and because the fields are static, every instance sees the change. The
 * getters read the fields at call time. setSegID finds its exchange by comparing against the
 * current exchange IDs, and setInstID finds its segment by comparing against the current segment
 * IDs, so load exchange IDs first, then segment IDs, then instrument IDs.
 */
package rs.webrest.com.utility;

import java.util.ArrayList;
import java.util.HashMap;

public class ESI_Master
{
    /**
     * Text codes that callers and switch labels match exactly. Several share a value, such as the
     * NSE and BSE equity segment codes, which are both "E".
     */
    public static final  String sNSE_E = "E";
    public static final  String sNSE_D = "D";
    public static final  String sNSE_C = "C";
    public static final  String sBSE_E = "E";
    public static final  String sMCX_M = "M";
    public static final  String sIDX = "IDX";
    public static final  String sFUTCOM = "FUTCOM";
    public static final  String sFUTCUR = "FUTCUR";
    public static final  String sFUTIDX = "FUTIDX";
    public static final  String sFUTIVX = "FUTIVX";
    public static final  String sFUTSTK = "FUTSTK";
    public static final  String sEQUITY = "EQUITY";
    public static final  String sBSE = "BSE";
    public static final  String sNSE = "NSE";
    public static final  String sMCX = "MCX";
    public static final  String sNCDEX = "NCDEX";
    public static final  String sOPTIDX = "OPTIDX";
    public static final  String sOPTSTK = "OPTSTK";
    public static final  String sOPTFUT = "OPTFUT";
    public static final  String sOPTCUR = "OPTCUR";
    /**
     * Numeric IDs are static and non-final, so the values here are only defaults until the setters
     * replace them for the whole process.
     */
    public static int iNSE_E = 1;

    /**
     * Returns null until createESIList has run at least once. After that it returns the same map
     * object that the latest createESIList call built.
     */
    public HashMap<String, ArrayList<String>> getEiMap()
    {
        return this.eiMap;
    }

    public static int iBSE_E = 4;
    public static int iNSE_D = 2;
    public static int iNSE_C = 3;
    public static int iMCX_M = 5;
    public static int iFUTCOM = 10;
    public static int iFUTCUR = 8;
    public static int iFUTIDX = 2;
    public static int iFUTIVX = 6;
    public static int iFUTSTK = 3;
    public static int iOPTIDX = 4;
    public static int iOPTSTK = 5;
    public static int iEQUITY_NSE = 1;
    public static int iEQUITY_BSE = 9;
    public static int iNSE = 1;
    public static int iBSE = 2;
    public static int iMCX = 3;
    public static int iNCDEX = 4;
    public static int iNCDEX_M = 6;
    public static int iOPTCUR = 7;
    public static int iIDX = 0;
    public static int iIDX_I = 0;

    public static int iOPTFUT_MCX = 12;
    public static int iFUTCOM_MCX = 10;
    public static int iOPTFUT_NCDEX = 12;
    public static int iFUTCOM_NCDEX = 11;

    /**
     * Per-instance result of createESIList. Each call to createESIList replaces it.
     */
    private HashMap<String, ArrayList<String>> eiMap = null;

    /**
     * The match is exact and case-sensitive, so "nse" returns -1. A null argument throws
     * NullPointerException because the switch is on a String.
     */
    public int getExchID(String exch)
    {
        switch (exch)
        {
            case ESI_Master.sNSE -> {return iNSE;}
            case ESI_Master.sBSE -> {return iBSE;}
            case ESI_Master.sMCX -> {return iMCX;}
            case ESI_Master.sNCDEX -> {return iNCDEX;}
            default -> {return -1;}
        }
    }

    /**
     * The exchange is compared ignoring case, but the segment is matched exactly. For BSE, MCX and
     * NCDEX the segment argument is ignored, so ("BSE", "X") still returns the current BSE equity
     * segment ID.
     */
    public int getSegID(String exch, String seg)
    {
        if(exch.equalsIgnoreCase(ESI_Master.sNSE))
        {
            switch (seg)
            {
                case ESI_Master.sNSE_E -> {return iNSE_E;}
                case ESI_Master.sNSE_D -> {return iNSE_D;}
                case ESI_Master.sNSE_C -> {return iNSE_C;}
                default -> {return -1;}
            }
        }
        else if(exch.equalsIgnoreCase(ESI_Master.sBSE))
        {
            return iBSE_E;
        }
        else if(exch.equalsIgnoreCase(ESI_Master.sMCX))
        {
            return iMCX_M;
        }
        else if(exch.equalsIgnoreCase(ESI_Master.sNCDEX))
        {
            return iNCDEX_M;
        }
        else
            return -1;

    }

    /**
     * Resolves the instrument ID within its exchange, so the same instrument text can map to
     * different IDs. For example, EQUITY gives 1 on NSE and 9 on BSE with the default values. Any
     * unknown exchange or instrument returns -1.
     */
    public int getInstID(String exch, String inst)
    {
        if(exch.equalsIgnoreCase(ESI_Master.sNSE))
            switch (inst)
            {
                case ESI_Master.sEQUITY -> {return iEQUITY_NSE;}
                case ESI_Master.sFUTSTK -> {return iFUTSTK;}
                case ESI_Master.sOPTSTK -> {return iOPTSTK;}
                case ESI_Master.sFUTIDX -> {return iFUTIDX;}
                case ESI_Master.sOPTIDX -> {return iOPTIDX;}
                case ESI_Master.sFUTIVX -> {return iFUTIVX;}
                case ESI_Master.sOPTCUR -> {return iOPTCUR;}
                case ESI_Master.sFUTCUR -> {return iFUTCUR;}

                default -> {return -1;}
            }
        else if(exch.equalsIgnoreCase(ESI_Master.sBSE))
            switch (inst)
            {
                case ESI_Master.sEQUITY -> {return iEQUITY_BSE;}

                default -> {return -1;}
            }
        else if(exch.equalsIgnoreCase(ESI_Master.sMCX))
            return switch (inst) {
                case ESI_Master.sOPTFUT -> iOPTFUT_MCX;
                case ESI_Master.sFUTCOM -> iFUTCOM_MCX;
                default -> -1;
            };
        else if(exch.equalsIgnoreCase(ESI_Master.sNCDEX))
            return switch (inst) {
                case ESI_Master.sOPTFUT -> iOPTFUT_NCDEX;
                case ESI_Master.sFUTCOM -> iFUTCOM_NCDEX;
                default -> -1;
            };

        return -1;
    }

    /**
     * Maps an exchange and instrument pair to an exchange-segment string. NSE currency derivatives
     * give "CDS" and other NSE derivatives give "NFO"; BSE splits the same way into "BCD" and
     * "BFO". Any pair not covered returns the empty string.
     */
    public String getExch(String exch, String inst)
    {
        if(exch.equalsIgnoreCase(ESI_Master.sNSE) && inst.equalsIgnoreCase(ESI_Master.sEQUITY))
            return ESI_Master.sNSE;
        else if(exch.equalsIgnoreCase(ESI_Master.sBSE) && inst.equalsIgnoreCase(ESI_Master.sEQUITY))
            return ESI_Master.sBSE;
        else if(exch.equalsIgnoreCase(ESI_Master.sNSE) && (inst.startsWith("FUT") || inst.startsWith("OPT")))
            if(inst.equalsIgnoreCase(ESI_Master.sFUTCUR) || inst.equalsIgnoreCase(ESI_Master.sOPTCUR))
                return "CDS";
            else
                return "NFO";
        else if(exch.equalsIgnoreCase(ESI_Master.sBSE) && (inst.startsWith("FUT") || inst.startsWith("OPT")))
            if(inst.equalsIgnoreCase(ESI_Master.sFUTCUR) || inst.equalsIgnoreCase(ESI_Master.sOPTCUR))
                return "BCD";
            else
                return "BFO";
        else if(exch.equalsIgnoreCase(ESI_Master.sMCX) && inst.equalsIgnoreCase(ESI_Master.sFUTCOM))
            return "MCX";
        else if(exch.equalsIgnoreCase(ESI_Master.sNCDEX) && (inst.equalsIgnoreCase(ESI_Master.sFUTCOM) ||
                inst.equalsIgnoreCase("OPTCOM")))
            return "NCDEX";
        else
            return "";
    }

    /**
     * The code is trimmed and upper-cased before matching, so " nse " updates iNSE. An unknown
     * exchange changes nothing.
     */
    public void setExchID(String exch, int id)
    {
        exch = exch.trim().toUpperCase();

        switch (exch)
        {
            case ESI_Master.sNSE -> {iNSE = id;}
            case ESI_Master.sBSE -> {iBSE = id;}
            case ESI_Master.sMCX -> {iMCX = id;}
            case ESI_Master.sNCDEX -> {iNCDEX = id;}
        }
    }

    /**
     * exchID is compared with the current exchange IDs, so any setExchID calls must come first.
     * Otherwise an ID just loaded for NSE would not select the NSE branch.
     */
    public void setSegID(int exchID, String seg, int id)
    {
        seg = seg.trim().toUpperCase();

        // Branches are tried in order, and the first exchange ID equal to exchID wins.
        if(exchID == iNSE)
            switch (seg)
            {
                case ESI_Master.sNSE_E -> {iNSE_E = id;}
                case ESI_Master.sNSE_D -> {iNSE_D = id;}
                case ESI_Master.sNSE_C -> {iNSE_C = id;}
            }
        else if(exchID == iBSE)
            switch (seg)
            {
                case ESI_Master.sBSE_E -> {iBSE_E = id;}
            }
        else if(exchID == iMCX)
            switch (seg)
            {
                case ESI_Master.sMCX_M -> {iMCX_M = id;}
            }
        else if(exchID == iNCDEX)
            switch (seg)
            {
                // For NCDEX, both "M" and "NCDEX" are accepted as the segment code.
                case ESI_Master.sMCX_M, ESI_Master.sNCDEX -> {iNCDEX_M = id;}
            }
    }

    /**
     * segID is compared with the current segment IDs, so setSegID must run before this. Example:
     * after setSegID(iNSE, "D", 20), only setInstID(20, "FUTSTK", id) reaches the NSE derivatives
     * branch.
     */
    public void setInstID(int segID, String inst, int id)
    {
        inst = inst.trim().toUpperCase();

        // If two segments were given the same ID, only the first matching branch here would ever
        // be updated.
        if(segID == iNSE_E)
            switch (inst)
            {
                case ESI_Master.sEQUITY -> {iEQUITY_NSE = id;}
            }
        else if(segID == iNSE_D)
            switch (inst)
            {
                case ESI_Master.sFUTSTK -> {iFUTSTK = id;}
                case ESI_Master.sOPTSTK -> {iOPTSTK = id;}
                case ESI_Master.sFUTIDX -> {iFUTIDX = id;}
                case ESI_Master.sFUTIVX -> {iFUTIVX = id;}
                case ESI_Master.sOPTIDX -> {iOPTIDX = id;}
            }
        else if(segID == iNSE_C)
            switch (inst)
            {
                case ESI_Master.sFUTCUR -> {iFUTCUR = id;}
                case ESI_Master.sOPTCUR -> {iOPTCUR = id;}
            }
        else if(segID == iBSE_E)
            switch (inst)
            {
                case ESI_Master.sEQUITY -> {iEQUITY_BSE = id;}
            }
        else if(segID == iMCX_M)
            switch (inst)
            {
                case ESI_Master.sFUTCOM -> {iFUTCOM_MCX = id;}
                case ESI_Master.sOPTFUT -> {iOPTFUT_MCX = id;}
            }
        else if(segID == iNCDEX_M)
            switch (inst)
            {
                case ESI_Master.sFUTCOM -> {iFUTCOM_NCDEX = id;}
                case ESI_Master.sOPTFUT -> {iOPTFUT_NCDEX = id;}
            }
    }

    /**
     * Builds a new map from exchange to instrument types, starting over on every call.
     * Exchange-segment codes are folded onto their parent exchange: NSE, NFO and CDS all add to
     * "NSE". Lists follow the input order, so ["NFO", "NSE"] gives NSE -> [FUTSTK, OPTSTK, FUTIDX,
     * OPTIDX, FUTIVX, EQUITY].
     */
    public HashMap<String, ArrayList<String>> createESIList(ArrayList<String> exchSeg)
    {
        eiMap = new HashMap<>();
        ArrayList<String> keyList;

        // A code that appears twice adds its instruments twice, so ["NSE", "NSE"] gives NSE ->
        // [EQUITY, EQUITY]. Codes with no case are skipped, and a null element throws
        // NullPointerException.
        for(int i = 0; i < exchSeg.size(); i++)
        {
            // Matching is exact and case-sensitive, so "nse" is skipped.
            switch (exchSeg.get(i))
            {
                case "NSE":
                    // Each branch appends to the existing list when the exchange key is already
                    // present and creates it otherwise. This lets several segment codes share one
                    // exchange entry.
                    if(eiMap.containsKey("NSE"))
                    {
                        keyList = eiMap.get("NSE");
                        keyList.add("EQUITY");
                    }
                    else
                    {
                        keyList = new ArrayList<>();
                        keyList.add("EQUITY");
                        eiMap.put("NSE", keyList);
                    }
                    break;
                case "NFO":
                    if(eiMap.containsKey("NSE"))
                    {
                        keyList = eiMap.get("NSE");
                        keyList.add("FUTSTK");
                        keyList.add("OPTSTK");
                        keyList.add("FUTIDX");
                        keyList.add("OPTIDX");
                        keyList.add("FUTIVX");
                    }
                    else
                    {
                        keyList = new ArrayList<>();
                        keyList.add("FUTSTK");
                        keyList.add("OPTSTK");
                        keyList.add("FUTIDX");
                        keyList.add("OPTIDX");
                        keyList.add("FUTIVX");
                        eiMap.put("NSE", keyList);
                    }
                    break;
                case "CDS":
                    if(eiMap.containsKey("NSE"))
                    {
                        keyList = eiMap.get("NSE");
                        keyList.add("FUTCUR");
                        keyList.add("OPTCUR");
                    }
                    else
                    {
                        keyList = new ArrayList<>();
                        keyList.add("FUTCUR");
                        keyList.add("OPTCUR");
                        eiMap.put("NSE", keyList);
                    }
                    break;
                case "BSE":
                    if(eiMap.containsKey("BSE"))
                    {
                        keyList = eiMap.get("BSE");
                        keyList.add("EQUITY");
                    }
                    else
                    {
                        keyList = new ArrayList<>();
                        keyList.add("EQUITY");
                        eiMap.put("BSE", keyList);
                    }
                    break;
                // Both MCX codes add to the "MCX" key, futures as FUTCOM and options as OPTFUT.
                case "MCXSXFO":
                    if(eiMap.containsKey("MCX"))
                    {
                        keyList = eiMap.get("MCX");
                        keyList.add("FUTCOM");
                    }
                    else
                    {
                        keyList = new ArrayList<>();
                        keyList.add("FUTCOM");
                        eiMap.put("MCX", keyList);
                    }
                    break;
                case "MCXSXOP":
                    if(eiMap.containsKey("MCX"))
                    {
                        keyList = eiMap.get("MCX");
                        keyList.add("OPTFUT");
                    }
                    else
                    {
                        keyList = new ArrayList<>();
                        keyList.add("OPTFUT");
                        eiMap.put("MCX", keyList);
                    }
                    break;
                // Both NCDEX codes add to the "NCDEX" key, in the same way as MCX.
                case "NCDEX":
                    if(eiMap.containsKey("NCDEX"))
                    {
                        keyList = eiMap.get("NCDEX");
                        keyList.add("FUTCOM");
                    }
                    else
                    {
                        keyList = new ArrayList<>();
                        keyList.add("FUTCOM");
                        eiMap.put("NCDEX", keyList);
                    }
                    break;
                case "NCDEXOP":
                    if(eiMap.containsKey("NCDEX"))
                    {
                        keyList = eiMap.get("NCDEX");
                        keyList.add("OPTFUT");
                    }
                    else
                    {
                        keyList = new ArrayList<>();
                        keyList.add("OPTFUT");
                        eiMap.put("NCDEX", keyList);
                    }
                    break;
            }
        }
        return eiMap;
    }

    /**
     * uid is upper-cased, so "bo" takes the "BO" branch. For NSE and BSE the two branches return
     * different codes, while MCX and NCDEX get the same code either way.
     */
    public String venDorCode(String exchange, String uid)
    {
        //  NSE:000 MCX:010 NCDEX:003333333333333 BSE:188
        String vendor = "";
        uid = uid.toUpperCase();

        // Arrow cases do not fall through. If the exchange is not listed, the inner switch does
        // nothing and the method returns the empty vendor string.
        switch (uid)
        {
            case "BO" ->
                    {
                        exchange = exchange.toUpperCase();
                        switch (exchange)
                        {
                            case "NSE" -> {return "000";}
                            case "MCX" -> {return "010";}
                            case "NCDEX" -> {return "003333333333333";}
                            case "BSE" -> {return "188";}
                        }
                    }
            default ->
                    {
                        exchange = exchange.toUpperCase();
                        switch (exchange)
                        {
                            case "NSE" -> {return "100";}
                            case "MCX" -> {return "010";}
                            case "NCDEX" -> {return "003333333333333";}
                            case "BSE" -> {return "88";}
                        }
                    }
        }
        return vendor;
    }

    /**
     * Only a "BO" uid yields an ID; any other uid returns the empty string. Exchange and uid are
     * upper-cased first, so case does not matter.
     */
    public String getAlgoID(String exchange, String uid)
    {
        String algoID = "";
        uid = uid.toUpperCase();

        switch (uid)
        {
            case "BO" ->
                    {
                        exchange = exchange.toUpperCase();
                        switch (exchange)
                        {
                            case "NSE" -> {return "25951";}
                            case "NFO" -> {return "25952";}
                            case "CDS" -> {return "25953";}
                            // MCX is listed explicitly but gives the same empty result as an
                            // unlisted exchange.
                            case "MCX" -> {return "";}
                            case "NCDEX" -> {return "000";}
                            case "BSE" -> {return "204";}
                        }
                    }
        }
        return algoID;
    }

    /**
     * Returns a one-letter segment code: C for NSE currency, D for other NSE derivatives, M for
     * MCX/NCDEX commodities, and E otherwise. Any unmatched pair falls through to "E", so ("MCX",
     * "EQUITY") returns "E".
     */
    public String getSegSMC(String exchange, String inst)
    {
        // This is a case-sensitive prefix test, unlike the equalsIgnoreCase checks below, so any
        // exchange string beginning with "NSE" takes this branch.
        if(exchange.startsWith("NSE"))
            switch (inst)
            {
                case ESI_Master.sOPTCUR, ESI_Master.sFUTCUR -> {return "C";}
                case ESI_Master.sOPTIDX, ESI_Master.sOPTSTK, ESI_Master.sFUTIDX, ESI_Master.sFUTSTK,
                     ESI_Master.sFUTIVX -> {return "D";}
                case ESI_Master.sEQUITY -> {return "E";}
            }
        else if(exchange.equalsIgnoreCase("BSE"))
            switch (inst)
            {
                case ESI_Master.sEQUITY -> {return "E";}
            }
        else if(exchange.equalsIgnoreCase("MCX") || exchange.equalsIgnoreCase("NCDEX"))
            switch (inst)
            {
                case ESI_Master.sOPTFUT, ESI_Master.sFUTCOM -> {return "M";}
            }
        return "E";
    }

    /**
     * Derives the numeric segment ID from the exchange and instrument, unlike getSegID, which
     * takes a segment code. It returns the current static values. For example, ("NSE", "FUTSTK")
     * gives iNSE_D, which is 2 by default. Pairs not listed return -1.
     */
    public int getSegID1(String exchange, String inst)
    {
        if(exchange.equalsIgnoreCase(ESI_Master.sNSE))
            switch (inst)
            {
                case ESI_Master.sOPTCUR, ESI_Master.sFUTCUR -> {return iNSE_C;}
                case ESI_Master.sOPTIDX, ESI_Master.sOPTSTK, ESI_Master.sFUTIDX, ESI_Master.sFUTSTK,
                     ESI_Master.sFUTIVX -> {return iNSE_D;}
                case ESI_Master.sEQUITY -> {return iNSE_E;}
            }
        else if(exchange.equalsIgnoreCase("BSE"))
            switch (inst)
            {
                case ESI_Master.sEQUITY -> {return iBSE_E;}
            }
        else if(exchange.equalsIgnoreCase("MCX"))
            switch (inst)
            {
                // FUTIDX is accepted under MCX as well as the commodity types, and all three map
                // to the MCX segment.
                case ESI_Master.sOPTFUT, ESI_Master.sFUTCOM, ESI_Master.sFUTIDX -> {return iMCX_M;}
            }
        else if(exchange.equalsIgnoreCase("NCDEX"))
            switch (inst)
            {
                case ESI_Master.sFUTCOM -> {return iNCDEX_M;}
            }
        return -1;
    }
}
