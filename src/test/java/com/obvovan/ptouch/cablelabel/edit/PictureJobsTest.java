/*
 * Drives the editor from the app's start to put pictures on a label, then checks the image path,
 * crop rectangle, size and drawn ink of the resulting label object. A picture comes from the stock
 * popup, the gallery's document picker or the camera, and always passes through the crop screen.
 * Results must be handed back in the order the screens were started: a gallery or camera crop
 * returns to the picture dialog and then to the editor, while a stock-picture crop is started by
 * the editor and returns straight to it. Each test gets a fresh gallery folder registered with
 * HostMediaStore, and the content server is stopped after each test.
 */
package com.obvovan.ptouch.cablelabel.edit;

import static com.obvovan.ptouch.cablelabel.edit.EditActivityTest.clickItem;
import static com.obvovan.ptouch.cablelabel.edit.EditActivityTest.home;
import static com.obvovan.ptouch.cablelabel.edit.EditActivityTest.inkIn;
import static com.obvovan.ptouch.cablelabel.edit.EditActivityTest.label;
import static com.obvovan.ptouch.cablelabel.edit.EditActivityTest.openSignWithPhotoSlot;
import static com.obvovan.ptouch.cablelabel.edit.EditActivityTest.openSimpleLabel;
import static com.obvovan.ptouch.cablelabel.edit.EditActivityTest.pick;
import static com.obvovan.ptouch.cablelabel.edit.EditActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SeekBar;

