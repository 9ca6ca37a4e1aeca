package rs.webrest.com.global;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import rs.webrest.com.getset.GetSetSectorIndexMaster;
import rs.webrest.com.getset.GetSetSymbol;

/**
 * The per-user state kept on the device by AppVarHandler: favourite and recent symbols keyed by
 * GetSetSymbol.getKey, in insertion order, and the sector/index master list. Fields stay null
 * until a caller sets them.
 */
public class AppVar implements Serializable {

    private static final long serialVersionUID = 1L;

    public LinkedHashMap<String, GetSetSymbol> favMap;
    public LinkedHashMap<String, GetSetSymbol> recentMap;
    public ArrayList<GetSetSectorIndexMaster> sList;
}
