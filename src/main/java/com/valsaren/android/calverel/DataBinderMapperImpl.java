/*
 * Maps layout resource IDs to generated data-binding classes. A static table gives each of six
 * layouts a local number. getDataBinder looks that number up, requires the root view's tag to
 * equal the layout's expected tag string, and constructs the matching binding. An unknown layout
 * returns null, a known layout whose view has no tag throws RuntimeException, and a mismatched tag
 * throws IllegalArgumentException. collectDependencies adds the data binding library's
 * base-adapters mapper to the lookup chain.
 */
package com.valsaren.android.calverel;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import app.resources2.LayoutRes;

import app.ui.binding.BackgroundRecordingPermissionsBindingImpl;
import app.ui.binding.OnboardingDevicePlacementBindingImpl;
import binding.OnboardingPermissionsBindingImpl;
import binding.OnboardingTermsOfUseBindingImpl;
import app.ui.binding.MediaLocationBindingImpl;
import binding.OnboardingWelcomeBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * stands for "not a layout handled here".
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(6);

  static {
    layoutIds.put(LayoutRes.fragment_background_recording_permissions, 1);
    layoutIds.put(LayoutRes.fragment_media_location, 2);
    layoutIds.put(LayoutRes.fragment_onboarding_device_placement, 3);
    layoutIds.put(LayoutRes.fragment_onboarding_permissions, 4);
    layoutIds.put(LayoutRes.fragment_onboarding_terms_of_use, 5);
    layoutIds.put(LayoutRes.fragment_onboarding_welcome, 6);
  }

  @Override
  public List collectDependencies() {
    ArrayList list = new ArrayList(1);
    list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return list;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0, which skips the whole block and falls through to return null.
    int id = layoutIds.get(layoutId);
    if(id > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // For example, a layoutId of fragment_media_location maps to 2. Its root view must then
      // carry the tag "layout/fragment_media_location_0" to produce a MediaLocationBindingImpl.
      switch(id) {
        case  1: {
          if("layout/fragment_background_recording_permissions_0".equals(tag)) {
            return new BackgroundRecordingPermissionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_background_recording_permissions is invalid. Received: " + tag);
        }
        case  2: {
          if("layout/fragment_media_location_0".equals(tag)) {
            return new MediaLocationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_media_location is invalid. Received: " + tag);
        }
        case  3: {
          if("layout/fragment_onboarding_device_placement_0".equals(tag)) {
            return new OnboardingDevicePlacementBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_device_placement is invalid. Received: " + tag);
        }
        case  4: {
          if("layout/fragment_onboarding_permissions_0".equals(tag)) {
            return new OnboardingPermissionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_permissions is invalid. Received: " + tag);
        }
        case  5: {
          if("layout/fragment_onboarding_terms_of_use_0".equals(tag)) {
            return new OnboardingTermsOfUseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_terms_of_use is invalid. Received: " + tag);
        }
        case  6: {
          if("layout/fragment_onboarding_welcome_0".equals(tag)) {
            return new OnboardingWelcomeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_onboarding_welcome is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int id = layoutIds.get(layoutId);
    if(id > 0) {
      final Object tag = (views[0]).getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

}
