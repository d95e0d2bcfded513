/*
 * Binds PhotoAlbumFragment.mGridView to the sticky_gv view through findRequiredView, which fails
 * if the view is absent, and sets the field back to null on unbind.
 */
package com.cyleto.nshare.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cyleto.nshare.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class PhotoAlbumFragment$$ViewBinder<T extends PhotoAlbumFragment> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.sticky_gv, "field 'mGridView'");
		target.mGridView = finder.castView(view, R.id.sticky_gv, "field 'mGridView'");
	}

	@Override public void unbind(T target) {
		target.mGridView = null;
	}
}
