/*
 * Dialog-style activity that lets the user choose the built-in symbol picker, a gallery image or a
 * camera photo, and returns the choice to its caller through setResult. The symbol choice returns
 * IS_SYMBOL true at once. An image goes through three requests in order: the camera (code 1) or
 * the gallery (FLAG, code 2) gives a Uri, startCropWindow makes an upright copy of a turned photo and
 * opens CropImageActivity (code 3) on it, and the crop result returns its file path under IMAGE_URI
 * with IS_SYMBOL false. mImageUri and mUriCamera carry the Uri from one step to the next.
 */
package com.obvovan.ptouch.cablelabel.edit;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.obvovan.ptouch.cablelabel.BaseActivityWithoutNfcReader;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.crop.ImageUtility;
import com.obvovan.ptouch.cablelabel.photo.CommonPhoto;
import com.obvovan.ptouch.cablelabel.photo.CropImageActivity;

import java.io.File;

public class SymbolDialog extends BaseActivityWithoutNfcReader {
	
	private static final String IMAGE_TYPE = "image/*";
	/**
	 * Request code for the gallery pick. It is also the code given to the camera permission check.
	 */
	private static final int FLAG = 2;
	
	public static final String IS_SYMBOL = "isSymbol";
	
	/**
	 * Media store row made before the camera starts. It is used when the camera result carries no
	 * Uri of its own.
	 */
	Uri mImageUri; 
	
