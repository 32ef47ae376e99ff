/*
 * Binds the views of the fragment_native_tasklist layout to typed final fields, so callers reach
 * them without repeated ID lookups. Either inflate overload builds the view tree and hands its
 * root to bind. bind finds every required child by ID, stops at the first absent one, and passes
 * all of them to the private constructor. bind can also be called directly on a tree inflated
 * elsewhere. The resulting object holds only view references and shares no state with other
 * instances, and getRoot returns the ScrollView at the top of the tree.
 */
package com.prinenor.indeemo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prinenor.indeemo.R;

/**
 * Every reference is assigned once in the constructor and never changed, so a binding describes
 * exactly one view tree; inflating again yields a new, separate binding.
 */
public final class FragmentNativeTasklistBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which narrows the ViewBinding return type from View
   * to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field below is non-null for any binding that exists, because bind throws before
   * construction if any lookup returns null.
   */
  @NonNull
  public final LinearLayout llDetailViews;

  @NonNull
  public final LinearLayout llTaskListEntries;

  @NonNull
  public final TextView tvCompletionMsgBottom;

  @NonNull
  public final TextView tvCompletionMsgTop;

  @NonNull
  public final TextView tvIntro;

  @NonNull
  public final TextView tvUploadIntroShowHide;

  @NonNull
  public final TextView tvUploadTips;

  @NonNull
  public final TextView tvUploadTipsShowHide;

  /**
   * The five fields typed as plain View accept a view of any class with the matching ID, whereas
   * the LinearLayout, TextView and WebView fields require the layout element to be that class or a
   * subclass.
   */
  @NonNull
  public final View viewComplMsgRedLineBottom;

  @NonNull
  public final View viewComplMsgRedLineTop;

  @NonNull
  public final View viewNoticeRedLine;

  @NonNull
  public final View viewPSRedLine;

  @NonNull
  public final View viewUploadIntroRedLine;

  @NonNull
  public final WebView wvCompletionMsgBottom;

  @NonNull
  public final WebView wvCompletionMsgTop;

  @NonNull
  public final WebView wvIntro;

  @NonNull
  public final WebView wvNotLinked;

  @NonNull
  public final WebView wvNotice;

  @NonNull
  public final WebView wvPS;

  @NonNull
  public final WebView wvUploadTips;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private FragmentNativeTasklistBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout llDetailViews, @NonNull LinearLayout llTaskListEntries,
      @NonNull TextView tvCompletionMsgBottom, @NonNull TextView tvCompletionMsgTop,
      @NonNull TextView tvIntro, @NonNull TextView tvUploadIntroShowHide,
      @NonNull TextView tvUploadTips, @NonNull TextView tvUploadTipsShowHide,
      @NonNull View viewComplMsgRedLineBottom, @NonNull View viewComplMsgRedLineTop,
      @NonNull View viewNoticeRedLine, @NonNull View viewPSRedLine,
      @NonNull View viewUploadIntroRedLine, @NonNull WebView wvCompletionMsgBottom,
      @NonNull WebView wvCompletionMsgTop, @NonNull WebView wvIntro, @NonNull WebView wvNotLinked,
      @NonNull WebView wvNotice, @NonNull WebView wvPS, @NonNull WebView wvUploadTips) {
    this.rootView = rootView;
    this.llDetailViews = llDetailViews;
    this.llTaskListEntries = llTaskListEntries;
    this.tvCompletionMsgBottom = tvCompletionMsgBottom;
    this.tvCompletionMsgTop = tvCompletionMsgTop;
    this.tvIntro = tvIntro;
    this.tvUploadIntroShowHide = tvUploadIntroShowHide;
    this.tvUploadTips = tvUploadTips;
    this.tvUploadTipsShowHide = tvUploadTipsShowHide;
    this.viewComplMsgRedLineBottom = viewComplMsgRedLineBottom;
    this.viewComplMsgRedLineTop = viewComplMsgRedLineTop;
    this.viewNoticeRedLine = viewNoticeRedLine;
    this.viewPSRedLine = viewPSRedLine;
    this.viewUploadIntroRedLine = viewUploadIntroRedLine;
    this.wvCompletionMsgBottom = wvCompletionMsgBottom;
    this.wvCompletionMsgTop = wvCompletionMsgTop;
    this.wvIntro = wvIntro;
    this.wvNotLinked = wvNotLinked;
    this.wvNotice = wvNotice;
    this.wvPS = wvPS;
    this.wvUploadTips = wvUploadTips;
  }

  /**
   * Returns the same object that was passed to bind, not a copy or a lookup result.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from a container and is not attached
   * anywhere until the caller adds it.
   */
  @NonNull
  public static FragmentNativeTasklistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and attaches by hand afterwards. This means bind
   * always receives the layout's own root rather than the parent, which is what inflate returns
   * when attaching. A non-null parent still lets the inflater build LayoutParams suited to that
   * parent. Passing attachToParent true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static FragmentNativeTasklistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_native_tasklist, parent, false);
    // The root is added before bind runs, so if bind throws, the partly usable tree remains
    // attached to parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required view among rootView's descendants in a fixed order, then constructs the
   * binding. The first ID whose lookup returns null stays in id, so the exception names only that
   * one. For example, if both tvIntro and wvPS were absent, the message reports tvIntro because it
   * is checked earlier. rootView must itself be a ScrollView, or the cast in the constructor call
   * throws ClassCastException.
   */
  @NonNull
  public static FragmentNativeTasklistBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // A break from inside this labelled block skips the return and falls through to the error
    // path, with id still holding the ID that failed.
    missingId: {
      id = R.id.llDetailViews;
      // The generic result is cast to the declared type on assignment. A view with this ID but of
      // an unrelated class therefore throws ClassCastException here instead of reaching the null
      // check.
      LinearLayout llDetailViews = ViewBindings.findChildViewById(rootView, id);
      if (llDetailViews == null) {
        break missingId;
      }

      id = R.id.llTaskListEntries;
      LinearLayout llTaskListEntries = ViewBindings.findChildViewById(rootView, id);
      if (llTaskListEntries == null) {
        break missingId;
      }

      id = R.id.tvCompletionMsgBottom;
      TextView tvCompletionMsgBottom = ViewBindings.findChildViewById(rootView, id);
      if (tvCompletionMsgBottom == null) {
        break missingId;
      }

      id = R.id.tvCompletionMsgTop;
      TextView tvCompletionMsgTop = ViewBindings.findChildViewById(rootView, id);
      if (tvCompletionMsgTop == null) {
        break missingId;
      }

      id = R.id.tvIntro;
      TextView tvIntro = ViewBindings.findChildViewById(rootView, id);
      if (tvIntro == null) {
        break missingId;
      }

      id = R.id.tvUploadIntroShowHide;
      TextView tvUploadIntroShowHide = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadIntroShowHide == null) {
        break missingId;
      }

      id = R.id.tvUploadTips;
      TextView tvUploadTips = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadTips == null) {
        break missingId;
      }

      id = R.id.tvUploadTipsShowHide;
      TextView tvUploadTipsShowHide = ViewBindings.findChildViewById(rootView, id);
      if (tvUploadTipsShowHide == null) {
        break missingId;
      }

      id = R.id.viewComplMsgRedLineBottom;
      View viewComplMsgRedLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewComplMsgRedLineBottom == null) {
        break missingId;
      }

      id = R.id.viewComplMsgRedLineTop;
      View viewComplMsgRedLineTop = ViewBindings.findChildViewById(rootView, id);
      if (viewComplMsgRedLineTop == null) {
        break missingId;
      }

      id = R.id.viewNoticeRedLine;
      View viewNoticeRedLine = ViewBindings.findChildViewById(rootView, id);
      if (viewNoticeRedLine == null) {
        break missingId;
      }

      id = R.id.viewPSRedLine;
      View viewPSRedLine = ViewBindings.findChildViewById(rootView, id);
      if (viewPSRedLine == null) {
        break missingId;
      }

      id = R.id.viewUploadIntroRedLine;
      View viewUploadIntroRedLine = ViewBindings.findChildViewById(rootView, id);
      if (viewUploadIntroRedLine == null) {
        break missingId;
      }

      id = R.id.wvCompletionMsgBottom;
      WebView wvCompletionMsgBottom = ViewBindings.findChildViewById(rootView, id);
      if (wvCompletionMsgBottom == null) {
        break missingId;
      }

      id = R.id.wvCompletionMsgTop;
      WebView wvCompletionMsgTop = ViewBindings.findChildViewById(rootView, id);
      if (wvCompletionMsgTop == null) {
        break missingId;
      }

      id = R.id.wvIntro;
      WebView wvIntro = ViewBindings.findChildViewById(rootView, id);
      if (wvIntro == null) {
        break missingId;
      }

      id = R.id.wvNotLinked;
      WebView wvNotLinked = ViewBindings.findChildViewById(rootView, id);
      if (wvNotLinked == null) {
        break missingId;
      }

      id = R.id.wvNotice;
      WebView wvNotice = ViewBindings.findChildViewById(rootView, id);
      if (wvNotice == null) {
        break missingId;
      }

      id = R.id.wvPS;
      WebView wvPS = ViewBindings.findChildViewById(rootView, id);
      if (wvPS == null) {
        break missingId;
      }

      id = R.id.wvUploadTips;
      WebView wvUploadTips = ViewBindings.findChildViewById(rootView, id);
      if (wvUploadTips == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null.
      return new FragmentNativeTasklistBinding((ScrollView) rootView, llDetailViews,
          llTaskListEntries, tvCompletionMsgBottom, tvCompletionMsgTop, tvIntro,
          tvUploadIntroShowHide, tvUploadTips, tvUploadTipsShowHide, viewComplMsgRedLineBottom,
          viewComplMsgRedLineTop, viewNoticeRedLine, viewPSRedLine, viewUploadIntroRedLine,
          wvCompletionMsgBottom, wvCompletionMsgTop, wvIntro, wvNotLinked, wvNotice, wvPS,
          wvUploadTips);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for a readable
    // message, and throws Resources.NotFoundException if the ID is not in rootView's resources.
    // The String may share the label's name because Java keeps labels and variables in separate
    // namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the absence as a NullPointerException, since the binding cannot honour its non-null
    // fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
