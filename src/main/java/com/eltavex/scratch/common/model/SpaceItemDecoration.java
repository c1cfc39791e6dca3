/*
 * RecyclerView decoration that pads each item by the same spacing on all four sides. For example,
 * with spacing 8, neighbouring items end up 16 apart.
 */
package com.eltavex.scratch.common.model;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * The spacing is used directly as the outRect offset, which RecyclerView applies in pixels.
	 */
	private int spacing;


	public SpaceItemDecoration(int spacing) {
		this.spacing = spacing;
	}


	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.left = spacing;
		outRect.right = spacing;
		outRect.bottom = spacing;
		outRect.top = spacing;
	}
}
