package com.obvovan.ptouch.cablelabel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obvovan.standin.ContentServer;
import com.obvovan.standin.LabelPrinter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The start command of the README (mvn -B -q -Pstart test runs this class alone; the test run
 * leaves it out). It brings up the stand-ins of stubs/ that the app talks to, launches the app
 * from the manifest's MAIN/LAUNCHER activity as AppStart does, and prints the screen it reaches
 * with its list entries.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The stand-ins, started in this process before the app: the label printer
        // (stubs/printer) and the content server (stubs/server).
        new LabelPrinter(new File("target/standin/printer")).start();
        ContentServer.start();

        Activity screen = AppStart.toLauncher();
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getSimpleName()
                + " (" + screen.getTitle() + ")\n");
        list(screen.getWindow().getDecorView(), out);
        System.out.print(out);
    }

    /** Appends the texts of each row of every list on the screen. */
    private static void list(View view, StringBuilder out) {
        if (view instanceof ListView) {
            ListView listView = (ListView) view;
            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(listView.getAdapter().getView(i, null, listView), row);
                out.append("  ").append(i + 1).append('.').append(row).append('\n');
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                list(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView) {
            row.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