import com.obvovan.pns.labelmanager.LabelView;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectBase.LBXObjectType;
import com.obvovan.pns.lbxlibrarymanager.LBXObjectExtendMethod;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.ptouch.cablelabel.Common;
import com.obvovan.standin.ContentServer;
import com.obvovan.ptouch.cablelabel.R;
import com.obvovan.ptouch.cablelabel.crop.ImageUtility;
import com.obvovan.ptouch.cablelabel.crop.ImageUtilityEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Pictures on a label from the app's start: stock pictures, the gallery and the camera through
 * the crop screen, the crop and size of a picture on the label, and its replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {

    /**
     * Folder that photo() writes JPEGs into and that HostMediaStore serves to the app; asserted
     * image paths are compared against files in it.
     */
    private File mGallery;

    @Before
    public void setUp() {
        // Kept absolute because tests compare photo.getPath() with the path the label stores for
        // the picture.
        mGallery = new File("target/phone/gallery").getAbsoluteFile();
        // Registered before every test, so HostMediaStore.add and getFile in the tests resolve
        // against this folder.
        HostMediaStore.install(mGallery);
    }

    @After
    public void tearDown() {
        // Runs after every test, whatever screens the test opened.
        ContentServer.stop();
    }

    /** A photo of the user's: black on its left half, white on its right. */
    private File photo(String name, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // White first, then the left half black: for a 200x100 photo columns 0 to 99 are black, so
        // a crop of (0,0,100,100) keeps only black.
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        File file = new File(mGallery, name);
        // Saved as JPEG, which is lossy, so the pixel checks below use a 128 threshold rather than
        // exact colours.
        ImageUtility.saveJPG(file, bitmap);
        return file;
    }

    /** Drags in the crop screen from one picture point to another, in picture pixels. */
    public static void drag(Activity crop, float fromX, float fromY, float toX, float toY) {
        View view = crop.findViewById(R.id.crop_view);
        // Reads the picture's size from the crop screen's "imagePath" extra, so callers can give
        // points in picture pixels whatever the view's size.
        Point size = ImageUtilityEx.getBitmapSize(new File(crop.getIntent().getStringExtra("imagePath")));
        // Fit-centre mapping: a 200x100 picture in a 400x300 view gives scale min(2, 3) = 2, left
        // 0 and top 50, so picture point (100, 50) becomes view point (200, 150).
        float scale = Math.min((float) view.getWidth() / size.x, (float) view.getHeight() / size.y);
        float left = (view.getWidth() - size.x * scale) / 2;
        float top = (view.getHeight() - size.y * scale) / 2;
        // All three events share one timestamp, and a single MOVE jumps straight to the end point.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                left + fromX * scale, top + fromY * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE,
                left + toX * scale, top + toY * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                left + toX * scale, top + toY * scale, 0));
    }

    /** The picture dialog's photo album: the user picks the photo in the gallery; the crop screen. */
    private static Activity pickInGallery(Activity dialog, Uri photo) throws Exception {
        AppStart.click(dialog, R.id.btn_photo_album);
        // The app starts a chooser; the real open-document request is the intent wrapped in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(dialog).getNextStartedActivityForResult().intent;
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());
        // The document picker hands on the photo as a media document.
        Uri document = DocumentsContract.buildDocumentUri(HostMediaStore.DOCUMENTS_AUTHORITY,
                "image:" + ContentUris.parseId(photo));
        shadowOf(dialog).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(document));
        // Idling lets the dialog handle the result and start the crop screen that next() returns.
        AppStart.idle();
        return AppStart.next(dialog);
    }

    /**
     * The picture dialog's stock pictures: the user picks the one of that name in the popup the
     * editor shows; the crop screen.
     */
    private static Activity pickStockPicture(Activity dialog, EditActivity edit, String name) throws Exception {
        AppStart.click(dialog, R.id.btn_symbol_model);
        // The dialog finishes and its result goes to the editor, which then shows the popup with
        // the stock picture grid.
        AppStart.returnResult(dialog, edit);
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Items are full paths, so the name is prefixed with SYMBOL_MODEL_PATH before
            // comparing.
            if (grid.getAdapter().getItem(i).equals(Common.SYMBOL_MODEL_PATH + name)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                AppStart.idle();
                // The crop screen here is started by the editor, not by the picture dialog.
                return AppStart.next(edit);
            }
        }
        // Reached only when no grid item matches the name.
        throw new AssertionError(name + " is not in the stock pictures");
    }

    /** The picture dialog, from the image entry of the add dialog. */
    private static Activity openPictureDialog(EditActivity edit) throws Exception {
        AppStart.click(edit, R.id.bt_edit_add);
        // Index 2 of the add list is the image entry.
        pick(R.id.add_item_list, 2);
        return AppStart.next(edit);
    }

    /** Adds the stock picture through the add dialog, the picture dialog and the crop screen. */
    private static LBXObjectBase addStockPicture(EditActivity edit, String name) throws Exception {
        Activity dialog = openPictureDialog(edit);
        Activity crop = pickStockPicture(dialog, edit, name);
        AppStart.click(crop, R.id.btn_crop_ok);
        // A stock-picture crop returns straight to the editor, which selects the picture it adds,
        // so the selected object is the new one.
        AppStart.returnResult(crop, edit);
        return ((LabelView) edit.findViewById(R.id.label_edit_text)).getSelectedObject();
    }

    @Test
    public void stockPictureIsAddedToTheLabel() throws Exception {
        EditActivity edit = openSimpleLabel(home());
        LBXObjectBase image = addStockPicture(edit, "square.png");

        assertEquals(LBXObjectType.Image, image.getObjectType());
        // A single object shows the simple label started empty and the picture was added once.
        assertEquals(1, label().getObjectList().length);
        assertEquals(Common.SYMBOL_MODEL_PATH + "square.png", LBXObjectExtendMethod.getImagePath(image));
        // The whole 64x64 stock square is kept when the crop screen is confirmed without a drag.
        assertEquals(new Rect(0, 0, 64, 64), LBXObjectExtendMethod.getImageCropRect(image));
        // More than 100 inked pixels in the object's area shows the picture is actually drawn.
        assertTrue(inkIn((LabelView) edit.findViewById(R.id.label_edit_text), image) > 100);
    }

    @Test
    public void galleryPhotoIsCroppedOntoTheLabel() throws Exception {
        File photo = photo("beach.jpg", 200, 100);
        Uri uri = HostMediaStore.add(photo);
        EditActivity edit = openSimpleLabel(home());
        Activity dialog = openPictureDialog(edit);

        // The black half is kept.
        Activity crop = pickInGallery(dialog, uri);
        // Drags the midpoint of the right edge from x 200 to x 100, halving the 200-pixel width to
        // the black square (0,0,100,100).
        drag(crop, 200, 50, 100, 50);
        AppStart.click(crop, R.id.btn_crop_ok);
        AppStart.returnResult(crop, dialog);
        AppStart.returnResult(dialog, edit);

        LBXObjectBase image = label().getObjectList()[0];
        assertEquals(photo.getPath(), LBXObjectExtendMethod.getImagePath(image));
        assertEquals(new Rect(0, 0, 100, 100), LBXObjectExtendMethod.getImageCropRect(image));
        // A square crop gives an object whose width equals its height within half a point.
        assertEquals(image.getRectPt().height(), image.getRectPt().width(), 0.5f);
        RectF rect = image.getRect();
        // At least 90% of the object's on-screen area, less 8 pixels each way, must be inked: a
        // 40x40 object at scale 2 needs over (80-8)*(80-8)*0.9, about 4666 pixels.
        assertTrue(inkIn((LabelView) edit.findViewById(R.id.label_edit_text), image)
                > (rect.width() * LabelView.getScale() - 8) * (rect.height() * LabelView.getScale() - 8) * 0.9);
    }

    @Test
    public void cameraPhotoIsTurnedUprightAndAddedWhole() throws Exception {
        EditActivity edit = openSimpleLabel(home());
        Activity dialog = openPictureDialog(edit);

        // The camera writes its photo where the app asked, lying on its side as EXIF says.
        AppStart.click(dialog, R.id.btn_symbol_Camera);
        Intent camera = shadowOf(dialog).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The EXTRA_OUTPUT uri is mapped back to a file, and photo() then writes a 400x200 picture
        // under that name in the gallery.
        File shot = HostMediaStore.getFile((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        photo(shot.getName(), 400, 200);
        ExifInterface exif = new ExifInterface(shot.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // The data intent is null because the photo already sits at the requested output.
        shadowOf(dialog).receiveResult(camera, Activity.RESULT_OK, null);
        AppStart.idle();

        Activity crop = AppStart.next(dialog);
        // This drag is overridden: the whole-picture button keeps the full picture.
        drag(crop, 0, 0, 20, 20);
        AppStart.click(crop, R.id.btn_crop_whole);
        AppStart.returnResult(crop, dialog);
        // Result code 100 is what the crop screen returns for the whole-picture button.
        assertEquals(100, shadowOf(dialog).getResultCode());
        AppStart.returnResult(dialog, edit);

        // The label takes an upright copy; the photo stays as the camera took it.
        LBXObjectBase image = label().getObjectList()[0];
        File picture = new File(LBXObjectExtendMethod.getImagePath(image));
        // The camera file keeps its 400x200 size and its 90-degree EXIF tag.
        assertEquals(new Point(400, 200), ImageUtilityEx.getBitmapSize(shot));
        assertEquals(90, ImageUtility.readPictureDegree(shot.getPath()));
        Point size = ImageUtilityEx.getBitmapSize(picture);
        // The label's copy is upright, 50x100: the 400x200 photo turned to 200x400 and stored a
        // quarter of that size, with no rotation tag left.
        assertEquals(new Point(50, 100), size);
        assertEquals(new Rect(0, 0, 50, 100), LBXObjectExtendMethod.getImageCropRect(image));
        assertEquals(0, ImageUtility.readPictureDegree(picture.getPath()));
        // Turned clockwise: the black left half of the photo is now on top.
        Bitmap upright = BitmapFactory.decodeFile(picture.getPath());
        // Pixel (25,10) near the top must be dark and (25,90) near the bottom light.
        assertTrue(Color.red(upright.getPixel(25, 10)) < 128 && Color.red(upright.getPixel(25, 90)) > 128);
    }

    @Test
    public void pictureOnTheLabelIsCroppedAndResized() throws Exception {
        EditActivity edit = openSimpleLabel(home());
        LBXObjectBase image = addStockPicture(edit, "circle.png");
        // Height before cropping, kept to compare with after the crop and the resize.
        float height = image.getRectPt().height();

        clickItem(edit, "crop");
        Activity crop = AppStart.next(edit);
        // Drags the left edge's midpoint from x 0 to x 32, leaving the right half (32,0,64,64) of
        // the 64x64 circle.
        drag(crop, 0, 32, 32, 32);
        AppStart.click(crop, R.id.btn_crop_ok);
        AppStart.returnResult(crop, edit);
        assertEquals(new Rect(32, 0, 64, 64), LBXObjectExtendMethod.getImageCropRect(image));
        // The crop is 32 wide by 64 tall, so the object's width becomes half its unchanged height.
        assertEquals(height / 2, image.getRectPt().width(), 0.5f);

        clickItem(edit, "size");
        View bar = edit.getWindow().getDecorView().findViewById(R.id.menu_size);
        // Child 1 of the size menu is its seek bar.
        SeekBar seekBar = (SeekBar) ((ViewGroup) bar).getChildAt(1);
        // Progress 0 is the lowest magnification, 0.3, and the object's height scales with it.
        seekBar.setProgress(0);
        AppStart.idle();
        assertEquals(0.3f, Float.parseFloat(LBXObjectExtendMethod.getImageMagnification(image)), 0.001f);
        assertEquals(height * 0.3f, image.getRectPt().height(), 0.5f);
    }

    @Test
    public void pictureIsReplacedByATappedChoice() throws Exception {
        EditActivity edit = openSimpleLabel(home());
        LBXObjectBase image = addStockPicture(edit, "circle.png");
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);

        // After adding, the picture is already selected, so one tap opens the picture dialog.
        tap(view, image, false);
        Activity dialog = AppStart.next(edit);
        Activity crop = pickStockPicture(dialog, edit, "arrow.jpg");
        // Drags the (64,64) corner to x 32, leaving (0,0,32,64).
        drag(crop, 64, 64, 32, 64);
        AppStart.click(crop, R.id.btn_crop_ok);
        AppStart.returnResult(crop, edit);

        // Still one object: the same object takes the new path and crop rather than a second being
        // added.
        assertEquals(1, label().getObjectList().length);
        assertEquals(Common.SYMBOL_MODEL_PATH + "arrow.jpg", LBXObjectExtendMethod.getImagePath(image));
        assertEquals(new Rect(0, 0, 32, 64), LBXObjectExtendMethod.getImageCropRect(image));
    }

    /** Cancel on the crop screen: the picture dialog hands on nothing, the editor adds or replaces nothing. */
    private static void cancelCrop(Activity crop, Activity dialog, EditActivity edit) {
        AppStart.click(crop, R.id.btn_crop_cancel);
        AppStart.returnResult(crop, dialog);
        // When the crop was started by the editor, the caller passes the editor as the dialog, so
        // the result is not handed on twice.
        if (dialog != edit) {
            AppStart.returnResult(dialog, edit);
        }
    }

    @Test
    public void cancelledCropLeavesTheLabelAsItWas() throws Exception {
        Uri uri = HostMediaStore.add(photo("beach.jpg", 200, 100));
        EditActivity edit = openSimpleLabel(home());
        Activity dialog = openPictureDialog(edit);
        cancelCrop(pickInGallery(dialog, uri), dialog, edit);
        dialog = openPictureDialog(edit);
        // The editor is passed as the dialog because a stock-picture crop returns straight to it.
        cancelCrop(pickStockPicture(dialog, edit, "arrow.jpg"), edit, edit);
        assertEquals(0, label().getObjectList().length);

        LBXObjectBase image = addStockPicture(edit, "circle.png");
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        // The picture is selected, so a single tap opens the picture dialog for a replacement.
        tap(view, image, false);
        dialog = AppStart.next(edit);
        cancelCrop(pickInGallery(dialog, uri), dialog, edit);
        tap(view, image, false);
        dialog = AppStart.next(edit);
        cancelCrop(pickStockPicture(dialog, edit, "arrow.jpg"), edit, edit);
        // Both cancelled replacements leave the one circle in place.
        assertEquals(1, label().getObjectList().length);
        assertEquals(Common.SYMBOL_MODEL_PATH + "circle.png", LBXObjectExtendMethod.getImagePath(image));
        // Deleted, the picture gives way to the one added next.
        clickItem(edit, "delete");
        addStockPicture(edit, "square.png");
        assertEquals(Common.SYMBOL_MODEL_PATH + "square.png", LBXObjectExtendMethod.getImagePath(label().getObjectList()[0]));
    }

    @Test
    public void templatePhotoSlotTakesAWholeGalleryPhoto() throws Exception {
        EditActivity edit = openSignWithPhotoSlot();
        // Object 1 of the sign template is its photo slot.
        LBXObjectBase slot = label().getObjectList()[1];
        LabelView view = (LabelView) edit.findViewById(R.id.label_edit_text);
        String slotPath = LBXObjectExtendMethod.getImagePath(slot);
        // Tapped once it is selected, tapped again it asks for a picture.
        tap(view, slot, false);
        tap(view, slot, false);
        Activity dialog = AppStart.next(edit);
        cancelCrop(pickStockPicture(dialog, edit, "arrow.jpg"), edit, edit);
        assertEquals(slotPath, LBXObjectExtendMethod.getImagePath(slot));

        // The slot stays selected after the cancelled choice, so one tap opens the dialog again.
        tap(view, slot, false);
        dialog = AppStart.next(edit);
        File photo = photo("beach.jpg", 200, 100);

        Activity crop = pickInGallery(dialog, HostMediaStore.add(photo));
        AppStart.click(crop, R.id.btn_crop_whole);
        AppStart.returnResult(crop, dialog);
        AppStart.returnResult(dialog, edit);
        assertEquals(photo.getPath(), LBXObjectExtendMethod.getImagePath(slot));
        // The whole-picture button keeps all 200x100 pixels of the gallery photo.
        assertEquals(new Rect(0, 0, 200, 100), LBXObjectExtendMethod.getImageCropRect(slot));
        assertTrue(inkIn(view, slot) > 100);
    }
}
