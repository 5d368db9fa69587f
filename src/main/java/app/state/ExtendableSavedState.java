/*
 * Saves a view's parent state together with a map from string keys to Bundles, so both survive
 * being written to a Parcel. writeToParcel writes the parent state, then a count, then the keys as
 * a string array, then the bundles as a typed array. The parcel constructor reads them back in
 * that same order and rebuilds the map. CREATOR sends both createFromParcel variants to that
 * constructor, passing null when no class loader is given.
 */
package app.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

import app.util.StringBuilderUtil;

public class ExtendableSavedState extends AbsSavedState {
   public static final Parcelable.Creator<ExtendableSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ExtendableSavedState>() {
      public ExtendableSavedState createFromParcel(Parcel parcel) {
         return new ExtendableSavedState(parcel, null);
      }

      public ExtendableSavedState createFromParcel(Parcel parcel, ClassLoader loader) {
         return new ExtendableSavedState(parcel, loader);
      }

      public ExtendableSavedState[] newArray(int size) {
         return new ExtendableSavedState[size];
      }
   };
   /**
    * Public and mutable; an empty map round-trips as a count of 0 with two empty arrays.
    */
   public final SimpleArrayMap<String, Bundle> states;

   ExtendableSavedState(Parcel parcel, ClassLoader loader) {
      super(parcel, loader);
      // The count must come first, because both array reads below fill arrays made at exactly that
      // length.
      int count = parcel.readInt();
      String[] keys = new String[count];
      parcel.readStringArray(keys);
      Bundle[] bundles = new Bundle[count];
      parcel.readTypedArray(bundles, Bundle.CREATOR);
      this.states = new SimpleArrayMap<>(count);

      // Keys and bundles pair up by position, so the key at index 0 goes with the bundle at index
      // 0.
      for(int index = 0; index < count; ++index) {
         this.states.put(keys[index], bundles[index]);
      }

   }

   public ExtendableSavedState(Parcelable superState) {
      super(superState);
      this.states = new SimpleArrayMap<>();
   }

   public String toString() {
      StringBuilder builder = StringBuilderUtil.withPrefix("ExtendableSavedState{");
      builder.append(Integer.toHexString(System.identityHashCode(this)));
      builder.append(" states=");
      builder.append(this.states);
      builder.append("}");
      return builder.toString();
   }

   public void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      int size = this.states.size();
      parcel.writeInt(size);
      String[] keys = new String[size];
      Bundle[] bundles = new Bundle[size];

      // keyAt and valueAt use the same index, which keeps each key in the same position as its
      // bundle for the reader.
      for(int index = 0; index < size; ++index) {
         keys[index] = this.states.keyAt(index);
         bundles[index] = this.states.valueAt(index);
      }

      parcel.writeStringArray(keys);
      parcel.writeTypedArray(bundles, 0);
   }
}
