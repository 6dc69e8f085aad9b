/*
 * Builds the main screen and wires it to MainScreenPresenter and a GoogleMapController, then
 * starts SchedulerService and asks for location and phone-state permissions when either is
 * missing. The order button, sound item and location button go straight to the presenter. The
 * tracker switch and the other menu items first open a password dialog keyed by a
 * PasswordOperation. The presenter calls back through the MainScreen methods, and the menu setters
 * need onCreateOptionsMenu to have stored the menu first.
 */
package kgk.tracker.presentation.view.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.SupportMapFragment;

import kgk.tracker.R;
import kgk.tracker.core.currentlocationservice.CurrentLocationState;
import kgk.tracker.core.schedulerservice.SchedulerService;
import kgk.tracker.persistence.PersistenceFactory;
import kgk.tracker.presentation.DialogFactory;
import kgk.tracker.presentation.model.PasswordOperation;
import kgk.tracker.presentation.presenter.MainScreenPresenter;
import kgk.tracker.presentation.presenter.SettingsPresenter;
import kgk.tracker.presentation.view.MainScreen;
import kgk.tracker.presentation.view.dialog.SettingsDialog;
import kgk.tracker.presentation.view.map.GoogleMapController;
import kgk.tracker.presentation.view.map.MapController;

/**
 * The launcher screen: the fix, the map, the tracker switch and the order field. Every control
 * goes through MainScreenPresenter, and the guarded ones through a password dialog first.
 */
public class MainActivity extends AppCompatActivity implements MainScreen {

    /**
     * Any value works as long as onRequestPermissionsResult checks the same one.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    /**
     * Fine location comes first, so the first result tells whether location was granted.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    /**
     * Receives the activity's lifecycle calls and every user action.
     */
    private MainScreenPresenter presenter;
    /**
     * Created after the presenter, which it is given, and used for the user marker and the
     * centre-on-user button.
     */
    private MapController mapController;
    /**
     * Null until onCreateOptionsMenu stores it.
     */
    private Menu menu;

