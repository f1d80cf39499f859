/*
 * Builds the app's settings screen, where each section is shown or hidden by AppConfig flags and
 * each switch writes its value straight into AppSettings. The offline-storage section ties several
 * parts together: a directory menu, a storage chooser, a permission request that opens an
 * OfflineDialogFragment, and an OfflineSyncTask. That task is restarted whenever the directory,
 * the mounted storage or the foreground state changes, and it reports back through
 * showEstimatedSize. Entry counts are loaded on a BackgroundTask and stored as view tags, which
 * the entry buttons read when clicked. Unit choices are saved locally or, for synced units, pushed
 * through a WearConnection first.
 */
package de.mirorix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;

import de.mirorix.framework.BackgroundTask;
import com.zendelix.client.base.ClientState;
import com.zendelix.core.tasks.ToastUtils;
import com.zendelix.client.wear.WearConnection;
import com.zendelix.format.ByteConverter;
import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.dialogs.DialogResults.ButtonAction;
import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.SelectionButton;
import com.zendelix.units.MeasurementUnit;

import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppConfig;
import de.mirorix.application.AppSettings;
import de.mirorix.application.PermissionManager.PermissionCallback;
import de.mirorix.application.PermissionManager.PermissionType;
import de.mirorix.application.UnitSettings;
import de.mirorix.framework.ConnectivityUtil;
import de.mirorix.navigation.NavigationExtras;
import de.mirorix.saveoffline.OfflineDialogFragment;
import de.mirorix.saveoffline.OfflineDialogFragment.OfflineDialogListener;
import de.mirorix.saveoffline.OfflineEntryManager;
import de.mirorix.saveoffline.OfflineMapHelper;
import de.mirorix.saveoffline.OfflineSyncTask;
import de.mirorix.saveoffline.OfflineSyncTask.OfflineSyncListener;
import de.mirorix.saveoffline.StorageMenuHelper;
import de.mirorix.saveoffline.StorageMenuPresenter;
import de.mirorix.util.AppLog;
import de.mirorix.util.StorageReceiver;
import de.mirorix.views.ConfirmDialogs;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends BaseActivity implements
    OfflineSyncListener, OfflineDialogListener
{
    /**
     * Created and connected only when Android Wear or Connect IQ support is enabled, otherwise
     * null; chooseUnit and onDestroy check for null before using it.
     */
    private WearConnection saveController;

    /**
     * Directory menu used while an additional SD is in use; like offlineDirectory, it is only
     * created when offline mode is configured, so both stay null otherwise.
     */
    private StorageMenuPresenter externalDirectory;
    private StorageMenuHelper offlineDirectory;
    private StorageReceiver storageReceiver;
    private OfflineSyncTask offlineSyncTask;
    /**
     * Set once the storage permission is granted, and cleared when the directory dialog is shown;
     * it is saved with the instance state so a recreated activity can still open the dialog in
     * onResume.
     */
    private boolean showDirPicker;

    private SelectionButton offlineDirectoryButton;
    private SelectionButton mapEntriesButton;
    private SelectionButton ooiEntriesButton;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        DialogViewContainer layout = inflateLayout(R.layout.activity_settings);

        // Only runs on first creation, not on recreation, so the download request isn't repeated
        // when the screen rotates; the sync starts once the request completes.
        if (savedInstanceState == null && AppSettings.offlineStorage().isAdditionalSdUsed())
        {
            OfflineMapHelper.requestDownload(this, new ToastUtils.CompletionCallback()
            {
                @Override
                public void onComplete()
                {
                    startOfflineSync();
                }
            });
        }

        setActionBarTitle(NavigationExtras.headerTextFromResource(this, R.string.Einstellungen));

        // MOBILE NETWORK

        final Switch syncOnMobile = layout.findView(R.id.settings_sync_on_mobile_network);

        // Without community support the switch is hidden, and that hidden state is used below to
        // decide whether the separator is needed.
        if (AppConfig.hasCommunity())
        {
            syncOnMobile.setChecked(AppSettings.communitySettings().isSyncOnMobileNetwork());
            syncOnMobile.setOnCheckedChangeListener(new OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
                {
                    AppSettings.communitySettings().setSyncOnMobileNetwork(isChecked);
                }
            });
        }
        else
        {
            syncOnMobile.setVisibility(View.GONE);
        }

        // OFFLINE MODE

        final Switch offlineSwitch = layout.findView(R.id.settings_offline_mode_switch);

        // The whole offline section, including the storage receiver, exists only when offline mode
        // is configured; every later use of externalDirectory, offlineDirectory or storageReceiver
        // depends on this branch having run.
        if (AppConfig.getOfflineConfig().isEnabled())
        {
            offlineSwitch.setChecked(AppSettings.contentSettings().isOfflineModeEnabled());
            offlineSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
                {
                    AppSettings.contentSettings().setOfflineModeEnabled(isChecked);
                }
            });

            externalDirectory = new StorageMenuPresenter(this);
            offlineDirectory = new StorageMenuHelper(this);

            offlineDirectoryButton = layout.findView(R.id.settings_offline_directory_btn);
            offlineDirectoryButton.setSubText(offlineDirectory.getDisplayPath());
            offlineDirectoryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // The menu comes from the external-storage presenter when an additional SD is
                    // in use, and from the internal helper otherwise, so the same dialog serves
                    // both storage modes.
                    MenuTree menuTree;
                    if (AppSettings.offlineStorage().isAdditionalSdUsed())
                    {
                        menuTree = externalDirectory.getMenu();
                    }
                    else
                    {
                        menuTree = offlineDirectory.getMenu();
                    }

                    showDialog(AlertDialogFragment.builder()
                            .setTitleId(R.string.Verzeichnis_waehlen)
                            .setCancelable(true)
                            .setMenuTree(menuTree)
                            .setCloseOnSelection(true), ConfirmDialogs.wrap(new DialogResults.ResultHandler()
                    {
                        @Override
                        public boolean handleResult(final int requestCode, final ButtonAction action, final Intent data)
                        {
                            // Both modes resolve a selection the same way: an item with id -2
                            // opens the storage chooser, a selection the helper accepts updates
                            // the label and restarts the sync, and a rejected selection asks for
                            // storage permission, which leads to the directory dialog.
                            if (action == ButtonAction.ITEM_SELECTED)
                            {
                                MenuTree selectedItem = DialogResults.getSelectedItem(data);

                                if (AppSettings.offlineStorage().isAdditionalSdUsed())
                                {
                                    if (selectedItem.getItemId() == -2)
                                    {
                                        chooseStorage();
                                    }
                                    else if (externalDirectory.selectMenuItem(selectedItem))
                                    {
                                        offlineDirectoryButton.setSubText(externalDirectory.getDisplayPath());
                                        startOfflineSync();
                                    }
                                    else
                                    {
                                        requestStoragePermission();
                                    }
                                }
                                else if (selectedItem.getItemId() == -2)
                                {
                                    chooseStorage();
                                }
                                else if (offlineDirectory.selectMenuItem(selectedItem))
                                {
                                    offlineDirectoryButton.setSubText(offlineDirectory.getDisplayPath());
                                    startOfflineSync();
                                }
                                else
                                {
                                    requestStoragePermission();
                                }
                            }

                            // Returning true marks the result as handled, including cancellation
                            // and other actions, which are otherwise ignored.
                            return true;
                        }
                    }));
                }
            });

            mapEntriesButton = layout.findView(R.id.settings_offline_entries_map_btn);
            mapEntriesButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // While an additional SD is in use, the button starts a download request and
                    // then a sync instead of opening a list; setEnabled below also disables the
                    // button in that mode.
                    if (AppSettings.offlineStorage().isAdditionalSdUsed())
                    {
                        OfflineMapHelper.requestDownload(SettingsActivity.this, new ToastUtils.CompletionCallback()
                        {
                            @Override
                            public void onComplete()
                            {
                                startOfflineSync();
                            }
                        });
                    }
                    else if (v.getTag() != null)
                    {
                        // A count of 0 offers to save a map area instead of opening an empty list.
                        // The dialog's request code 245 is handled in onDialogResult.
                        if ((int) v.getTag() == 0)
                        {
                            showConfirmDialog(245,
                                    R.string.Kartenbereich_speichern,
                                    R.string.Jetzt_einen_Kartenbereich_offline_speichern_,
                                    R.string.yes, R.string.no, false);
                        }
                        else
                        {
                            Intent intent = new Intent(SettingsActivity.this, OfflineEntriesActivity.class);
                            // The "type" extra tells OfflineEntriesActivity which entries to list;
                            // the same key with "ooi" is used by the other entry button.
                            intent.putExtra("type", "map");
                            startActivity(intent);
                        }
                    }
                }
            });
            mapEntriesButton.setEnabled(!AppSettings.offlineStorage().isAdditionalSdUsed());

            ooiEntriesButton = layout.findView(R.id.settings_offline_entries_ooi_btn);
            ooiEntriesButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    if (AppSettings.offlineStorage().isAdditionalSdUsed())
                    {
                        OfflineMapHelper.requestDownload(SettingsActivity.this, new ToastUtils.CompletionCallback()
                        {
                            @Override
                            public void onComplete()
                            {
                                startOfflineSync();
                            }
                        });
                    }
                    else if (v.getTag() != null)
                    {
                        // A count of 0 shows a hint toast instead of opening an empty list.
                        if ((int) v.getTag() == 0)
                        {
                            showToast(R.string.Inhalte_koennen_ueber_den_Menuepunkt__Mehr__der_Detailansichten_);
                        }
                        else
                        {
                            Intent intent = new Intent(SettingsActivity.this, OfflineEntriesActivity.class);
                            intent.putExtra("type", "ooi");
                            startActivity(intent);
                        }
                    }
                }
            });
            // Only the enabled state is set here; the click handler above still has a branch for
            // the additional-SD mode.
            ooiEntriesButton.setEnabled(!AppSettings.offlineStorage().isAdditionalSdUsed());

            // STORAGE BROADCAST RECEIVER
            storageReceiver = new StorageReceiver()
            {
                @Override
                public void onStorageChanged(final String path)
                {
                    // A change of mounted storage may change the directory or its contents, so the
                    // sync and the entry counts are recomputed; the received path itself is not
                    // used.
                    startOfflineSync();
                }
            };
            // Paired with unregisterReceiver in onDestroy, which is skipped when this branch never
            // ran.
            registerReceiver(storageReceiver, storageReceiver.getIntentFilter());
        }
        else
        {
            layout.findView(R.id.settings_offline_layout).setVisibility(View.GONE);
            offlineSwitch.setVisibility(View.GONE);
        }

        // The separator is only hidden when both switches above it are hidden, so it never stands
        // alone under an empty section.
        if (offlineSwitch.getVisibility() == View.GONE && syncOnMobile.getVisibility() == View.GONE)
        {
            layout.findView(R.id.settings_mobile_network_separator).setVisibility(View.GONE);
        }

        // MAP CONTENT

        if (AppConfig.hasCategoryIds() || AppConfig.isMyMapEnabled())
        {
            final Switch additionalSwitch = layout.findView(R.id.settings_map_content_show_additional_switch);

            // The map-content section is shown if either flag is set; each switch inside it is
            // then shown or hidden by its own flag.
            if (AppConfig.hasCategoryIds())
            {
                additionalSwitch.setChecked(AppSettings.contentSettings().isAdditionalMapContentShown());
                additionalSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
                    {
                        AppSettings.contentSettings().setAdditionalMapContentShown(isChecked);
                    }
                });
            }
            else
            {
                additionalSwitch.setVisibility(View.GONE);
            }

            final Switch myMapSwitch = layout.findView(R.id.settings_map_content_show_my_map_switch);

            if (AppConfig.isMyMapEnabled())
            {
                myMapSwitch.setChecked(AppSettings.contentSettings().isMyMapShown());
                myMapSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
                    {
                        AppSettings.contentSettings().setMyMapShown(isChecked);
                    }
                });
            }
            else
            {
                myMapSwitch.setVisibility(View.GONE);
            }
        }
        else
        {
            layout.findView(R.id.settings_map_content_layout).setVisibility(View.GONE);
        }

        // NAVIGATION SETTINGS

        if (AppConfig.isNavigationIncluded() && (AppConfig.isSpeechSynthesizerEnabled() || AppConfig.isAndroidWearEnabled() || AppConfig.isConnectIqEnabled()))
        {

            // NAVIGATION / TTS ON/OFF

            final Switch ttsSwitch = layout.findView(R.id.settings_navigation_tts_switch);

            if (AppConfig.isSpeechSynthesizerEnabled())
            {
                ttsSwitch.setChecked(AppSettings.navigationSettings().isTtsEnabled());
                ttsSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
                    {
                        AppSettings.navigationSettings().setTtsEnabled(isChecked);
                    }
                });
            }
            else
            {
                ttsSwitch.setVisibility(View.GONE);
            }

            // NAVIGATION / VIBRATE WEAR ON/OFF

            final Switch ttsVibrateSwitch = layout.findView(R.id.settings_navigation_vibrate_wear_switch);

            // Wear vibration applies to both watch platforms, which matches the condition used
            // when saveController is created.
            if (AppConfig.isAndroidWearEnabled() || AppConfig.isConnectIqEnabled())
            {
                ttsVibrateSwitch.setChecked(AppSettings.navigationSettings().isVibrationWearEnabled());
                ttsVibrateSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
                    {
                        AppSettings.navigationSettings().setVibrationWearEnabled(isChecked);
                    }
                });
            }
            else
            {
                ttsVibrateSwitch.setVisibility(View.GONE);
            }

        }
        else
        {
            layout.findView(R.id.settings_navigation_layout).setVisibility(View.GONE);
        }

        // PICTURES
        if (AppConfig.hasTrackRecorder() || AppConfig.canCreateTours() || AppConfig.hasCommunity()
                || AppConfig.canCreateCurrentConditions())
        {
            final Switch saveToGallery = layout.findView(R.id.settings_pictures_save_to_gallery_switch);
            saveToGallery.setChecked(AppSettings.pictureSettings().isSaveToGalleryEnabled());
            saveToGallery.setOnCheckedChangeListener(new OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(final CompoundButton saveButton, final boolean isChecked)
                {
                    // Turning the switch on only stores true once the storage permission callback
                    // reports a grant. When ConnectivityUtil does not allow it, the stored value
                    // and the switch are first reset to false, and the permission request still
                    // follows.
                    if (isChecked)
                    {
                        if (!ConnectivityUtil.isAllowed(SettingsActivity.this))
                        {
                            AppSettings.pictureSettings().setSaveToGallery(false);
                            saveToGallery.setChecked(false);
                        }

                        requestPermission(PermissionType.EXTERNAL_STORAGE, new PermissionCallback()
                        {
                            @Override
                            public void onGranted()
                            {
                                AppSettings.pictureSettings().setSaveToGallery(true);
                                saveToGallery.setChecked(true);
                            }
                        });
                    }
                    else
                    {
                        // Turning the switch off needs no permission, so it is stored at once.
                        AppSettings.pictureSettings().setSaveToGallery(false);
                    }
                }
            });
        }
        else
        {
            layout.findView(R.id.settings_pictures_layout).setVisibility(View.GONE);
        }

        // I18N - Measurement unit
        final UnitSettings measurementUnitSettings = UnitSettings.forMeasurement(this);

        final SelectionButton measurementUnit = layout.findView(R.id.settings_i18n_measurement_unit);
        measurementUnit.setSubText(getString(measurementUnitSettings.getLabelRes()));
        measurementUnit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                chooseUnit(measurementUnitSettings, measurementUnit);
            }
        });

        // I18N - Temperature unit
        final UnitSettings temperatureUnitSettings = UnitSettings.forTemperature(this);

        final SelectionButton temperatureUnit = layout.findView(R.id.settings_i18n_temperature_unit);
        temperatureUnit.setSubText(getString(temperatureUnitSettings.getLabelRes()));
        temperatureUnit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                chooseUnit(temperatureUnitSettings, temperatureUnit);
            }
        });

        if (AppConfig.isAndroidWearEnabled() || AppConfig.isConnectIqEnabled())
        {
            saveController = new WearConnection(this);
            // Connecting during creation lets chooseUnit check the connection state later;
            // onDestroy disconnects it.
            saveController.connect();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Restarts the sync that onStop cancelled, so the counts and size estimate are refreshed
        // every time the screen comes back to the foreground.
        if (AppConfig.getOfflineConfig().isEnabled())
        {
            startOfflineSync();
        }

        // Called here so a directory dialog that is still pending after a permission grant or a
        // recreation is shown once the activity is resumed. Because of the short-circuit in
        // showOfflineDialog, offlineDirectory is not touched while showDirPicker is false.
        showOfflineDialog();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if (offlineSyncTask != null)
        {
            // Stops the background sync while the activity is not visible; onResume starts a new
            // one.
            offlineSyncTask.cancel();
        }
    }

    @Override
    public void onDestroy()
    {
        // Both resources exist only when their configuration branch ran in onCreate, so null means
        // there is nothing to release.
        if (storageReceiver != null)
        {
            unregisterReceiver(storageReceiver);
        }

        if (saveController != null)
        {
            saveController.disconnect();
        }

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        // Stored before the superclass call, under the same key that onRestoreInstanceState reads
        // back with a default of false.
        outState.putBoolean("showDirPicker", showDirPicker);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            showDirPicker = savedInstanceState.getBoolean("showDirPicker", false);
        }
    }

    @Override
    public void onDirectoryPicked(final String directory)
    {
        // With an additional SD, the directory is added as a manual directory and the label shows
        // the raw path. Otherwise it is selected through a menu item with id 1, and the label
        // shows the helper's display path.
        if (AppSettings.offlineStorage().isAdditionalSdUsed())
        {
            AppSettings.offlineStorage().addManualDirectory(directory);

            offlineDirectoryButton.setSubText(directory);
        }
        else
        {
            offlineDirectory.selectMenuItem(new MenuTree(directory, 1));
            offlineDirectoryButton.setSubText(offlineDirectory.getDisplayPath());
        }

        startOfflineSync();
    }

    private void startOfflineSync()
    {
        // Counts are refreshed on every sync start, so each path that restarts the sync also
        // updates the entry buttons.
        updateEntryCounts();

        // cancel previously running task
        if (offlineSyncTask != null)
        {
            // Only one sync task is kept; the previous one is cancelled before the field is
            // replaced, so its results don't compete with the new task's.
            offlineSyncTask.cancel();
        }

        // get directory
        File directory;
        if (AppSettings.offlineStorage().isAdditionalSdUsed())
        {
            // The directory comes from OfflineMapHelper in additional-SD mode, and from the
            // internal helper's storage dir otherwise; either may be null.
            directory = OfflineMapHelper.get().getDirectory();
        }
        else
        {
            directory = offlineDirectory.getStorageDir();
        }

        if (directory != null)
        {
            offlineSyncTask = new OfflineSyncTask(this, directory);
            offlineSyncTask.start();
        }
        else
        {
            // With no directory no task is started, and showEstimatedSize is called directly with
            // 0 bytes to reset the size display.
            showEstimatedSize(0);
        }
    }

    @Override
    public boolean onDialogResult(final int requestCode, final ButtonAction action, final Intent data)
    {
        switch (requestCode)
        {
            // Request code 245 is the "save map area" confirmation shown by the map entries button
            // when the count is 0; confirming opens the map activity.
            case 245:
                if (action == DialogResults.ButtonAction.POSITIVE)
                {
                    Intent intent = new Intent(this, GMapActivity.class);
                    startActivity(intent);
                }
                // The result is consumed for every action on this dialog, so the superclass never
                // sees code 245.
                return true;
            default:
                return super.onDialogResult(requestCode, action, data);
        }
    }

    private void chooseStorage()
    {
        if (AppSettings.offlineStorage().isAdditionalSdUsed())
        {
            // show the available external storage dirs
            final List<String> dirs = externalDirectory.getStorageDirs();
            // With one directory or none, setStorage is called with null instead of showing a
            // one-item dialog; otherwise the user picks from the list, and the dialog index maps
            // straight back into dirs.
            if (dirs.size() <= 1)
            {
                setStorage(null);
            }
            else
            {
                showDialog(AlertDialogFragment.builder()
                        .setTitleId(R.string.Externer_Speicher)
                        .setCancelable(true)
                        .setMenuItems(dirs)
                        .setCloseOnSelection(true), ConfirmDialogs.wrap(new DialogResults.ResultHandler()
                {
                    @Override
                    public boolean handleResult(final int requestCode, final ButtonAction action, final Intent data)
                    {
                        if (action == ButtonAction.ITEM_SELECTED)
                        {
                            int selectedIndex = DialogResults.getSelectedIndex(data);
                            setStorage(dirs.get(selectedIndex));
                        }

                        return true;
                    }
                }));
            }
        }
        else
        {
            // show the available external storage dirs
            final List<String> dirs = offlineDirectory.getStorageDirs();
            // Exactly one directory is applied without asking; any other count shows the list
            // dialog.
            if (dirs.size() == 1)
            {
                setStorage(dirs.get(0));
            }
            else
            {
                showDialog(AlertDialogFragment.builder()
                        .setTitleId(R.string.Externer_Speicher)
                        .setCancelable(true)
                        .setMenuItems(dirs)
                        .setCloseOnSelection(true), ConfirmDialogs.wrap(new DialogResults.ResultHandler()
                {
                    @Override
                    public boolean handleResult(final int requestCode, final ButtonAction action, final Intent data)
                    {
                        if (action == ButtonAction.ITEM_SELECTED)
                        {
                            int selectedIndex = DialogResults.getSelectedIndex(data);
                            setStorage(dirs.get(selectedIndex));
                        }
                        return true;
                    }
                }));
            }
        }
    }

    private void setStorage(final String path)
    {
        if (AppSettings.offlineStorage().isAdditionalSdUsed())
        {
            // In additional-SD mode, the manual-directory flag is cleared so the chosen SD
            // directory applies. The label then shows the presenter's display path.
            AppSettings.offlineStorage().setManualDirectoryUsed(false);

            AppSettings.offlineStorage().setAdditionalSdUsed(true);
            AppSettings.offlineStorage().setAdditionalSdDirectory(path);

            offlineDirectoryButton.setSubText(externalDirectory.getDisplayPath());
        }
        else
        {
            // store offline path
            AppSettings.offlineStorage().setAdditionalSdDirectory(path);

            // update the menu selection
            MenuTree menuTree = new MenuTree(path, -2);
            offlineDirectory.selectMenuItem(menuTree);

            offlineDirectoryButton.setSubText(offlineDirectory.getDisplayPath());
        }

        // Every storage change ends by restarting the sync for the new directory.
        startOfflineSync();
    }

    private void requestStoragePermission()
    {
        requestPermission(PermissionType.EXTERNAL_STORAGE, new PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                // The flag is set before showOfflineDialog is called, so if the dialog cannot be
                // shown yet because no external storage is found, a later onResume can still show
                // it.
                showDirPicker = true;
                showOfflineDialog();
            }
        });
    }

    private void showOfflineDialog()
    {
        // The flag is cleared only when the dialog is actually shown, so each grant opens the
        // dialog at most once.
        if (showDirPicker && offlineDirectory.hasExternalStorage())
        {
            showDirPicker = false;

            OfflineDialogFragment dialog;

            // When a manual directory is already stored, the dialog opens with it; otherwise it
            // opens empty.
            if (AppSettings.offlineStorage().getManualDirectory() != null)
            {
                dialog = OfflineDialogFragment.newInstance(AppSettings.offlineStorage().getManualDirectory());
            }
            else
            {
                dialog = new OfflineDialogFragment();
            }

            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), null);
        }
    }

    private void updateEntryCounts()
    {
        // count offline entries in background thread
        if (!AppSettings.offlineStorage().isAdditionalSdUsed())
        {
            new BackgroundTask<Void, Void, Map<String, Integer>>()
            {
                @Override
                protected Map<String, Integer> doInBackground(final Void... params)
                {
                    // The entry manager is opened and closed within the worker thread, so the
                    // database work never runs on the UI thread.
                    OfflineEntryManager entryManager = new OfflineEntryManager(SettingsActivity.this);
                    entryManager.open();
                    Map<String, Integer> typeCount = entryManager.getTypeCounts();
                    entryManager.close();
                    return typeCount;
                }

                @Override
                protected void onPostExecute(final Map<String, Integer> result)
                {
                    AppLog.debug(getClass(), "RESULT == null ? " + (result == null));
                    // A null result or a missing key counts as 0. For example, a result of
                    // {"map"=3} gives the map button "3" plus the plural label and a tag of 3, and
                    // the POI button the no-entries label and a tag of 0.
                    updateCountLabel(mapEntriesButton, result != null && result.containsKey("map") ? result.get("map") : 0);
                    updateCountLabel(ooiEntriesButton, result != null && result.containsKey("ooi") ? result.get("ooi") : 0);
                }
            }.executeTask(new Void[0]);
        }
    }

    private void updateCountLabel(final SelectionButton button, final int count)
    {
        AppLog.debug(getClass(), "apply button count " + count);
        // The tag is the count that the click handlers read to choose between the empty-state
        // action and opening the list.
        button.setTag(count);

        // The label picks the no-entries text for 0, the singular text for 1 and the plural text
        // for anything else, with the number in front.
        if (count == 0)
        {
            button.setSubText(getString(R.string.Noch_keine_Eintraege));
        }
        else if (count == 1)
        {
            button.setSubText(count + " " + getString(R.string.Eintrag));
        }
        else
        {
            button.setSubText(count + " " + getString(R.string.Eintraege));
        }
    }

    /**
     * Callback from OfflineSyncTask, also called directly with 0 when there is no directory.
     */
    @Override
    public void showEstimatedSize(final long estimatedBytes)
    {
        // Only estimates above the threshold that ByteConverter derives from 500.0 are shown,
        // formatted by Android's short file-size formatter; anything smaller clears the value
        // text.
        if (estimatedBytes > ByteConverter.get().convert(500.0))
        {
            offlineDirectoryButton.setValueText(android.text.format.Formatter.formatShortFileSize(this, estimatedBytes));
        }
        else
        {
            offlineDirectoryButton.setValueText("");
        }
    }

    @Override
    public boolean isPromptAllowed()
    {
        return isPromptEnabled();
    }

    // DIALOG MENU

    private void chooseUnit(final UnitSettings units, final SelectionButton sourceButton)
    {
        final MeasurementUnit selected = units.getSelected();

        final List<MeasurementUnit> unitList = units.getUnits();

        // The root item only groups the children. Each child's item id is its index in unitList,
        // which is what lets the dialog's selected index be looked up in unitList again.
        MenuTree menuTree = new MenuTree(null, -2);

        for (int i = 0; i < unitList.size(); i++)
        {
            MeasurementUnit unit = unitList.get(i);

            MenuTree child = new MenuTree(getString(units.labelResOf(unit)), i);
            child.setCheckable(true);
            // The check mark goes on the unit equal to the current selection, so exactly one entry
            // is checked when the selection is in the list.
            child.setChecked(unit.equals(selected));
            menuTree.addChild(child);
        }

        showDialog(AlertDialogFragment.builder()
                .setTitleId(units.getTitleRes())
                .setNegativeButton(R.string.Abbrechen)
                .setMenuTree(menuTree)
                .setCloseOnSelection(true), ConfirmDialogs.wrap(new DialogResults.ResultHandler()
        {
            @Override
            public boolean handleResult(final int requestCode, final ButtonAction action, final Intent data)
            {
                if (action == ButtonAction.ITEM_SELECTED)
                {
                    final MeasurementUnit selectedUnit = unitList.get(DialogResults.getSelectedIndex(data));

                    // Synced units are saved through the watch connection only when it exists and
                    // has left the UNINITIALIZED state. Otherwise the choice is stored locally at
                    // once.
                    if (units.isSynced() && saveController != null
                            && saveController.getState() != ClientState.Status.UNINITIALIZED)
                    {
                        showProgress(R.string._Wird_gespeichert____, false);

                        units.saveUnit(saveController, selectedUnit)
                                .then(new ToastUtils.ResultCallback<Boolean>()
                                {
                                    @Override
                                    public void onResult(final Boolean result)
                                    {
                                        // The local selection and label only change when the save
                                        // reports true; a null or false result keeps the old unit.
                                        // refreshStatus runs in every case to end the progress
                                        // started above.
                                        if (result != null && result)
                                        {
                                            units.setSelected(selectedUnit);
                                            sourceButton.setSubText(getString(units.labelResOf(selectedUnit)));
                                        }
                                        refreshStatus();
                                    }
                                });
                    }
                    else
                    {
                        units.setSelected(selectedUnit);
                        sourceButton.setSubText(getString(units.labelResOf(selectedUnit)));
                    }
                }
                return true;
            }
        }));
    }
}
