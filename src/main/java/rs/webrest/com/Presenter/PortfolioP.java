/*
 * Turns a portfolio response into typed holdings for one segment. For equity rows that lack a
 * scrip code or scheme name, it fills those fields in by searching their ISINs. parseStore reads
 * the Table array and hands derivative, commodity and currency rows straight to PortfolioI.
 * Complete equity rows go into finalEqList, while the rest wait in ISINEQList. The waiting ISINs
 * are sent in batches through the inherited solar search, and each array delivered to
 * returnJsonArray is matched against the waiting rows by ISIN before finalEqList is reported
 * again. Both lists are fields, so a reply is merged into whatever the latest equity parse built.
 */
package rs.webrest.com.Presenter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.getset.GetSetPortComm;
import rs.webrest.com.getset.GetSetPortCurr;
import rs.webrest.com.getset.GetSetPortDash;
import rs.webrest.com.getset.GetSetPortDeri;
import rs.webrest.com.getset.GetSetPortfolio;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.Presenter.GetSetSymbolNew;
import rs.webrest.com.global.Service;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.utility.JsonReader;

public class PortfolioP extends Service {

    private PortfolioP.PortfolioI portfolioI;

    private List<GetSetPortfolio> listEQ;
    private List<GetSetPortDeri> listDeri;
    private List<GetSetPortComm> listComm;
    private List<GetSetPortCurr> listCurr;
    private List<GetSetPortDash> listDash;

    /**
     * Set by each successful parse and kept afterwards; returnJsonArray does not read it.
     */
    private JSONArray table = null;

    /**
     * Equity rows still missing a scrip code or scheme name, waiting for the ISIN search. A new
     * list is made on every equity parse that has rows.
     */
    private ArrayList<GetSetPortfolio> ISINEQList = null;
    /**
     * Equity rows ready to show. Rows resolved by ISIN are appended here as search replies arrive.
     */
    private ArrayList<GetSetPortfolio> finalEqList = null;

    public interface PortfolioI {

        void successPortEQList(ArrayList<GetSetPortfolio> alGetset);

        void successPortDeriList(List<GetSetPortDeri> listDeri);

        void successPortCommList(List<GetSetPortComm> listComm);

        void successPortCurrList(List<GetSetPortCurr> listCurr);

        void successISINResult(JSONArray table);
    }

    public PortfolioP(PortfolioP.PortfolioI portfolioI) {
        this.portfolioI = portfolioI;
    }

