/*
 * Lets a GridView grow to the full height of its content instead of scrolling inside a fixed box.
 * When the expanded flag is on, onMeasure measures with an almost unlimited height and then stores
 * the measured height in the layout params. When the flag is off it measures exactly like a plain
 * GridView.
 */
package com.prilerio.md5;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableHeightGridView extends GridView {
	/**
	 * Starts false, so the view behaves as a normal GridView until setExpanded(true) is called.
	 */
	boolean expanded = false;
	public ExpandableHeightGridView(Context context){
		super(context);
		}
		public ExpandableHeightGridView(Context context, AttributeSet attrs){
		super(context, attrs);
		}
		public ExpandableHeightGridView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		}
		public boolean isExpanded(){
			return expanded;
			}
			@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
		if (isExpanded())
		{
		// Calculate entire height by providing a very large height hint.
		// Integer.MAX_VALUE >> 2 serves as an effectively unbounded height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
		MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
		ViewGroup.LayoutParams params = getLayoutParams();
		// Writing the measured height back into the layout params makes the parent give the grid
		// room for every row, not just the height it was first offered.
		params.height = getMeasuredHeight();
		}
		else
		{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		}
	public void setExpanded(boolean expanded){
		this.expanded = expanded;
	}

}