    private SwitchCompat trackerSwitch;
    private ImageView satellitesStatusIcon;
    private TextView locationDataTextView;
    private View orderField;
    /**
     * Its text is read only when the send button is pressed.
     */
    private EditText orderNumberEditText;
    private Button sendOrderButton;
    /**
     * Its icon shows the centred state returned by the map controller.
     */
    private ImageButton userLocationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.main_screen_toolbar_title);

        trackerSwitch = findViewById(R.id.trackerSwitch);
        satellitesStatusIcon = findViewById(R.id.satellitesStatusIcon);
        locationDataTextView = findViewById(R.id.locationDataTextView);
        orderField = findViewById(R.id.orderField);
        orderNumberEditText = findViewById(R.id.orderNumberEditText);
        sendOrderButton = findViewById(R.id.sendOrderButton);
        userLocationButton = findViewById(R.id.userLocationButton);

        // The presenter must exist before GoogleMapController is built, since the controller is
        // handed it.
        presenter = new MainScreenPresenter(this);
        presenter.onCreate();
        mapController = new GoogleMapController(this,
                (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map), presenter);

        trackerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The switch shows the service's state, so the click's own toggle is undone until
                // the password lets the service change.
                trackerSwitch.toggle();
                // The dialog handles the password; the shown state changes only through
                // setTrackerSwitchButtonState.
                showPasswordDialog(PasswordOperation.TrackerSwitch);
            }
        });
        sendOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text goes as typed, so an empty field sends an empty string and the
                // presenter must handle that.
                presenter.writeOrderRecord(orderNumberEditText.getText().toString());
            }
        });
        userLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentLocationState currentLocationState = presenter.getCurrentLocationState();
                // The controller returns whether the map is now centred on the user, and that
                // answer picks the button icon.
                changeUserLocationButtonIcon(mapController.onCenteredOnUserButtonPressed(
                        currentLocationState.getLatitude(), currentLocationState.getLongitude(), currentLocationState.getAzimut()));
            }
        });

        // Started on every create, before the permission check and whatever its outcome.
        startService(new Intent(this, SchedulerService.class));
        // Coarse location is not checked here but is requested with the others, so granting fine
        // location and phone state alone skips the dialog.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request gives an empty grantResults, hence the length check. Only index 0,
        // fine location, decides, so a denied phone-state permission does not block the call.
        if (requestCode == PERMISSIONS_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presenter.locationPermissionGranted();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Stored before setSwitchSoundButtonState, which reads this field to find the sound item.
        this.menu = menu;
        setSwitchSoundButtonState(presenter.getSoundStatus());
        // Called after the menu exists, so the presenter can now set the scheduler item through
        // setSchedulerButtonState.
        presenter.onCreateOptionsMenu();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the sound item acts at once; the scheduler, storage settings, settings and delete
        // items each open the password dialog with their own operation.
        switch (item.getItemId()) {
            case R.id.menu_sound:
                presenter.switchSoundStatus();
                return true;
            case R.id.menu_scheduler:
                showPasswordDialog(PasswordOperation.SchedulerSwitch);
                return true;
            case R.id.menu_storage_settings:
                showPasswordDialog(PasswordOperation.StorageSettings);
                return true;
            case R.id.menu_settings:
                showPasswordDialog(PasswordOperation.Settings);
                return true;
            case R.id.menu_delete_app:
                showPasswordDialog(PasswordOperation.DeleteApp);
                return true;
        }
        // Items not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void showPasswordDialog(PasswordOperation passwordOperation) {
        DialogFactory.providePasswordDialog(this, passwordOperation).show();
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    //MainScreen ---------------------------------
    @Override
    public void setTrackerSwitchButtonState(boolean started) {
        // setChecked does not fire the OnClickListener, so setting the state from the presenter
        // cannot reopen the password dialog.
        trackerSwitch.setChecked(started);
    }

    @Override
    public void hideSwitchButton() {
        // GONE also frees the switch's layout space, unlike INVISIBLE.
        trackerSwitch.setVisibility(View.GONE);
    }

    @Override
    public void hideOrderField() {
        orderField.setVisibility(View.GONE);
    }

    @Override
    public void setSatellitesStatusIconState(boolean found) {
        satellitesStatusIcon.setImageResource(found ? R.drawable.satellites_found : R.drawable.satellites_lost);
    }

    @Override
    public void setLocationData(double latitude, double longitude) {
        // The location_data string must take two floating-point format arguments, latitude then
        // longitude.
        locationDataTextView.setText(getString(R.string.location_data, latitude, longitude));
    }

    @Override
    public void setOrderEnabled(boolean enabled) {
        sendOrderButton.setEnabled(enabled);
    }

    @Override
    public void setLocationOnMap(double latitude, double longitude, double azimuth) {
        mapController.displayUserMarker(latitude, longitude, azimuth);
    }

    @Override
    public void setSwitchSoundButtonState(boolean soundOn) {
        menu.findItem(R.id.menu_sound).setChecked(soundOn);
    }

    @Override
    public void notifyOrderIsSent(String orderNumber) {
        showToast(getString(R.string.order_sent_message, orderNumber));
    }

    @Override
    public void setSchedulerButtonState(boolean schedulerOn) {
        menu.findItem(R.id.menu_scheduler).setChecked(schedulerOn);
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showStorageSettings() {
        DialogFactory.provideStorageSettingsDialog(this).show();
    }

    @Override
    public void showSettings() {
        SettingsDialog settingsDialog = new SettingsDialog(this);
        // The dialog is created first because the presenter needs it, then given the presenter,
        // which closes the two-way link before show.
        settingsDialog.setPresenter(new SettingsPresenter(settingsDialog, PersistenceFactory.provideSettingsStorage()));
        settingsDialog.show();
    }

    @Override
    public void notifyDemoPeriod() {
        showToast(getString(R.string.demo_period_message));
    }

    @Override
    public void notifyDaysLessOne() {
        showToast(getString(R.string.days_less_one_message));
    }

    @Override
    public void notifyDaysMoreLimit() {
        showToast(getString(R.string.days_more_limit_message));
    }

    @Override
    public void notifyStorageSettingsSavedSuccess() {
        showToast(getString(R.string.storage_settings_saved_message));
    }

    @Override
    public void onMapZoomChanged(float zoom) {
        presenter.onMapZoomChanged(zoom);
    }

    @Override
    public void changeUserLocationButtonIcon(boolean centeredOnUser) {
        userLocationButton.setImageResource(centeredOnUser ? R.drawable.my_location_on : R.drawable.my_location_off);
    }
}
