package com.eldalix.android.ttmonitor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.eldalix.android.ttmonitor.R;
import com.eldalix.android.ttmonitor.view.VimeoPlayerWrapper;

public final class IncludeWhatsNewArticlesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnLearnMore;

  @NonNull
  public final VimeoPlayerWrapper section1Video;

  @NonNull
  public final VimeoPlayerWrapper section2Video;

  private IncludeWhatsNewArticlesBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnLearnMore, @NonNull VimeoPlayerWrapper section1Video,
      @NonNull VimeoPlayerWrapper section2Video) {
    this.rootView = rootView;
    this.btnLearnMore = btnLearnMore;
    this.section1Video = section1Video;
    this.section2Video = section2Video;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeWhatsNewArticlesBinding inflate(@NonNull LayoutInflater inflater) {
    return bind(inflater.inflate(R.layout.include_whats_new_articles, null, false));
  }

  @NonNull
  public static IncludeWhatsNewArticlesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnLearnMore;
      MaterialButton btnLearnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnLearnMore == null) {
        break missingId;
      }

      id = R.id.section1Video;
      VimeoPlayerWrapper section1Video = ViewBindings.findChildViewById(rootView, id);
      if (section1Video == null) {
        break missingId;
      }

      id = R.id.section2Video;
      VimeoPlayerWrapper section2Video = ViewBindings.findChildViewById(rootView, id);
      if (section2Video == null) {
        break missingId;
      }

      return new IncludeWhatsNewArticlesBinding((LinearLayout) rootView, btnLearnMore,
          section1Video, section2Video);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
