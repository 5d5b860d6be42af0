/*
 * Shows the splash screen and prepares local label content before opening the main screen. On each
 * start it resets the copy count to 1. It then compares the app's versionName with the version
 * saved the last time the content folders were rebuilt. When they differ, it first checks storage
 * and may abort. A EULA screen is shown, launched for a result, until the agreement is recorded.
 * Content is rebuilt on a background task, and the version is saved only once that succeeds.
 * Finally onCreateContinue starts a thread that waits one second, opens MainActivity and finishes.
 * Tapping the screen or destroying the activity interrupts that wait.
 */
package com.obvovan.ptouch.cablelabel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;

import com.obvovan.ptouch.cablelabel.cloud.CloudDownloader;
import com.obvovan.ptouch.cablelabel.cloud.PrintLogUploader;

import java.io.File;
import java.io.IOException;

public class SplashActivity extends BaseMaskedActivityNoAlterWithoutNfcReader {

    /**
     * Splash delay in milliseconds, used by waitsplash.
     */
    protected static final int WAITFOR_SPLASH = 1000;
    /**
     * Upper bound in milliseconds for joining the wait thread in onDestroy.
     */
    protected static final int WAITFOR_THREADABORT = 10000;
    
    /**
     * Preference key holding the versionName for which the content folders were last rebuilt.
     */
    private static final String UNZIPPED_CONTENTS_VERSION = "unzipped_contents_version";
    
