/*
 * Binds the color picker dialog layout. inflate builds the tree from R.layout.dialog_color_picker
 * against an optional parent and attaches it if asked. bind then resolves nineteen child ids in a
 * fixed order and wraps them with the FrameLayout root. Lookup stops at the first absent id and
 * throws with that id's resource name, so a successful result always has every listed view
 * present. Exposed children are public final fields filled once by the private constructor.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welnolix.background.remover.R;
import com.welnolix.background.remover.widget.colorPicker.CircleHueView;
import com.welnolix.background.remover.widget.colorPicker.ColorSeekBar;

public final class DialogColorPickerBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout containerView;

  @NonNull
  public final CircleHueView hueView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivDone;

  @NonNull
  public final ColorSeekBar sbV;

  @NonNull
  public final LinearLayout tabColorPanel;

  @NonNull
  public final TextView tvColorStr;

  /**
   * Called only from bind after every lookup passed, so none of its arguments is null.
   */
  private DialogColorPickerBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout containerView, @NonNull CircleHueView hueView,
      @NonNull ImageView ivClose, @NonNull ImageView ivDone,
      @NonNull LinearLayout rgColorType, @NonNull ColorSeekBar sbColor1,
      @NonNull ColorSeekBar sbColor2, @NonNull ColorSeekBar sbColor3, @NonNull ColorSeekBar sbV,
      @NonNull LinearLayout tabColorPanel, @NonNull TextView tvColor1, @NonNull TextView tvColor2,
      @NonNull TextView tvColor3, @NonNull TextView tvColorStr, @NonNull TextView tvHsl,
      @NonNull TextView tvNum1, @NonNull TextView tvNum2, @NonNull TextView tvNum3,
      @NonNull TextView tvRgb) {
    this.rootView = rootView;
    this.containerView = containerView;
    this.hueView = hueView;
    this.ivClose = ivClose;
    this.ivDone = ivDone;
    this.sbV = sbV;
    this.tabColorPanel = tabColorPanel;
    this.tvColorStr = tvColorStr;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false, so the root gets LayoutParams generated from
    // that parent's type while attaching stays under this method's control.
    View root = inflater.inflate(R.layout.dialog_color_picker, parent, false);
    // Attaching is done by addView after inflation. attachToParent true with a null parent throws
    // NullPointerException here, so a parent is required whenever attaching.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the inflated root whether or not it was attached, so the returned binding's
    // getRoot is that view, not the parent.
    return bind(root);
  }

  @NonNull
  private static DialogColorPickerBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // id is set before each findViewById, so after a break it names the lookup that returned null.
    // For example, if tv_num_2 is absent, sixteen lookups succeed and the seventeenth breaks with
    // id equal to R.id.tv_num_2.
    missingId: {
      id = R.id.containerView;
      LinearLayout containerView = rootView.findViewById(R.id.containerView);
      if (containerView == null) {
        break missingId;
      }

      id = R.id.hueView;
      CircleHueView hueView = rootView.findViewById(R.id.hueView);
      if (hueView == null) {
        break missingId;
      }

      id = R.id.ivClose;
      ImageView ivClose = rootView.findViewById(R.id.ivClose);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.ivDone;
      ImageView ivDone = rootView.findViewById(R.id.ivDone);
      if (ivDone == null) {
        break missingId;
      }

      // XML ids here mix snake_case and camelCase, and each local keeps a camelCase form:
      // rg_color_type is held as rgColorType and tvHSL as tvHsl.
      id = R.id.rg_color_type;
      LinearLayout rgColorType = rootView.findViewById(R.id.rg_color_type);
      if (rgColorType == null) {
        break missingId;
      }

      id = R.id.sb_color_1;
      ColorSeekBar sbColor1 = rootView.findViewById(R.id.sb_color_1);
      if (sbColor1 == null) {
        break missingId;
      }

      id = R.id.sb_color_2;
      ColorSeekBar sbColor2 = rootView.findViewById(R.id.sb_color_2);
      if (sbColor2 == null) {
        break missingId;
      }

      id = R.id.sb_color_3;
      ColorSeekBar sbColor3 = rootView.findViewById(R.id.sb_color_3);
      if (sbColor3 == null) {
        break missingId;
      }

      id = R.id.sbV;
      ColorSeekBar sbV = rootView.findViewById(R.id.sbV);
      if (sbV == null) {
        break missingId;
      }

      id = R.id.tab_color_panel;
      LinearLayout tabColorPanel = rootView.findViewById(R.id.tab_color_panel);
      if (tabColorPanel == null) {
        break missingId;
      }

      id = R.id.tv_color_1;
      TextView tvColor1 = rootView.findViewById(R.id.tv_color_1);
      if (tvColor1 == null) {
        break missingId;
      }

      id = R.id.tv_color_2;
      TextView tvColor2 = rootView.findViewById(R.id.tv_color_2);
      if (tvColor2 == null) {
        break missingId;
      }

      id = R.id.tv_color_3;
      TextView tvColor3 = rootView.findViewById(R.id.tv_color_3);
      if (tvColor3 == null) {
        break missingId;
      }

      id = R.id.tvColorStr;
      TextView tvColorStr = rootView.findViewById(R.id.tvColorStr);
      if (tvColorStr == null) {
        break missingId;
      }

      id = R.id.tvHSL;
      TextView tvHsl = rootView.findViewById(R.id.tvHSL);
      if (tvHsl == null) {
        break missingId;
      }

      id = R.id.tv_num_1;
      TextView tvNum1 = rootView.findViewById(R.id.tv_num_1);
      if (tvNum1 == null) {
        break missingId;
      }

      id = R.id.tv_num_2;
      TextView tvNum2 = rootView.findViewById(R.id.tv_num_2);
      if (tvNum2 == null) {
        break missingId;
      }

      id = R.id.tv_num_3;
      TextView tvNum3 = rootView.findViewById(R.id.tv_num_3);
      if (tvNum3 == null) {
        break missingId;
      }

      id = R.id.tvRGB;
      TextView tvRgb = rootView.findViewById(R.id.tvRGB);
      if (tvRgb == null) {
        break missingId;
      }

      // The cast needs the layout's root element to be a FrameLayout or a subclass. Otherwise
      // ClassCastException is thrown even though all nineteen lookups passed.
      return new DialogColorPickerBinding((FrameLayout) rootView, containerView, hueView, ivClose,
          ivDone, rgColorType, sbColor1, sbColor2, sbColor3, sbV, tabColorPanel, tvColor1,
          tvColor2, tvColor3, tvColorStr, tvHsl, tvNum1, tvNum2, tvNum3, tvRgb);
    }
    // The failure message carries the entry name from getResourceName, for example ending in
    // id/sb_color_3, not the numeric id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
