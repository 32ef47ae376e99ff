/*
 * Binds fragment_screen_slide_page: a RelativeLayout root with a LinearLayout caption container, a
 * caption text view and an image view. inflate always delegates to bind, which requires all three
 * children by id and returns a binding holding direct references to them, or throws naming the
 * first id it could not find.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

public final class FragmentScreenSlidePageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout captionContainer;

  @NonNull
  public final TextView screenCaption;

  @NonNull
  public final ImageView screenImage;

  private FragmentScreenSlidePageBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout captionContainer, @NonNull TextView screenCaption,
      @NonNull ImageView screenImage) {
    this.rootView = rootView;
    this.captionContainer = captionContainer;
    this.screenCaption = screenCaption;
    this.screenImage = screenImage;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentScreenSlidePageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentScreenSlidePageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself; addView below attaches it only on
    // request, and a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.fragment_screen_slide_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentScreenSlidePageBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Ordering matters only for the error message: with both captionContainer and screenImage
      // missing, the break happens at captionContainer and only that name is reported.
      id = R.id.captionContainer;
      LinearLayout captionContainer = ViewBindings.findChildViewById(rootView, id);
      if (captionContainer == null) {
        break missingId;
      }

      id = R.id.screenCaption;
      TextView screenCaption = ViewBindings.findChildViewById(rootView, id);
      if (screenCaption == null) {
        break missingId;
      }

      id = R.id.screenImage;
      ImageView screenImage = ViewBindings.findChildViewById(rootView, id);
      if (screenImage == null) {
        break missingId;
      }

      return new FragmentScreenSlidePageBinding((RelativeLayout) rootView, captionContainer,
          screenCaption, screenImage);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the exception text
    // names the layout id rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
