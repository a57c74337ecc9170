package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.view.AvatarImageView;

/**
 * Views of the menu_item_basic layout, a merge layout: its root is the view it was inflated into
 * (a BasicMenuItem).
 */
public final class MenuItemBasicBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final AvatarImageView avatarEditor;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private MenuItemBasicBinding(@NonNull View rootView, @NonNull AvatarImageView avatarEditor,
      @NonNull ImageView icon, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.avatarEditor = avatarEditor;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /** A merge layout needs its parent: the views are added to it. */
  @NonNull
  public static MenuItemBasicBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    inflater.inflate(R.layout.menu_item_basic, parent);
    return bind(parent);
  }

  @NonNull
  public static MenuItemBasicBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.avatarEditor;
      AvatarImageView avatarEditor = ViewBindings.findChildViewById(rootView, id);
      if (avatarEditor == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new MenuItemBasicBinding(rootView, avatarEditor, icon, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
