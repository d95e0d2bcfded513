/*
 * Binds the view with id sticky_gv into the fragment's mGridView field when a layout is bound, and
 * sets that field back to null on unbind.
 */
package com.cyleto.nshare.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.cyleto.nshare.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

public class PhotoCameraFragment$$ViewBinder<T extends PhotoCameraFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no view with this id, so the fragment never ends
    // up with a null grid after binding.
    view = finder.findRequiredView(source, R.id.sticky_gv, "field 'mGridView'");
    target.mGridView = finder.castView(view, R.id.sticky_gv, "field 'mGridView'");
  }

  @Override public void unbind(T target) {
    target.mGridView = null;
  }
}
