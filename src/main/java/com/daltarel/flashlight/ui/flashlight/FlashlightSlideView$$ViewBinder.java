/*
 * Connects FlashlightSlideView's annotated fields to the views of its inflated layout and routes
 * taps on the five button views to the matching click methods. The unbind method clears the same
 * eleven fields that bind fills.
 */
package com.daltarel.flashlight.ui.flashlight;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltarel.flashlight.R;

public class FlashlightSlideView$$ViewBinder<T extends FlashlightSlideView> implements ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up in source, and the lookup fails with the quoted field description if the
   * view is absent. The view is then cast to the field's declared type. The same local view is
   * reused for the listener, so each click listener sits on exactly the view the button field
   * holds.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.zero, "field 'mZeroTv'");
    target.mZeroTv = finder.castView(view, R.id.zero, "field 'mZeroTv'");
    view = finder.findRequiredView(source, R.id.one, "field 'mFirstTv'");
    target.mFirstTv = finder.castView(view, R.id.one, "field 'mFirstTv'");
    view = finder.findRequiredView(source, R.id.two, "field 'mSecondTv'");
    target.mSecondTv = finder.castView(view, R.id.two, "field 'mSecondTv'");
    view = finder.findRequiredView(source, R.id.three, "field 'mThirdTv'");
    target.mThirdTv = finder.castView(view, R.id.three, "field 'mThirdTv'");
    view = finder.findRequiredView(source, R.id.sos, "field 'mSosTv'");
    target.mSosTv = finder.castView(view, R.id.sos, "field 'mSosTv'");
    view = finder.findRequiredView(source, R.id.zero_btn, "field 'mZeroTvBtn' and method 'zeroTvClicked'");
    target.mZeroTvBtn = finder.castView(view, R.id.zero_btn, "field 'mZeroTvBtn'");
    // The debouncing listener drops a click that arrives before the previous one has been handled
    // on the main thread, so a fast double tap calls zeroTvClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.zeroTvClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.one_btn, "field 'mFirstTvBtn' and method 'firstTvClicked'");
    target.mFirstTvBtn = finder.castView(view, R.id.one_btn, "field 'mFirstTvBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.firstTvClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.two_btn, "field 'mSecondTvBtn' and method 'secondTvClicked'");
    target.mSecondTvBtn = finder.castView(view, R.id.two_btn, "field 'mSecondTvBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.secondTvClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.three_btn, "field 'mThirdTvBtn' and method 'thirdTvClicked'");
    target.mThirdTvBtn = finder.castView(view, R.id.three_btn, "field 'mThirdTvBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.thirdTvClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.sos_btn, "field 'mSosTvBtn' and method 'sosTvClicked'");
    target.mSosTvBtn = finder.castView(view, R.id.sos_btn, "field 'mSosTvBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.sosTvClicked();
      }
    });
    // The sticky view gets no click handler; FlashlightSlideView drives it from its own touch
    // dispatch instead.
    view = finder.findRequiredView(source, R.id.sticky_view, "field 'mStickView'");
    target.mStickView = finder.castView(view, R.id.sticky_view, "field 'mStickView'");
  }

  /**
   * Only the target's references are dropped; the button views keep their listeners, which still
   * point back at target.
   */
  @Override public void unbind(T target) {
    target.mZeroTv = null;
    target.mFirstTv = null;
    target.mSecondTv = null;
    target.mThirdTv = null;
    target.mSosTv = null;
    target.mZeroTvBtn = null;
    target.mFirstTvBtn = null;
    target.mSecondTvBtn = null;
    target.mThirdTvBtn = null;
    target.mSosTvBtn = null;
    target.mStickView = null;
  }
}
