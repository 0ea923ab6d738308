/*
 * Edits the notification settings of a workflow step in a properties dialog and writes them back
 * into the bean's NotificationProperty. The constructor runs a fixed sequence: it collects the
 * template variable names allowed in notifications, sizes the Swing controls and queues them in a
 * layout list, loads the controls from the bean's current property, then places the queued
 * controls from top to bottom. Finish actions get two extra controls: a participants checkbox and
 * a table of variables to include in the e-mail. updateBeanModel copies the control state back
 * into the bean, and the table model calls it after every cell edit.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.notifications;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.Controls.AbstractPropertiesFrame;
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
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.jdom.Element;

@SuppressWarnings("unchecked")
public class NotificationsPropertiesFrame extends AbstractPropertiesFrame implements IVariablesDOM_Description 
{
     private JCheckBox cbNotificationToStepOwner = new JCheckBox("Send Notification to this step owner(s)");// Notification que debe llegar al OWNER actual de la Task...
     private JCheckBox cbNotificationToProcessInitiator = new JCheckBox("Send Notification to process initiator"); // Notification activa para llegar al INITIATOR...
     private JCheckBox cbNotifyToList = new JCheckBox("Notify user list");
     /**
      * Holds Id_LabelStructure entries built from notification-list inputs, or only the string "No
      * lists" when there are none; it is enabled only while cbNotifyToList is checked.
      */
     private JComboBox cmbNotificationList = new JComboBox();
     private JCheckBox cbNotifyParticipants = new JCheckBox("Notify all process participants");
     private JLabel lblIncludeVariables = new JLabel("Include this data in e-mail message:");
     private JScrollPane scrlpVariablesTableContainer = new JScrollPane();
	 
	 private JTable tableNotificationVariables  = new JTable();
     /**
      * Caps the number of rows used to size the scroll pane in initTable; any further rows scroll.
      */
     private static final int MAX_ROWS_COUNT_TABLE_NOTIFICATION = 12; 
	 /**
	  * Created only in initTable, so it stays null for beans that are not finish actions;
	  * updateBeanModel reads it only under isBeanFinishAction.
	  */
	 private DefaultTableModel notificationVariablesTableModel = null;
	
		//--- columns
		private static Object columnHeader0 = new String("Input");
		private static Object columnHeader1 = new String("Include");
	
		/**
		 * Column order matches the row arrays built in addVariableToTable: column 0 holds an
		 * Id_LabelStructure, column 1 a Boolean.
		 */
		private static final Object[] NOTIFICATION_VARIABLES_TABLE_COLUMN_IDENTIFIERS = {
	    	columnHeader0, columnHeader1, 
	    };

		//--- tooltips
		private static String columnToolTip0 = new String("Input variable title");
		private static String columnToolTip1 = new String("Include variable value in notification");

		/**
		 * Indexed by column; entry 1 also serves as the tooltip of the Boolean cell renderer.
		 */
		private static final String[] NOTIFICATION_VARIABLES_TABLE_COLUMN_TOOLTIPS = {
		   	columnToolTip0, columnToolTip1,
		};        

     
     /**
      * Layout queue read by paintAllAvailableComponents: each entry is either one Component on its
      * own row or an Object[] of Components placed side by side on one row, and the order of
      * adding is the order on screen.
      */
     private List availableComponents = new ArrayList();
     /**
      * Names of template variables that pass isVariableAllowedForNotification; initTable checks
      * membership to decide whether a row's checkbox comes from the saved selection.
      */
     private Collection availableTemplateVariablesNames = new ArrayList();
     private static final int I__Width = 260;

	/**
	 * The call order matters: the variable names must be resolved before updateComponentsState
	 * runs initTable, and initSwingComponents must size the controls and fill the layout queue
	 * before painting, because alignComponent reuses the sizes set there.
	 */
	public NotificationsPropertiesFrame(GraphicBeanContainer workspaceArea, GenericGraphicBean bean) 
	{
		 super(workspaceArea, bean);
		 resolveAvailableVariables();
		 initSwingComponents();
		 updateComponentsState();
		 paintAllAvailableComponents();
		 
		 centerFrame();
	}
	
	
	/**
	 * Appends without clearing the collection, so each call adds the allowed names again.
	 */
	private void resolveAvailableVariables() {
		Collection templateVariablesDescriptors = getWorkspaceArea().getTemplateVariablesDescriptors();
		for (Iterator iterator = templateVariablesDescriptors.iterator(); iterator.hasNext();) 
		{
			FieldLocalDescriptor fieldLocalDescriptor = (FieldLocalDescriptor)iterator.next();
			if (isVariableAllowedForNotification(fieldLocalDescriptor)) {
				availableTemplateVariablesNames.add(fieldLocalDescriptor.getVariableName());
			}			
		}
	}


	/**
	 * Variables typed "GarviTor_Document" or "Document" are never offered for inclusion in
	 * notifications.
	 */
	private boolean isVariableAllowedForNotification(FieldLocalDescriptor fieldLocalDescriptor) {
		// The constants are compared with equals on their own side, so a variable with a null type
		// counts as allowed.
		String variableType = fieldLocalDescriptor.getVariableType();
		return !("GarviTor_Document".equals(variableType) || "Document".equals(variableType));
	}

     private void initSwingComponents()
     {
        Container contentPane = getContentPane();
        
        // With no layout manager every control is placed by alignComponent using the size given
        // earlier; a control that never got a size would be drawn as 0 by 0.
        contentPane.setLayout(null);
        
        cbNotificationToProcessInitiator.setSize(cbNotificationToProcessInitiator.getPreferredSize().width, 20);
        cbNotificationToStepOwner.setSize(cbNotificationToStepOwner.getPreferredSize().width, 20);
        
        cbNotifyToList.setMargin(new Insets(0, 0, 0, 0));
        cbNotifyToList.setSize(cbNotifyToList.getPreferredSize().width, 20);
        // Keeps the combo's enabled state in step with the checkbox; unchecking also moves the
        // selection back to the first item.
        cbNotifyToList.addActionListener(new ActionListener(){
		public void actionPerformed(ActionEvent e) 
			{
				cmbNotificationList.setEnabled(cbNotifyToList.isSelected());	        	
				if (!cbNotifyToList.isSelected()) 
				{
					cmbNotificationList.setSelectedIndex(0);
				}
			}
        });
        cmbNotificationList.setSize(120, 20);
        
        availableComponents.add(cbNotificationToProcessInitiator);
        availableComponents.add(cbNotificationToStepOwner);
        // Grouped in an array so the checkbox and the combo share one row.
        availableComponents.add(new Object[]{
        	cbNotifyToList, cmbNotificationList
        });
               
        if (isBeanFinishAction())
        {
	        cbNotifyParticipants.setSize(cbNotifyParticipants.getPreferredSize().width, 20);
	        lblIncludeVariables.setSize(lblIncludeVariables.getPreferredSize().width, 20);        
	        // Temporary height; initTable resizes the pane to fit the row count.
	        scrlpVariablesTableContainer.setSize(240, 20);
	        scrlpVariablesTableContainer.getViewport().add(tableNotificationVariables, null);

	        availableComponents.add(cbNotifyParticipants);
	        availableComponents.add(lblIncludeVariables);
	        availableComponents.add(scrlpVariablesTableContainer);
        }
        
     }
     
     /**
      * A finish action is an ActionBean whose isFinished is true; this test gates the participants
      * checkbox and the variables table throughout.
      */
     private boolean isBeanFinishAction() 
     {
    	GenericGraphicBean bean = getBean();
		return bean instanceof ActionBean && ((ActionBean) bean).isFinished();
	}


	private void updateComponentsState()
	{
		NotificationProperty beanNotificationProperty = getBeanDataModel().getNotificationProprty();
		cbNotificationToStepOwner.setSelected(beanNotificationProperty.isNeededNotificationToStepOwner());
		// For any ActionBean the step-owner checkbox is forced off and locked, so updateBeanModel
		// always stores false for it.
		if (getBean() instanceof ActionBean) {
			cbNotificationToStepOwner.setSelected(false);
			cbNotificationToStepOwner.setEnabled(false);
		}
		String str_SelectedNLName = beanNotificationProperty.getNotificationListName();
		
		// The combo is filled from the template's "variable" children whose ii_type is
		// "notification_list", showing the label and keeping the name as id.
		Element el_Variables = getWorkspaceArea().getTemplateVariables();
		List list_Variables = el_Variables.getChildren("variable");
		cmbNotificationList.setEnabled(false);
		cmbNotificationList.removeAllItems();
		boolean isAnyNotificationListSelected = false;
		for (int i=0; i<list_Variables.size(); i++)
		{
			Element el_Input = (Element)list_Variables.get(i);
			String str_IIType = el_Input.getAttributeValue("ii_type");
			if (str_IIType.equals("notification_list"))
			{
				String str_InputName = el_Input.getAttributeValue("name");
				Id_LabelStructure info = new Id_LabelStructure(el_Input.getAttributeValue("label"), str_InputName);
				cmbNotificationList.addItem(info);
				// The saved list name is matched against each input name; if no input matches,
				// nothing is selected and the checkbox ends up unchecked.
				if (str_SelectedNLName!=null && str_SelectedNLName.equals(str_InputName))
				{
					isAnyNotificationListSelected = true;
					cbNotifyToList.setSelected(true);
					cmbNotificationList.setSelectedItem(info);
					cmbNotificationList.setEnabled(true);
				}
			}
		}
		// With no lists the checkbox is disabled and a placeholder string is added;
		// updateBeanModel then sees the disabled checkbox and clears the list name, so the
		// placeholder is never cast to Id_LabelStructure.
		if (cmbNotificationList.getItemCount() == 0)
		{
			cbNotifyToList.setEnabled(false);
			cbNotifyToList.setSelected(false);
			cmbNotificationList.setEnabled(false);
			cmbNotificationList.addItem("No lists");
		}
		else 
		{
			cbNotifyToList.setEnabled(true);
			cbNotifyToList.setSelected(isAnyNotificationListSelected);
		}
		cbNotificationToProcessInitiator.setSelected(beanNotificationProperty.isNeededNotificationToProcessInitiator());
		if (isBeanFinishAction()) 
		{
			cbNotifyParticipants.setSelected(beanNotificationProperty.isNeededNotificationToProcessParticipants());
		    initTable();
		}
  	}
	
	/**
	 * Builds the variables table for finish actions: sets the model, the Boolean renderer and the
	 * tooltip header, adds one row per allowed variable, then sizes the scroll pane to the row
	 * count.
	 */
	private void initTable() {
		scrlpVariablesTableContainer.setSize(scrlpVariablesTableContainer.getWidth(), 25);
        
        notificationVariablesTableModel = new NotificationVariablesTableModel(this);
        notificationVariablesTableModel.setColumnIdentifiers(NOTIFICATION_VARIABLES_TABLE_COLUMN_IDENTIFIERS);
        tableNotificationVariables.setModel(notificationVariablesTableModel);
		
        TableColumnModel columnModel = tableNotificationVariables.getColumnModel();
        columnModel.getColumn(1).setCellRenderer(new BooleanTableCellRenderer(NOTIFICATION_VARIABLES_TABLE_COLUMN_TOOLTIPS[1]));
        
        ToolTipHeader toolTipHeader = new ToolTipHeader(columnModel);
        toolTipHeader.setToolTipStrings(NOTIFICATION_VARIABLES_TABLE_COLUMN_TOOLTIPS);
        toolTipHeader.setToolTipText("");
        // A fixed header keeps column 1 as the Boolean column that updateBeanModel reads.
        toolTipHeader.setReorderingAllowed(false);
        toolTipHeader.setResizingAllowed(false);
        tableNotificationVariables.setTableHeader(toolTipHeader);
		
	    columnModel.getColumn(0).setPreferredWidth(160);
	    columnModel.getColumn(1).setPreferredWidth(40);
		
        Collection templateVariablesDescriptors = 
        	getWorkspaceArea().getTemplateVariablesDescriptors();
		Collection notificationVariables =
			getBeanDataModel().getNotificationProprty().getNotificationVariables();
        // Rows appear in the order returned by FieldUtils.sortByPriority; document-typed variables
        // are skipped.
        List sortedFieldDescriptors = FieldUtils.sortByPriority(templateVariablesDescriptors);
        for (int i = 0; i < sortedFieldDescriptors.size(); i++) 
        {
        	FieldLocalDescriptor fieldLocalDescriptor = (FieldLocalDescriptor) sortedFieldDescriptors.get(i);
        	boolean isVariableAllowedForNotification = isVariableAllowedForNotification(fieldLocalDescriptor);
        	if (isVariableAllowedForNotification) {
        		String variableName = fieldLocalDescriptor.getVariableName(); 
        		Boolean boolIsVariableUsedInNotification;
        		// A known name takes its checkbox state from the saved notification variables; any
        		// other allowed name starts checked.
        		if (availableTemplateVariablesNames.contains(variableName)) {
        			boolIsVariableUsedInNotification =
	        			notificationVariables.contains(variableName)? Boolean.TRUE : Boolean.FALSE;
        		}else {
        			boolIsVariableUsedInNotification = Boolean.TRUE;
        		}
	        	String label = fieldLocalDescriptor.getLabel();
	        	
	        	addVariableToTable(variableName, label, boolIsVariableUsedInNotification);
			};
        }
        int rowHeight = tableNotificationVariables.getRowHeight(); 
        int numOfRows = tableNotificationVariables.getRowCount();        
        
        if (numOfRows > MAX_ROWS_COUNT_TABLE_NOTIFICATION)
        {
        	numOfRows = MAX_ROWS_COUNT_TABLE_NOTIFICATION;
        }
        
        int tableHeaderHeight = tableNotificationVariables.getTableHeader().getPreferredSize().height;
        // Example: 16 rows of height 16 with a 20 px header are capped to 12 rows, giving 12*16 +
        // 20 + 4 = 216.
        int tableHeight = numOfRows*rowHeight + tableHeaderHeight + 4;
        scrlpVariablesTableContainer.setSize(scrlpVariablesTableContainer.getWidth(), tableHeight);
        resolveAvailableVariables();
    }
	
    private void addVariableToTable(String variableName, String label, Boolean boolIsVariableUsedInNotification) 
    {
    	Id_LabelStructure id_labelStructure = new Id_LabelStructure(label, variableName);
		notificationVariablesTableModel.addRow(new Object[] {
			id_labelStructure, boolIsVariableUsedInNotification});
	}   

    /**
     * Rebuilds the content pane from availableComponents, stacking rows with 10 px gaps under the
     * banner, then places the buttons below the last row.
     */
    private void paintAllAvailableComponents()
    {
        Container contentPane = getContentPane();
        
    	// Clearing first keeps repeated calls from adding the same components twice.
    	contentPane.removeAll();
        
    	JButton btnOk = getBtnOk();
    	JButton btnCancel = getBtnCancel();
	    
    	contentPane.add(btnCancel);
	    contentPane.add(btnOk);
	    contentPane.add(getTextAreaBanner());
	    
	    int currentY = getStartY()+10;
        
	    for (int i=0; i<availableComponents.size(); i++)
	    {
	    	int currentX = 10;
	    	int adjustmentY = 0;
	    	
	    	Object object = availableComponents.get(i);
	    	
	    	if (object instanceof Object[]) 
	    	{
	    		int maxHeight = 0;
        		Object[] components = (Object[])object;
        		
	    		for (int j = 0; j < components.length; j++) 
	    		{
					Component currentComponent = (Component)components[j];
					if (j>0) {
						Component previousComponent = (Component)components[j-1];
						// The previous component's x already includes currentX, so the offset
						// compounds: a checkbox of width 150 at x 10 puts the combo at 10 + (10 +
						// 150) = 170, a 10 px gap.
						currentX+= (previousComponent.getX() + previousComponent.getWidth());
					}
					alignComponent(currentX, currentY, currentComponent);
					int currentComponentHeight = currentComponent.getHeight();
					if (currentComponentHeight > maxHeight) {
						maxHeight = currentComponentHeight; 
					}
					contentPane.add(currentComponent);
				}
	    		// A grouped row is as tall as its tallest component.
	    		adjustmentY=maxHeight;
        	}
        	else if (object instanceof Component) 
        	{
        		Component component = (Component)object;
        		alignComponent(currentX, currentY, component);
        		adjustmentY=component.getHeight();
        		contentPane.add(component);
        	}
	    	currentY += adjustmentY+10;
	    }
	    int buttonsY = currentY;
	    alignButtonsAndPack(buttonsY);
    };
	
	/**
	 * Keeps the size each component was given in initSwingComponents or initTable and only sets
	 * its position.
	 */
	private void alignComponent(int currentX, int currentY, Component component) {
		int width = component.getWidth();
		int height = component.getHeight();
		component.setVisible(true);
		component.setBounds(currentX, currentY, width, height);
	}

    /**
     * Copies every control's state into the bean's NotificationProperty; it runs when the dialog
     * commits and also after each table cell edit.
     */
    protected void updateBeanModel()
    {
    	NotificationProperty beanNotificationProperty = getBeanDataModel().getNotificationProprty();
    	beanNotificationProperty.setNeededNotificationToProcessInitiator(cbNotificationToProcessInitiator.isSelected());
        beanNotificationProperty.setNeededNotificationToStepOwner(cbNotificationToStepOwner.isSelected());
        // The list name is stored only when the checkbox is both enabled and checked; in that
        // state the combo holds only Id_LabelStructure items, so the cast below holds.
        if (cbNotifyToList.isEnabled())
        {
	        if (cbNotifyToList.isSelected())
	        {
	            Id_LabelStructure info = (Id_LabelStructure) cmbNotificationList.getSelectedItem();
	        	beanNotificationProperty.setNotificationListName(info.getId());
	        	beanNotificationProperty.setNotificationListLabel(info.toString());
	        }
	        else
	        {
	        	beanNotificationProperty.setNotificationListName(null);
	        	beanNotificationProperty.setNotificationListLabel(null);
	        }
        }
        else {
        	beanNotificationProperty.setNotificationListName(null);
        	beanNotificationProperty.setNotificationListLabel(null);
        };
        
        // For beans that are not finish actions this list stays empty, so the saved notification
        // variables are replaced by an empty collection.
        Collection notificationVariables = new ArrayList();
		if (isBeanFinishAction())
		{
			boolean isNotifyParticipantsChecked = 
				cbNotifyParticipants.isSelected();
			beanNotificationProperty.setNeededNotificationToProcessParticipants(isNotifyParticipantsChecked);
	
			int rowCount = notificationVariablesTableModel.getRowCount();
			
	        for (int i = 0; i < rowCount ; i++) {
	        	boolean isVariableSelectedForNotification = 
	        		((Boolean)notificationVariablesTableModel.getValueAt(i, 1)). booleanValue();	        	
	        	if (isVariableSelectedForNotification) {
		        	Id_LabelStructure id_labelStructure = 
		        		(Id_LabelStructure)notificationVariablesTableModel.getValueAt(i, 0);
		        	notificationVariables.add(id_labelStructure.getId());
	        	}
	        }			        
		};
		beanNotificationProperty.setNotificationVariables(notificationVariables);
		
        // Repaints the workspace so it shows the updated bean.
        getWorkspaceArea().repaint();
    };

    /**
     * Performs no checks and always accepts the entry.
     */
    protected boolean validateEntry()
    {	
        boolean bRet = true;
        
        return bRet;
    }

    protected String getFrameTitle()
    {
        return " Notifications at ";
    }

    protected Dimension getInitialSize()
    {
        return new Dimension(260, 250);
    }

    protected String getBannerText()
    {
        return "Notifications are e-mail messages informing users that process has reached particular stage.";
    }

    /**
     * Table model for the variables table, with a switch that can make every cell read-only.
     */
    static class NotificationVariablesTableModel extends DefaultTableModel
    {
		private boolean isEnabled;
		private final NotificationsPropertiesFrame notificationsPropertiesFrame;

		NotificationVariablesTableModel(NotificationsPropertiesFrame notificationsPropertiesFrame) 
		{
			this.notificationsPropertiesFrame = notificationsPropertiesFrame;
			isEnabled= true;
		}
		
    	public Class getColumnClass(int columnIndex) 
		{
			// Each column's class is taken from the value in the first row, so column 1 reports
			// Boolean and JTable shows it as a checkbox.
			Vector v = (Vector)dataVector.elementAt(0);
			return v.elementAt(columnIndex).getClass();
		}
        
        public void setValueAt(Object aValue, int row, int column)
        {
	    	super.setValueAt(aValue, row, column);
			// Each edit writes the whole dialog state into the bean at once, not only the changed
			// cell.
			notificationsPropertiesFrame.updateBeanModel();
        }
        
        public boolean isCellEditable(int row, int col)
        {
        	// While enabled only column 1 can be edited; the variable labels in column 0 never
        	// can.
        	if (isEnabled) {
        		return col > 0;
        	}
			return false;
		}
		public boolean isEnabled() {
			return isEnabled;
		}
		public void setEnabled(boolean enabled) {
			this.isEnabled = enabled;
		}
    }
}
