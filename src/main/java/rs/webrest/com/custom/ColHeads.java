/*
 * Drives a three-column sortable header row inside a given parent view. Clicks on the three header
 * areas go to selColumn, which keeps one column marked selected, flips its indicator between
 * children 0 and 1, resets the other indicators to child 2, and reports the column index and
 * direction to the OnClickInterface callback. If the constructor gets an object that does not
 * implement OnClickInterface, it returns before any view lookup, and later calls then meet null
 * fields. setRatio, setHeaderText and setImgChild change widths, labels and indicators without
 * firing the callback.
 */
package rs.webrest.com.custom;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rs.webrest.ar.R;

public class ColHeads implements OnClickListener {

	private TextView tvCol1,tvCol2,tvCol3,tvCol1Sub,tvCol2Sub,tvCol3Sub,tvCol4;
	private ViewFlipper flipper1,flipper2,flipper3,flipper4;
	private View parent;
	private Object object;
	public ColHeads(View p,int n,Object o) {
		if(o instanceof OnClickInterface == false)return;
		parent = p;
		object = o;
		initCols(n);
	}
	public void initCols(int where){
		tvCol1 = (TextView) parent.findViewById(R.id.tvColSym_CH);
		tvCol2 = (TextView) parent.findViewById(R.id.tvColumn1_CH);
		tvCol3 = (TextView) parent.findViewById(R.id.tvColumn2_CH);
		// Column 2 starts selected, so the selColumn(where) call below moves the selection away
		// from it. For example, where = 0 clears column 2 and leaves only column 0 selected. where
		// = 2 finds column 2 already selected and toggles its indicator from child 2 to child 0.
		tvCol3.setSelected(true);
		tvCol1Sub = (TextView) parent.findViewById(R.id.tvColumn_sub_CH);
		tvCol2Sub = (TextView) parent.findViewById(R.id.tvColumn1_sub_CH);
		tvCol3Sub = (TextView) parent.findViewById(R.id.tvColumn2_sub_CH);

		parent.findViewById(R.id.rlColSym_CH).setOnClickListener(this);
		parent.findViewById(R.id.rlCol1_CH).setOnClickListener(this);
		parent.findViewById(R.id.rlCol2_CH).setOnClickListener(this);
		
		flipper1 = (ViewFlipper) parent.findViewById(R.id.imgFlipSym_CH);
		flipper2 = (ViewFlipper) parent.findViewById(R.id.imgFlipCol1_CH);
		flipper3 = (ViewFlipper) parent.findViewById(R.id.imgFlipCol2_CH);
		// Every indicator starts at child 2, the child that selColumn gives to unselected columns.
		flipper1.setDisplayedChild(2);
		flipper2.setDisplayedChild(2);
		flipper3.setDisplayedChild(2);
		selColumn(where);
			
	}
	
	/**
	 * Weights the three header areas in order and sets the parent's weight sum to their total, so
	 * 1, 2, 1 gives a sum of 4 and half the width to the middle area. The casts need a
	 * LinearLayout parent with LinearLayout.LayoutParams on each area.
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
		// Stays true for a newly selected column. It turns false only when the active column shows
		// child 0, so repeated clicks on column 1 give child 0 (true), then child 1 (false), then
		// child 0 (true).
		boolean select = true;
		switch (n) {
			case 0:
				if(tvCol1.isSelected() == false){
					tvCol1.setSelected(true);
					flipper1.setDisplayedChild(0);
					// If column 1 is not selected, column 2 is cleared without any check.
					if(tvCol2.isSelected()){
						tvCol2.setSelected(false);
						flipper2.setDisplayedChild(2);
					}
					else{
						tvCol3.setSelected(false);	
						flipper3.setDisplayedChild(2);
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
					else{
						tvCol3.setSelected(false);	
						flipper3.setDisplayedChild(2);
					}
				}else {						
					if(flipper2.getDisplayedChild() == 0)select = false;
					flipper2.setDisplayedChild(select? 0:1);
				}
			break;
			case 2:
				if(tvCol3.isSelected() == false){
					tvCol3.setSelected(true);
					flipper3.setDisplayedChild(0);
					if(tvCol1.isSelected()){
						tvCol1.setSelected(false);
						flipper1.setDisplayedChild(2);
					}
					else{
						tvCol2.setSelected(false);	
						flipper2.setDisplayedChild(2);
					}
				}else {						
					if(flipper3.getDisplayedChild() == 0)select = false;
					flipper3.setDisplayedChild(select? 0:1);
				}
			break;
			// Index -1 clears the selected column without selecting another, and the callback
			// still gets -1 with select true.
			case -1:
				if (tvCol1.isSelected()) {
					tvCol1.setSelected(false);
				    flipper1.setDisplayedChild(2);
				} else if (tvCol2.isSelected()) {
				    tvCol2.setSelected(false);
				    flipper2.setDisplayedChild(2);
				} else {
				    tvCol3.setSelected(false);
				    flipper3.setDisplayedChild(2);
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
		case R.id.rlCol1_CH:
			selColumn(1);
		break;
		case R.id.rlCol2_CH:
			selColumn(2);
		break;
		}	
	}
	/**
	 * Indexes 0 to 2 set the main labels. Indexes 3 to 5 set the matching subtitle and make it
	 * visible. Other indexes are ignored.
	 */
	public void setHeaderText(int where, String value) {
		switch (where) {
		case 0:
			tvCol1.setText(value);
		break;
		case 1:
			tvCol2.setText(value);
		break;
		case 2:
			tvCol3.setText(value);
		break;
		case 3:
			tvCol1Sub.setText(value);
			tvCol1Sub.setVisibility(View.VISIBLE);
		break;
		case 4:
			tvCol2Sub.setText(value);
			tvCol2Sub.setVisibility(View.VISIBLE);
		break;
		case 5:
			tvCol3Sub.setText(value);
			tvCol3Sub.setVisibility(View.VISIBLE);
		break;
		}		
	}
	/**
	 * Sets an indicator without touching selection or the callback. The next click on a selected
	 * column reads this child, so setting child 1 here makes that click show child 0 and report
	 * true.
	 */
	public void setImgChild(int where, int getIndex) {
		switch (where) {
		case 0:
			flipper1.setDisplayedChild(getIndex);
		break;
		case 1:
			flipper2.setDisplayedChild(getIndex);
		break;
		case 2:
			flipper3.setDisplayedChild(getIndex);
		break;
		}
	}
}
