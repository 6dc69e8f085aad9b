/*
 * Connects SettingsDialog's three check boxes and two buttons to its fields and handler methods,
 * and undoes this on unbind. The one-argument constructor looks views up in the dialog window's
 * decor view, so the content view must already be set. Each view is kept in a field so unbind can
 * remove its listener. After unbind, the dialog's check-box fields are null.
 */
package kgk.tracker.presentation.view.dialog;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import kgk.tracker.R;

public final class SettingsDialog_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which lets a second unbind call detect the repeat and throw.
   */
  private SettingsDialog target;

  private View accelerometerCheckBoxView;
  private View switchButtonCheckBoxView;
  private View orderFieldCheckBoxView;
  private View okButtonView;
  private View cancelButtonView;

  public SettingsDialog_ViewBinding(SettingsDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  public SettingsDialog_ViewBinding(final SettingsDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the description string
    // only names the field and method in that error. castView then checks that the view really is
    // a CheckBox.
    view = Utils.findRequiredView(source, R.id.settingsDialog_accelerometerCheckBox, "field 'accelerometerCheckBox' and method 'onCheckedAccelerometerCheckBox'");
    target.accelerometerCheckBox = Utils.castView(view, R.id.settingsDialog_accelerometerCheckBox, "field 'accelerometerCheckBox'", CheckBox.class);
    accelerometerCheckBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedAccelerometerCheckBox(p1);
        }
      });
    view = Utils.findRequiredView(source, R.id.settingsDialog_switchButtonCheckBox, "field 'switchButtonCheckBox' and method 'onCheckedSwitchButtonCheckBox'");
    target.switchButtonCheckBox = Utils.castView(view, R.id.settingsDialog_switchButtonCheckBox, "field 'switchButtonCheckBox'", CheckBox.class);
    switchButtonCheckBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedSwitchButtonCheckBox(p1);
        }
      });
    view = Utils.findRequiredView(source, R.id.settingsDialog_orderFieldCheckBox, "field 'orederFieldCheckBox' and method 'onCheckedOrderFieldCheckBox'");
    target.orederFieldCheckBox = Utils.castView(view, R.id.settingsDialog_orderFieldCheckBox, "field 'orederFieldCheckBox'", CheckBox.class);
    orderFieldCheckBoxView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.onCheckedOrderFieldCheckBox(p1);
        }
      });
    view = Utils.findRequiredView(source, R.id.settingsDialog_okButton, "method 'onClickOkButton'");
    okButtonView = view;
    // DebouncingOnClickListener drops clicks on any debounced button until its posted reset runs
    // on the main thread, so a fast double tap on OK calls onClickOkButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOkButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.settingsDialog_cancelButton, "method 'onClickCancelButton'");
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancelButton();
      }
    });
  }

  @Override
  public void unbind() {
    SettingsDialog target = this.target;
    // Target is cleared before anything else, so a second call finds null and throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accelerometerCheckBox = null;
    target.switchButtonCheckBox = null;
    target.orederFieldCheckBox = null;

    ((CompoundButton) accelerometerCheckBoxView).setOnCheckedChangeListener(null);
    accelerometerCheckBoxView = null;
    ((CompoundButton) switchButtonCheckBoxView).setOnCheckedChangeListener(null);
    switchButtonCheckBoxView = null;
    ((CompoundButton) orderFieldCheckBoxView).setOnCheckedChangeListener(null);
    orderFieldCheckBoxView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
  }
}
