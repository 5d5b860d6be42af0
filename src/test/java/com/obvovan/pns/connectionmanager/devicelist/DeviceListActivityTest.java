/*
 * Drives DeviceListActivity through Robolectric against a LabelPrinter started on a temporary
 * folder. open() starts the list with the product kind, model names and connection kind to ask
 * for. enter() types an address into the address dialog and idles until the search result is
 * handled. The test checks that a printer whose model is not asked for is rejected with a
 * communication error, and that an asked-for model ends the activity with the printer's details as
 * result extras.
 */
package com.obvovan.pns.connectionmanager.devicelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.obvovan.connectionmanager.R;
import com.obvovan.ptouch.cablelabel.AppStart;
import com.obvovan.standin.LabelPrinter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The device list keeps to the asked models and kinds, and asks an entered address for its printer
 * (the stand-in printer, a PT-E550W, on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private LabelPrinter mLabelPrinter;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh folder and a freshly started printer, which tearDown stops, so no
        // state passes from one test to the next.
        mLabelPrinter = new LabelPrinter(mFolder.newFolder("printer"));
        mLabelPrinter.start();
        AppStart.phone();
    }

    @After
    public void tearDown() throws Exception {
        mLabelPrinter.stop();
    }

    private static DeviceListActivity open(String modelNames) throws Exception {
        // ConnctionKind is the key exactly as spelled here, and the result carries the kind back
        // under the same key. ModelNames is a single comma-separated string.
        return (DeviceListActivity) AppStart.start(new Intent(RuntimeEnvironment.getApplication(), DeviceListActivity.class)
                .putExtra("ProductKind", "ES").putExtra("ModelNames", modelNames).putExtra("ConnctionKind", "WIFI"));
    }

    /** Taps the IP address row and enters the address. */
    private static void enter(DeviceListActivity list, String ipAddress) {
        // The address row is the last child of group 0, so its index is the child count minus one.
        int last = list.getExpandableListAdapter().getChildrenCount(0) - 1;
        list.onChildClick(list.getExpandableListView(), null, 0, last, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(ipAddress);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the button's click runs the search first, then its result
        AppStart.idle();
        AppStart.idle();
    }

    @Test
    public void onlyTheAskedModelsAndKindsAreOffered() throws Exception {
        DeviceListActivity list = open("PT-P750W,PT-P900W");
        // When no matching printer is found, the list has a single group whose detail shows the
        // not-found message.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(list.getString(R.string.not_found_device_message),
                ((Map<?, ?>) list.getExpandableListAdapter().getGroup(0)).get("detail"));
        enter(list, "127.0.0.1");
        // The printer at the entered address is not among the asked-for models, so the activity
        // stays open and shows a communication-error toast.
        assertFalse(list.isFinishing());
        assertEquals(list.getString(R.string.error_communication), ShadowToast.getTextOfLatestToast());

        list = open("PT-P750W,PT-E550W");
        enter(list, "127.0.0.1");
        // Once the printer's model is among those asked for, the same address closes the list. The
        // result extras then carry the connection kind and the model name, address, MAC address
        // and serial number the printer reports.
        assertTrue(list.isFinishing());
        Bundle result = shadowOf(list).getResultIntent().getExtras();
        assertEquals("WIFI", result.getString("ConnctionKind"));
        assertEquals("PT-E550W", result.getString("ModelName"));
        assertEquals("127.0.0.1", result.getString("IPAddress"));
        assertEquals("02:00:00:00:91:00", result.getString("MacAddress"));
        assertEquals("LP0000001", result.getString("SerialNumber"));
    }
}
