/*
 * Provides a dialog preference for editing a whole number typed into a numeric EditText, kept
 * within min and max read from XML attributes of those names (0 to 99 by default). The value is
 * clamped when loaded, shown as the summary, and persisted as an int after OK if the change
 * listener accepts it. While the dialog is open, a text watcher enables OK only for text that
 * parses to a number in range. The typed text and its selection are kept across instance-state
 * saves in a Bundle.
 */
package com.blogspot.prineria.lenses.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class EditIntPreference extends DialogPreference {
  private static final String SUPER = "super";
  private static final String EDIT_TEXT = "editText";
  private static final String EDIT_SELECTION_START = "editSelectionStart";
  private static final String EDIT_SELECTION_END = "editSelectionEnd";

  private static final String MIN = "min";
  private static final String MAX = "max";

  private static final int MIN_DEFAULT = 0;
  private static final int MAX_DEFAULT = 99;

  private int value;
  private int min = MIN_DEFAULT;
  private int max = MAX_DEFAULT;

  private EditText edit;

  public EditIntPreference(Context c) {
    this(c, null);
  }

  public EditIntPreference(Context c, AttributeSet attrs) {
    this(c, attrs, 0);
  }

  public EditIntPreference(Context c, AttributeSet attrs, int defStyle) {
    super(c, attrs, defStyle);

    // Attributes are matched by bare name, so min="1" or max="30" on the element set the bounds;
    // Integer.valueOf throws on a non-numeric value.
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
    edit = new EditText(getContext());
    edit.setInputType(InputType.TYPE_CLASS_NUMBER);
    return edit;
  }

  @Override
  protected void onBindDialogView(View view) {
    super.onBindDialogView(view);

    // The watcher is attached after this setText, so filling in the initial text does not run
    // updateOkButton.
    edit.setText(Integer.toString(value));

    edit.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        updateOkButton();
      }
    });
  }

  @Override
  protected void showDialog(Bundle state) {
    super.showDialog(state);
  }

  /** Ensure that button state is up to date. */
  public void updateOkButton() {
    // Text that does not parse, such as "" or "-", leaves n null and disables OK. With min 0 and
    // max 99, "42" enables OK and "100" disables it.
    Button btnOk = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
    String text = edit.getText().toString();

    Integer n = null;
    try {
      n = Integer.parseInt(text);
    } catch (Exception e) {
      // ignore
    }

    btnOk.setEnabled(n != null && n >= min && n <= max);
  }

  @Override
  protected void onDialogClosed(boolean positiveResult) {
    super.onDialogClosed(positiveResult);
    if (positiveResult) {
      String text = edit.getText().toString();

      try {
        value = Integer.parseInt(text);
      } catch (Exception e) {
        // Unparsable text becomes 0; after any edit, updateOkButton disables OK for such text.
        value = 0;
      }

      setSummary(getSummary());
      // value is already updated at this point, but it is stored and observers are told only if
      // the change listener accepts it.
      if (callChangeListener(value)) {
        persistInt(value);
        notifyChanged();
      }
    }
  }

  @Override
  protected Object onGetDefaultValue(TypedArray typedArray, int index){
    // The default arrives as a string and is parsed in onSetInitialValue.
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

    // Clamps the value into [min, max]; for example, a default of 120 with max 99 becomes 99.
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
    if (edit != null) {
      String editText = edit.getText().toString();
      int editSelectionStart = edit.getSelectionStart();
      int editSelectionEnd = edit.getSelectionEnd();
      bundle.putString(EDIT_TEXT, editText);
      bundle.putInt(EDIT_SELECTION_START, editSelectionStart);
      bundle.putInt(EDIT_SELECTION_END, editSelectionEnd);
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
    // Dialog contents are restored only when the EditText already exists.
    if (edit != null) {
      String editText = savedInstanceState.getString(EDIT_TEXT);
      int editSelectionStart = savedInstanceState.getInt(EDIT_SELECTION_START);
      int editSelectionEnd = savedInstanceState.getInt(EDIT_SELECTION_END);
      edit.setText(editText);
      edit.setSelection(editSelectionStart, editSelectionEnd);
    }

  }
}
