/*
 * Four-column version of the sortable header. Clicks on rlColSym_CH, rlCol1_CH, rlCol2_CH and
 * rlColSym_CH1 become indexes 0 to 3 in selColumn. selColumn gives the chosen index indicator
 * child 0, clears the others to child 2, toggles an already active column between children 0 and
 * 1, and passes index and direction to the OnClickInterface callback. setHeaderText and
 * setImgChild use the same indexes. setRatio orders its areas differently.
 */
package rs.webrest.com.custom;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import rs.webrest.ar.R;

public class ColHeads_position implements OnClickListener {

	private TextView tvCol1, tvCol2, tvCol3,tvCol4, tvCol1Sub, tvCol2Sub,
			tvCol3Sub, tvCol4Sub;
	private ViewFlipper flipper1, flipper2, flipper3,flipper4;

	private View parent;
	private Object object;

	public ColHeads_position(View p, int n, Object o) {
		// Without an OnClickInterface object, nothing is looked up and every field stays null.
		if (o instanceof OnClickInterface == false)
			return;
		parent = p;
		object = o;
		initCols(n);
	}

	public void initCols(int where) {
		tvCol1 = (TextView) parent.findViewById(R.id.tvColSym_CH);
		tvCol2 = (TextView) parent.findViewById(R.id.tvColumn1_CH);
		tvCol3 = (TextView) parent.findViewById(R.id.tvColumn1_CH1);
		tvCol4 = (TextView) parent.findViewById(R.id.tvColumn2_CH);
		// Index 3 starts selected. where = 0 finds index 1 unselected, so it clears indexes 2 and
		// 3 and leaves only 0 selected. where = 3 toggles index 3 from child 2 to child 0 and
		// reports true.
		tvCol4.setSelected(true);
		tvCol1Sub = (TextView) parent.findViewById(R.id.tvColumn_sub_CH);
		tvCol2Sub = (TextView) parent.findViewById(R.id.tvColumn_sub_CH1);
		tvCol3Sub = (TextView) parent.findViewById(R.id.tvColumn1_sub_CH);
		tvCol4Sub = (TextView) parent.findViewById(R.id.tvColumn2_sub_CH);

		parent.findViewById(R.id.rlColSym_CH).setOnClickListener(this);
		parent.findViewById(R.id.rlColSym_CH1).setOnClickListener(this);
		parent.findViewById(R.id.rlCol1_CH).setOnClickListener(this);
		parent.findViewById(R.id.rlCol2_CH).setOnClickListener(this);

		flipper1 = (ViewFlipper) parent.findViewById(R.id.imgFlipSym_CH);
		flipper2 = (ViewFlipper) parent.findViewById(R.id.imgFlipCol1_CH);
		flipper3 = (ViewFlipper) parent.findViewById(R.id.imgFlipCol2_CH);
		flipper4 = (ViewFlipper) parent.findViewById(R.id.imgFlipSym_CHl);
		// All four indicators start at child 2, the child used for unselected columns.
		flipper1.setDisplayedChild(2);
		flipper2.setDisplayedChild(2);
		flipper3.setDisplayedChild(2);
		flipper4.setDisplayedChild(2);
		selColumn(where);

	}

	/**
	 * Weights go to rlColSym_CH, rlColSym_CH1, rlCol1_CH, rlCol2_CH in that order. So second sizes
	 * index 3's area, third sizes index 1 and fourth sizes index 2. The parent's sum is their
	 * total, so 1, 1, 2, 2 gives 6 and a third of the width to each of the last two areas.
	 */
	public void setRatio(float first, float second, float third,float fourth) {
		LinearLayout category = (LinearLayout) parent;
		View view1 = parent.findViewById(R.id.rlColSym_CH);
		View view5 = parent.findViewById(R.id.rlColSym_CH1);
		View view2 = parent.findViewById(R.id.rlCol1_CH);
		View view3 = parent.findViewById(R.id.rlCol2_CH);
		category.setWeightSum(first + second + third + fourth);
		LayoutParams params1 = (LayoutParams) view1.getLayoutParams();
		params1.weight = first;
		view1.setLayoutParams(params1);
		LayoutParams params5 = (LayoutParams) view5.getLayoutParams();
		params5.weight = second;
		view5.setLayoutParams(params5);
		LayoutParams params2 = (LayoutParams) view2.getLayoutParams();
		params2.weight = third;
		view2.setLayoutParams(params2);
		LayoutParams params3 = (LayoutParams) view3.getLayoutParams();
		params3.weight = fourth;
		view3.setLayoutParams(params3);
	}

