/*
 * Lists the condition results of the current workflow action bean as rows, and lets the user add,
 * edit or delete them. Each row holds a description label, an Edit button and a Delete button. The
 * constructor builds the Add button and a null-layout sub-panel, then turns the bean's results
 * into rows and lays them out. refresh() runs the same rebuild after re-checking whether Add
 * should be enabled. Adding the first result or deleting the last one goes through the workspace
 * container, which converts the bean between ActionBean and ActionWithConditionResultBean, and the
 * pane adopts the bean it returns. Editing opens a VariableConditionsPane and disables every row's
 * buttons, which setAllButtonEnabled turns back on.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.Events.ChangeSizeEvent;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionWithConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.ConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.events.AddEvents.AddConditionResultEvent;
import com.garvitor.workflow.wfbuilder.model.events.DeleteEvent;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdom.Element;

public class ConditionResultsPane extends AbstractNestedPane
        implements Refreshable
{

    /**
     * Height that getExpandedHeight reports; it starts at 150 and is reset to 40 plus the rows'
     * height after every layout.
     */
    private int I__Height = 150;
    /**
     * Width of the results sub-panel, -1 until __setComponentsSize records it;
     * __paintAllControlRows reuses it when it resizes the sub-panel.
     */
    private int I__PaneAllConditionsWidth;
    /**
     * Usable width: the constructor's width minus 14, so 300 gives 286 and a sub-panel width of
     * 280.
     */
    private int I__Width;
    private JButton butt__AddConditionResult;
    private JPanel pane__ConditionResults;
    // Each row: label, edit button, delete button, condition result bean
    private ArrayList list__ControlRows;
    private BuilderApplet builder;
    /**
     * Lazily cached VariableConditionsPane class, filled by __editConditionResult through
     * classForName on first use.
     */
    static Class classVariableConditionsPane;

    /**
     * Keeps the row array itself, so __delConditionResult can remove that exact list entry and
     * reach its bean at index 3.
     */
    class action_DelCondition_Adapter
        implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
            These_Components.__delConditionResult(row);
        }

        Object row;
        final ConditionResultsPane These_Components;

        public action_DelCondition_Adapter(Object _row)
        {
            super();
            These_Components = ConditionResultsPane.this;
            row = _row;
        }
    }

    /**
     * Passes both the result bean and its label to the edit step, so the edit pane can rewrite
     * that row's text.
     */
    class action_EditCondition_Adapter
        implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
            These_Components.__editConditionResult(bean, label);
        }

        GenericGraphicBean bean;
        JLabel label;
        final ConditionResultsPane These_Components;

        public action_EditCondition_Adapter(GenericGraphicBean _bean, JLabel _label)
        {
            super();
            These_Components = ConditionResultsPane.this;
            bean = _bean;
            label = _label;
        }
    }

    class action_AddCondition_Adapter
        implements ActionListener
    {

        public void actionPerformed(ActionEvent e)
        {
            These_Components.__addConditionResult();
        }

        final ConditionResultsPane These_Components;

        action_AddCondition_Adapter()
        {
            super();
            These_Components = ConditionResultsPane.this;
        }
    }


    /**
     * Bean, workspace area and builder must be set before __initSwingObjects, because it asks
     * __isAnyAvailablesVariables, which reads both the workspace area and the builder.
     */
    public ConditionResultsPane(GenericGraphicBean _bean, int _width, GraphicBeanContainer _workspace_area, BuilderApplet _builder)
    {
        super();
        I__PaneAllConditionsWidth = -1;
        butt__AddConditionResult = new JButton("Add");
        pane__ConditionResults = new JPanel();
        list__ControlRows = new ArrayList();
        I__Width = _width - 14;
        setBean(_bean);
        setWorkspaceArea(_workspace_area);
        builder = _builder;
        __initSwingObjects();
        __parseConditionResultsAndSetSwingComponents();
    }

    /**
     * Rebuilds list__ControlRows from scratch and lays it out. Only an
     * ActionWithConditionResultBean yields rows; a plain ActionBean or any other bean leaves the
     * list empty, which shows the "No conditions" placeholder.
     */
    private void __parseConditionResultsAndSetSwingComponents()
    {
        list__ControlRows = null;
        list__ControlRows = new ArrayList();
        GenericGraphicBean bean = getBean();
        if(bean instanceof ActionBean)
        {
            list__ControlRows = new ArrayList();
        } else
        if(bean instanceof ActionWithConditionResultBean)
        {
            ActionWithConditionResultBean action_WCR = (ActionWithConditionResultBean)bean;
            for(int i = 0; i < action_WCR.getConditionResults().size(); i++)
            {

                ConditionResultBean bean_CR = (ConditionResultBean)action_WCR.getConditionResults().get(i);
                JLabel label_ConditionDescr = null;
                // A result whose variable name is null is shown as "EMPTY".
                if(bean_CR.getModel().getVCProprty().getVarName() == null)
                {
                    label_ConditionDescr = new JLabel("EMPTY");
                } else
                {
                	String str_Label = bean_CR.getModel().getVCProprty().getLabel();
                    String str_CompSymbol = bean_CR.getModel().getVCProprty().getComparsionSymbol();
                    String str_Value = bean_CR.getModel().getVCProprty().getVarValue();
                    // The symbol is stored entity-escaped and unescaped for display. For example,
                    // label "Age", "&lt;" and value "18" give "Age<18".
                    if(str_CompSymbol.equals("&lt;"))
                        str_CompSymbol = "<";
                    if(str_CompSymbol.equals("&gt;"))
                        str_CompSymbol = ">";
                    label_ConditionDescr = new JLabel((new StringBuffer()).append(str_Label).append(str_CompSymbol).append(str_Value).toString());
                }
                JButton butt_Edit = new JButton("Edit");
                JButton butt_Delete = new JButton();
                butt_Delete.setIcon(builder.getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,"cancel.gif"));
                Object row[] = new Object[4];
                row[0] = label_ConditionDescr;
                row[1] = butt_Edit;
                row[2] = butt_Delete;
                row[3] = bean_CR;
                // The delete listener captures the row array, so ArrayList.remove in
                // __delConditionResult matches it by identity.
                butt_Delete.addActionListener(new action_DelCondition_Adapter(row));
                butt_Edit.addActionListener(new action_EditCondition_Adapter(bean_CR, label_ConditionDescr));
                list__ControlRows.add(row);
            }

        }
        __paintAllControlRows();
    }

    /**
     * With a null layout every child needs explicit bounds. Add is enabled only when some template
     * variable can be used in a condition.
     */
    private void __initSwingObjects()
    {
        setLayout(null);
        butt__AddConditionResult.addActionListener(new action_AddCondition_Adapter());
        butt__AddConditionResult.setEnabled(__isAnyAvailablesVariables());
        add(butt__AddConditionResult);
        pane__ConditionResults.setLayout(null);
        add(pane__ConditionResults);
        __setComponentsSize();
    }

    private void __setComponentsSize()
    {
        butt__AddConditionResult.setBounds(2, 2, 60, 20);
        // Places the sub-panel 10 pixels under the Add button, at y = 2 + 20 + 10 = 32. The height
        // of 1000 holds only until __paintAllControlRows shrinks it to fit the rows.
        pane__ConditionResults.setBounds(5, butt__AddConditionResult.getY() + butt__AddConditionResult.getHeight() + 10, I__Width - 6, 1000);
        I__PaneAllConditionsWidth = pane__ConditionResults.getWidth();
    }

    /**
     * Stacks the rows 23 pixels apart (20 high plus a 3 pixel gap), starting at y = 2. With two
     * rows I_Y ends at 48, the pane becomes 22 + 48 = 70 high and I__Height 88. The parent pane is
     * then repainted and sent a ChangeSizeEvent.
     */
    private void __paintAllControlRows()
    {
        pane__ConditionResults.setLocation(5, butt__AddConditionResult.getY() + butt__AddConditionResult.getHeight() + 10);
        // Clears the old components so rows that were dropped from the list don't stay on screen.
        pane__ConditionResults.removeAll();
        int I_Y = 2;
        if(list__ControlRows.size() != 0)
        {
            for(int i = 0; i < list__ControlRows.size(); i++)
            {
                Object row[] = (Object[])list__ControlRows.get(i);
                JLabel label_ConditionDescr = (JLabel)row[0];
                JButton butt_Edit = (JButton)row[1];
                JButton butt_Delete = (JButton)row[2];
                butt_Edit.setMargin(new Insets(0, 0, 0, 0));
                // Label at x = 2 and 150 wide, Edit at x = 155 and 30 wide, Delete at x = 190 and
                // 20 wide.
                label_ConditionDescr.setBounds(2, I_Y, 150, 20);
                butt_Edit.setBounds(label_ConditionDescr.getX() + label_ConditionDescr.getWidth() + 3, I_Y, 30, 20);
                butt_Delete.setBounds(butt_Edit.getX() + butt_Edit.getWidth() + 5, I_Y, 20, 20);
                pane__ConditionResults.add(label_ConditionDescr);
                pane__ConditionResults.add(butt_Edit);
                pane__ConditionResults.add(butt_Delete);
                I_Y += label_ConditionDescr.getHeight() + 3;
            }

        } else
        {
            // With no rows the placeholder alone sets the height: I_Y = 2 + 23 = 25.
            JLabel label_NoResults = new JLabel("No conditions");
            label_NoResults.setBounds(5, 5, 90, 20);
            pane__ConditionResults.add(label_NoResults);
            I_Y += label_NoResults.getHeight() + 3;
        }
        pane__ConditionResults.setSize(I__PaneAllConditionsWidth, I_Y);
        setSize(getWidth(), butt__AddConditionResult.getY() + butt__AddConditionResult.getHeight() + I_Y);
        pane__ConditionResults.repaint();
        remove(pane__ConditionResults);
        add(pane__ConditionResults);
        // The 40-pixel allowance plus the row area gives getExpandedHeight its value.
        I__Height = 40 + I_Y;
        // pane__Parent is null when this pane isn't nested in a parent pane, and then no size
        // event is sent.
        if(pane__Parent != null)
        {
            pane__Parent.repaintPanel();
            pane__Parent.notifyEvent(new ChangeSizeEvent(pane__Parent, pane__Parent.getHeight(), pane__Parent.isExpanded()));
        }
        repaint();
    }

    /**
     * Adds an "EMPTY" row and registers a new result through an AddConditionResultEvent. When the
     * list was empty, the returned bean replaces the pane's bean and the row takes that bean's
     * first condition result. Otherwise the returned bean itself is the new result.
     */
    private void __addConditionResult()
    {
        // Must be read before the row is added below, or the first-result case would never be
        // detected.
        boolean is__ActionSingle = list__ControlRows.size() == 0;
        JLabel label_ConditionDescr = new JLabel("EMPTY");
        JButton butt_Edit = new JButton("Edit");
        JButton butt_Delete = new JButton();
        butt_Delete.setIcon(builder.getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR,"cancel.gif"));
        Object row[] = new Object[4];
        row[0] = label_ConditionDescr;
        row[1] = butt_Edit;
        row[2] = butt_Delete;
        butt_Delete.addActionListener(new action_DelCondition_Adapter(row));
        list__ControlRows.add(row);
        GenericGraphicBean bean_Resulted = getWorkspaceArea().addComponent(new AddConditionResultEvent(getBean()));
        if(is__ActionSingle)
        {
            setBean(bean_Resulted);
            row[3] = ((ActionWithConditionResultBean)getBean()).getConditionResults().get(0);
        } else
        {
            row[3] = bean_Resulted;
        }
        // The Edit listener is attached only now, because it captures row[3], which is known only
        // after the workspace call.
        butt_Edit.addActionListener(new action_EditCondition_Adapter((GenericGraphicBean)row[3], label_ConditionDescr));
        __paintAllControlRows();
    }

    /**
     * Deletes the result from the workspace, then drops its row. Deleting the last row has the
     * workspace convert the action back to a plain ActionBean, which the pane adopts.
     */
    private void __delConditionResult(Object _row)
    {
        getWorkspaceArea().deleteComponent(new DeleteEvent(((Object[])_row)[3]));
        list__ControlRows.remove(_row);
        if(list__ControlRows.size() == 0)
        {
            ActionBean bean_Action = getWorkspaceArea().eventConvertActionWCRToAction(getBean());
            setBean(bean_Action);
        }
        __paintAllControlRows();
    }

    /**
     * Returns at once if the property container already nests a VariableConditionsPane. Otherwise
     * it disables every row's buttons, collapses this pane's parent and adds an expanded "Edit
     * condition" pane.
     */
    private void __editConditionResult(GenericGraphicBean _bean, JLabel _label)
    {
        if(builder.getPropertyContainerPanel().isComponentNest(classVariableConditionsPane == null ? (classVariableConditionsPane = classForName("com.garvitor.workflow.wfbuilder.Controls.VariableConditionsPane")) : classVariableConditionsPane))
        {
            return;
        }
        for(int i = 0; i < list__ControlRows.size(); i++)
        {
            Object row[] = (Object[])list__ControlRows.get(i);
            JButton butt_Edit = (JButton)row[1];
            butt_Edit.setEnabled(false);
            JButton butt_Delete = (JButton)row[2];
            butt_Delete.setEnabled(false);
        }

        VariableConditionsPane pane = new VariableConditionsPane(builder, _bean, builder.getPropertyContainerPanel().getWidth(), getWorkspaceArea(), _label, this);
        getParentPane().__setExpandedOFF();
        ExpandablePane exp = builder.getPropertyContainerPanel().add(pane, "Edit condition");
        exp.__setExpandON();
        builder.getPropertyContainerPanel().resizeAll();
        builder.getPropertyContainerPanel().repaint();
    }

    public int getExpandedHeight()
    {
        return I__Height;
    }

    void updateBeanModel()
    {
    }

    /**
     * Re-enables the Edit and Delete buttons of every row after __editConditionResult disabled
     * them.
     */
    public void setAllButtonEnabled()
    {
        for(int i = 0; i < list__ControlRows.size(); i++)
        {
            Object row[] = (Object[])list__ControlRows.get(i);
            JButton butt_Edit = (JButton)row[1];
            butt_Edit.setEnabled(true);
            JButton butt_Delete = (JButton)row[2];
            butt_Delete.setEnabled(true);
        }

    }

    /**
     * Returns true at the first template variable with ii_type "fields" that is Boolean or Number.
     * A db_column variable also counts when its external table lists at least one value.
     */
    private boolean __isAnyAvailablesVariables()
    {
        List list_Inputs = getWorkspaceArea().getTemplateVariables().getChildren("variable");
        for(int i = 0; i < list_Inputs.size(); i++)
        {
            Element el_Input = (Element)list_Inputs.get(i);
            String str_InputType = el_Input.getAttributeValue("ii_type");
            String str_SystemValue = el_Input.getAttributeValue("system_value");
            if(str_InputType.equals("fields"))
            {
                String str_FieldType = el_Input.getAttributeValue("type");
                if(str_FieldType.equals("Boolean") || str_FieldType.equals("Number"))
                {
                    return true;
                }
                if(str_FieldType.equals("db_column"))
                {
                    String str_TableName = null;
                    String str_FieldName = null;
                    if(str_SystemValue != null)
                    {
                        // The last two dot-separated parts are table and field name
                        List list_Path = new ArrayList();
                        StringTokenizer st = new StringTokenizer(str_SystemValue, ".");
                        String str_Id;
                        for(; st.hasMoreTokens(); list_Path.add(str_Id))
                        {
                            str_Id = st.nextToken();
                        }

                        // "a.b.orders.status" gives table "orders" and field "status". With fewer
                        // than two parts both stay null and the lookup is made with nulls.
                        if(list_Path.size() >= 2)
                        {
                            str_TableName = (String)list_Path.get(list_Path.size() - 2);
                            str_FieldName = (String)list_Path.get(list_Path.size() - 1);
                        }
                    }
                    Element el_FieldValues = builder.getListOfFieldValuesFromExternalTable(str_TableName, str_FieldName);
                    List list_Values = el_FieldValues.getChildren("value");
                    if(list_Values.size() > 0)
                    {
                        return true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Re-checks whether Add can be used, then rebuilds all rows from the bean; the result is
     * always true.
     */
    public boolean refresh()
    {
        butt__AddConditionResult.setEnabled(__isAnyAvailablesVariables());
        __parseConditionResultsAndSetSwingComponents();
        repaint();
        return true;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so callers need no try
     * block.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }
}
