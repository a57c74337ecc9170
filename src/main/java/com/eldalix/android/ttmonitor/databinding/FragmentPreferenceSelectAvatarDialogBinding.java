package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.eldalix.android.ttmonitor.R;

/** View binding of fragment_preference_select_avatar_dialog (as the build's binding generator writes it). */
public final class FragmentPreferenceSelectAvatarDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView avatarCollection;

  @NonNull
  public final Button createAvatarButton;

  @NonNull
  public final TextView title;

  private FragmentPreferenceSelectAvatarDialogBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView avatarCollection, @NonNull Button createAvatarButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.avatarCollection = avatarCollection;
    this.createAvatarButton = createAvatarButton;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreferenceSelectAvatarDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreferenceSelectAvatarDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_preference_select_avatar_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreferenceSelectAvatarDialogBinding bind(@NonNull View rootView) {
    return new FragmentPreferenceSelectAvatarDialogBinding((LinearLayout) rootView,
        rootView.findViewById(R.id.avatarCollection), rootView.findViewById(R.id.createAvatarButton),
        rootView.findViewById(R.id.title));
  }
}