	// Selecting a new column clears the previous one; clicking the active column toggles its direction
	private void selColumn(int n) {
		// Turns false only when the active column shows child 0, so each further click on it
		// alternates child 1 (false) and child 0 (true).
		boolean select = true;
		switch (n) {
		case 0:
			if (tvCol1.isSelected() == false) {
				tvCol1.setSelected(true);
				flipper1.setDisplayedChild(0);
				// If index 1 is not selected, indexes 2 and 3 are both cleared, whichever of them
				// held the selection.
				if (tvCol2.isSelected()) {
					tvCol2.setSelected(false);
					flipper2.setDisplayedChild(2);
				} else {
					tvCol3.setSelected(false);
					flipper3.setDisplayedChild(2);
					tvCol4.setSelected(false);
					flipper4.setDisplayedChild(2);
				}
			} else {
				if (flipper1.getDisplayedChild() == 0)
					select = false;
				flipper1.setDisplayedChild(select ? 0 : 1);
			}
			break;
		case 1:
			if (tvCol2.isSelected() == false) {
				tvCol2.setSelected(true);
				flipper2.setDisplayedChild(0);
				if (tvCol1.isSelected()) {
					tvCol1.setSelected(false);
					flipper1.setDisplayedChild(2);
				} else {
					tvCol3.setSelected(false);
					flipper3.setDisplayedChild(2);
					tvCol4.setSelected(false);
					flipper4.setDisplayedChild(2);
				}
			} else {
				if (flipper2.getDisplayedChild() == 0)
					select = false;
				flipper2.setDisplayedChild(select ? 0 : 1);
			}
			break;
		case 2:
			if (tvCol3.isSelected() == false) {
				tvCol3.setSelected(true);
				flipper3.setDisplayedChild(0);
				if (tvCol1.isSelected()) {
					tvCol1.setSelected(false);
					flipper1.setDisplayedChild(2);
				} else {
					tvCol2.setSelected(false);
					flipper2.setDisplayedChild(2);
					tvCol4.setSelected(false);
					flipper4.setDisplayedChild(2);
				}
			} else {
				if (flipper3.getDisplayedChild() == 0)
					select = false;
				flipper3.setDisplayedChild(select ? 0 : 1);
			}
			break;
		// Selecting index 3 clears index 0 if it is selected, otherwise indexes 1 and 2.
		case 3:
			if (tvCol4.isSelected() == false) {
				tvCol4.setSelected(true);
				flipper4.setDisplayedChild(0);
				if (tvCol1.isSelected()) {
					tvCol1.setSelected(false);
					flipper1.setDisplayedChild(2);
				} else {
					tvCol2.setSelected(false);
					flipper2.setDisplayedChild(2);
					tvCol3.setSelected(false);
					flipper3.setDisplayedChild(2);
				}
			} else {
				if (flipper4.getDisplayedChild() == 0)
					select = false;
				flipper4.setDisplayedChild(select ? 0 : 1);
			}
			break;
		// Clears index 0 or 1 if either is selected, otherwise index 2. The callback still gets -1
		// with select true.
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
		((OnClickInterface) object).onColClick(n, select);
	}

	@Override
	public void onClick(View v) {
		// rlColSym_CH1 maps to index 3 even though it comes second in setRatio's order. Other ids
		// are ignored.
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
		case R.id.rlColSym_CH1:
			selColumn(3);
			break;
		}
	}

	/**
	 * Indexes 0 to 3 set the main labels. Indexes 4 to 7 set the matching subtitle and make it
	 * visible.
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
			tvCol4.setText(value);
			break;
		case 4:
			tvCol1Sub.setText(value);
			tvCol1Sub.setVisibility(View.VISIBLE);
			break;
		case 5:
			tvCol2Sub.setText(value);
			tvCol2Sub.setVisibility(View.VISIBLE);
			break;
		case 6:
			tvCol3Sub.setText(value);
			tvCol3Sub.setVisibility(View.VISIBLE);
			break;
		case 7:
			tvCol4Sub.setText(value);
			tvCol4Sub.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Sets an indicator without changing selection or the callback. A selected column's next click
	 * reads this child to choose its direction.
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
		case 3:
			flipper4.setDisplayedChild(getIndex);
			break;
		}
	}
}
