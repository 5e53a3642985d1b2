package com.cisco.wfframework.repository.configuration;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
  * A class which implements necessary UI-related plumbing for
  * Applications/Adapters.
  */
public abstract class AbstractConfigurationUIFrame
    extends Frame
    implements WindowListener
{

    /**
      * Constructor. Responsible for handling basic plumbing.
      *
      * @param title The title to place on the frame.
      */
    public AbstractConfigurationUIFrame(String title) {
        // Registering itself as listener means every subclass gets the exit-on-close behaviour
        // unless it overrides windowClosing.
        super(title);
        addWindowListener(this);
    }

    //
    // Methods required by WindowListener
    //

    /**
      * No-op implementation.
      */
    public void windowActivated(WindowEvent evt) {
    }

    /**
      * No-op implementation.
      */
    public void windowClosed(WindowEvent evt) {
    }

    /**
      * Default handler. Exits the program.
      */
    public void windowClosing(WindowEvent evt) {
        // Closing the frame ends the whole JVM with status 1, not just this window.
        System.exit(1);
    }

    /**
      * No-op implementation.
      */
    public void windowDeactivated(WindowEvent evt) {
    }

    /**
      * No-op implementation.
      */
    public void windowDeiconified(WindowEvent evt) {
    }

    /**
      * No-op implementation.
      */
    public void windowIconified(WindowEvent evt) {
    }

    /**
      * No-op implementation.
      */
    public void windowOpened(WindowEvent evt) {
    }

    /**
        * Utility class which creates a dialog with a string and an 'OK'
        * button.
        */
    public class MsgDialog
        extends Dialog
        implements ActionListener
    {

        /**
         * Created per dialog instance; the dialog is its own listener for this button.
         */
        Button okBtn = new Button("OK");

        /**
         * Constructor.
         *
         * @param parent The parent window for this dialog.
         * @param message The message for this dialog.
         */
        public MsgDialog(Frame parent, String message) {
            // Modal and titled after the parent, so the parent frame must be non-null and input to
            // it is blocked until OK is pressed.
            super(parent,parent.getTitle(),true);

            setLayout(new BorderLayout());
            add(new Label(message), BorderLayout.CENTER);

            Panel btnPnl = new Panel(new FlowLayout());
            btnPnl.add(okBtn);

            add(btnPnl,BorderLayout.SOUTH);

            okBtn.addActionListener(this);

            // Pack first so the height comes from the layout; only the width is then forced to a
            // third of the screen.
            pack();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = getSize();
            frameSize.width = screenSize.width/3;
            setSize(frameSize);
            // Centres the dialog, e.g. on a 1200x900 screen a 400x120 dialog lands at (400, 390).
            setLocation((screenSize.width/2)-(frameSize.width/2),(screenSize.height/2)-(frameSize.height/2));
        }

        /**
          * 'OK' handler method.
          */
        public void actionPerformed(ActionEvent evt) {
            // Hiding ends the modal wait; the dialog is hidden, not disposed.
            setVisible(false);
        }

    }

    /**
      * Utility class which handles display of a Label and TextField
      * Panel. Only supports direct String values from the TextField.
      */
    public class LabelFieldPair
        extends Panel
    {

        /**
         * Exposed to subclasses so they can adjust the underlying TextField directly.
         */
        protected TextField field = new TextField();

        /**
          * Constructor.
          *
          * @param labelName Label to use for this element.
          */
        public LabelFieldPair(String labelName) {

            super();

            // A 3-pixel gap separates the label from the field.
            setLayout(new BorderLayout(3,3));
            add(new Label(labelName),BorderLayout.WEST);
            add(field,BorderLayout.CENTER);
        }

        /**
          * Overridden constructor, which allows forwarding off
          * an echo-character to the actual TextField.
          *
          * @param labelName Label to use for this element.
          * @param encrypted No-op parameter. basically if this
          *                       is specified then echoChar is
          *                       set to '*'
          */
        public LabelFieldPair(String labelName, boolean encrypted) {

            super();

            // Any call to this constructor masks input with '*', whether the flag passed is true
            // or false.
            field.setEchoChar('*');
            
            setLayout(new BorderLayout(3,3));

            add(new Label(labelName),BorderLayout.WEST);
            add(field,BorderLayout.CENTER);
        }

        /**
          * Returns the current value from the field entry.
          *
          * @return The value in the field.
          */
        public String getValue() {
            return(field.getText());
        }

        /**
          * Method for setting a value.
          *
          * @param txt The string value to set.
          */
        public void setValue(String txt) {
            field.setText(txt);
        }

    }

    /**
      * The label-list panel is basically an Label and Choice
      * Panel.
      */
    public class LabelListPair
        extends Panel
    {

        /**
         * Entries in the Choice are in the same order as the choices array, so a label's index
         * also indexes choiceValues.
         */
        protected Choice llist = new Choice();
        protected int choiceLen = 0;
        protected String[] choices;
        protected String[] choiceValues;

        /**
          * Constructor.
          *
          * @param labelName The name of the label.
          * @param choices The choices to supply this object.
          * @param choiceValues The corresponding values for the choices
          *                          that this object supplies. So, if there
          *                          are 5 choices, there should be 5 choiceValues.
          */
        public LabelListPair(String labelName, String[] choices, String[] choiceValues) {
            super();

            this.choices = choices;
            this.choiceValues = choiceValues;

            // The choice count is fixed here; choiceValues is expected to be at least this long.
            this.choiceLen = choices.length;

            for(int intCtr = 0;intCtr < choiceLen;intCtr++) {
                llist.add(choices[intCtr]);
            }

            setLayout(new BorderLayout(3,3));
            add(new Label(labelName),BorderLayout.WEST);
            add(llist,BorderLayout.CENTER);
        }

        /**
          * Returns the current selected value.
          *
          * @return A string of the value corresponding to the current
          *       selection.
          */
        public String getValue() {
            String lchoice = llist.getSelectedItem();
            int intCtr = 0;
            // Scans for the first label equal to the selection; duplicate labels always resolve to
            // the earliest value.
            for(;(intCtr < choiceLen && (!lchoice.equals(choices[intCtr])));intCtr++) {}
            return(choiceValues[intCtr]);
        }

        /**
          * Setter method - allows selecting a value from the
          * value portion of what is supplied to the constructor.
          *
          * @param value The corresponding "value" pair of labels
          *       that this control supplies.
          */
        public void setByValue(String value) {
            // Map the value to its label; fall back to selecting by label text.
            for(int intCtr = 0;intCtr < choiceLen;intCtr++) {
                // A null value never matches a value entry and goes straight to the label
                // fallback.
                if(value != null && value.equals(choiceValues[intCtr])) {
                    llist.select(choices[intCtr]);
                    return;
                }
            }
            // Reached when no value matches, so the argument is treated as a label text instead.
            llist.select(value);
        }

    }


}
