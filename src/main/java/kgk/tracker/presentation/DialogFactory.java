/*
 * Builds two input dialogs that report what the user entered through the default EventBus rather
 * than acting on it. Each inflates its layout with the application context, wraps it in an
 * AlertDialog built on the given activity, and posts an event from the OK handler; Cancel only
 * dismisses. The dialogs are returned unshown, so the caller must call show. The storage dialog
 * reads the current day limit once when it is built and shows it as the field's hint.
 */
package kgk.tracker.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import kgk.tracker.R;
import kgk.tracker.core.MainApp;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.persistence.settingsstorage.SettingsStorage;
import kgk.tracker.presentation.model.MaxStoringPeriodInDaysSetEvent;
import kgk.tracker.presentation.model.PasswordEnteredEvent;
import kgk.tracker.presentation.model.PasswordOperation;

import org.greenrobot.eventbus.EventBus;

import static kgk.tracker.persistence.settingsstorage.SettingsConstants.MAX_STORING_LIMIT_IN_DAYS;
import static kgk.tracker.persistence.settingsstorage.SettingsConstants.MAX_STORING_LIMIT_IN_DAYS_DEFAULT_VALUE;

public class DialogFactory {
    public static AlertDialog providePasswordDialog(Activity activity, final PasswordOperation passwordOperation) {
        Context context = MainApp.getAppContext();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null root means the layout is inflated without parent layout parameters; setView
        // supplies the parent.
        View dialogLayout = layoutInflater.inflate(R.layout.dialog_password, null);

        final EditText passwordEditText = dialogLayout.findViewById(R.id.passwordEditText);

        AlertDialog passwordDialog = new AlertDialog.Builder(activity)
                .setView(dialogLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        // The text is read when OK is pressed, not when the dialog is built.
                        String enteredPassword = passwordEditText.getText().toString();
                        PasswordEnteredEvent passwordEnteredEvent = new PasswordEnteredEvent();
                        passwordEnteredEvent.setPassword(enteredPassword);
                        // The dialog does not check the password; the event's subscriber decides
                        // what the operation means.
                        passwordEnteredEvent.setPasswordOperation(passwordOperation);

                        EventBus.getDefault().post(passwordEnteredEvent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return passwordDialog;
    }

    public static AlertDialog provideStorageSettingsDialog(Activity activity) {
        final SettingsStorage settingsStorage = PersistenceFactory.provideSettingsStorage();

        Context context = MainApp.getAppContext();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = layoutInflater.inflate(R.layout.dialog_storage_settings, null);

        final EditText maxStoringPeriodInDaysEditText = dialogLayout.findViewById(R.id.maxStoringPeriodInDaysEditText);
        // Falls back to 31 days when no limit has been saved.
        int maxStoringPeriodInDays = settingsStorage.loadSettingAsInt(MAX_STORING_LIMIT_IN_DAYS, MAX_STORING_LIMIT_IN_DAYS_DEFAULT_VALUE);

        //Значение текущего периода сообщается пользователю в поле ввода
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(context.getString(R.string.current_value));
        stringBuilder.append(" ");
        stringBuilder.append(maxStoringPeriodInDays);
        // The hint is the localized current-value label, a space, then the number, e.g. the label
        // followed by " 31" on first use.
        maxStoringPeriodInDaysEditText.setHint(stringBuilder.toString());

        AlertDialog storageSettingsDialog = new AlertDialog.Builder(activity)
                .setView(dialogLayout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                        String maxStoringPeriodInDaysFromEditText = maxStoringPeriodInDaysEditText.getText().toString();

                        int maxStoringPeriodInDays;
                        // An empty field returns without posting, so pressing OK on a blank field
                        // leaves the setting unchanged.
                        if (maxStoringPeriodInDaysFromEditText.isEmpty() == false) {
                            try {
                                // Zero and negative numbers parse and are posted as they are, e.g.
                                // "-5" gives -5; any text parseInt rejects takes the catch branch.
                                maxStoringPeriodInDays = Integer.parseInt(maxStoringPeriodInDaysFromEditText);
                            } catch (NumberFormatException e) {
                                // Too many digits for an int: more than any period, so it is
                                // reported as such
                                maxStoringPeriodInDays = Integer.MAX_VALUE;
                            }
                        } else {
                            return;
                        }

                        // Only the event is posted here; saving the value is left to its
                        // subscriber.
                        MaxStoringPeriodInDaysSetEvent maxStoringPeriodInDaysSetEvent = new MaxStoringPeriodInDaysSetEvent(maxStoringPeriodInDays);
                        EventBus.getDefault().post(maxStoringPeriodInDaysSetEvent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return storageSettingsDialog;
    }
}