    /**
     * Set by onCreateContinue and read by onDestroy and onClickDisplay. It is null until
     * onCreateContinue has run.
     */
    private Thread mThread = null;
    private String mPackageVersionName;
    /**
     * Paths relative to Common.ROOT_PATH. Any entry ending in "simple_label.lbx" is created as an
     * empty file, and every other entry is created as a directory.
     */
    String[] filePath = new String[] {   // make file list
            "simpleLabel",
            "cableLabelTemplate",
            Common.HISTORY_SIMPLE_LABEL,
            Common.HISTORY_CABLE_LABEL_TEMPLATE,
            Common.SAVE_SIMPLE_LABEL,
            Common.SAVE_CABLE_LABEL_TEMPLATE,
            Common.SIMPLE_SIMPLE_LABEL_LBX
    };
    private static final int EULA_RQCODE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);
        
        resetCopies(); 
        try {
            // If the lookup fails, the version name stays null.
            mPackageVersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        
        // On first run the stored value is "", which differs from any real versionName, so content
        // counts as old. A null version name also always counts as old, because equals(null) is
        // false.
        boolean unzippedContentsIsOld = !PreferenceManager.getDefaultSharedPreferences(this).getString(UNZIPPED_CONTENTS_VERSION, "").equals(mPackageVersionName);

        if (unzippedContentsIsOld) {
            // Result 1 or 2 aborts with the storage-full message and 0 aborts with the no-card
            // message. Any other value lets startup continue.
            switch (FileUtility.checkSdCard(this)) {
            case 1:
            case 2:
                Common.alertAndFinish(this, R.string.storage_full);
                return;
            case 0:
                Common.alertAndFinish(this, R.string.no_memory_card_found);
                return;
            default:
                break;
            }
        }

        // A missing EULA agreement takes priority. Once the user agrees, onActivityResult rebuilds
        // the content even if the stored version already matched.
        boolean _agreeEula = BrCableLabelApp.getInstance().isEulaAgreed();
        if (!_agreeEula) {
            Intent intent = new Intent(this, EulaActivity.class);
            startActivityForResult(intent, EULA_RQCODE);
        }
        else if(unzippedContentsIsOld) {
            rebuildContents();
        }else{
        	onCreateContinue();
        }
    }
    
    /**
     * Resets the number of copies to 1.
     */
    private void resetCopies() {
        final SharedPreferences _sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor _edit = _sharedPref.edit();
        // The count is stored as a string. commit writes it synchronously before startup
        // continues.
        _edit.putString("numberOfCopies", "1");
        _edit.commit();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 222:	// storage permission request
			// Re-runs the storage permission check.
			Common.checkAndShowPermissionMessage(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.no_storage_permission, 0);
			break;
			
		case EULA_RQCODE:
			boolean _agreeEula = BrCableLabelApp.getInstance().isEulaAgreed();
			if (_agreeEula) {
				// Without agreement the activity simply finishes, and MainActivity is never
				// opened.
				rebuildContents();
			} else {
				finish();
			}
			break;
			
		default:
			break;
		}
	}

    private void makeFilesToSdcard() {

        File file;
        for (String path : filePath) {
            file = new File(Common.ROOT_PATH + path);
            if (!file.exists()) {
                // createNewFile failures are ignored, leaving the file absent.
                if (path.endsWith("simple_label.lbx")){
                    try {
                        file.createNewFile();
                    } catch (IOException e) {}
                }else{
                    // mkdirs also creates any missing parent directories.
                    file.mkdirs();
                }
            }
        }
    }

    private void rebuildContents(){
        AsyncTask<Void, Void, Boolean>  rebuildTask =  new AsyncTask<Void, Void, Boolean>(){
        
            @Override
            protected Boolean doInBackground(Void... params) {
                new File(Common.EXTERNAL_STORAGE_DIRECTORY + "/com.obvovan.ptouch.sdk/printer.txt").delete();

                String[] folder_names = {
                        "simpleLabel",
                        "cableLabelTemplate"};
                // Only these two content folders are wiped before the rebuild. The history and
                // save folders listed in filePath are kept, and are only created if they are
                // missing.
                for (String folder_name : folder_names) {
                    File file = new File(Common.ROOT_PATH + folder_name);
                    if (file.exists()) {
                        // delete all contents
                        Common.deleteFile(file);
                    }
                }
            
                new File(Common.ROOT_PATH).mkdirs();
                makeFilesToSdcard();
                // copy the bundled simple label file
                final boolean[] copied = {false};
                Thread copyFileThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        copied[0] = Common.copyRawFile(SplashActivity.this, R.raw.simple_label, Common.SIMPLE_LABEL_FILE_PATH);

                    }
                });
                copyFileThread.start();
                // The version is saved only once the label file is whole; a failed copy is
                // reported as full storage.
                try {
                    copyFileThread.join();
                } catch (InterruptedException e) {
                    return false;
                }

                return copied[0];
            }
            @Override
            protected void onPostExecute(Boolean succeeded) {
                Common.progressDialogClose();

                // If the permission check returns false, the version is not saved. The rebuild
                // then repeats on the next start.
                if(!Common.checkAndShowPermissionMessage(SplashActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.no_storage_permission, 0)){
                	return;
                }
                if (!succeeded) {
                    Common.alertAndFinish(SplashActivity.this, R.string.storage_full);
                } else {
                    // Saving the version only at this point means a rebuild that never reaches
                    // here is redone next time.
                    PreferenceManager.getDefaultSharedPreferences(SplashActivity.this).edit().putString(UNZIPPED_CONTENTS_VERSION, mPackageVersionName).commit();
                    // set EULA agreement
                    BrCableLabelApp.getInstance().setPrefEulaAgree();
                    onCreateContinue();
                }
            }
        };
        rebuildTask.execute((Void[]) null);
    }
    
    public void onCreateContinue(){
        // The wait thread starts before the cloud setup below, so the one-second splash runs
        // alongside that setup, which happens on the UI thread.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                waitsplash();
            }
        });
        mThread.start();

        // Set cloud server connection parameters. (elasticsearch)
        Common.updateEsCloudConnectionSettings(this);
        // Initialize PrintLogUploader.
        PrintLogUploader.start(this);
        // Start to auto-download cloud templates.
        CloudDownloader.getInstance(this).startAutomaticDownload("cableLabelTemplate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting makes waitsplash leave its sleep early. It waits up to WAITFOR_THREADABORT
        // for the thread to finish before the reference is dropped.
        if (mThread != null) {
            if (mThread.isAlive()) {
                // Abort processing.
                try {
                    mThread.interrupt();
                    mThread.join(WAITFOR_THREADABORT); // Wait up to 10 seconds
                } catch (InterruptedException e) {}
            }
            mThread = null;
        }
    }

    /**
     * Runs on mThread. Because the launch sits in finally, MainActivity is started and this
     * activity finished whether the sleep completes or is interrupted by a tap or by onDestroy.
     */
    private void waitsplash() {
        
        try {
            Thread.sleep(WAITFOR_SPLASH);
        } catch (InterruptedException e) {
            // Wait was interrupted; the finally block still opens the main screen.
            return;

        } finally {
            Intent _intent = new Intent(this, MainActivity.class);
            startActivity(_intent);
            finish();
        }
    }

    /**
     * Tapping the splash screen skips the wait.
     * */
    public void onClickDisplay(View view) {

        // Before onCreateContinue has run, for example during the EULA screen or the rebuild,
        // mThread is null and a tap does nothing.
        if (mThread != null) {
            // Abort the startup thread.
            mThread.interrupt();
        }
    }
}
