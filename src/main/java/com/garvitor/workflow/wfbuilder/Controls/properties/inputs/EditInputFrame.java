/*
 * Shows an internal dialog for editing one InputDescriptor: a name field, a help-text field and,
 * for the db_column type only, a button that opens a SelectTableFieldFrame to pick a table field.
 * The constructor builds the widgets, fills them from the descriptor and centers the frame. Ok or
 * Enter validates the entries and then writes them back into the descriptor, while Cancel or
 * Escape closes without writing. The table-field choice is held in systemValueIdAndLabel until
 * approval, and while the picker is open the buttons are disabled so the dialog cannot close under
 * it. Callers read isApproved() after the frame is disposed.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.inputs;

import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.WorkWithTextElementService;
import com.garvitor.workflow.wfbuilder.Controls.utils.SpringUtilities;
import com.garvitor.workflow.wfbuilder.Controls.utils.SwingUtils;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.jdom.Element;

public class EditInputFrame extends JInternalFrame {

	/**
	 * Uses SpringLayout so that makeCompactGrid can arrange the label and field pairs in two
	 * columns.
	 */
	private JPanel panel = new JPanel(new SpringLayout());

	private InputDescriptor inputDescriptor;

	/**
	 * Fixed frame width in pixels; the button positions and the final setSize are computed from
	 * it.
	 */
	private static final int Width = 400;
	/**
	 * Set only by doApprove and doCancel, so it stays false when the frame is closed through its
	 * title bar with DISPOSE_ON_CLOSE.
	 */
	private boolean isApproved = false;
	private JTextField txtInputLabel;
	private JTextField txtHelpText;
	/**
	 * Created only for the db_column type; otherwise it stays null, and setBtnSelectTableFieldText
	 * checks for that.
	 */
	private JButton btnSelectTableField = null;

	private static final int VARIABLE_NAME_LENGTH = 15;
	/**
	 * 36 characters, the digits followed by the uppercase letters, from which
	 * generateUniqueVariableName draws each position.
	 */
	private static final String UNIQUE_NAME_CHARACTERS = "0123456789QWERTYUIOPASDFGHJKLZXCVBNM";
	private static final int NUMBER_OF_UNIQUE_NAME_CHARACTERS = UNIQUE_NAME_CHARACTERS.length();

	private JButton btnCancel;
	private JButton btnOk;

	BuilderApplet builder;
	/**
	 * Working copy of the table-field choice: it is replaced when the picker is approved and
	 * copied into the descriptor only by updateModel, so Cancel leaves the descriptor untouched.
	 */
	Id_LabelStructure systemValueIdAndLabel; // for saving and restoring value of table property button.

	/**
	 * Non-null only while the picker is open; showFrame_SelectDatabaseLink uses it to refuse a
	 * second picker, and the close listener resets it to null.
	 */
	SelectTableFieldFrame selectTableFieldFrame;

	public EditInputFrame (InputDescriptor inputDescriptor, BuilderApplet builderApplet) {

		this.inputDescriptor = inputDescriptor;
		this.systemValueIdAndLabel=new Id_LabelStructure(inputDescriptor.getDbPathString(), inputDescriptor.getSystemValue());
		this.builder = builderApplet;

		this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

		String inputType = inputDescriptor.getInputType();
		// The title is the type's entry in InputService padded with a space on each side, so the
		// type must be one registered there.
		setTitle(new StringBuffer().append(" ").append(InputService.getTitleByType(inputType)).append(" ").toString());

        // Order matters: the widgets must exist before setInitialValues fills them, and
        // centerFrame needs the size set at the end of initSwingComponents.
        initSwingComponents();
        setInitialValues();
        SwingUtils.centerFrame(this);

        this.txtInputLabel.requestFocus();
	}


	private void setInitialValues () {

		//  Set input label.
		String inputLabel = inputDescriptor.getInputLabel();
		txtInputLabel.setText(inputLabel);
		txtInputLabel.setCaretPosition(0);

		//  Set help text.
		String helpText = inputDescriptor.getHelpText();
		txtHelpText.setText(helpText);
		txtHelpText.setCaretPosition(0);

		//  Set "Select table field" button label.
		String inputType = inputDescriptor.getInputType();
		if (inputType.equals("db_column")) {
			// For db_column, pins the button's minimum and maximum size to its current size so
			// that a long path set as its text does not resize it; a path that does not fit gets a
			// tooltip instead.
			Dimension size = btnSelectTableField.getSize();
		    btnSelectTableField.setMinimumSize(size);
		    btnSelectTableField.setMaximumSize(size);

			String dbPathString = inputDescriptor.getDbPathString();
			this.setBtnSelectTableFieldText(dbPathString);
		}
	}

	private void initSwingComponents() {
		Container contentPane = this.getContentPane();
		// With a null layout, the panel and buttons are placed at absolute coordinates computed
		// below, so changing one size means updating the positions that depend on it.
		contentPane.setLayout(null);

		panel.setBorder(BorderFactory.createTitledBorder(" "+"Input Properties"+" "));

		//=========================================================
		int rowCounter = 0;

		//  Input label.
		EnterEscapeKeyListener enterEscapeKeyListener = new EnterEscapeKeyListener(this);
		// Both text fields are created with a 100-character limit argument and get a listener that
		// strips special symbols after each key release.
		this.txtInputLabel = createTextLengthLimitedTextField(100);
		this.txtInputLabel.addKeyListener (new SpecialCharStripListener(this, txtInputLabel));
		this.txtInputLabel.addKeyListener (enterEscapeKeyListener);
		JLabel labelInputLabel = new JLabel("Input name: ", SwingConstants.TRAILING);
		labelInputLabel.setLabelFor(this.txtInputLabel);
		panel.add (labelInputLabel);
		panel.add (this.txtInputLabel);
		rowCounter++;
		//-----------------------------

		//  Help text.
		this.txtHelpText = createTextLengthLimitedTextField(100);
		this.txtHelpText.addKeyListener (new SpecialCharStripListener(this, txtHelpText));
		this.txtHelpText.addKeyListener (enterEscapeKeyListener);
		JLabel labelHelpText = new JLabel("Help text: ", SwingConstants.TRAILING);
		labelHelpText.setLabelFor(this.txtHelpText);
		panel.add (labelHelpText);
		panel.add (this.txtHelpText);
		rowCounter++;
		//-----------------------------

		String strInputType = inputDescriptor.getInputType();
		if (strInputType.equals("db_column")) {
			//DBLink text and label.
			this.btnSelectTableField = new JButton("Select table field");
			this.btnSelectTableField.addActionListener(new ShowExternalDBStructureListener());
			JLabel labelTableField = new JLabel("Table field: ", SwingConstants.TRAILING);
			labelTableField.setLabelFor(this.btnSelectTableField);
			panel.add (labelTableField);
			panel.add (this.btnSelectTableField);
			rowCounter++;
			//-----------------------------
		}

		//  Compact and set border for PANEL.
		SpringUtilities.makeCompactGrid(panel,
                rowCounter, 2,  //rows, cols
                10, 10,         //initX, initY
                6, 6);          //xPad, yPad
		// The panel gets a fixed 380-pixel width inside the 400-pixel frame, leaving 10-pixel
		// margins; its height follows the grid's preferred height.
		panel.setSize(380, panel.getPreferredSize().height);
		panel.setLocation(10, 10);
		contentPane.add(panel);

		//=========================================================
		//  Create and add buttons.

	    btnCancel = new JButton("Cancel");
		btnCancel.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				doCancel();
			}
		});

		btnOk = new JButton("Ok");
		btnOk.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				doApprove();
			}
		});

	    contentPane.add(btnCancel);
	    contentPane.add(btnOk);

	    btnCancel.setSize(70,30);
	    btnOk.setSize(70,30);

	    //=========================================================
	    int buttonsY = panel.getY() + panel.getHeight() + 10;
	    // The buttons are right-aligned: Cancel sits at x = 400 - 10 - 70 = 320, and Ok sits 20
	    // pixels to its left at 320 - 20 - 70 = 230.
	    btnCancel.setLocation(Width - 10 - btnCancel.getWidth(), buttonsY);
	    btnOk.setLocation(btnCancel.getX() - 20 - btnOk.getWidth(), buttonsY);

	    //=========================================================
	    int height = btnCancel.getY() + btnCancel.getHeight() + 10 + ((BasicInternalFrameUI)this.getUI()).getNorthPane().getPreferredSize().height;
	    this.setSize(Width, height);
	}

	private JTextField createTextLengthLimitedTextField(int maxChars) {
		JTextField textLengthLimitedTextField = SwingUtils.createTextLengthLimitedTextField(maxChars);
		return textLengthLimitedTextField;
	}

	/**
	 * A null path shows the default caption, and a tooltip with the full text is set only when the
	 * caption is wider than the button. It does nothing for non-db_column inputs, where the button
	 * does not exist.
	 */
	final void setBtnSelectTableFieldText (String dbPathString) {

		if (this.btnSelectTableField != null) {
			String btnText;
			if (dbPathString!=null)
				btnText = dbPathString;
			else
				btnText = "Select table field";

			this.btnSelectTableField.setText(btnText);

			//  Adding tooltip on "Select Table Field" button in case that text is too long.
			int width = this.btnSelectTableField.getWidth();
			int preferredWidth = this.btnSelectTableField.getPreferredSize().width;
			if (preferredWidth>width)
				this.btnSelectTableField.setToolTipText(btnText);
		}
	}


	private void doCancel() {
		// The isEnabled checks in doCancel and doApprove matter because the Enter/Escape key
		// listener calls these methods directly, which would otherwise get past the buttons
		// disabled while the picker is open.
		if (btnCancel.isEnabled()) {
			isApproved = false;
			disposeTablePropertyFrameIfNeeded();
	        this.dispose();
		}
	}

	private void doApprove() {
		if (btnOk.isEnabled()) {
			// Nothing is written or closed unless validation passes; on failure validateEntry has
			// already shown its messages, and the frame stays open.
			boolean isValidationOk = validateEntry();
			if (isValidationOk) {
				isApproved = true;
	            // updateModel runs before dispose so that the descriptor is complete by the time
	            // the caller checks isApproved.
	            updateModel();
				disposeTablePropertyFrameIfNeeded();
	            this.dispose();
			}
		}
	}

	private void disposeTablePropertyFrameIfNeeded() {
		if (selectTableFieldFrame != null) {
			selectTableFieldFrame.dispose();
		}
	}

	private void updateModel () {
		String varName = inputDescriptor.getInputName();
		// A name is generated only when the descriptor has none, so editing an existing input
		// keeps its name.
		if (varName == null) {
			varName = generateUniqueVariableName();
			inputDescriptor.setInputName(varName);
		}

		String varLabel = this.txtInputLabel.getText().trim();
		String helpText = this.txtHelpText.getText();
		// The label and help text are stored trimmed, and a null help text becomes the empty
		// string.
		helpText = (helpText==null) ? "" : helpText.trim();

		inputDescriptor.setInputLabel(varLabel);
		inputDescriptor.setHelpText(helpText);

		//  Setting DATABASE LINK properties.
		inputDescriptor.setSystemValue(systemValueIdAndLabel.getId());
		inputDescriptor.setDbPathString(systemValueIdAndLabel.toString());
	}

	/**
	 * Builds a 15-character name by choosing each position independently at random: Math.random()
	 * * 36 is truncated to an index 0..35, so a draw of 0.5 gives 18, which selects 'O'.
	 */
	private static String generateUniqueVariableName() {
		StringBuffer buffer = new StringBuffer(VARIABLE_NAME_LENGTH);
		for (int i=0; i<VARIABLE_NAME_LENGTH; i++) {
			char uniqueChar = UNIQUE_NAME_CHARACTERS.charAt ((int)(Math.random()*NUMBER_OF_UNIQUE_NAME_CHARACTERS));
			buffer.append(uniqueChar);
		}
		return buffer.toString();
	}

	/**
	* Validation of input's properties.
	*/
	private boolean validateEntry () {
		//  Do validation...
		List validationErrors = new ArrayList();

		String strType = inputDescriptor.getInputType();

		String varLabel = this.txtInputLabel.getText();
		// The input name is required for every type: null, empty or whitespace-only text adds a
		// message.
		if (varLabel==null || varLabel.trim().length()==0) {
			validationErrors.add ("Please specify input's name.");
		}

		// Only db_column inputs require a table field, and the check reads the working copy's id
		// rather than the descriptor.
		if (strType.equals("db_column")) {
			String systemValue = systemValueIdAndLabel.getId();
			if (systemValue==null || systemValue.trim().length()==0) {
				validationErrors.add("Please select appropriate table field.");
			}
		}
		// All messages are collected first so that the user sees every problem in one dialog.
		boolean isValidationOk = validationErrors.isEmpty();

		//  Process validation errors.
		if (!isValidationOk) {
			SwingUtils.showValidationErrors (this, validationErrors, "Wrong input's definition!");
			return false;
		}

		return true;
	}

	public boolean isApproved() {
		return isApproved;
	}

	/**
	 * Returns at once. The lookup and frame creation run later on the event dispatch thread.
	 */
	public void showFrame_SelectDatabaseLinkThreadable () {
		Runnable simpleThread = new Runnable () {
			public void run () {
				showFrame_SelectDatabaseLink ();
			}
		};
		SwingUtilities.invokeLater (simpleThread);
	}

	public void showFrame_SelectDatabaseLink () {
		// Returns without doing anything when a picker is already open, and also when the builder
		// reports no external database structure.
		if (this.selectTableFieldFrame != null)
			return;

		Element el_DBSTructure = this.builder.getExternalDBStructure ();
		if (el_DBSTructure != null) {
			// The buttons are disabled before the picker appears, so Ok, Cancel and the
			// table-field button cannot be clicked until it closes.
			this.setEnabledForAllButtons (false);
			String systemValue=systemValueIdAndLabel.getId();

			// The picker receives the current working id as its starting selection.
			this.selectTableFieldFrame = new SelectTableFieldFrame (el_DBSTructure, this.builder, systemValue);
			this.selectTableFieldFrame.addInternalFrameListener(new InternalFrameAdapter () {
				// On close: re-enable the buttons, take the picker's choice only if it was
				// approved, detach the picker and clear the field so that the button can open a
				// new one.
				public void internalFrameClosed(InternalFrameEvent e) {
					setEnabledForAllButtons (true);
					boolean approved = selectTableFieldFrame.isApproved ();
					if (approved) {
						systemValueIdAndLabel = selectTableFieldFrame.getSystemValueIdAndLabel();

						setBtnSelectTableFieldText(systemValueIdAndLabel.toString());
					}
					builder.getLayeredPane().remove (selectTableFieldFrame);
					selectTableFieldFrame = null;
					repaint ();
				}
			});
			this.selectTableFieldFrame.setClosable (true);
			this.builder.getLayeredPane().add(this.selectTableFieldFrame);
			// Position 0 puts the picker in front of the other frames in its layer.
			this.builder.getLayeredPane().setPosition(this.selectTableFieldFrame, 0);
			this.selectTableFieldFrame.show ();
		}
	}

	/**
	 * Assumes the table-field button exists, which holds for db_column inputs, the only ones that
	 * can open the picker through the UI.
	 */
	final void setEnabledForAllButtons (boolean isEnabled) {
		btnOk.setEnabled(isEnabled);
		btnCancel.setEnabled(isEnabled);
		btnSelectTableField.setEnabled(isEnabled);
	}


	/**
	 * Passes the field's document to WorkWithTextElementService.removeSpecialSymbols after each
	 * key release, so the text is cleaned as the user types.
	 */
	static class SpecialCharStripListener extends KeyAdapter {
		JTextField tf=null;
		private final EditInputFrame editInputFrame;

		public SpecialCharStripListener (EditInputFrame editInputFrame, JTextField tf) {
			this.editInputFrame=editInputFrame;
			this.tf=tf;
		}

		public void keyReleased (KeyEvent e) {
			WorkWithTextElementService.removeSpecialSymbols(this.tf.getDocument());
		}
	}

	/**
	 * Queues the picker through invokeLater instead of opening it inside the button's action
	 * handler.
	 */
	class ShowExternalDBStructureListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			showFrame_SelectDatabaseLinkThreadable ();
		}
	}

	/**
	 * Reacts in keyPressed, so Enter and Escape act as soon as the key goes down; other keys are
	 * ignored.
	 */
	static class EnterEscapeKeyListener extends KeyAdapter {
		private final EditInputFrame editInputFrame;

		EnterEscapeKeyListener (EditInputFrame editInputFrame) {
			this.editInputFrame=editInputFrame;
		}

		public void keyPressed (KeyEvent ke) {
			int keyCode = ke.getKeyCode();
			switch (keyCode) {
				case KeyEvent.VK_ENTER: editInputFrame.doApprove(); break;
				case KeyEvent.VK_ESCAPE: editInputFrame.doCancel(); break;
			}
		}
	}

}
