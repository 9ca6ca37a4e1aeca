/*
 * Looks up symbol details for lists of ISIN or sid values through the inherited solar call and
 * passes the JSON it gets back to a HoldingI listener. Ids go out in chunks of at most 40.
 * makeQuery joins each chunk into an "(a OR b)" expression, and the row limit is twice the chunk
 * size. The isisin flag decides whether a type-1 response is converted into GetSetSymbol items or
 * handed over raw.
 */
package rs.webrest.com.Presenter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import rs.webrest.com.getset.GetSetHolding;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.Service;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.utility.JsonReader;

public class HoldingP extends Service {

    private HoldingI holdingI;
    /**
     * Starts true, and callISIN and sendISINDetail never change it; it is read when a response
     * arrives, so an earlier getIsinDetail(..., false) call makes later ISIN responses take the
     * raw path.
     */
    private boolean isisin=true;

    public HoldingP(HoldingI holdingI) {
        this.holdingI=holdingI;
    }

    public void callISIN(GetSetHolding h) {
        // One holding gives one id, so the request is unchunked with a row limit of 2; a null or
        // empty ISIN makes makeQuery return "" and the request is still sent.
        int count=1;
        if(h!=null){
            try {
                List<String> lst=new ArrayList<>();
                lst.add(h.getIsin());
                sendISINDetail(count,lst);
            } catch (Exception e) {
                StatMethod.sendCrashlytics(e);
            }
        }
    }

    /**
     * count must not exceed the list size, because subList runs up to count; a larger count throws
     * IndexOutOfBoundsException, which is caught and reported, possibly after earlier chunks were
     * already sent.
     */
    public void sendISINDetail(int count,List<String> isinDetailLst) {
        try {
            List<String> isinDetailLst1 = new ArrayList<>();
            int spin = 40;
            if(count>40){
                // (count-1)/40 is integer division, so Math.ceil changes nothing and adding 1
                // gives the chunk count: count 85 gives 84/40 = 2, then 3 chunks covering [0,40),
                // [40,80) and [80,85).
                int chunks = (int)Math.ceil((count-1)/40);
                chunks = chunks + 1;
                int start = 0;

                // query in chunks of 40 entries
                for(int id = 1; id <= chunks; ++id) {
                    if(spin>count){
                        spin=count;
                    }
                    isinDetailLst1 = isinDetailLst.subList(start, spin);
                    solar(1,isinDetailLst1.size()*2, ISIN, this.makeQuery(isinDetailLst1),true, "", "", "_Exch_s","desc"  , "",true);
                    start=spin;
                    spin=spin+40;
                }
            }else{
                // With 40 or fewer ids the whole list goes in one query, and the row limit comes
                // from count, not from the list size.
                solar(1,count*2, ISIN, this.makeQuery(isinDetailLst),true, "", "", "_Exch_s","desc", "",true);
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }
    public void getIsinDetail(int count,List<String> idList,boolean isIsin){
        try{
            sendISINDetail1(count,idList,isIsin);
        }catch(Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }
    private void sendISINDetail1(int count,List<String> idList,boolean isIsin){
        int start=0;
        int SPLIT_SIZE1 = 40;
        // Set before any request is sent, so the flag is already in place when returnJsonArray
        // handles the reply.
        this.isisin=isIsin;
        try{
            if(isIsin){
                List<String> chunk = new ArrayList<>();
                int end = SPLIT_SIZE1;
                if(count>SPLIT_SIZE1){
                    int chunks = (int)Math.ceil((count-1)/SPLIT_SIZE1);
                    chunks = chunks + 1;
                    for(int index = 1; index <= chunks; ++index) {
                        if(end>count){
                            end=count;
                        }
                        chunk = idList.subList(start, end);
                        solar(1,chunk.size()*2, ISIN, this.makeQuery(chunk),true, "", "", "_Exch_s","desc", "",true);
                        start=end;
                        end=end+SPLIT_SIZE1;
                    }
                }
                else{
                    solar(1,count*2, ISIN, this.makeQuery(idList),true, "", "", "_Exch_s","desc"  , "",true);
                }
            }else{
                List<String> chunk = new ArrayList<>();
                int end = SPLIT_SIZE1;
                if(count>SPLIT_SIZE1){
                    int chunks = (int)Math.ceil((count-1)/SPLIT_SIZE1);
                    chunks = chunks + 1;
                    for(int index = 1; index <= chunks; ++index) {
                        if(end>count){
                            end=count;
                        }
                        chunk = idList.subList(start, end);
                        // Unlike the ISIN branch, this one queries sid, passes the comma-joined
                        // inherited names where the ISIN branch passes "", and adds
                        // "Inst_s:EQUITY".
                        solar(1,chunk.size()*2, sid, this.makeQuery(chunk),true, "", sector+","+ISIN+","+sid+","+Ticker_t+","+CompName_t+","+TradeSym_t, "_Exch_s","desc", "Inst_s:EQUITY",true);
                        start=end;
                        end=end+SPLIT_SIZE1;
                    }
                }
                else{
                    solar(1,count*2, sid, this.makeQuery(idList),true, "", sector+","+ISIN+","+sid+","+Ticker_t+","+CompName_t+","+TradeSym_t, "_Exch_s","desc", "Inst_s:EQUITY",true);
                }
            }
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
    }

    // joins the non-empty entries as "(a OR b OR ...)"
    private String makeQuery(List<String> values) {
        // Null and empty entries are skipped: ["A", "", "B"] builds "(A OR B OR ", and trimming
        // the last four characters gives "(A OR B)".
        try{
            String s = "(";

            for(int i = 0; i < values.size();i++){

                if(values.get(i) != null && !values.get(i).equalsIgnoreCase("")){
                    s = s+values.get(i)+" OR ";
                }
            }
            // If every entry was skipped, s is just "(" and substring(0, -3) throws; the catch
            // reports it and the method returns "".
            s = s.substring(0, s.length() - 4) + ")";
            return s;
        }catch (Exception e){
            StatMethod.sendCrashlytics(e);
        }
        return "";
    }

    @Override
    public void returnJsonArray(JSONArray array, int type) {
        // The base class handles every type first; only type 1 goes on to the listener.
        super.returnJsonArray(array, type);
        Gson gson = (new GsonBuilder()).create();
        if(type==1){
            if(isisin){
                // Exceptions from fromJson or srchSymbol2 are not caught here and propagate to the
                // caller.
                GetSetSymbolNew[] symbols = gson.fromJson(array.toString(), GetSetSymbolNew[].class);
                List<GetSetSymbolNew> symbolList = Arrays.asList(symbols);
                ArrayList<GetSetSymbol>  holdList = (new JsonReader()).srchSymbol2(symbolList);
                // A null or empty converted list calls errorHoldList, and successHoldList is then
                // skipped.
                if(holdList == null || holdList.size() == 0){
                    holdingI.errorHoldList();
                    return;
                }
                holdingI.successHoldList(holdList);
            }else{
                holdingI.success(array);
            }
        }
    }

    public interface HoldingI{
        void successHoldList(ArrayList<GetSetSymbol> list);
        void errorHoldList();
        void success(JSONArray array);
    }
}