	/**
	 * Uri of the image now being processed, taken from the camera or from the gallery; from the
	 * crop window on, the file Uri of the picture being cropped, or else mImageUri.
	 */
	private Uri mUriCamera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.symbol_dialog);
		setFinishOnTouchOutside(false);
		
		// When the static EditActivity.noPermission flag is set, the dialog closes before any
		// button is wired.
		if (EditActivity.noPermission) {
			finish();
		} else {
			init_symbolDialog();
		}
		
	}
	
	public void init_symbolDialog() {
		Button bnt_symbol_modle = (Button)findViewById(R.id.btn_symbol_model);
		Button btn_photo_album = (Button) findViewById(R.id.btn_photo_album);
		Button btn_photo_camera = (Button) findViewById(R.id.btn_symbol_Camera);
		Button  bnt_symbol_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
		
		bnt_symbol_modle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the launching intent as the result, so the caller's own extras come back
                // along with IS_SYMBOL.
                Intent intent = getIntent();
                intent.putExtra(IS_SYMBOL, true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
		
		btn_photo_album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Above KitKat the storage access document picker is used behind a chooser, and
            	// older versions use ACTION_PICK. Both report under FLAG.
            	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "Choose an image"), FLAG);
                } else {
                	Intent intent = new Intent();  
                    intent.setType(IMAGE_TYPE);  
                    intent.setAction(Intent.ACTION_PICK);  
                    startActivityForResult(intent, FLAG);
                }
            }
        });
		
		btn_photo_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes on only when the permission check returns true, and the camera also needs
                // mounted external storage.
                if (Common.checkAndShowPermissionMessage(SymbolDialog.this, Manifest.permission.CAMERA, R.string.no_camera_permission, FLAG)) {
					String state = Environment.getExternalStorageState();  
					if (state.equals(Environment.MEDIA_MOUNTED)) {  
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Create a media store entry for the camera to write the photo into
						ContentValues values = new ContentValues();
						// The current time in milliseconds gives each shot its own title.
						values.put(MediaStore.Images.Media.TITLE, "" + System.currentTimeMillis());
						values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
						// The row is inserted first so the camera writes the photo into it through
						// EXTRA_OUTPUT. Its Uri is kept for when the result at code 1 has no data.
						mImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						cameraIntent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
						startActivityForResult(cameraIntent, 1);
					} else {
						Toast.makeText(SymbolDialog.this, R.string.storage_full,Toast.LENGTH_SHORT).show();
					}
                }  
            }
        });
		
		bnt_symbol_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Codes: 1 is the camera, 2 the gallery and 3 the crop. Any other code just closes the
		// dialog.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK){
				if (data != null) {
					// A Uri returned by the camera is preferred, and the row inserted before the
					// shot is the fallback.
					if (data.getData() == null) {
						mUriCamera = mImageUri;
					} else {
						mUriCamera = data.getData();
					}
				} else {
					// Can not get original Uri, use the saved data instead
					mUriCamera = mImageUri;
				}
				
				if (mUriCamera == null) {
					setResult(RESULT_CANCELED);
					finish();
				} else {
					// Camera permission is checked again before cropping. If it is gone, the
					// dialog closes without setting a result.
					if (!Common.hasPermission(this, Manifest.permission.CAMERA)) {
						finish();
						return;
					}
					startCropWindow(mUriCamera);
				}
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		case FLAG:
			if (resultCode == RESULT_OK) {
				if (null == data) {
					setResult(RESULT_CANCELED);
				    finish();
				    break;
				}
				if (data != null) {
					mUriCamera = data.getData();
				}
				// The picked Uri must resolve to an existing file, because rotation and cropping
				// both work on the file path. Otherwise an alert is shown and the dialog finishes.
				String imagePath = Common.getPathForUri(this, mUriCamera);
				if (imagePath == null || "".equals(imagePath.trim())) {
					Common.alertAndFinish(this, R.string.alertDialogMsg_noImage);
				} else {
					File file = new File(imagePath);
					if (!file.exists()) {
						Common.alertAndFinish(this, R.string.alertDialogMsg_noImage);
					} else {
						startCropWindow(mUriCamera);
					}
				}
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
			break;
		case 3:
			// The crop result code is passed straight back; a cancelled crop carries no path.
			if (resultCode == RESULT_CANCELED) {
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
			if (mUriCamera == null) {
				mUriCamera = mImageUri;
			}
			String imagePath = Common.getPathForUri(this, mUriCamera);
			Intent intentImage = getIntent();
			intentImage.putExtra("IMAGE_URI", imagePath);
			intentImage.putExtra(IS_SYMBOL, false);
			setResult(resultCode, intentImage);
			finish();
			break;
		default:
			finish();
			break;
		}

	}
	
	/**
	 * Resolves the file path, takes an upright copy of a turned photo and sets the crop rectangle
	 * for the picture used.
	 * It then opens the cropper with the visible frame's top (the status bar height) and bottom as
	 * extras.
	 */
	private void startCropWindow(Uri photoUri) {
		String path = rotateImageSave(Common.getPathForUri(this, photoUri));
		// The crop result hands on this path, the upright copy of a turned photo.
		mUriCamera = Uri.fromFile(new File(path));
		CommonPhoto.setCropRect(path);
		Intent intent = new Intent(this, CropImageActivity.class);
		Rect appRect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(appRect);
		intent.putExtra("StatusBarHeight", appRect.top);
		intent.putExtra("SystemBarTop", appRect.bottom);
		intent.putExtra("imagePath", path);
		startActivityForResult(intent, 3);
	}

	private Uri getLastPhotoUri() {
		Uri uri = null;
		ContentResolver cr = getContentResolver();
		// Sorted by DATE_TAKEN ascending, so moveToLast lands on the newest image, whose _ID is
		// appended to the images content Uri.
		Cursor cur = MediaStore.Images.Media.query(cr,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null,
				MediaStore.Images.Media.DATE_TAKEN);
		if (cur != null) {
			cur.moveToLast();
			String id = cur.getString(cur
					.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
			uri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}
		return uri;
	}
	
	/**
	 * Only when ImageUtility reports a nonzero angle. The image is decoded at a quarter of each
	 * side (inSampleSize 4, so 4000x3000 becomes 1000x750) in ARGB_4444, rotated, and saved as a
	 * new file in the app's files, whose path is returned; the user's photo stays as it is.
	 * Otherwise the path given is returned.
	 */
	private String rotateImageSave(String imagePath) {
		int degree = ImageUtility.readPictureDegree(imagePath);
		if (degree != 0) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = 4;
			opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			Bitmap mBitmap = BitmapFactory.decodeFile(imagePath, opt);
			Bitmap newBitmap = ImageUtility.rotateBitmap(degree, mBitmap);
			File file = new File(getFilesDir(), System.currentTimeMillis() + "_" + new File(imagePath).getName());
			ImageUtility.saveJPG(file, newBitmap);
			return file.getPath();
		}
		return imagePath;
	}

}
