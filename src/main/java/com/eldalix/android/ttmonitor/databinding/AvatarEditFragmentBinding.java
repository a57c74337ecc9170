package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.ui.views.SwitchBar;
import com.eldalix.android.ttmonitor.view.AvatarImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/** View binding of avatar_edit_fragment (as the build's binding generator writes it). */
public final class AvatarEditFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final IncludeToolbarWhiteBinding toolbar;

  @NonNull
  public final IncludeAvatarPreviewBinding includeAvatarPreview;

  @NonNull
  public final View bgAppearance;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final SwitchBar switchBar;

  @NonNull
  public final View switchBarTapArea1;

  @NonNull
  public final View switchBarTapArea2;

  @NonNull
  public final AvatarImageView avatarImageView;

  @NonNull
  public final Button btnPickImage;

  @NonNull
  public final TextInputLayout textInputLayoutName;

  @NonNull
  public final TextInputEditText etName;

  @NonNull
  public final TextInputLayout textInputLayoutBirthday;

  @NonNull
  public final TextInputEditText etBirthday;

  @NonNull
  public final TextInputLayout textInputLayoutSex;

  @NonNull
  public final TextInputEditText etSex;

  @NonNull
  public final TextInputLayout textInputLayoutBreed;

  @NonNull
  public final TextInputEditText etBreed;

  @NonNull
  public final Button btnDelete;

  private AvatarEditFragmentBinding(@NonNull LinearLayout rootView, @NonNull IncludeToolbarWhiteBinding toolbar, @NonNull IncludeAvatarPreviewBinding includeAvatarPreview, @NonNull View bgAppearance, @NonNull ImageView ivEdit, @NonNull SwitchBar switchBar, @NonNull View switchBarTapArea1, @NonNull View switchBarTapArea2, @NonNull AvatarImageView avatarImageView, @NonNull Button btnPickImage, @NonNull TextInputLayout textInputLayoutName, @NonNull TextInputEditText etName, @NonNull TextInputLayout textInputLayoutBirthday, @NonNull TextInputEditText etBirthday, @NonNull TextInputLayout textInputLayoutSex, @NonNull TextInputEditText etSex, @NonNull TextInputLayout textInputLayoutBreed, @NonNull TextInputEditText etBreed, @NonNull Button btnDelete) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.includeAvatarPreview = includeAvatarPreview;
    this.bgAppearance = bgAppearance;
    this.ivEdit = ivEdit;
    this.switchBar = switchBar;
    this.switchBarTapArea1 = switchBarTapArea1;
    this.switchBarTapArea2 = switchBarTapArea2;
    this.avatarImageView = avatarImageView;
    this.btnPickImage = btnPickImage;
    this.textInputLayoutName = textInputLayoutName;
    this.etName = etName;
    this.textInputLayoutBirthday = textInputLayoutBirthday;
    this.etBirthday = etBirthday;
    this.textInputLayoutSex = textInputLayoutSex;
    this.etSex = etSex;
    this.textInputLayoutBreed = textInputLayoutBreed;
    this.etBreed = etBreed;
    this.btnDelete = btnDelete;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AvatarEditFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AvatarEditFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.avatar_edit_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AvatarEditFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.toolbar;
      View toolbar_ = ViewBindings.findChildViewById(rootView, id);
      if (toolbar_ == null) {
        break missingId;
      }
      IncludeToolbarWhiteBinding toolbar = IncludeToolbarWhiteBinding.bind(toolbar_);

      id = R.id.includeAvatarPreview;
      View includeAvatarPreview_ = ViewBindings.findChildViewById(rootView, id);
      if (includeAvatarPreview_ == null) {
        break missingId;
      }
      IncludeAvatarPreviewBinding includeAvatarPreview = IncludeAvatarPreviewBinding.bind(includeAvatarPreview_);

      id = R.id.bgAppearance;
      View bgAppearance = ViewBindings.findChildViewById(rootView, id);
      if (bgAppearance == null) {
        break missingId;
      }

      id = R.id.ivEdit;
      ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.switchBar;
      SwitchBar switchBar = ViewBindings.findChildViewById(rootView, id);
      if (switchBar == null) {
        break missingId;
      }

      id = R.id.switchBarTapArea1;
      View switchBarTapArea1 = ViewBindings.findChildViewById(rootView, id);
      if (switchBarTapArea1 == null) {
        break missingId;
      }

      id = R.id.switchBarTapArea2;
      View switchBarTapArea2 = ViewBindings.findChildViewById(rootView, id);
      if (switchBarTapArea2 == null) {
        break missingId;
      }

      id = R.id.avatarImageView;
      AvatarImageView avatarImageView = ViewBindings.findChildViewById(rootView, id);
      if (avatarImageView == null) {
        break missingId;
      }

      id = R.id.btnPickImage;
      Button btnPickImage = ViewBindings.findChildViewById(rootView, id);
      if (btnPickImage == null) {
        break missingId;
      }

      id = R.id.textInputLayoutName;
      TextInputLayout textInputLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutName == null) {
        break missingId;
      }

      id = R.id.etName;
      TextInputEditText etName = ViewBindings.findChildViewById(rootView, id);
      if (etName == null) {
        break missingId;
      }

      id = R.id.textInputLayoutBirthday;
      TextInputLayout textInputLayoutBirthday = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutBirthday == null) {
        break missingId;
      }

      id = R.id.etBirthday;
      TextInputEditText etBirthday = ViewBindings.findChildViewById(rootView, id);
      if (etBirthday == null) {
        break missingId;
      }

      id = R.id.textInputLayoutSex;
      TextInputLayout textInputLayoutSex = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutSex == null) {
        break missingId;
      }

      id = R.id.etSex;
      TextInputEditText etSex = ViewBindings.findChildViewById(rootView, id);
      if (etSex == null) {
        break missingId;
      }

      id = R.id.textInputLayoutBreed;
      TextInputLayout textInputLayoutBreed = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayoutBreed == null) {
        break missingId;
      }

      id = R.id.etBreed;
      TextInputEditText etBreed = ViewBindings.findChildViewById(rootView, id);
      if (etBreed == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      return new AvatarEditFragmentBinding((LinearLayout) rootView, toolbar, includeAvatarPreview, bgAppearance, ivEdit, switchBar, switchBarTapArea1, switchBarTapArea2, avatarImageView, btnPickImage, textInputLayoutName, etName, textInputLayoutBirthday, etBirthday, textInputLayoutSex, etSex, textInputLayoutBreed, etBreed, btnDelete);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
