/*
 * Application subclass that stores itself in a static field when created, so static helpers can
 * reach resources and strings. It also keeps app-wide flags in private SharedPreferences files:
 * EULA agreement together with a version number, the analytics opt-in (copied into a separate
 * connection manager preferences file), a not-found-printer message flag and a tips flag. Static
 * fields hold a click-debounce timestamp and a first-cache-template-dialog flag that are not
 * persisted. Static helpers that read mSelf, such as getPrivacyPolicyText, need onCreate to have
 * run first.
 */
package com.obvovan.ptouch.cablelabel;

import android.app.ActionBar;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;

import java.util.Locale;

/**
 * Single Application, all Activities uses BCL App.
 * 
 */
public class BrCableLabelApp
        extends Application {

    /**
     * Agreement counts only when the stored EULAVersion equals EULA_VERSION. A missing version
     * reads as EULA_DEFAULT_VERSION (1), which differs from 2, so an agreement stored without a
     * version is treated as not agreed.
     */
    private static final int EULA_DEFAULT_VERSION = 1;
    private static final int EULA_VERSION = 2;

    private static BrCableLabelApp mSelf;
    private static final String SHAREDPREF_EULA = "SharedPref_EULA";
    private static final String SHAREDPREF_NOTFOUND_SERVER = "SharedPref_NotFoundServer";

    /**
     * Lives only in memory, so it starts as false on every process start.
     */
    private static boolean firstCacheTemplateDlgShown = false;

    public static boolean getFirstCacheTemplateDlgShown() {
        return firstCacheTemplateDlgShown;
    }

    public static void setFirstCacheTemplateDlgShown(boolean data) {
        firstCacheTemplateDlgShown = data;
    }

    // Google Analytics privacy policy URLs
    public final static String GoogleLink_Eng = "<http://www.google.com/analytics/learn/privacy.html>";
    public final static String GoogleLink_Jpn = "<http://www.google.com/analytics/learn/privacy.html>";

    public static void setmSelf(BrCableLabelApp value) {
        mSelf = value;
    }

    @Override
    public void onCreate() {
        /** Set instance to save for re-usage. */
        BrCableLabelApp.setmSelf(this);

        if (!isEulaAgreed()) {
            // EULA not agreed yet: mark the first cache template dialog as shown.
            setFirstCacheTemplateDlgShown(true);
        }

    }

    /*
     * BrCableLabel App Single-tone.
     */
    public static BrCableLabelApp getInstance() {
        return mSelf;
    }

    public boolean isEulaAgreed() {
        SharedPreferences _sharedPref = this.getSharedPreferences(SHAREDPREF_EULA, Context.MODE_PRIVATE);
        boolean _bAgreed = _sharedPref.getBoolean(PrefKey.ShowEULA.name(), false);
        // Example: ShowEULA true with EULAVersion 1 stored gives 1 != 2, so the result is forced
        // to false even though the agreement flag is set.
        if (_sharedPref.getInt(PrefKey.EULAVersion.name(), EULA_DEFAULT_VERSION) != EULA_VERSION) {
            _bAgreed = false;
        }
        return _bAgreed;
    }

    /** Reset the Eula Agreed value. **/
    public static void resetEulaAgreed(Context context) {
        // Clears only ShowEULA and leaves the stored EULAVersion in place, so isEulaAgreed returns
        // false until onEulaAgreedCompleted or setPrefEulaAgree writes both keys again.
        SharedPreferences _sharedPref = context.getSharedPreferences(SHAREDPREF_EULA, Context.MODE_PRIVATE);
        SharedPreferences.Editor _edit = _sharedPref.edit();
        _edit.putBoolean(PrefKey.ShowEULA.name(), false);
        _edit.commit();

    }

    /** Store that Eula Agreed. **/
    public static void onEulaAgreedCompleted(Context context) {

        // Writes the flag and the current version in one commit, the same pair as
        // setPrefEulaAgree, so isEulaAgreed sees both together.
        SharedPreferences _sharedPref = context.getSharedPreferences(SHAREDPREF_EULA, Context.MODE_PRIVATE);
        SharedPreferences.Editor _edit = _sharedPref.edit();
        _edit.putBoolean(PrefKey.ShowEULA.name(), true);
        _edit.putInt(PrefKey.EULAVersion.name(), EULA_VERSION);
        _edit.commit();
    }

    public static String getPrivacyPolicyText() {
        // Compares the locale's language code with Locale.JAPANESE, whose toString is "ja", to
        // pick which link fills the format string.
        String srcLangString = mSelf.getResources().getConfiguration().locale.getLanguage();
        final String formatString = mSelf.getString(R.string.generic_msg_analytics);

        final String displayText;

        if (srcLangString.equals(Locale.JAPANESE.toString())) {
            displayText = String.format(formatString, GoogleLink_Jpn);
        } else {
            displayText = String.format(formatString, GoogleLink_Eng);
        }

        return displayText;
    }

    public synchronized void setEnableAnalytics(final boolean enableGoogleAnalytics) {
        SharedPreferences _sharedPref = this.getSharedPreferences(SHAREDPREF_EULA, Context.MODE_PRIVATE);
        SharedPreferences.Editor _edit = _sharedPref.edit();
        _edit.putBoolean(PrefKey.EnableAnalytics.name(), enableGoogleAnalytics);
        _edit.commit();
        // Commits the app's own flag first, then mirrors it into the connection manager's
        // preferences file.
        setConnectionManagerAnalytics(enableGoogleAnalytics);
    }

    private void setConnectionManagerAnalytics(boolean enableGoogleAnalytics) {
        SharedPreferences shared = getSharedPreferences("ConnectionManagerSharedPre", Context.MODE_PRIVATE );
        SharedPreferences.Editor _edit = shared.edit();
        // When enabled, the tracking id is stored under CMGoogleAnalytics. When disabled, the key
        // is removed, so it exists only while analytics is enabled.
        if(enableGoogleAnalytics) {
            _edit.putString("CMGoogleAnalytics", getApplicationContext().getString(R.string.ga_trackingId));
        } else {
            _edit.remove("CMGoogleAnalytics");
        }
        _edit.commit();

    }

    public synchronized void setPrefEulaAgree() {
        SharedPreferences _sharedPref = this.getSharedPreferences(SHAREDPREF_EULA, Context.MODE_PRIVATE);
        SharedPreferences.Editor _edit = _sharedPref.edit();
        _edit.putBoolean(PrefKey.ShowEULA.name(), true);
        _edit.putInt(PrefKey.EULAVersion.name(), EULA_VERSION);
        _edit.commit();
    }

    public boolean isEnableAnalytics() {
        SharedPreferences _sharedPref = this.getSharedPreferences(SHAREDPREF_EULA, Context.MODE_PRIVATE);
        return _sharedPref.getBoolean(PrefKey.EnableAnalytics.name(), false);
    }

    /** Sets ActionBar Background Drawable.
     * @param context by passing Activity context, as context
     * eg: SettingPage.this
     * @param actionBar Action bar passing  */
    public void setActionBarBackground (Context context, ActionBar actionBar) {
        TypedValue imageId = new TypedValue();
        // Passing true resolves references through the theme, so resourceId names the final
        // drawable that is then set as the action bar background.
        context.getTheme().resolveAttribute(R.attr.title_color, imageId, true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(imageId.resourceId));
    }

    /**
     * Returns whether the Not Found printer message was already shown.
     */
    public boolean isNotFoundServerShown() {
        SharedPreferences _sharedPref = this.getSharedPreferences(SHAREDPREF_NOTFOUND_SERVER, Context.MODE_PRIVATE);
        return _sharedPref.getBoolean(PrefKey.ShowNotFoundServer.name(), false);
    }

    /**
     * Set Not Found pritner message was shown.
     */
    public synchronized void setShowNotFoundServerMsg(final boolean isShown) {
        SharedPreferences _sharedPref = this.getSharedPreferences(SHAREDPREF_NOTFOUND_SERVER, Context.MODE_PRIVATE);
        SharedPreferences.Editor _edit = _sharedPref.edit();
        _edit.putBoolean(PrefKey.ShowNotFoundServer.name(), isShown);
        _edit.commit();
    }

    private enum PrefKey {
        ShowEULA, EULAVersion, EnableAnalytics, ShowNotFoundServer
    }

    /**
     * Set at class load, so a click within one second of the class loading already counts as
     * repeated.
     */
    public static long lastClick = System.currentTimeMillis();

    /**
     * To Avoid Multiple Clics.
     * @return : True if already clicked.
     */
    public static boolean isMultipleClicked() {
        // Example: with lastClick at 10000, a click at 10500 gives 500, not over 1000, so it
        // returns true and lastClick stays the same. A click at 11200 gives 1200, so it returns
        // false and lastClick becomes 11200. Rejected clicks never push the window forward.
        if(System.currentTimeMillis() - lastClick > 1000) {
            lastClick = System.currentTimeMillis();
            return false;
        }
        return true;
    }

    /**
     * The tips flag lives in its own preferences file. This class only ever sets it to true and
     * never clears it.
     */
    final String sharedPrefName = "SharedPref_Tips";
    final String prefKey = "KeyShowTips";

    public boolean isTipsShown() {
        SharedPreferences sharedPref = getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        return sharedPref.getBoolean(prefKey, false);
    }

    public synchronized void setTipsShown() {
        SharedPreferences sharedPref = getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPref.edit();

        edit.putBoolean(prefKey, true);
        edit.commit();
    }
}
