/*
 * Lets the user pick two product preferences, each from its own string-array resource, and stores
 * them as shared-preference strings. onActivityCreated calls init, which reads the saved values or
 * defaults, fills two spinners with the arrays and preselects the saved entries. The Save button
 * later writes the spinner choices back. Reading and writing use the same StatVar key strings, so
 * a value saved here is the one preselected the next time init runs.
 */
package rs.webrest.com.screen;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import rs.webrest.com.global.StatMethod;
import rs.webrest.com.global.StatUI;
import rs.webrest.com.global.StatVar;

public class FragPreferences extends Fragment {
    private String TAG = "screen.FragPreferences";

    private Spinner spProdEq, spProdFno;
    private ArrayAdapter<String> prodAdapterEq, prodAdapterFno;
    private String prefProdEq = "", prefProdFno = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preferences, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
    }

    /**
     * Looks up every view on the host activity, so the preferences layout must already be attached
     * there. It returns early when there is no activity or the fragment is not visible, and then
     * the spinners are never filled.
     */
    private void init() {
        if(getActivity() == null){
            return;
        }

        if(!isVisible())
            return;

        Activity activity = getActivity();

        ((TextView)getActivity().findViewById(R.id.tvTitleMH)).setText(getString(R.string.preferences));

        String[] strArrEq = getResources().getStringArray(R.array.prodEQ_O);
        String[] strArrFno = getResources().getStringArray(R.array.prodFO_O);

        // With no saved value, the equity choice defaults to the first entry of its array and the
        // F&O choice below defaults to the second entry of its array.
        prefProdEq = strArrEq[0];//Default
        if(StatMethod.hasPrefKey(activity, StatVar.prodEq, StatVar.prodEq)){
            prefProdEq = StatMethod.getStrPref(activity, StatVar.prodEq, StatVar.prodEq);
        }
        prefProdFno = strArrFno[1];//Default
        if(StatMethod.hasPrefKey(activity, StatVar.prodFno, StatVar.prodFno)){
            prefProdFno = StatMethod.getStrPref(activity, StatVar.prodFno, StatVar.prodFno);
        }

        spProdEq = activity.findViewById(R.id.spProdEqP); //define in layout that is spinner
        spProdFno = activity.findViewById(R.id.spProdFnoP);

        String[] country = getResources().getStringArray(R.array.prodEQ_O);
        String[] countryFNO = getResources().getStringArray(R.array.prodFO_O);

        prodAdapterEq = new ArrayAdapter<String>(activity, R.layout.sp_prod_valid, country);
        prodAdapterEq.setDropDownViewResource(R.layout.splist);
        spProdEq.setAdapter(prodAdapterEq);

        prodAdapterFno = new ArrayAdapter<String>(activity, R.layout.sp_prod_valid, countryFNO);
        prodAdapterFno.setDropDownViewResource(R.layout.splist);
        spProdFno.setAdapter(prodAdapterFno);

        // Matching is case-insensitive against the array text. If no entry matches, no selection
        // is set and the spinner stays at its initial position.
        for(int i=0; i<strArrEq.length; i++){
            if(prefProdEq.equalsIgnoreCase(strArrEq[i])){
                spProdEq.setSelection(i);
                break;
            }
        }

        for(int i=0; i<strArrFno.length; i++){
            if(prefProdFno.equalsIgnoreCase(strArrFno[i])){
                spProdFno.setSelection(i);
                break;
            }
        }

        activity.findViewById(R.id.btnSaveP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are trimmed before saving, and init later compares them, ignoring case,
                // with the untrimmed array entries.
                prefProdEq = spProdEq.getSelectedItem().toString().trim();
                prefProdFno = spProdFno.getSelectedItem().toString().trim();

                StatMethod.savePrefs(getActivity(), StatVar.prodEq, StatVar.prodEq, prefProdEq);
                StatMethod.savePrefs(getActivity(), StatVar.prodFno, StatVar.prodFno, prefProdFno);

                StatUI.showToast(getActivity(), "Preferences saved successfully!");
            }
        });
    }
}
