/*
 * RecyclerView decoration that puts topSpacing above every item except the first and leaves the
 * other sides unpadded.
 */
package com.eltavex.scratch.common.model;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class TopSpaceItemDecoration extends RecyclerView.ItemDecoration {
	private int topSpacing;


	public TopSpaceItemDecoration(int topSpacing) {
		this.topSpacing = topSpacing;
	}


	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.right = 0;
		outRect.bottom = 0;
		outRect.left = 0;
		// The check uses layout position. For example, with topSpacing 8, item 0 gets top 0 and
		// each later item gets 8.
		if (parent.getChildLayoutPosition(view) == 0) {
			outRect.top = 0;
		} else {
			outRect.top = topSpacing;
		}
	}
}
