/*
 * Connects the flashlight screen's views to a FlashlightFragement. bind looks up each required
 * view by id in source, casts it into the matching target field, and attaches debouncing click
 * listeners that forward to the target's handler methods. unbind nulls those same fields so that
 * the fragment no longer holds the views. bind has to run before the fields are read.
 */
package com.daltarel.flashlight.ui.flashlight;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.daltarel.flashlight.R;

public class FlashlightFragement$$ViewBinder<T extends FlashlightFragement> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field and the method that depend on this id, so a failure
    // to find the view points at what needed it.
    view = finder.findRequiredView(source, R.id.main_btn_flash_open, "field 'mMainBtnFlashOpen' and method 'onFlashOpenBtnClicked'");
    target.mMainBtnFlashOpen = finder.castView(view, R.id.main_btn_flash_open, "field 'mMainBtnFlashOpen'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFlashOpenBtnClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.main_btn_flash_open_bg, "field 'mMainBtnFlashOpenBg'");
    target.mMainBtnFlashOpenBg = finder.castView(view, R.id.main_btn_flash_open_bg, "field 'mMainBtnFlashOpenBg'");
    view = finder.findRequiredView(source, R.id.top_content_img, "field 'mTopContentImg'");
    target.mTopContentImg = finder.castView(view, R.id.top_content_img, "field 'mTopContentImg'");
    view = finder.findRequiredView(source, R.id.flash_slideview, "field 'mSlideView'");
    target.mSlideView = finder.castView(view, R.id.flash_slideview, "field 'mSlideView'");
    view = finder.findRequiredView(source, R.id.ad_star, "field 'mStarAdIcon' and method 'onClickAdStarBtn'");
    target.mStarAdIcon = finder.castView(view, R.id.ad_star, "field 'mStarAdIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickAdStarBtn();
      }
    });
    // The settings button is bound only for its click handler, so no field is assigned and unbind
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.setting_btn, "method 'onClickSettingBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClickSettingBtn();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mMainBtnFlashOpen = null;
    target.mMainBtnFlashOpenBg = null;
    target.mTopContentImg = null;
    target.mSlideView = null;
    target.mStarAdIcon = null;
  }
}
