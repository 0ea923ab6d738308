/*
 * Swing panel that edits a bean's NotificationProperty: whether to notify the step owner, the
 * initiator and a chosen notification list, and, for finished action beans only, all participants
 * and which input values to include. The constructor collects the allowed variable names, builds
 * the controls, loads them from the property and then lays them out by absolute position. Every
 * listener calls updateBeanModel, which copies the whole control state back into the property. The
 * is__Iinitialized flag blocks those write-backs while controls are being loaded. refresh repeats
 * the load, then writes back and lays out again.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.Controls.Events.ChangeSizeEvent;
import com.garvitor.workflow.wfbuilder.Controls.utils.BooleanTableCellRenderer;
import com.garvitor.workflow.wfbuilder.Controls.utils.ToolTipHeader;
import com.garvitor.workflow.wfbuilder.Utils.FieldUtils;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.inputs.FieldLocalDescriptor;
import com.garvitor.workflow.wfbuilder.model.entity.property.notification.NotificationProperty;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.jdom.Element;

public class NotificationPane extends AbstractNestedPane implements
		IVariablesDOM_Description, Refreshable {
	/**
	 * Panel height found by paintAllAvailableComponents and returned by getExpandedHeight; 120
	 * only holds until the first layout.
	 */
	private int I__Height = 120;

	private JCheckBox cbNotificationToStepOwner = new JCheckBox(
			"Send Notification to step Owner");
	private JCheckBox cbNotificationToProcessInitiator = new JCheckBox(
			"Send Notification to initiator");
	private JCheckBox cbNotifyToList = new JCheckBox("Notify user list");
	/**
	 * Holds one Id_LabelStructure per notification_list input, or only the plain string "No lists"
	 * when there are none.
	 */
	private JComboBox cmbNotificationList = new JComboBox();
	private JCheckBox cbNotifyParticipants = new JCheckBox(
			"Notify all process participants");

	private JLabel lblIncludeVariables = new JLabel(
			"Notify with following input values:");
	private JScrollPane scrlpVariablesTableContainer = new JScrollPane();
	private JTable tableNotificationVariables = new JTable();
	/**
	 * The scroll pane starts 20 high and grows by one row height per added row while below this;
	 * with 16-pixel rows it stops at 180 after ten rows.
	 */
	private static final int MAX_HEIGHT_TABLE_NOTIFICATION = 180;
	private DefaultTableModel notificationVariablesTableModel = null;

	private static Object columnHeader0 = new String("Input");
	private static Object columnHeader1 = new String("Include");
	/**
	 * Column 0 holds an Id_LabelStructure (label shown, variable name as id) and column 1 a
	 * Boolean include flag.
	 */
	private static final Object[] NOTIFICATION_VARIABLES_TABLE_COLUMN_IDENTIFIERS = {
			columnHeader0, columnHeader1 };

	private static String columnToolTip0 = new String("Input variable title");
	private static String columnToolTip1 = new String(
			"Include variable value in notification");
	/**
	 * Tooltips match the columns by index; index 1 also goes to the include column's cell
	 * renderer.
	 */
	private static final String[] NOTIFICATION_VARIABLES_TABLE_COLUMN_TOOLTIPS = {
			columnToolTip0, columnToolTip1 };

	/**
	 * Layout rows in top-to-bottom order: each entry is either one Component on its own row or an
	 * Object[] of Components placed side by side.
	 */
	private List availableComponents = new ArrayList();
	/**
	 * Names of template variables whose type is not a document type, filled by
	 * resolveAvailableVariables.
	 */
	private Collection availableTemplateVariablesNames = new ArrayList();
	private int I__Width;
	/**
	 * False while controls are filled from the model, so updateBeanModel ignores the change events
	 * that filling fires.
	 */
	private boolean is__Iinitialized = false;

	/**
	 * Bean and workspace must be set first because the steps below read them; the flag is set last
	 * so item events fired while the combo is filled write nothing back.
	 */
	public NotificationPane(int _width, GraphicBeanContainer _workspace,
			GenericGraphicBean _bean) {
		super();
		this.I__Width = _width - 10;

		setBean(_bean);
		setWorkspaceArea(_workspace);

		resolveAvailableVariables();

		initSwingComponents();

		updateComponentsState();
		paintAllAvailableComponents();
		is__Iinitialized = true;
	}

	/**
	 * Appends the name of each allowed template variable descriptor to
	 * availableTemplateVariablesNames; the collection is not cleared first.
	 */
	private void resolveAvailableVariables() {
		Collection templateVariablesDescriptors = getWorkspaceArea()
				.getTemplateVariablesDescriptors();
		Iterator iterator = templateVariablesDescriptors.iterator();
		while (iterator.hasNext()) {
			FieldLocalDescriptor fieldLocalDescriptor = (FieldLocalDescriptor) iterator
					.next();
			if (isVariableAllowedForNotification(fieldLocalDescriptor)) {
				availableTemplateVariablesNames.add(fieldLocalDescriptor
						.getVariableName());
			}
		}

	}

	/**
	 * Only the two document types are rejected; any other type string passes, and so does a null
	 * type, since the comparisons are made on the constants.
	 */
	private boolean isVariableAllowedForNotification(
			FieldLocalDescriptor fieldLocalDescriptor) {
		String variableType = fieldLocalDescriptor.getVariableType();
		if ("GarviTor_Document".equals(variableType)
				|| "Document".equals(variableType)) {
			return false;
		}
		return true;
	}

	private void initSwingComponents() {
		// With no layout manager each control needs the explicit size set here, because
		// paintAllAvailableComponents only moves components and keeps their size.
		setLayout(null);

		cbNotificationToProcessInitiator.setSize(I__Width - 4, 20);
		cbNotificationToProcessInitiator
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateBeanModel();
					}
				});

		cbNotificationToStepOwner.setSize(I__Width - 4, 20);
		cbNotificationToStepOwner
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						updateBeanModel();
					}
				});

		cbNotifyToList.setSize(110, 20);
		cbNotifyToList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Unchecking re-enables nothing and resets the combo to its first item; that fires
				// the item listener, which is harmless because updateBeanModel stores no list name
				// for an unchecked box.
				cmbNotificationList.setEnabled(cbNotifyToList.isSelected());
				if (!cbNotifyToList.isSelected()) {
					cmbNotificationList.setSelectedIndex(0);
				}
				updateBeanModel();
			}
		});

		cmbNotificationList.setSize(90, 20);
		cmbNotificationList.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				updateBeanModel();
			}
		});
		availableComponents.add(cbNotificationToProcessInitiator);
		availableComponents.add(cbNotificationToStepOwner);
		// The checkbox and its combo share one layout row.
		availableComponents.add(new Object[] { cbNotifyToList, cmbNotificationList });
		

		// This predicate also gates updateComponentsState and updateBeanModel, so the table model
		// is only built and read for finished action beans.
		if (isBeanFinishAction()) {
			cbNotifyParticipants.setSize(I__Width - 4, 20);
			lblIncludeVariables.setSize(I__Width - 10, 20);
			// Starts 20 high; addVariableToTable grows it one row at a time.
			scrlpVariablesTableContainer.setSize(I__Width - 20, 20);
			scrlpVariablesTableContainer.getViewport().add(
					tableNotificationVariables, null);

			cbNotifyParticipants
					.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							updateBeanModel();
						}
					});

			availableComponents.add(cbNotifyParticipants);
			availableComponents.add(lblIncludeVariables);

			availableComponents.add(scrlpVariablesTableContainer);

		}
	}

	/**
	 * Each row restarts at x=5 and a single component moves y by its height plus 10 twice; a
	 * 20-high checkbox at y=2 puts the next row at y=42. In an Object[] row each next x adds the
	 * previous component's x and width: the 110-wide checkbox at x=5 puts the combo at
	 * 5+5+110=120, and the row's height is its tallest member.
	 */
	private void paintAllAvailableComponents() {
		int currentY = 2;
		for (int i = 0; i < availableComponents.size(); i++) {
			int currentX = 5;
			int adjustmentY = 0;
			Object object = availableComponents.get(i);
			if (object instanceof Object[]) {
				// painting a row of components on the same level
				int maxHeight = 0;
				Object[] components = (Object[])object;
				for (int j = 0; j < components.length; j++) {
					Component currentComponent = (Component)components[j];
					if (j > 0) {
						Component previousComponent = (Component)components[j - 1];
						currentX += previousComponent.getX() + previousComponent.getWidth();
					}
					alignComponent(currentX, currentY, currentComponent);
					
					int currentComponentHeight = currentComponent.getHeight();
					if( currentComponentHeight > maxHeight){
						maxHeight = currentComponentHeight;
					}
					add(currentComponent);
				}
				adjustmentY = maxHeight;
			}else
				if (object instanceof Component) {
					Component component = (Component) object;
					alignComponent(currentX, currentY, component);
					currentY += component.getHeight() + 10;
					add(component);
				}
			currentY += adjustmentY + 10;
		}
		// The total height is kept for getExpandedHeight and applied while the current width is
		// kept.
		I__Height = currentY;

		setSize(getWidth(), I__Height);

		// When nested, the parent is repainted and sent a ChangeSizeEvent carrying the parent's
		// own height and expanded state.
		if (pane__Parent != null) {
			pane__Parent.repaintPanel();
			pane__Parent.notifyEvent(new ChangeSizeEvent(pane__Parent,
					pane__Parent.getHeight(), pane__Parent.isExpanded()));
		}

		repaint();
	}

	/**
	 * Uses the size the component already has, so it must have been sized before layout.
	 */
	private void alignComponent(int currentX, int currentY, Component component) {
		int width = component.getWidth();
		int height = component.getHeight();
		component.setVisible(true);

		component.setBounds(currentX, currentY, width, height);
	}

	/**
	 * The finally block restores the flag even if loading throws. Writing back afterwards stores
	 * the state the controls settled on, for example clearing a list name that matches no current
	 * list. The result is always true.
	 */
	public boolean refresh() {
		is__Iinitialized = false;
		try {
			updateComponentsState();
		} finally {
			is__Iinitialized = true;
		}
		updateBeanModel();
		paintAllAvailableComponents();
		return true;
	}

	private void updateComponentsState() {
		NotificationProperty beanNotificationProperty = getBeanDataModel()
				.getNotificationProprty();
		cbNotificationToStepOwner.setSelected(beanNotificationProperty
				.isNeededNotificationToStepOwner());
		// Action beans cannot notify a step owner; since updateBeanModel reads this checkbox, the
		// next write-back stores false.
		if (getBean() instanceof ActionBean) {
			cbNotificationToStepOwner.setSelected(false);
			cbNotificationToStepOwner.setEnabled(false);
		}

		String str_SelectedNLName = beanNotificationProperty
				.getNotificationListName();
		// The combo is rebuilt from every "variable" child whose ii_type is notification_list; the
		// stored list is reselected by matching its name against the input's name.
		Element el_Variables = getWorkspaceArea().getTemplateVariables();
		List list_Variables = el_Variables.getChildren("variable");
		cmbNotificationList.setEnabled(false);
		cmbNotificationList.removeAllItems();
		boolean isAnyNotificationListSelected = false;
		for (int i = 0; i < list_Variables.size(); i++) {
			Element el_Input = (Element) list_Variables.get(i);
			String str_IIType = el_Input.getAttributeValue("ii_type");

			if (str_IIType.equals("notification_list")) {
				String str_InputName = el_Input.getAttributeValue("name");
				Id_LabelStructure info = new Id_LabelStructure(el_Input
						.getAttributeValue("label"), str_InputName);
				cmbNotificationList.addItem(info);

				if (str_SelectedNLName != null
						&& str_SelectedNLName.equals(str_InputName)) {
					isAnyNotificationListSelected = true;
					cbNotifyToList.setSelected(true);
					cmbNotificationList.setSelectedItem(info);
					cmbNotificationList.setEnabled(true);
				}
			}
		}
		// With no lists the controls are disabled and a placeholder string is added;
		// updateBeanModel then stores null instead of casting the string to Id_LabelStructure.
		if (cmbNotificationList.getItemCount() == 0) {
			cbNotifyToList.setEnabled(false);
			cbNotifyToList.setSelected(false);
			cmbNotificationList.setEnabled(false);
			cmbNotificationList.addItem("No lists");
		} else {
			cbNotifyToList.setEnabled(true);
			// The checkbox is enabled but only checked when a stored name matched an existing
			// list.
			cbNotifyToList.setSelected(isAnyNotificationListSelected);
		}

		cbNotificationToProcessInitiator
				.setSelected(beanNotificationProperty
						.isNeededNotificationToProcessInitiator());

		if (isBeanFinishAction()) {
			cbNotifyParticipants.setSelected(beanNotificationProperty
					.isNeededNotificationToProcessParticipants());
			initTable();
		}
	}

	/**
	 * Rebuilds the include table from scratch: the height is reset to 20 and a new model is made
	 * on every call, then one row is added per allowed descriptor in FieldUtils priority order.
	 */
	private void initTable() {
		scrlpVariablesTableContainer.setSize(scrlpVariablesTableContainer
				.getWidth(), 20);

		// This model calls updateBeanModel on every cell edit, so edits in the table reach the
		// property at once.
		notificationVariablesTableModel = new NotificationVariablesTableModel(
				this);
		notificationVariablesTableModel.setColumnIdentifiers(
				NOTIFICATION_VARIABLES_TABLE_COLUMN_IDENTIFIERS);
		tableNotificationVariables.setModel(notificationVariablesTableModel);

		TableColumnModel columnModel = tableNotificationVariables
				.getColumnModel();

		columnModel.getColumn(1).setCellRenderer(
				new BooleanTableCellRenderer(
						NOTIFICATION_VARIABLES_TABLE_COLUMN_TOOLTIPS[1]));
		ToolTipHeader toolTipHeader = new ToolTipHeader(columnModel);
		toolTipHeader
				.setToolTipStrings(NOTIFICATION_VARIABLES_TABLE_COLUMN_TOOLTIPS);
		// An empty tooltip text is set on the header; the per-column tooltips come from the
		// strings set just above.
		toolTipHeader.setToolTipText("");
		tableNotificationVariables.setTableHeader(toolTipHeader);

		columnModel.getColumn(0).setPreferredWidth(150);
		columnModel.getColumn(1).setPreferredWidth(50);

		Collection templateVariablesDescriptors = getWorkspaceArea()
				.getTemplateVariablesDescriptors();
		Collection notificationVariables = getBeanDataModel()
				.getNotificationProprty().getNotificationVariables();

		List sortedFieldDescriptors = FieldUtils
				.sortByPriority(templateVariablesDescriptors);

		for (int i = 0; i < sortedFieldDescriptors.size(); i++) {
			FieldLocalDescriptor fieldLocalDescriptor = (FieldLocalDescriptor) sortedFieldDescriptors
					.get(i);
			boolean isVariableAllowedForNotification = isVariableAllowedForNotification(fieldLocalDescriptor);
			if (isVariableAllowedForNotification) {
				String variableName = fieldLocalDescriptor.getVariableName();

				// The default flag is whether the stored notification variables already contain
				// this name.
				Boolean boolIsVariableUsedInNotification = notificationVariables
						.contains(variableName) ? Boolean.TRUE : Boolean.FALSE;

				if (availableTemplateVariablesNames.contains(variableName)) {
					boolIsVariableUsedInNotification = notificationVariables
							.contains(variableName) ? Boolean.TRUE
							: Boolean.FALSE;
				} else {
					// variables not among the available names are included
					boolIsVariableUsedInNotification = Boolean.TRUE;
				}

				String label = fieldLocalDescriptor.getLabel();

				addVariableToTable(variableName, label,
						boolIsVariableUsedInNotification);
			}
		}
		// Runs again after the table is filled, appending the allowed names once more to the same
		// collection.
		resolveAvailableVariables();
	}

	/**
	 * Adds a row of (label/name pair, include flag) and grows the scroll pane by one row height,
	 * but only while it is still below MAX_HEIGHT_TABLE_NOTIFICATION.
	 */
	private void addVariableToTable(String variableName, String label,
			Boolean boolIsVariableUsedInNotification) {
		Id_LabelStructure id_labelStructure = new Id_LabelStructure(label,
				variableName);
		notificationVariablesTableModel.addRow(new Object[] {
				id_labelStructure, boolIsVariableUsedInNotification });

		int currentTableHeight = scrlpVariablesTableContainer.getHeight();

		if (currentTableHeight < MAX_HEIGHT_TABLE_NOTIFICATION) {
			int heightAdjustment = tableNotificationVariables.getRowHeight();
			scrlpVariablesTableContainer.setSize(scrlpVariablesTableContainer
					.getWidth(), currentTableHeight + heightAdjustment);
		}
	}

	/**
	 * Copies every control's state into the bean's NotificationProperty. It is ignored while the
	 * controls are being filled from the model (construction and refresh).
	 */
	void updateBeanModel() {
		if (!is__Iinitialized) {
			return;
		}

		NotificationProperty beanNotificationProperty = getBeanDataModel()
				.getNotificationProprty();
		beanNotificationProperty
				.setNeededNotificationToProcessInitiator(cbNotificationToProcessInitiator
						.isSelected());
		beanNotificationProperty
				.setNeededNotificationToStepOwner(cbNotificationToStepOwner
						.isSelected());

		// The list name and label are stored only when the checkbox is enabled and checked: the id
		// becomes the name and toString the label. Both are nulled when there are no lists or the
		// box is unchecked.
		if (cbNotifyToList.isEnabled()) {
			if (cbNotifyToList.isSelected()) {
				Id_LabelStructure info = (Id_LabelStructure) cmbNotificationList
						.getSelectedItem();
				beanNotificationProperty
						.setNotificationListName(info.getId());
				beanNotificationProperty.setNotificationListLabel(info
						.toString());
			} else {
				beanNotificationProperty.setNotificationListName(null);
				beanNotificationProperty.setNotificationListLabel(null);
			}
		} else {
			beanNotificationProperty.setNotificationListName(null);
			beanNotificationProperty.setNotificationListLabel(null);
		}

		// Rebuilt on every call, so for beans that are not finished actions an empty collection
		// replaces any stored variables.
		Collection notificationVariables = new ArrayList();
		if (isBeanFinishAction()) {
			boolean isNotifyParticipantsChecked = cbNotifyParticipants
					.isSelected();
			beanNotificationProperty
					.setNeededNotificationToProcessParticipants(isNotifyParticipantsChecked);

			int rowCount = notificationVariablesTableModel.getRowCount();
			// Rows whose column 1 is TRUE contribute their id, which is the variable name.
			for (int i = 0; i < rowCount; i++) {
				boolean isVariableSelectedForNotification = ((Boolean) notificationVariablesTableModel
						.getValueAt(i, 1)).booleanValue();
				if (isVariableSelectedForNotification) {
					Id_LabelStructure id_labelStructure = (Id_LabelStructure) notificationVariablesTableModel
							.getValueAt(i, 0);
					notificationVariables.add(id_labelStructure.getId());
				}
			}
		}
		beanNotificationProperty
				.setNotificationVariables(notificationVariables);

		// The workspace is repainted after every write.
		getWorkspaceArea().repaint();
	}

	public int getExpandedHeight() {
		return I__Height;
	}

	/**
	 * True only for an ActionBean whose isFinished is true; every other bean gives false.
	 */
	private boolean isBeanFinishAction() {
		GenericGraphicBean bean = getBean();
		if (bean instanceof ActionBean) {
			return ((ActionBean) bean).isFinished();
		}
		return false;
	}

	/**
	 * Table model whose edits write straight back through the pane; only the include column can be
	 * edited, and only while isEnabled holds.
	 */
	static class NotificationVariablesTableModel extends DefaultTableModel {
		private boolean isEnabled;
		private final NotificationPane notificationPane;

		NotificationVariablesTableModel(NotificationPane notificationPane) {
			this.notificationPane = notificationPane;
			isEnabled = true;
		}

		/**
		 * The class is read from the first row's value, so it needs at least one row; a Boolean
		 * column then gets JTable's default checkbox editor.
		 */
		public Class getColumnClass(int columnIndex) {
			Vector v = (Vector) dataVector.elementAt(0);
			return v.elementAt(columnIndex).getClass();
		}

		/**
		 * The cell is stored first, so updateBeanModel reads the new value when it rebuilds the
		 * variable list.
		 */
		public void setValueAt(Object aValue, int row, int column) {
			super.setValueAt(aValue, row, column);
			notificationPane.updateBeanModel();
		}

		public boolean isCellEditable(int row, int col) {
			if (isEnabled) {
				return col > 0;
			}
			return false;
		}

		public boolean isEnabled() {
			return isEnabled;
		}

		public void setEnabled(boolean enabled) {
			isEnabled = enabled;
		}

	}
}
