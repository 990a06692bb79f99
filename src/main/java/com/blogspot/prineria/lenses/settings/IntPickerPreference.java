/*
 * Provides a dialog preference for choosing a whole number with a NumberPicker bounded by min and
 * max from XML attributes (0 to 99 by default). onSetInitialValue loads and clamps the value and
 * shows it as the summary. Binding the dialog puts the value on the picker, and OK persists the
 * picked number as an int if the change listener accepts it. The picker's position is kept across
 * instance-state saves.
 */
package com.blogspot.prineria.lenses.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

public class IntPickerPreference extends DialogPreference {
  private static final String SUPER = "super";

  private static final String VALUE = "pickerValue";

  private static final String MIN = "min";
  private static final String MAX = "max";

  private static final int MIN_DEFAULT = 0;
  private static final int MAX_DEFAULT = 99;

  private int value;
  private int min = MIN_DEFAULT;
  private int max = MAX_DEFAULT ;

  private NumberPicker picker;

  public IntPickerPreference(Context c) {
    this(c, null);
  }

  public IntPickerPreference(Context c, AttributeSet attrs) {
    this(c, attrs, 0);
  }

  public IntPickerPreference(Context c, AttributeSet attrs, int defStyle) {
    super(c, attrs, defStyle);

    // Bounds come from attributes matched by bare name; Integer.valueOf throws on a non-numeric
    // value.
    for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
      String name = attrs.getAttributeName(i);
      String val = attrs.getAttributeValue(i);
      if (name.equals(MIN)) {
        min = Integer.valueOf(val);
      } else if (name.equals(MAX)) {
        max = Integer.valueOf(val);
      }
    }

    setPositiveButtonText(android.R.string.ok);
    setNegativeButtonText(android.R.string.cancel);
  }

  @Override
  protected View onCreateDialogView() {
    picker = new NumberPicker(getContext());
    // With these bounds on the picker, every value it returns lies in [min, max], so there is no
    // OK check.
    picker.setMinValue(min);
    picker.setMaxValue(max);
    // Keeps the picker's inner text field from taking focus, so values are chosen by scrolling
    // rather than typing.
    picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
    return picker;
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);

    picker.setValue(value);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      value = picker.getValue();

      setSummary(getSummary());
      if (callChangeListener(value)) {
        persistInt(value);
        notifyChanged();
      }
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray typedArray, int index){
    return typedArray.getString(index);
  }

  @Override
  protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
    if (restoreValue) {
      if (defaultValue == null) {
        value = getPersistedInt(0);
      } else {
        // When there is a default, the persisted value is read as a string with the default as its
        // fallback, then parsed.
        value = Integer.parseInt(getPersistedString((String) defaultValue));
      }
    } else {
      if (defaultValue == null) {
        value = 0;
      } else {
        value = Integer.parseInt((String) defaultValue);
      }
    }

    // Clamping ensures picker.setValue later gets an in-range value; for example, a default of -1
    // with min 0 becomes 0.
    normalizeValue();
    setSummary(getSummary());
  }

  @Override
  public CharSequence getSummary() {
    return "" + value;
  }

  private void normalizeValue() {
    if (value < min) {
      value = min;
    } else if (value > max) {
      value = max;
    }
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    if (picker != null) {
      bundle.putInt(VALUE, picker.getValue());
    }
    // The superclass state is wrapped under SUPER so that onRestoreInstanceState can cast the
    // state back to Bundle and unwrap it.
    bundle.putParcelable(SUPER, super.onSaveInstanceState());
    return bundle;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    Bundle savedInstanceState = (Bundle) state;
    super.onRestoreInstanceState(savedInstanceState.getParcelable(SUPER));
    if (picker != null) {
      // This restores the picker's unsaved position, not the stored value field.
      int value = savedInstanceState.getInt(VALUE);
      picker.setValue(value);
    }

  }
}
