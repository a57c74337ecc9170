package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.eldalix.android.ttmonitor.R;

public final class FragmentWhatsNewDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnLike;

  @NonNull
  public final IncludeWhatsNewArticlesBinding includeArticles;

  @NonNull
  public final ProgressBar progressLikeCount;

  @NonNull
  public final ToolbarWhiteBinding toolbar;

  @NonNull
  public final TextView txtLikeCount;

  private FragmentWhatsNewDialogBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnLike, @NonNull IncludeWhatsNewArticlesBinding includeArticles,
      @NonNull ProgressBar progressLikeCount, @NonNull ToolbarWhiteBinding toolbar,
      @NonNull TextView txtLikeCount) {
    this.rootView = rootView;
    this.btnLike = btnLike;
    this.includeArticles = includeArticles;
    this.progressLikeCount = progressLikeCount;
    this.toolbar = toolbar;
    this.txtLikeCount = txtLikeCount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWhatsNewDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.fragment_whats_new_dialog, null, false));
  }

  @NonNull
  public static FragmentWhatsNewDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnLike;
      MaterialButton btnLike = ViewBindings.findChildViewById(rootView, id);
      if (btnLike == null) {
        break missingId;
      }

      id = R.id.includeArticles;
      View includeArticles = ViewBindings.findChildViewById(rootView, id);
      if (includeArticles == null) {
        break missingId;
      }
      IncludeWhatsNewArticlesBinding binding_includeArticles = IncludeWhatsNewArticlesBinding.bind(includeArticles);

      id = R.id.progressLikeCount;
      ProgressBar progressLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (progressLikeCount == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      ToolbarWhiteBinding binding_toolbar = ToolbarWhiteBinding.bind(toolbar);

      id = R.id.txtLikeCount;
      TextView txtLikeCount = ViewBindings.findChildViewById(rootView, id);
      if (txtLikeCount == null) {
        break missingId;
      }

      return new FragmentWhatsNewDialogBinding((LinearLayout) rootView, btnLike,
          binding_includeArticles, progressLikeCount, binding_toolbar, txtLikeCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
