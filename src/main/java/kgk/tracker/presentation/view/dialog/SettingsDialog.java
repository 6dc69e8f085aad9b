/*
 * Runs a settings dialog with three check boxes and OK and Cancel buttons, as a passive view for
 * SettingsPresenter. Call setPresenter before the dialog is created, because onCreate asks the
 * presenter for the initial state right away. The presenter sends values back through the show
 * methods, and each check-box toggle or button press is passed to it. When the dialog leaves the
 * window, the presenter is told and the reference is dropped.
 */
package kgk.tracker.presentation.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import kgk.tracker.R;
import kgk.tracker.presentation.presenter.SettingsPresenter;

public final class SettingsDialog extends Dialog {

    /**
     * Null until setPresenter is called, and null again after onDetachedFromWindow; onCreate and
     * every handler below dereference it.
     */
    private SettingsPresenter presenter;

    @BindView(R.id.settingsDialog_accelerometerCheckBox)
    CheckBox accelerometerCheckBox;
    @BindView(R.id.settingsDialog_switchButtonCheckBox)
    CheckBox switchButtonCheckBox;
    @BindView(R.id.settingsDialog_orderFieldCheckBox)
    CheckBox orederFieldCheckBox;

    public SettingsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_settings);
        // Binding must follow setContentView, since views are looked up in the window's decor
        // view. It must also precede onDialogReady, so the check boxes exist when the presenter
        // fills them.
        ButterKnife.bind(this);
        setTitle(R.string.settings_label);
        // Back presses and outside taps cannot close the dialog, so closing goes through the OK
        // and Cancel handlers, which hand off to the presenter.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        presenter.onDialogReady();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.detachDialog();
        presenter = null;
    }

    public void setPresenter(SettingsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * CompoundButton.setChecked fires the bound change listener when the state actually changes,
     * so showing a value here also reports it back to the presenter.
     */
    public void showAccelerometerMovementDetectionStatus(boolean isEnabled) {
        accelerometerCheckBox.setChecked(isEnabled);
    }

    public void showSwitchButtonDisplayStatus(boolean visible) {
        switchButtonCheckBox.setChecked(visible);
    }

    public void showOrderFieldDisplayStatus(boolean visible) {
        orederFieldCheckBox.setChecked(visible);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void restartApp() {
        Intent mStartActivity = Intent.makeRestartActivityTask(getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName()).getComponent());
        getContext().startActivity(mStartActivity);
        System.exit(0);
    }

    @OnCheckedChanged(R.id.settingsDialog_accelerometerCheckBox)
    void onCheckedAccelerometerCheckBox(boolean checked) {
        presenter.onAccelerometerMovementDetectionStatusChanged(checked);
    }

    @OnCheckedChanged(R.id.settingsDialog_switchButtonCheckBox)
    void onCheckedSwitchButtonCheckBox(boolean checked) {
        presenter.onSwitchButtonDisplayStatusChanged(checked);
    }

    @OnCheckedChanged(R.id.settingsDialog_orderFieldCheckBox)
    void onCheckedOrderFieldCheckBox(boolean checked) {
        presenter.onOrderFieldDisplayStatusChanged(checked);
    }

    @OnClick(R.id.settingsDialog_okButton)
    void onClickOkButton() {
        presenter.onClickOkButton();
    }

    @OnClick(R.id.settingsDialog_cancelButton)
    void onClickCancelButton() {
        presenter.onClickCancelButton();
    }
}
