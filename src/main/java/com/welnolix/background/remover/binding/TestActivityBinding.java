/*
 * Binds the test screen layout R.layout.activity_test, exposing its RelativeLayout root and the
 * one Button found by id gaGenerator. inflate builds the tree with no parent, and bind throws a
 * NullPointerException naming gaGenerator if it is absent.
 */
package com.welnolix.background.remover.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.welnolix.background.remover.R;

public final class TestActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button gaGenerator;

  private TestActivityBinding(@NonNull RelativeLayout rootView, @NonNull Button gaGenerator) {
    this.rootView = rootView;
    this.gaGenerator = gaGenerator;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TestActivityBinding inflate(@NonNull LayoutInflater inflater) {
    View root = inflater.inflate(R.layout.activity_test, null, false);
    return bind(root);
  }

  @NonNull
  private static TestActivityBinding bind(@NonNull View rootView) {
    // A missing required view breaks out to the error below.
    int id;
    missingId: {
      id = R.id.gaGenerator;
      Button gaGenerator = rootView.findViewById(R.id.gaGenerator);
      if (gaGenerator == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout, else ClassCastException is
      // thrown.
      return new TestActivityBinding((RelativeLayout) rootView, gaGenerator);
    }
    // id can only hold R.id.gaGenerator here, since it is the sole lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
