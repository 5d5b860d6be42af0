package com.obvovan.ptouch.cablelabel.generic;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen of the app (through MaskedActivity). A FragmentActivity, because
 * SymbolActivity pages its symbols with support fragments.
 */
public class TrackedActivityBase extends FragmentActivity {
}
