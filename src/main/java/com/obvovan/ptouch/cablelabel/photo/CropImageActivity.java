// PLACEHOLDER: owned by photo
package com.obvovan.ptouch.cablelabel.photo;

import android.app.Activity;

public class CropImageActivity extends Activity {
}
