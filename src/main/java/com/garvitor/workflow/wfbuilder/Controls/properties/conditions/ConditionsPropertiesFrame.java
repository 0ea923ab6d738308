/*
 * Shows the variable conditions attached to a workflow action as editable rows and writes them
 * back into the workspace model. On construction each condition result of the bean is copied into
 * a ConditionContext, which holds a descriptor, the result bean and that row's own Edit and Delete
 * buttons; paintAllControlRows then lays the rows out by absolute position and resizes the panel
 * and the frame to fit. Adding or editing opens an EditVariableConditionsFrame on the applet's
 * layered pane, and every button here stays disabled until that frame closes. updateBeanModel
 * reconciles the contexts with the bean: it creates new condition results, rewrites kept ones,
 * deletes removed ones, and switches between a plain action and an action with condition results.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.conditions;

import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.AbstractPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Utils.SystemUtils;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionWithConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.ConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.vc.VariableConditionProperty;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddConditionResultEvent;
import com.garvitor.workflow.wfbuilder.model.events.DeleteEvent;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

import org.jdom.Element;

public class ConditionsPropertiesFrame extends AbstractPropertiesFrame {
	/**
	 * Panel width recorded by setComponentsBounds; paintAllControlRows reuses it when it changes
	 * the panel's height, and it stays -1 until bounds are set.
	 */
	private int I__PaneAllConditionsWidth = -1;
	BuilderApplet builderApplet;
	/**
	 * Nominal frame width from which the panel width is derived.
	 */
	private static final int Width = 350;
	private JButton btnAddConditionResult = new JButton("Add");
	private JPanel panelConditionResults = new JPanel();
	// current condition contexts
	List conditionContexts = new ArrayList();
	/**
	 * Left and right insets of the frame border; both stay 0 when the frame has no border or the
	 * border reports no insets.
	 */
	private int frameBorderIndentRight = 0;
	private int frameBorderIndentLeft = 0;
	/**
	 * Read by every ConditionContext constructor, so it must be loaded before any context is
	 * built.
	 */
	private Icon deleteIcon;

	/**
	 * The order of steps matters: the icon is loaded before contexts are created, and bounds are
	 * set before rows are painted because paintAllControlRows reads the panel's position, width
	 * and border.
	 */
	public ConditionsPropertiesFrame(GraphicBeanContainer workspaceArea,
			GenericGraphicBean bean, BuilderApplet builderApplet) {
		super(workspaceArea, bean);
		this.builderApplet = builderApplet;
		deleteIcon = SystemUtils.getImageAccessor().getIcon(
				BuilderApplet.IMAGE_PATH_TOOLBAR, "delete.gif");
		initSwingObjects();
		setComponentsBounds();
		parseConditionResultsAndSetSwingComponents();
		paintAllControlRows();
		centerFrame();
	}

	/**
	 * The content pane and the panel use a null layout, so every component gets its bounds by
	 * hand. The Add button is enabled only when some template variable can take part in a
	 * condition.
	 */
	private void initSwingObjects() {
		Container contentPane = getContentPane();
		contentPane.setLayout(null);
		boolean isAnyAvailablesVariables = isAnyAvailablesVariables();
		btnAddConditionResult.setEnabled(isAnyAvailablesVariables);
		btnAddConditionResult.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addCondition();
			}
		});
		// panel for current conditions
		panelConditionResults.setLayout(null);
		// paintAllControlRows reads this border's insets without a null check, so the panel needs
		// a border before the first paint.
		panelConditionResults.setBorder(BorderFactory
				.createTitledBorder(" Current conditions "));
		contentPane.add(btnAddConditionResult);
		contentPane.add(panelConditionResults);
	}

	/**
	 * A fresh empty descriptor is handed to the edit frame. A row is added only if the frame
	 * reports approval when it closes; it gets a null result bean, which tells updateBeanModel to
	 * create a new condition result. On cancel the descriptor is dropped.
	 */
	private void addCondition() {
		final VariableConditionDescriptor conditionDescriptorToAdd = new VariableConditionDescriptor();
		final EditVariableConditionsFrame editVariableConditionsFrame = showEditVariableConditionsFrame(conditionDescriptorToAdd);
		editVariableConditionsFrame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				boolean approved = editVariableConditionsFrame.isApproved();
				if (approved) {
					ConditionContext conditionContext = new ConditionContext();
					conditionContext.setConditionResultBean(null);
					conditionContext.setConditionDescriptor(conditionDescriptorToAdd);
					conditionContexts.add(conditionContext);
					paintAllControlRows();
				}
			}
		});
	}

	/**
	 * Disables every button first, so no second edit frame can be opened and the frame cannot be
	 * confirmed while an edit is open. The descriptor object passed in is the one the caller
	 * holds. On close the frame is removed from the layered pane, buttons are enabled again and
	 * the rows are redrawn.
	 */
	private EditVariableConditionsFrame showEditVariableConditionsFrame(
			VariableConditionDescriptor conditionDescriptorToAdd) {
		disableAllButtons();
		final EditVariableConditionsFrame editVariableConditionsFrame = new EditVariableConditionsFrame(
				getWorkspaceArea(), conditionDescriptorToAdd, builderApplet);
		editVariableConditionsFrame.setClosable(true);
		editVariableConditionsFrame.addInternalFrameListener(new InternalFrameAdapter() {
			public void internalFrameClosed(InternalFrameEvent e) {
				builderApplet.getLayeredPane().remove(editVariableConditionsFrame);
				enableAllButtons();
				paintAllControlRows();
			}
		});
		builderApplet.getLayeredPane().add(editVariableConditionsFrame);
		// Position 0 puts the edit frame frontmost within its layer of the layered pane.
		builderApplet.getLayeredPane().setPosition(editVariableConditionsFrame, 0);
		editVariableConditionsFrame.show();
		return editVariableConditionsFrame;
	}

	/**
	 * Places the Add button 10 px below the superclass start Y and the panel 10 px below the
	 * button, with height 0 until rows are painted. Example: with no frame border, availableWidth
	 * is 350 - 20 = 330; with left and right insets of 5 each, it is 320.
	 */
	private void setComponentsBounds() {
		Border frameBorder = this.getBorder();
		if (frameBorder != null) {
			Insets borderInsets = frameBorder.getBorderInsets(this);
			if (borderInsets != null) {
				frameBorderIndentRight = borderInsets.right;
				frameBorderIndentLeft = borderInsets.left;
			}
		}
		int availableWidth = (Width - 20) - frameBorderIndentRight
				- frameBorderIndentLeft;
		int startY = getStartY() + 10;
		btnAddConditionResult
				.setBounds(10, startY, 60,	20);
		panelConditionResults.setBounds(10, btnAddConditionResult.getY()
				+ btnAddConditionResult.getHeight() + 10, availableWidth, 0);
		I__PaneAllConditionsWidth = panelConditionResults.getWidth();
	}

	/**
	 * Checks whether at least one template variable can be used in a
	 * condition: a Boolean or Number field, or a db_column field whose
	 * external table column has values.
	 */
	private boolean isAnyAvailablesVariables() {
		boolean isAvailable = false;
		List list_Inputs = getWorkspaceArea().getTemplateVariables()
				.getChildren("variable");

		for (int i = 0; i < list_Inputs.size(); i++) {
			Element el_Input = (Element) list_Inputs.get(i);
			String str_InputType = el_Input.getAttributeValue("ii_type");
			String str_SystemValue = el_Input.getAttributeValue("system_value");

			// START check field values
			if (str_InputType.equals("fields")) {
				String str_FieldType = el_Input.getAttributeValue("type");

				// START Boolean & Number variables
				if (str_FieldType.equals("Boolean")
						|| str_FieldType.equals("Number")) {
					return true;
				}
				// END Boolean & Number variables

				// START db_column variables
				if (str_FieldType.equals("db_column")) {
					// get table and column from system_value
					String str_TableName = null;
					String str_FieldName = null;
					// system_value is split on dots, and the last two segments are taken as table
					// and column: "a.b.c" gives table "b" and column "c". With fewer than two
					// segments, or no system_value, both names stay null and are passed on as
					// null.
					if (str_SystemValue != null) {
						List list_Path = new ArrayList();

						StringTokenizer st = new StringTokenizer(
								str_SystemValue, ".");

						while (st.hasMoreTokens()) {
							String str_Id = st.nextToken();
							list_Path.add(str_Id);
						}
						if (list_Path.size() >= 2) {
							str_TableName = (String) list_Path.get(
									list_Path.size() - 2);
							str_FieldName = (String) list_Path.get(
									list_Path.size() - 1);
						}
					}

					// The variable counts as usable only when the applet returns at least one
					// "value" child for that table and column.
					Element el_FieldValues = builderApplet
							.getListOfFieldValuesFromExternalTable(
									str_TableName, str_FieldName);
					List list_Values = el_FieldValues.getChildren("value");
					if (list_Values.size() > 0) {
						return true;
					}
				}
				// END db_column variables
			}
			// END check field values
		}
		return isAvailable;
	}

	/**
	 * Rebuilds the context list from the bean. Only an ActionWithConditionResultBean yields rows,
	 * so a plain action starts with none. A result whose property has no variable name gets an
	 * empty descriptor and is shown as "EMPTY". Each context keeps its result bean, so
	 * updateBeanModel treats it as existing.
	 */
	private void parseConditionResultsAndSetSwingComponents() {
		conditionContexts.clear();
		GenericGraphicBean bean = getBean();
		if (bean instanceof ActionWithConditionResultBean) {
			ActionWithConditionResultBean action_WCR = (ActionWithConditionResultBean) bean;
			int numOfConditionResults = action_WCR.getConditionResults().size();
			for (int i = 0; i < numOfConditionResults; i++) {
				ConditionResultBean bean_CR = (ConditionResultBean) action_WCR.getConditionResults().get(i);
				VariableConditionProperty variableConditionProperty = bean_CR.getModel().getVCProprty();
				
				ConditionContext conditionContext = new ConditionContext();
				VariableConditionDescriptor conditionDescriptor = new VariableConditionDescriptor();
				String varName = variableConditionProperty.getVarName();
				if (varName != null) {
					String str_Label = variableConditionProperty.getLabel();
					String strVarType = variableConditionProperty.getType();
					String strVarSystemValue = variableConditionProperty.getSystemValue();
					String str_Value = variableConditionProperty.getVarValue();
					String str_CompSymbol = variableConditionProperty.getComparsionSymbol();
					
					// comparison symbol may be stored as an XML entity
					if (str_CompSymbol.equals("&lt;")) {
						str_CompSymbol = "<";
					} else if (str_CompSymbol.equals("&gt;")) {
						str_CompSymbol = ">";
					}

					conditionDescriptor.setVariableLabel(str_Label);
					conditionDescriptor.setVariableName(varName);
					conditionDescriptor.setVariableType(strVarType);
					conditionDescriptor.setVariableSystemValue(strVarSystemValue);
					conditionDescriptor.setConditionValue(str_Value);
					conditionDescriptor.setConditionSymbol(str_CompSymbol);
				}
				conditionContext.setConditionDescriptor(conditionDescriptor);
				conditionContext.setConditionResultBean(bean_CR);
				conditionContexts.add(conditionContext);
			}
		}
	}

	/**
	 * Clears the panel and adds one row per context: a label, then Edit, then Delete on the same
	 * line, with rows 23 px apart (20 high plus a gap of 3). The row buttons come from the
	 * contexts and are not recreated, so their listeners and enabled state survive each repaint.
	 * After the rows, the panel height is fitted and the OK and Cancel buttons and the frame
	 * height follow it.
	 */
	final void paintAllControlRows() {
		JLabel label_ConditionDescr;
		JButton butt_Edit;
		JButton butt_Delete;

		panelConditionResults.removeAll();

		Insets borderInsets = panelConditionResults.getBorder().
				getBorderInsets(panelConditionResults);

		int x = borderInsets.left;
		int I_Y = borderInsets.top;
		int panelConditionResultsAvailableWidth = panelConditionResults.getWidth()
				- borderInsets.right - borderInsets.left;

		// With an empty list, a single "No conditions" label takes up one row instead.
		if (conditionContexts.size() != 0) {
			for (int i = 0; i < conditionContexts.size(); i++) {
				ConditionContext conditionContext = (ConditionContext) conditionContexts.get(i);
				VariableConditionDescriptor conditionDescriptor = conditionContext.getConditionDescriptor();
				label_ConditionDescr = new JLabel();
				// A descriptor with no variable name has not been filled in, so the row shows
				// "EMPTY" instead of label, symbol and value.
				if (conditionDescriptor.getVariableName()== null) {
					label_ConditionDescr.setText("EMPTY");
				} else {
					String str_Label = conditionDescriptor.getVariableLabel();
					String str_CompSymbol = conditionDescriptor.getConditionSymbol();
					String str_Value = conditionDescriptor.getConditionValue();
					label_ConditionDescr.setText(str_Label + " " + str_CompSymbol + " " + str_Value);
				}

				butt_Edit = conditionContext.getBtnEdit();
				butt_Delete = conditionContext.getBtnDelete();

				int gapBetweenButtons = 5;
				int gapBetweenLabelAndButtons = 3;

				// Example: available width 320 with Edit 30 and Delete 20 gives a label width of
				// 320 - 3 - 30 - 5 - 20 = 262. With a left inset of 5, Edit sits at x 270 and
				// Delete at x 305, ending at 325.
				label_ConditionDescr.setBounds(
						x,
						I_Y,
						panelConditionResultsAvailableWidth - gapBetweenLabelAndButtons - 
						butt_Edit.getWidth() - gapBetweenButtons - 
						butt_Delete.getWidth(),
					20
				);
				// Runs after setBounds because it compares the text's preferred width with the
				// width just assigned.
				setLabelTooltipIfNeeded(label_ConditionDescr);

				butt_Edit.setLocation(label_ConditionDescr.getX()
						+ label_ConditionDescr.getWidth() + gapBetweenLabelAndButtons, I_Y);
				butt_Delete.setLocation(butt_Edit.getX() + butt_Edit.getWidth()
						+ gapBetweenButtons, I_Y);

				panelConditionResults.add(label_ConditionDescr);
				panelConditionResults.add(butt_Edit);
				panelConditionResults.add(butt_Delete);

				I_Y += label_ConditionDescr.getHeight() + 3;
			}
		} else {
			JLabel label_NoResults = new JLabel("No conditions");
			label_NoResults.setBounds(x, I_Y, 90, 20);
			panelConditionResults.add(label_NoResults);
			I_Y += label_NoResults.getHeight() + 3;
		}

		I_Y += borderInsets.bottom;
		// Width is reset to the recorded width and height becomes the content height, e.g. top
		// inset + 2 rows × 23 + bottom inset.
		panelConditionResults.setSize(I__PaneAllConditionsWidth, I_Y);

		int buttonsY = panelConditionResults.getY()
				+ panelConditionResults.getHeight() + 10;

		// Cancel is aligned to the panel's right edge and OK sits 20 px to its left, both 10 px
		// below the panel.
		JButton btnCancel = getBtnCancel();
		btnCancel.setLocation(panelConditionResults.getX()
				+ panelConditionResults.getWidth() - btnCancel.getWidth(), buttonsY);

		JButton btnOk = getBtnOk();
		btnOk.setLocation(btnCancel.getX() - btnOk.getWidth() - 20, buttonsY);

		// The frame's size includes its title bar, so the title bar height is added to the height
		// of the content below it.
		BasicInternalFrameUI basicInternalFrameUI = (BasicInternalFrameUI) getUI();
		int titleBarHeight = basicInternalFrameUI.getNorthPane().getPreferredSize().height;
		int requestedHeight = btnCancel.getY() + btnCancel.getHeight() + 10 + titleBarHeight;
		setSize(getWidth(), requestedHeight);

		panelConditionResults.repaint();
		repaint();
	}

	/**
	 * Unlike addCondition there is no approval check: the context's own descriptor is passed to
	 * the edit frame, and the row is redrawn when that frame closes.
	 */
	private void editConditionContext(ConditionContext conditionContext) {
		VariableConditionDescriptor conditionDescriptorToEdit = 
			conditionContext.getConditionDescriptor();
		showEditVariableConditionsFrame(conditionDescriptorToEdit);
	}

	/**
	 * Only drops the row from the list. Its condition result is deleted from the model later, in
	 * updateBeanModel, because it no longer matches any context.
	 */
	private void deleteConditionContext(ConditionContext conditionContextToDelete) {
		conditionContexts.remove(conditionContextToDelete);
		paintAllControlRows();
	}

	private void disableAllButtons() {
		setEnabledForAllButtons(false);
	}

	/**
	 * Does not just enable Add: availability is checked again after the general re-enable.
	 */
	final void enableAllButtons() {
		setEnabledForAllButtons(true);
		btnAddConditionResult.setEnabled(isAnyAvailablesVariables());
	}

	/**
	 * Covers every row's Edit and Delete buttons, plus Add, OK and Cancel.
	 */
	private void setEnabledForAllButtons(boolean isEnabled) {
		JButton butt_Edit;
		JButton butt_Delete;

		for (int i = 0; i < conditionContexts.size(); i++) {
			ConditionContext conditionContext = (ConditionContext) conditionContexts.get(i);

			butt_Edit = conditionContext.getBtnEdit();
			butt_Edit.setEnabled(isEnabled);

			butt_Delete = conditionContext.getBtnDelete();
			butt_Delete.setEnabled(isEnabled);
		}
		btnAddConditionResult.setEnabled(isEnabled);
		getBtnOk().setEnabled(isEnabled);
		getBtnCancel().setEnabled(isEnabled);
	}

	/**
	 * Sets the full text as a tooltip only when the label is too narrow for it.
	 */
	private void setLabelTooltipIfNeeded(JLabel label) {
		int labelCurrentWidth = label.getWidth();
		int labelPreferredWidth = label.getPreferredSize().width;
		if (labelPreferredWidth > labelCurrentWidth) {
			label.setToolTipText(label.getText());
		}
	}

	/**
	 * Starts with every current condition result as a delete candidate and removes each one still
	 * held by a context. Example: results A and B; the user deletes A and adds C, giving contexts
	 * [B, C with null bean]. B is taken off the candidate list and rewritten, C gets a new result,
	 * and A is deleted.
	 */
	protected void updateBeanModel() {
		List conditionResultsToDelete = getCurrentConditionResults();

		int numOfConditions = conditionContexts.size();
		if (numOfConditions != 0) {
			// Added conditions get a new condition result, kept ones are
			// updated, and the rest of the current condition results are deleted.
			for (int i = 0; i < conditionContexts.size(); i++) {
				ConditionContext conditionContext = (ConditionContext) conditionContexts.get(i);
				ConditionResultBean conditionResultBean = conditionContext.getConditionResultBean();

				// if this condition was added, we add a new ConditionResult
				if (conditionResultBean == null) {
					// addComponent returns either a converted action or the new condition result
					// itself, depending on the bean's current type.
					GenericGraphicBean beanResult = addConditionResult();
					GenericGraphicBean currentBean = getBean();
					// plain action becomes an action with condition results
					if (currentBean instanceof ActionBean) {
						// A plain ActionBean has been replaced by an action with condition
						// results, so the frame switches to that bean and takes its first
						// condition result as the new one.
						setBean(beanResult);
						// take 1st ConditionResult in ActionWCR
						conditionResultBean = (ConditionResultBean) ((ActionWithConditionResultBean) beanResult).getConditionResults().get(0);
					} else {
						conditionResultBean = (ConditionResultBean) beanResult;
					}
				} else { // existing condition is kept, so it is not deleted
					conditionResultsToDelete.remove(conditionResultBean);
				}
				setConditionToConditionResult(conditionResultBean, conditionContext);
			}
			// Deleted only after the loop, so a result kept by a later context is never deleted
			// before its context removes it from the list.
			deleteConsitionResults(conditionResultsToDelete);
		} else {
			// no conditions left: an action with condition results
			// turns back into a plain action
			GenericGraphicBean currentBean = getBean();
			// When no contexts remain and the bean is already a plain ActionBean, nothing in the
			// model changes.
			if (currentBean instanceof ActionWithConditionResultBean) {
				deleteConsitionResults(conditionResultsToDelete);
				ActionBean singleAction = getWorkspaceArea().eventConvertActionWCRToAction(currentBean);
				setBean(singleAction);
			}
		}
		getWorkspaceArea().repaint();
	}

	/**
	 * Returns a separate list, so removing entries from it during updateBeanModel leaves the
	 * bean's own list untouched.
	 */
	private List getCurrentConditionResults() {
		List currentConditionResults = new ArrayList();
		if (getBean() instanceof ActionWithConditionResultBean) {
			ActionWithConditionResultBean actionWithConditionResult =
				(ActionWithConditionResultBean) getBean();
			currentConditionResults.addAll(actionWithConditionResult.getConditionResults());
		}
		return currentConditionResults;
	}

	/**
	 * Copies all six descriptor fields into the bean's property. The symbol is written as held in
	 * the descriptor, e.g. "<", not in the entity form that parse may read.
	 */
	private void setConditionToConditionResult(ConditionResultBean conditionResultBean, 
			ConditionContext conditionContext) {
		VariableConditionProperty variableConditionProperty = 
			conditionResultBean.getModel().getVCProprty();
		VariableConditionDescriptor conditionDescriptor =
			conditionContext.getConditionDescriptor();
		variableConditionProperty.setVarName(conditionDescriptor.getVariableName());
		variableConditionProperty.setLabel(conditionDescriptor.getVariableLabel());
		variableConditionProperty.setType(conditionDescriptor.getVariableType());
		variableConditionProperty.setSystemValue(conditionDescriptor.getVariableSystemValue());
		variableConditionProperty.setComparsionSymbol(conditionDescriptor.getConditionSymbol());
		variableConditionProperty.setVarValue(conditionDescriptor.getConditionValue());
	}

	/**
	 * Sends an add event for the current bean to the workspace and returns whatever bean the
	 * workspace reports as the result.
	 */
	private GenericGraphicBean addConditionResult() {
		GenericGraphicBean currentBean = this.getBean();
		// Add ConditionResult Component to the Action
		GenericGraphicBean bean_Resulted = getWorkspaceArea().addComponent(
				new AddConditionResultEvent(currentBean));
		// bean could become ActionWithConditionResult or already
		// existed
		return bean_Resulted;
	}

	/**
	 * Each result is deleted through its own DeleteEvent to the workspace.
	 */
	private void deleteConsitionResults(List conditionResultsToDelete) {
		int numOfConditionResults = conditionResultsToDelete.size();
		for (int i = 0; i < numOfConditionResults; i++) {
			ConditionResultBean conditionResult = 
				(ConditionResultBean) conditionResultsToDelete.get(i);
			deleteConditionResult(conditionResult);
		}
	}

	private void deleteConditionResult(ConditionResultBean conditionResult) {
		getWorkspaceArea().deleteComponent(new DeleteEvent(conditionResult));
	}

	/**
	 * Always accepts the entry; no check is made on the conditions.
	 */
	protected boolean validateEntry() {
		return true;
	}

	protected String getFrameTitle() {
		return "Conditional flow of ";
	}

	protected Dimension getInitialSize() {
		return new Dimension(350, 150);
	}

	protected String getBannerText() {
		return "Define process flow based on user input or data.";
	}

	/**
	 * Binds one row's Edit button to the context it was created with.
	 */
	class EditConditionButtonAdapter implements ActionListener {
		private ConditionContext conditionContextToEdit;

		public EditConditionButtonAdapter(ConditionContext conditionContextToEdit) {
			super();
			this.conditionContextToEdit = conditionContextToEdit;
		}

		public void actionPerformed(ActionEvent e) {
			editConditionContext(this.conditionContextToEdit);
		}
	}

	/**
	 * Binds one row's Delete button to its context; despite the field name, it removes that
	 * context.
	 */
	class DeleteConditionButtonAdapter implements ActionListener {
		private ConditionContext conditionContextToEdit;

		public DeleteConditionButtonAdapter(ConditionContext conditionContextToEdit) {
			super();
			this.conditionContextToEdit = conditionContextToEdit;
		}

		public void actionPerformed(ActionEvent e) {
			deleteConditionContext(this.conditionContextToEdit);
		}
	}

	/**
	 * One row of the frame. A null result bean marks a condition added in this frame and not yet
	 * written to the model. The buttons are sized here, and paintAllControlRows only moves them.
	 */
	class ConditionContext {
		private ConditionResultBean conditionResultBean;
		private VariableConditionDescriptor conditionDescriptor;
		private JButton btnEdit = new JButton("Edit");
		private JButton btnDelete;

		public ConditionContext() {
			btnEdit.addActionListener(new EditConditionButtonAdapter(this));
			btnDelete = new JButton();
			btnDelete.setIcon(deleteIcon);
			btnDelete.addActionListener(new DeleteConditionButtonAdapter(this));
			// With zero margins the "Edit" text fits in the 30 px width set below.
			btnEdit.setMargin(new Insets(0, 0, 0, 0));
			btnEdit.setSize(30, 20);
			btnDelete.setSize(20, 20);
		}

		public ConditionResultBean getConditionResultBean() {
			return conditionResultBean;
		}

		public void setConditionResultBean(ConditionResultBean conditionResultBean) {
			this.conditionResultBean = conditionResultBean;
		}

		public VariableConditionDescriptor getConditionDescriptor() {
			return conditionDescriptor;
		}

		public void setConditionDescriptor(VariableConditionDescriptor conditionDescriptor) {
			this.conditionDescriptor = conditionDescriptor;
		}

		public JButton getBtnEdit() {
			return btnEdit;
		}

		public JButton getBtnDelete() {
			return btnDelete;
		}

		public void disableButtons() {
			btnEdit.setEnabled(false);
			btnDelete.setEnabled(false);
		}

		public void enableButtons() {
			btnEdit.setEnabled(true);
			btnDelete.setEnabled(true);
		}

	}
}
