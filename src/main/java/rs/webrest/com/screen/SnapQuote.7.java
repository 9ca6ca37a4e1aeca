package rs.webrest.com.screen;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.webrest.com.R;
import rs.webrest.com.adapter.ILBA_FundamentalBank;
import rs.webrest.com.adapter.ILBA_SEFundamental;
import rs.webrest.com.custom.HeaderListView;
import rs.webrest.com.getset.GetSetFundamental;
import rs.webrest.com.getset.GetSetSymbol;
import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.Url;
import rs.webrest.com.global.VolleyRequestJsonArray;
import rs.webrest.com.utility.JsonReader;
import rs.webrest.com.utility.RequestHeader;

/**
 * This activity shows fundamental data for one symbol. The layout is chosen by the sector code
 * returned by the server.
 */
public class SnapQuote extends Activity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private GetSetSymbol symObject;
    private TextView tvLoadSF, tvDateSF;
    private TextView value1, value2, value3, value4, value5, value6, value7;
    private HeaderListView hlvList;

    // This method is used for get key ratio data
    private void getKeyRatioData(View view) {
        // This fetches fundamentals for symObject and fills the summary values, the date label and
        // the sectioned ratio list. Results arrive through the Volley callbacks, so the views
        // change only after the response, never when this method returns.
        try {
            // The request is built from code 3001, the fundamental request body and the
            // fundamental URL. request[0] and request[1] are passed on unchanged, and method 1 is
            // Volley's POST.
            final String[] request = new RequestHeader().createRequestHeader(3001, createFundamental(), Url.getFundamental());
            VolleyRequestJsonArray jsonArrReq = new VolleyRequestJsonArray(1, request[0], request[1], new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // A null or empty array, an empty parsed list and a network error all end
                        // with the same "no data" message. Only the empty-list case returns before
                        // the header values are touched.
                        if ((response != null) && (response.length() != 0)) {
                            JsonReader jsonReader = new JsonReader();
                            ArrayList<GetSetFundamental> list = jsonReader.fetchFundamental(response);
                            // The empty check must stay before list.get(0) below, which would
                            // otherwise throw on an empty list.
                            if (list.size() == 0) {
                                tvLoadSF.setText(getString(R.string.looks_like_no_data));
                                tvLoadSF.setVisibility(View.VISIBLE);
                                return;
                            }
                            // The loading text is hidden before the list is built. If anything
                            // below throws, it stays hidden while the list and header values keep
                            // their old content.
                            tvLoadSF.setVisibility(View.GONE);

                            GetSetFundamental item;
                            GetSetFundamental item1;
                            // Java DecimalFormat groups by the interval between the last separator
                            // and the end of the integer part, so this pattern groups by threes:
                            // 1234567.891 becomes "1,234,567.89". The default HALF_EVEN rounding
                            // applies, so 2.345 shows as "2.34".
                            DecimalFormat myFormatS = new DecimalFormat("#,##,##0.00");
                            // Chart values use no grouping and always two decimals, e.g. 1234.5
                            // becomes "1234.50". The "Curr" switch below never changes them.
                            DecimalFormat myFormatSs = new DecimalFormat("#0.00");
                            // The instrument type is compared case-insensitively. When it matches,
                            // only the header values set at the end get four decimals, e.g.
                            // 82.1234.
                            if (symObject.getInst().equalsIgnoreCase("Curr"))
                                myFormatS = new DecimalFormat("#,##,##0.0000");

                            //  section headers mapped to their row labels
                            LinkedHashMap<String, String[]> mappedList = new LinkedHashMap<>();
                            // The header strings are only used as keys. LinkedHashMap keeps
                            // insertion order, so sections are listed in the order they are put
                            // here.
                            ArrayList<String> headerList = new ArrayList<>();
                            // Only the first record's sector code picks the layout, and code 6
                            // selects the bank sections. A non-numeric code throws
                            // NumberFormatException, which the outer catch only logs, so the list
                            // and header values stay as they were.
                            if (Integer.parseInt((list.get(0).getSecCode())) == 6) {
                                headerList.add("Margin Ratios (%)");
                                headerList.add("Growth Ratios (%)");
                                headerList.add("Provision (x)");
                                headerList.add("Growth (%)");
                                String[] marginRatioArr = getResources().getStringArray(R.array.marginRatioArrB);
                                String[] growthRatio = getResources().getStringArray(R.array.growthRatio);
                                String[] provisionRatio = getResources().getStringArray(R.array.provision);
                                String[] profitabilityRatio = getResources().getStringArray(R.array.growth);
                                mappedList.put(headerList.get(0), marginRatioArr);
                                mappedList.put(headerList.get(1), growthRatio);
                                mappedList.put(headerList.get(2), provisionRatio);
                                mappedList.put(headerList.get(3), profitabilityRatio);
                                item1 = new GetSetFundamental();
                                int year = 0;
                                // This finds the record with the greatest date. With strict ">"
                                // the first of several equal dates wins. If every date is 0 or
                                // negative, item1 stays a blank GetSetFundamental and year stays
                                // 0. A non-numeric date aborts the whole response through the
                                // outer catch.
                                for (int i = 0; i < list.size(); i++) {
                                    int y = Integer.parseInt(list.get(i).getDate());
                                    if (y > year) {
                                        item1 = list.get(i);
                                        year = y;
                                    }
                                }

                                //  show the year of the latest record
                                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyyMM");
                                try {
                                    // The date is read as yyyyMM, so 202303 is shown as "2023".
                                    // Only ParseException is caught here, and it leaves the date
                                    // label unchanged.
                                    Date date = oldFormat.parse(String.valueOf(year));
                                    SimpleDateFormat newformat = new SimpleDateFormat("yyyy");
                                    String yearTxt = newformat.format(date);
                                    tvDateSF.setText(yearTxt);
                                } catch (ParseException e1) {
                                    // A date that cannot be parsed is reported but does not stop
                                    // the list and header values from being filled.
                                    StatMethod.sendCrashlytics(e1);
                                }

                                JSONArray jsonArrB1 = new JSONArray();
                                JSONArray jsonArrB2 = new JSONArray();
                                JSONArray jsonArrB3 = new JSONArray();
                                JSONArray jsonArrB4 = new JSONArray();
                                JSONArray jsonArrB5 = new JSONArray();
                                JSONArray jsonArrB6 = new JSONArray();
                                JSONArray jsonArrB7 = new JSONArray();
                                JSONArray jsonArrB8 = new JSONArray();
                                JSONArray jsonArrB9 = new JSONArray();
                                JSONArray jsonArrB10 = new JSONArray();

                                // Every series gets one point per record, in list order, each as
                                // {"letter": year, "frequency": value}. The value is stored as a
                                // formatted string, not a number.
                                for (int j = 0; j < list.size(); j++) {
                                    item = list.get(j);
                                    // The try is per record, and series are filled one after
                                    // another. If a getter or format throws partway through, the
                                    // earlier series already hold that record's point and the
                                    // later ones do not, so the series can end up with different
                                    // lengths.
                                    try {
                                        JSONObject jsonObjB1 = new JSONObject();
                                        jsonObjB1.put("letter", item.getYear());
                                        jsonObjB1.put("frequency", myFormatSs.format(item.getNetIntMargin()));
                                        jsonArrB1.put(jsonObjB1);

                                        JSONObject jsonObjB2 = new JSONObject();
                                        jsonObjB2.put("letter", item.getYear());
                                        jsonObjB2.put("frequency", myFormatSs.format(item.getGrossNPA()));
                                        jsonArrB2.put(jsonObjB2);

                                        JSONObject jsonObjB3 = new JSONObject();
                                        jsonObjB3.put("letter", item.getYear());
                                        jsonObjB3.put("frequency", myFormatSs.format(item.getNetNPA()));
                                        jsonArrB3.put(jsonObjB3);

                                        JSONObject jsonObjB4 = new JSONObject();
                                        jsonObjB4.put("letter", item.getYear());
                                        jsonObjB4.put("frequency", myFormatSs.format(item.getNetProf()));
                                        jsonArrB4.put(jsonObjB4);

                                        JSONObject jsonObjB5 = new JSONObject();
                                        jsonObjB5.put("letter", item.getYear());
                                        jsonObjB5.put("frequency", myFormatSs.format(item.getLoanGrowth()));
                                        jsonArrB5.put(jsonObjB5);

                                        JSONObject jsonObjB6 = new JSONObject();
                                        jsonObjB6.put("letter", item.getYear());
                                        jsonObjB6.put("frequency", myFormatSs.format(item.getProvision()));
                                        jsonArrB6.put(jsonObjB6);

                                        JSONObject jsonObjB8 = new JSONObject();
                                        jsonObjB8.put("letter", item.getYear());
                                        jsonObjB8.put("frequency", myFormatSs.format(item.getPreProvision()));
                                        jsonArrB8.put(jsonObjB8);

                                        JSONObject jsonObjB7 = new JSONObject();
                                        jsonObjB7.put("letter", item.getYear());
                                        jsonObjB7.put("frequency", myFormatSs.format(item.getSalesGrowth()));
                                        jsonArrB7.put(jsonObjB7);

                                        JSONObject jsonObjB9 = new JSONObject();
                                        jsonObjB9.put("letter", item.getYear());
                                        jsonObjB9.put("frequency", myFormatSs.format(item.getEbidta()));
                                        jsonArrB9.put(jsonObjB9);

                                        JSONObject jsonObjB10 = new JSONObject();
                                        jsonObjB10.put("letter", item.getYear());
                                        jsonObjB10.put("frequency", myFormatSs.format(item.getNetProGrowth()));
                                        jsonArrB10.put(jsonObjB10);
                                    } catch (Exception e) {
                                        StatMethod.sendCrashlytics(e);
                                    }
                                }

                                //  at last set the model in the adapter
                                JSONArray[] jsonArrayB = {jsonArrB1, jsonArrB2, jsonArrB3, jsonArrB4, jsonArrB5, jsonArrB6, jsonArrB8, jsonArrB7, jsonArrB9, jsonArrB10};
                                // The array order is what the adapter receives. B8 (pre-provision)
                                // is placed before B7 (sales growth), so index 6 holds
                                // pre-provision and index 7 holds sales growth. Reordering the
                                // array or the put calls changes which series lands at each
                                // position.
                                ILBA_FundamentalBank adapterB = new ILBA_FundamentalBank(SnapQuote.this, mappedList, list, jsonArrayB);
                                hlvList.setAdapter(adapterB);
                            } else {
                                headerList.add("Key Financial Ratios (x)");
                                headerList.add("Return Ratios (%)");
                                headerList.add("Turnover Ratios (x)");
                                headerList.add("Profitability Ratios (%)");
                                headerList.add("Growth (%)");
                                String[] keyFinRatio = getResources().getStringArray(R.array.keyFinRatio);
                                String[] returnRatio = getResources().getStringArray(R.array.returnRatioArr);
                                String[] turnOverRatio = getResources().getStringArray(R.array.turnOverRatioArr);
                                String[] profitabilityRatio = getResources().getStringArray(R.array.profitabilityRatio);
                                String[] growth = getResources().getStringArray(R.array.growth);
                                mappedList.put(headerList.get(0), keyFinRatio);
                                mappedList.put(headerList.get(1), returnRatio);
                                mappedList.put(headerList.get(2), turnOverRatio);
                                mappedList.put(headerList.get(3), profitabilityRatio);
                                mappedList.put(headerList.get(4), growth);
                                item1 = new GetSetFundamental();
                                int year = 0;
                                // This is the same latest-record search as the bank branch. Equal
                                // dates keep the first one, and if no date is above 0, item1 stays
                                // blank and the date text shows the parse of "0" or keeps its
                                // previous value.
                                for (int i = 0; i < list.size(); i++) {
                                    int y = Integer.parseInt(list.get(i).getDate());
                                    if (y > year) {
                                        item1 = list.get(i);
                                        year = y;
                                    }
                                }

                                //  show the year of the latest record
                                SimpleDateFormat oldFormat = new SimpleDateFormat("yyyyMM");
                                try {
                                    Date date = oldFormat.parse(String.valueOf(year));
                                    SimpleDateFormat newformat = new SimpleDateFormat("yyyy");
                                    String yearTxt = newformat.format(date);
                                    tvDateSF.setText(yearTxt);
                                } catch (ParseException e1) {
                                    StatMethod.sendCrashlytics(e1);
                                }

                                //  one chart series per ratio
                                JSONArray keyRatioDeptArr = new JSONArray();
                                JSONArray keyRatioLtdArr = new JSONArray();
                                JSONArray keyRatioCurrRatioArr = new JSONArray();
                                JSONArray returnRatioPayoutArr = new JSONArray();
                                JSONArray returnRatioRoceArr = new JSONArray();
                                JSONArray returnRatioRoicArr = new JSONArray();
                                JSONArray turnOverRatioFaArr = new JSONArray();
                                JSONArray turnOverRatioIArr = new JSONArray();
                                JSONArray turnOverRatioDArr = new JSONArray();
                                JSONArray turnOverRatioTaArr = new JSONArray();
                                JSONArray turnOverRatioIntCovArr = new JSONArray();
                                JSONArray profitabilityPbidArr = new JSONArray();
                                JSONArray profitabilityPbitArr = new JSONArray();
                                JSONArray profitabilityPdbitArr = new JSONArray();
                                JSONArray profitabilityCpmArr = new JSONArray();
                                JSONArray profitabilityNpArr = new JSONArray();
                                JSONArray growthSaleArr = new JSONArray();
                                JSONArray growthEbidtaArr = new JSONArray();
                                JSONArray growthProfitArr = new JSONArray();

                                //  pass the whole list  and save into another array
                                for (int i = 0; i < list.size(); i++) {
                                    item = list.get(i);
                                    // This is the same per-record catch as the bank branch, so a
                                    // failure in one getter leaves the series after it one point
                                    // short for that record.
                                    try {
                                        JSONObject jsonObj1 = new JSONObject();
                                        jsonObj1.put("letter", item.getYear());
                                        jsonObj1.put("frequency", myFormatSs.format(item.getDeptEqRatio()));
                                        keyRatioDeptArr.put(jsonObj1);

                                        JSONObject jsonObj54 = new JSONObject();
                                        jsonObj54.put("letter", item.getYear());
                                        jsonObj54.put("frequency", myFormatSs.format(item.getLongTermDEQ()));
                                        keyRatioLtdArr.put(jsonObj54);

                                        JSONObject jsonObj2 = new JSONObject();
                                        jsonObj2.put("letter", item.getYear());
                                        jsonObj2.put("frequency", myFormatSs.format(item.getCurrRatio()));
                                        keyRatioCurrRatioArr.put(jsonObj2);

                                        JSONObject jsonObj3 = new JSONObject();
                                        jsonObj3.put("letter", item.getYear());
                                        jsonObj3.put("frequency", myFormatSs.format(item.getPayout()));
                                        returnRatioPayoutArr.put(jsonObj3);

                                        JSONObject jsonObj4 = new JSONObject();
                                        jsonObj4.put("letter", item.getYear());
                                        jsonObj4.put("frequency", myFormatSs.format(item.getRoce()));
                                        returnRatioRoceArr.put(jsonObj4);

                                        JSONObject jsonObj5 = new JSONObject();
                                        jsonObj5.put("letter", item.getYear());
                                        jsonObj5.put("frequency", myFormatSs.format(item.getRonw()));
                                        returnRatioRoicArr.put(jsonObj5);

                                        JSONObject jsonObj6 = new JSONObject();
                                        jsonObj6.put("letter", item.getYear());
                                        jsonObj6.put("frequency", myFormatSs.format(item.getFixedAsst()));
                                        turnOverRatioFaArr.put(jsonObj6);

                                        JSONObject jsonObj7 = new JSONObject();
                                        jsonObj7.put("letter", item.getYear());
                                        jsonObj7.put("frequency", myFormatSs.format(item.getInventory()));
                                        turnOverRatioIArr.put(jsonObj7);

                                        JSONObject jsonObj8 = new JSONObject();
                                        jsonObj8.put("letter", item.getYear());
                                        jsonObj8.put("frequency", myFormatSs.format(item.getDebtor()));
                                        turnOverRatioDArr.put(jsonObj8);

                                        JSONObject jsonObj9 = new JSONObject();
                                        jsonObj9.put("letter", item.getYear());
                                        jsonObj9.put("frequency", myFormatSs.format(item.getTotalAsst()));
                                        turnOverRatioTaArr.put(jsonObj9);

                                        JSONObject jsonObj10 = new JSONObject();
                                        jsonObj10.put("letter", item.getYear());
                                        jsonObj10.put("frequency", myFormatSs.format(item.getInterestCovR()));
                                        turnOverRatioIntCovArr.put(jsonObj10);

                                        JSONObject jsonObj10P = new JSONObject();
                                        jsonObj10P.put("letter", item.getYear());
                                        jsonObj10P.put("frequency", myFormatSs.format(item.getPbidtm()));
                                        profitabilityPbidArr.put(jsonObj10P);

                                        JSONObject jsonObj11 = new JSONObject();
                                        jsonObj11.put("letter", item.getYear());
                                        jsonObj11.put("frequency", myFormatSs.format(item.getPbitm()));
                                        profitabilityPbitArr.put(jsonObj11);

                                        JSONObject jsonObj12 = new JSONObject();
                                        jsonObj12.put("letter", item.getYear());
                                        jsonObj12.put("frequency", myFormatSs.format(item.getPbdtm()));
                                        profitabilityPdbitArr.put(jsonObj12);

                                        JSONObject jsonObj14 = new JSONObject();
                                        jsonObj14.put("letter", item.getYear());
                                        jsonObj14.put("frequency", myFormatSs.format(item.getCashProMar()));
                                        profitabilityCpmArr.put(jsonObj14);

                                        JSONObject jsonObj15 = new JSONObject();
                                        jsonObj15.put("letter", item.getYear());
                                        jsonObj15.put("frequency", myFormatSs.format(item.getAdjNetPro()));
                                        profitabilityNpArr.put(jsonObj15);

                                        JSONObject jsonObj16 = new JSONObject();
                                        jsonObj16.put("letter", item.getYear());
                                        jsonObj16.put("frequency", myFormatSs.format(item.getSalesGrowth()));
                                        growthSaleArr.put(jsonObj16);

                                        JSONObject jsonObj17 = new JSONObject();
                                        jsonObj17.put("letter", item.getYear());
                                        jsonObj17.put("frequency", myFormatSs.format(item.getEbidta()));
                                        growthEbidtaArr.put(jsonObj17);

                                        JSONObject jsonObj18 = new JSONObject();
                                        jsonObj18.put("letter", item.getYear());
                                        jsonObj18.put("frequency", myFormatSs.format(item.getNetProGrowth()));
                                        growthProfitArr.put(jsonObj18);
                                    } catch (Exception e) {
                                        StatMethod.sendCrashlytics(e);
                                    }
                                }

                                //  at last set the model in the adapter
                                JSONArray[] jsonArray = {keyRatioDeptArr, keyRatioLtdArr, keyRatioCurrRatioArr, returnRatioPayoutArr, returnRatioRoceArr, returnRatioRoicArr,
                                        turnOverRatioFaArr, turnOverRatioIArr, turnOverRatioDArr, turnOverRatioTaArr, turnOverRatioIntCovArr, profitabilityPbidArr, profitabilityPbitArr,
                                        profitabilityPdbitArr, profitabilityCpmArr, profitabilityNpArr, growthSaleArr, growthEbidtaArr, growthProfitArr};
                                // The adapter gets the section map, the raw list and nineteen
                                // series. The series are in the order of the array above, grouped
                                // by section in the same order as the headers were added.
                                ILBA_SEFundamental adapter = new ILBA_SEFundamental(SnapQuote.this, mappedList, list, jsonArray);
                                hlvList.setAdapter(adapter);
                            }

                            // The header values always come from the latest record found above,
                            // never from the first in the list. If that record is blank, each
                            // value shows the formatted default of its getter.
                            value1.setText(getString(R.string.rupee) + " " + myFormatS.format(item1.getmCap()));
                            value2.setText(myFormatS.format(item1.getPeRatio()));
                            value3.setText(getString(R.string.rupee) + " " + myFormatS.format(item1.getDividend()));
                            value4.setText(getString(R.string.rupee) + " " + myFormatS.format(item1.getBookVal()));
                            value5.setText(myFormatS.format(item1.getEv_ebidta()));
                            value6.setText(getString(R.string.rupee) + " " + myFormatS.format(item1.getEps()));
                            value7.setText(getString(R.string.rupee) + " " + myFormatS.format(item1.getFaceValue()));
                            tvLoadSF.setVisibility(View.GONE);
                        } else {
                            tvLoadSF.setText(getString(R.string.looks_like_no_data));
                            tvLoadSF.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Any failure in handling the response is only logged. No message is shown
                        // and the views keep whatever state they reached.
                        Crashlytics.logException(e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error shows the same "no data" text as an empty
                    // response, so the two cannot be told apart on screen.
                    error.printStackTrace();
                    tvLoadSF.setText(getString(R.string.looks_like_no_data));
                    tvLoadSF.setVisibility(View.VISIBLE);
                }
            });

            //  queue the request
            addToRequestQueue(jsonArrReq);
        } catch (Exception e) {
            // If building the request fails, nothing is queued and the failure is only logged. The
            // loading text is left as it was.
            Crashlytics.logException(e);
        }
    }

}
