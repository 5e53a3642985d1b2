/*
 * Drives the helper parts of a minimal AbstractConfigurationUIFrame subclass: label-field pairs, a
 * label-list pair and the modal MsgDialog. The test is skipped through Assume when no display is
 * present. Values, echo characters and list mappings are checked on a shown frame. Then the dialog
 * is opened on a separate thread and closed by posting OK events from the test thread.
 */
package com.cisco.wfframework.repository.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import org.junit.Assume;
import org.junit.Test;

/**
 * Drives the configuration UI parts of a frame; needs a display (CI runs the tests under Xvfb).
 */
public class AbstractConfigurationUIFrameTest {

    /**
     * A minimal concrete subclass so the frame can be built with a title, which the message dialog
     * later takes as its own.
     */
    static class SetupFrame extends AbstractConfigurationUIFrame {
        SetupFrame() {
            super("Directory setup");
        }
    }

    @Test
    public void fieldsListsAndMessageDialogWork() throws Exception {
        Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
        SetupFrame frame = new SetupFrame();
        try {
            AbstractConfigurationUIFrame.LabelFieldPair host = frame.new LabelFieldPair("Host");
            // The true flag makes a masked field; component 0 of each pair is the label and
            // component 1 the text field, as the casts below rely on.
            AbstractConfigurationUIFrame.LabelFieldPair password = frame.new LabelFieldPair("Password", true);
            AbstractConfigurationUIFrame.LabelListPair type = frame.new LabelListPair("Directory",
                new String[] {"Default", "Netscape", "Active Directory"}, new String[] {"0", "2", "3"});
            frame.add(host, "North");
            frame.add(password, "Center");
            frame.add(type, "South");
            frame.pack();
            frame.setVisible(true);

            host.setValue("localhost");
            assertEquals("localhost", host.getValue());
            assertEquals('*', ((TextField) password.getComponent(1)).getEchoChar());
            // Echo character 0 means the plain field shows its text unmasked.
            assertEquals(0, ((TextField) host.getComponent(1)).getEchoChar());
            assertEquals("Password", ((Label) password.getComponent(0)).getText());
            // The list's value is the entry of the value array matching the selected label, first
            // "0"; setByValue accepts a value ("3") or a label ("Netscape" gives "2").
            assertEquals("0", type.getValue());
            type.setByValue("3");
            assertEquals("3", type.getValue());
            type.setByValue("Netscape");
            assertEquals("2", type.getValue());

            final AbstractConfigurationUIFrame.MsgDialog dialog = frame.new MsgDialog(frame, "Saved.");
            assertEquals("Directory setup", dialog.getTitle());
            // Showing the modal dialog happens on its own thread so the test thread stays free to
            // press OK; the loop then polls every 20 ms until the dialog appears.
            Thread shown = new Thread() {
                public void run() {
                    dialog.setVisible(true);
                }
            };
            shown.start();
            while (!dialog.isShowing()) {
                Thread.sleep(20);
            }
            assertTrue(shown.isAlive());
            // the modal dialog blocks its caller until OK is pressed
            for (int i = 0; i < 50 && shown.isAlive(); i++) {
                // The OK event is posted again, with a 100 ms join each time, up to 50 times or
                // until the showing thread ends, so the wait is bounded at about five seconds.
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
                    new ActionEvent(dialog.okBtn, ActionEvent.ACTION_PERFORMED, "OK"));
                shown.join(100);
            }
            // The thread has ended, so setVisible returned, and the dialog is hidden.
            assertFalse(shown.isAlive());
            assertFalse(dialog.isVisible());
        } finally {
            // Disposing in finally releases the frame even when an assertion fails.
            frame.dispose();
        }
    }
}
