/*
 * Two-column version of the sortable header. Clicks on the rlColSym_CH and rlCol3_CH areas become
 * indexes 0 and 1 in selColumn. selColumn marks one of them selected, toggles its indicator
 * between children 0 and 1, resets the other indicator to child 2, and reports to the
 * OnClickInterface callback. No column starts selected, so the constructor's selColumn(where) call
 * simply selects the given index. Without an OnClickInterface object, the constructor returns
 * early and the fields stay null.
 */
package rs.webrest.com.custom;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rs.webrest.ar.R;

public class ColHeadsBackOffice implements OnClickListener {

	private TextView tvCol1,tvCol2,tvCol1Sub,tvCol2Sub,tvCol3,tvCol3Sub;
	private ViewFlipper flipper1,flipper2,flipper3;

	private View parent;
	private Object object;
	public ColHeadsBackOffice(View p,int n,Object o) {
		if(o instanceof OnClickInterface == false)return;
		parent = p;
		object = o;
		initCols(n);
	}
	private void initCols(int where){
		tvCol1 = (TextView) parent.findViewById(R.id.tvColSym_CH);
		tvCol2 = (TextView) parent.findViewById(R.id.tvColumn3_CH);
		parent.findViewById(R.id.rlColSym_CH).setOnClickListener(this);
		parent.findViewById(R.id.rlCol3_CH).setOnClickListener(this);
		flipper1 = (ViewFlipper) parent.findViewById(R.id.imgFlipSym_CH);
		flipper2 = (ViewFlipper) parent.findViewById(R.id.imgFlipCol3_CH);
		flipper1.setDisplayedChild(2);
		flipper2.setDisplayedChild(2);
		selColumn(where);	
	}
	/**
	 * Weights the rlColSym_CH, rlCol1_CH and rlCol2_CH areas in that order and sets the parent's
	 * weight sum to their total, so 2, 1, 1 gives the first area half the width.
	 */
	public void setRatio(float first,float second,float third){
		LinearLayout category =(LinearLayout) parent;
		View view1 = parent.findViewById(R.id.rlColSym_CH);
		View view2 = parent.findViewById(R.id.rlCol1_CH);
		View view3 = parent.findViewById(R.id.rlCol2_CH);
		category.setWeightSum(first + second + third);
		LayoutParams params1 = (LayoutParams) view1.getLayoutParams();
		params1.weight = first;
		view1.setLayoutParams(params1);
		LayoutParams params2 = (LayoutParams) view2.getLayoutParams();
		params2.weight = second;
		view2.setLayoutParams(params2);
		LayoutParams params3 = (LayoutParams) view3.getLayoutParams();
		params3.weight = third;
		view3.setLayoutParams(params3);
	}
	// Selecting a new column clears the previous one; clicking the active column toggles its direction
	private void selColumn(int n){
		// Set false only when the already selected column shows child 0. That click flips it to
		// child 1 and reports false, and the next click flips it back and reports true.
		boolean select = true;
		// Only indexes 0 and 1 are handled. Any other value, including -1, leaves the views alone
		// but is still reported with select true.
		switch (n) {
			case 0:
				if(tvCol1.isSelected() == false){
					tvCol1.setSelected(true);
					flipper1.setDisplayedChild(0);
					if(tvCol2.isSelected()){
						tvCol2.setSelected(false);
						flipper2.setDisplayedChild(2);
					}
				}else {
					if(flipper1.getDisplayedChild() == 0)select = false;
					flipper1.setDisplayedChild(select? 0:1);
				}
			break;
			case 1:
				if(tvCol2.isSelected() == false){
					tvCol2.setSelected(true);
					flipper2.setDisplayedChild(0);
					if(tvCol1.isSelected()){
						tvCol1.setSelected(false);
						flipper1.setDisplayedChild(2);
					}
				}else {						
					if(flipper2.getDisplayedChild() == 0)select = false;
					flipper2.setDisplayedChild(select? 0:1);
				}
			break;
		}
		((OnClickInterface)object).onColClick(n,select);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlColSym_CH:
			selColumn(0);
		break;
		case R.id.rlCol3_CH:
			selColumn(1);
		break;
		}	
	}
	/**
	 * Only the two main labels can be set here; other indexes are ignored.
	 */
	public void setHeaderText(int where, String value) {
		switch (where) {
		case 0:
			tvCol1.setText(value);
		break;
		case 1:
			tvCol2.setText(value);
		break;
		}		
	}
	/**
	 * Sets an indicator directly, without changing selection or notifying the callback.
	 */
	public void setImgChild(int where, int getIndex) {
		switch (where) {
		case 0:
			flipper1.setDisplayedChild(getIndex);
		break;
		case 1:
			flipper2.setDisplayedChild(getIndex);
		break;
		}
	}

}