    /**
     * A response with a Result key, or one that fails to parse or has no Table, ends with the
     * SuccessPortResult event on EventBus instead of a PortfolioI callback. Otherwise the sagment
     * string picks the row type. A value outside the four cases, or an empty Table, produces no
     * callback at all.
     */
    public void parseStore(String sagment, String response, Gson gson) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.has("Result")) {
                EventBus.getDefault().post("SuccessPortResult");
                return;
            } else {
                table = object.getJSONArray("Table");
            }
        } catch (Exception e) {
            EventBus.getDefault().post("SuccessPortResult");
            StatMethod.sendCrashlytics(e);
            return;
        }

        if (table == null) {
            EventBus.getDefault().post("SuccessPortResult");
            return;
        }

        switch (sagment) {

            case "Equity":

                listEQ = new ArrayList<GetSetPortfolio>();
                listEQ = Arrays.asList(gson.fromJson(table.toString(), GetSetPortfolio[].class));

                if (listEQ.size() != 0 && listEQ != null) {
                    ISINEQList = new ArrayList<>();
                    finalEqList = new ArrayList<>();

                    // A row with both a scrip code and a scheme name is complete. Any other row
                    // waits for the ISIN search, except an incomplete row whose ISIN equals the
                    // literal below; that row goes into neither list.
                    for (GetSetPortfolio list : listEQ) {
                        if (!list.getScripCode().equalsIgnoreCase("") && !list.getSchemeNam().equalsIgnoreCase("")) {
                            finalEqList.add(list);
                        } else if (!list.getIsin().equals("INE804I08627")) {
                            ISINEQList.add(list);
                        }
                    }

                    // With nothing to resolve, the equity list is reported at once. Otherwise
                    // reporting waits for the search replies.
                    if (ISINEQList.size() != 0) {
                        callISIN(ISINEQList);
                    } else {
                        portfolioI.successPortEQList(finalEqList);
                    }
                }
                break;

            case "Derivative":

                listDeri = new ArrayList<GetSetPortDeri>();
                listDeri = Arrays.asList(gson.fromJson(table.toString(), GetSetPortDeri[].class));

                if (listDeri.size() != 0 && listDeri != null) {
                    portfolioI.successPortDeriList(listDeri);
                }
                break;

            case "Commodity":

                listComm = new ArrayList<GetSetPortComm>();
                listComm = Arrays.asList(gson.fromJson(table.toString(), GetSetPortComm[].class));

                if (listComm.size() != 0 && listComm != null) {
                    portfolioI.successPortCommList(listComm);
                }
                break;

            case "Currency":
                listCurr = new ArrayList<GetSetPortCurr>();
                listCurr = Arrays.asList(gson.fromJson(table.toString(), GetSetPortCurr[].class));

                if (listCurr.size() != 0 && listCurr != null) {
                    portfolioI.successPortCurrList(listCurr);
                }
                break;
        }
    }

    /**
     * Collects the ISIN of each waiting row in list order and passes them, with their count, to
     * sendISINDetail. Null or empty ISINs are dropped later by makeQuery.
     */
    private void callISIN(List<GetSetPortfolio> listEQ) {
        try {
            if (listEQ == null || listEQ.size() == 0) {
                return;
            }

            List<String> allSchem = new ArrayList<String>();
            for (int i = 0; i < listEQ.size(); i++) {
                allSchem.add(listEQ.get(i).getIsin());
            }

            sendISINDetail(listEQ.size(), allSchem);
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    /*
     * Sends the ISINs in batches of 40 when there are more than 40
     * */
    public void sendISINDetail(int size, List<String> scripCodes) {
        try {
            int totSize = 40;
            List<String> finalList = new ArrayList<String>();
            if (size > 40) {
                // (size - 1) / 40 is integer division, so ceil has no effect. For example, 95 ISINs
                // give 94/40 = 2, plus 1, so 3 batches: [0,40), [40,80) and [80,95).
                int newSize = (int) Math.ceil((size - 1) / 40) + 1;
                int startPoint = 0;

                for (int i = 1; i <= newSize; i++) {
                    // Clamps the end of the final batch to size, so subList never reads past the
                    // list.
                    if (totSize > size) {
                        totSize = size;
                    }

                    // subList is a view over scripCodes, and makeQuery reads it straight away.
                    finalList = scripCodes.subList(startPoint, totSize);

                    int pageSize = finalList.size();
                    // Asks for twice as many rows as there are ISINs in the batch: a batch of 40
                    // requests 80 rows and a batch of 15 requests 30.
                    pageSize = pageSize * 2;

                    // The next batch starts where this one ended, and one search is issued per
                    // batch.
                    startPoint = totSize;
                    totSize = startPoint + 40;

                              /*--------------Send for scrip list----------------------*/
                    solar(1, pageSize, ISIN, makeQuery(finalList), true, "", "", "_Exch_s", "desc", "", false);
                }
            } else {
                // With 40 or fewer ISINs, a single search covers the whole list.
                finalList = scripCodes;
                int pageSize = finalList.size();
                pageSize = pageSize * 2;

                       /*--------------Send for scrip list----------------------*/
                solar(1, pageSize, ISIN, makeQuery(finalList), true, "", "", "_Exch_s", "desc", "", false);
            }
        } catch (Exception e) {
            StatMethod.sendCrashlytics(e);
        }
    }

    //OR condition
    private String makeQuery(List<String> companyName) {
        try {
            // Joins the non-empty entries as (A OR B OR C). Each entry is followed by OR with
            // spaces, and the last four characters are cut before the closing parenthesis. If
            // every entry is null or empty, only the opening parenthesis remains and substring
            // gets a negative end and throws. The catch then returns an empty string.
            String query = "(";
            for (int i = 0; i < companyName.size(); i++) {
                if ((companyName.get(i) == null) || (companyName.get(i).equalsIgnoreCase("")) ||
                        companyName.get(i).equalsIgnoreCase("")) {

                } else {
                    query += companyName.get(i) + " OR ";
                }
            }
            query = query.substring(0, (query.length() - 4)) + ")";

            return query;
        } catch (Exception ex) {
            StatMethod.sendCrashlytics(ex);
        }
        return "";
    }

    /**
     * Every delivered array is first passed raw to successISINResult. Only viewType 1 is treated
     * as an ISIN search reply and merged into the equity rows. srchSymbol2 turns the parsed rows
     * into symbols; if it yields none, finalEqList is reported without the waiting rows.
     */
    @Override
    public void returnJsonArray(JSONArray arrayISIN, int viewType) {
        super.returnJsonArray(arrayISIN, viewType);
        Gson gson = new GsonBuilder().create();

        portfolioI.successISINResult(arrayISIN);

        if (viewType == 1) {
            List<GetSetSymbolNew> tempSymbolList = new ArrayList<GetSetSymbolNew>();
            tempSymbolList = Arrays.asList(gson.fromJson(arrayISIN.toString(), GetSetSymbolNew[].class));
            ArrayList<GetSetSymbol> symbolList = new ArrayList<GetSetSymbol>();
            symbolList = (new JsonReader()).srchSymbol2(tempSymbolList);

            if (symbolList == null || symbolList.size() == 0) {
                portfolioI.successPortEQList(finalEqList);
                return;
            }

            // Each waiting row is compared with every symbol of the same ISIN, ignoring case. An
            // NSE match always overwrites exchange, scrip code, segment and scheme name. A BSE
            // match fills them only while the exchange is still empty. So NSE wins whatever the
            // order: BSE then NSE ends as NSE, and NSE then BSE stays NSE.
            if (ISINEQList != null && ISINEQList.size() != 0) {
                for (int i = 0; i < ISINEQList.size(); i++) {
                    // The same object sits in ISINEQList and, once appended, in finalEqList. So a
                    // later batch reply that matches it updates the entry already in finalEqList.
                    GetSetPortfolio listGetSet = ISINEQList.get(i);

                    for (int j = 0; j < symbolList.size(); j++) {
                        GetSetSymbol listSymbol = symbolList.get(j);

                        if (listGetSet.getIsin().equalsIgnoreCase(listSymbol.getIsin())) {
                            if (listSymbol.getExch().equalsIgnoreCase("NSE")) {
                                listGetSet.setExch(listSymbol.getExch());
                                listGetSet.setScripCode(listSymbol.getSecID());
                                listGetSet.setSeg(listSymbol.getSeg());
                                listGetSet.setSchemeNam(listSymbol.getSymShort());
                            } else if (listSymbol.getExch().equalsIgnoreCase("BSE") && listGetSet.getExch().equalsIgnoreCase("")) {
                                listGetSet.setExch(listSymbol.getExch());
                                listGetSet.setScripCode(listSymbol.getSecID());
                                listGetSet.setSeg(listSymbol.getSeg());
                                listGetSet.setSchemeNam(listSymbol.getSymShort());
                            }
                        }
                    }

                    // Each waiting row is appended once, whether it matched or not. An unmatched row
                    // keeps its original empty fields.
                    if (!finalEqList.contains(listGetSet)) {
                        finalEqList.add(listGetSet);
                    }
                }
                // Reported after each reply, so with several batches the listener receives the
                // growing list more than once.
                portfolioI.successPortEQList(finalEqList);
            }
        }
    }
}
