/*
 * Static Swing helpers for the builder's dialogs and layout. They cover toggle-button state, error
 * dialogs, label tooltips, frame centering, length-filtered text fields, and word-wrapped banner
 * text areas sized to fit their text. centerFrame depends on SystemUtils having been given the
 * applet size first.
 */
package com.garvitor.workflow.wfbuilder.Controls.utils;

import com.garvitor.workflow.wfbuilder.Utils.SystemUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.border.TitledBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.View;

public class SwingUtils
{
    private SwingUtils() {}

    public static boolean isToggleButtonEnabledAndChecked(JToggleButton toggleButton)
    {
        // Returns false for a null button, so callers need not check for null themselves.
        return (toggleButton != null)&& toggleButton.isVisible()&& toggleButton.isEnabled() && toggleButton.isSelected();
    }

    public static void showValidationErrors(Component parent, List validationErrors, String title)
    {
        // A null list shows nothing, but an empty list still opens a dialog with an empty message.
        // Each element must be a String, and each is placed on its own line.
        if (validationErrors == null)
            return;

        StringBuffer validationErrorsBuffer = new StringBuffer();
        for(int i=0;i<validationErrors.size(); i++)
        {
            String error = (String)validationErrors.get(i);
            validationErrorsBuffer.append(error).append('\n');
        }

        showErrorMessage(parent, validationErrorsBuffer.toString(), (title == null? "Entry Validation Error!" : title));
    }

    public static void showErrorMessage(Component parent, String errorsMessage, String title)
    {
        JOptionPane.showMessageDialog(parent,
                                      errorsMessage,
                                      (title == null? "Error!": title),
                                      JOptionPane.ERROR_MESSAGE);
    }

    public static void setLabelTooltipIfNeeded(JLabel label)
    {
        int labelCurrentWidth = label.getWidth();
        int labelPreferredWidth = label.getPreferredSize().width;
        // The label must already be laid out. Before layout its width is 0, so any label with text
        // would get a tooltip.
        if(labelPreferredWidth > labelCurrentWidth)
            label.setToolTipText(label.getText());
    }

    public static void centerFrame(JInternalFrame frame)
    {
        Dimension appletDimension = SystemUtils.getAppletDimension();
        // Example: an 800x600 applet and a 200x100 frame give the location (300, 250). A frame
        // larger than the applet gets negative coordinates. If the applet size was never set, this
        // throws a NullPointerException.
        frame.setLocation((appletDimension.width - frame.getWidth()) / 2, (appletDimension.height - frame.getHeight()) / 2);
    }

    public static JTextField createTextLengthLimitedTextField(int maxChars)
    {
        JTextField textField = new JTextField();
        ((AbstractDocument)textField.getDocument()).setDocumentFilter(new DocumentSizeFilter(maxChars));
        return textField;
    }

    public static void initToggleButton(JToggleButton toggleButton, int initialValue) {
        // -1 disables the button without changing its selection, 0 unticks it and 1 ticks it. Any
        // other value leaves the button unchanged.
        switch(initialValue) {
            case -1:
                toggleButton.setEnabled(false);
                break;
            case 0:
                toggleButton.setSelected(false);
                break;
            case 1:
                toggleButton.setSelected(true);
                break;
        }
    }

    public static JTextArea createTextAreaBanner(String bannerText, int width) {

        JTextArea textArea = new JTextArea(bannerText);
        textArea.setEditable(false);

        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);

        // Wrapping depends on width, so the width must be fixed before measuring. The zero height
        // is replaced by setOptimalHeight.
        textArea.setSize(width, 0);

        setOptimalHeight(textArea);

        return textArea;
    }

    public static void setOptimalHeight(JTextArea textArea) {
        View view = textArea.getUI().getRootView(textArea);

        Dimension size = textArea.getSize();
        // Giving the root view the current width makes its preferred Y span equal the height of
        // the wrapped text. The text area's width must already be set.
        view.setSize(size.width, size.height);

        Dimension newSize = new Dimension(size.width, (int)view.getPreferredSpan(View.Y_AXIS));
        textArea.setPreferredSize(newSize);
        textArea.setSize(newSize);
    }

    public static JPanel createTitledPanel(String title) {
        // A null layout means child components must be given explicit bounds.
        JPanel panel = new JPanel(null);

        TitledBorder titledBorder = BorderFactory.createTitledBorder(title);
        panel.setBorder(titledBorder);

        return panel;
    }

    public static void adjustComponentWidth(Component component) {
        int width = component.getWidth();

        int preferredWidth = component.getPreferredSize().width;
        // Only ever shrinks the component. For example, a width of 300 with preferred 120 and
        // minimum 150 becomes 150, because the width is never set below the minimum.
        if(preferredWidth < width)
        {
            int minimumWidth = component.getMinimumSize().width;
            int widthToSet = (preferredWidth > minimumWidth? preferredWidth : minimumWidth);
            component.setSize(widthToSet, component.getHeight());
        }
    }
}
