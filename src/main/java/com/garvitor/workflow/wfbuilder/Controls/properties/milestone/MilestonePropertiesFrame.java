/*
 * Shows a Swing dialog that edits the TimerProperty of a workflow step or a finish action, split
 * into two titled panels: the AMBP section, with its timer and reactions for when an action is not
 * performed, and the PMRTS section, with its timer and reactions for when the process has not
 * reached the step. The constructor first builds both panels with absolute positions, then copies
 * the stored TimerProperty values into the controls, then derives which controls are enabled.
 * After that, SectionSelectorAdapter reruns the enable logic on each click of a section checkbox.
 * validateEntry demands at least one reaction per active timer, and updateBeanModel writes the
 * control state back into the same TimerProperty and repaints the workspace.
 */
package com.garvitor.workflow.wfbuilder.Controls.properties.milestone;

import com.garvitor.workflow.BuilderExternalClasses.IVariablesDOM_Description;
import com.garvitor.workflow.wfbuilder.Controls.AbstractPropertiesFrame;
import com.garvitor.workflow.wfbuilder.Controls.utils.SwingUtils;
import com.garvitor.workflow.wfbuilder.InternalException;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.timer.TimerProperty;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.border.Border;

import org.jdom.Element;

 public class MilestonePropertiesFrame extends AbstractPropertiesFrame implements IVariablesDOM_Description
    {
   private static final String TITLE_SECTION_AMBP = "Action must be performed";
   private static final String TITLE_SECTION_PMRTS = "Process must reach this step";

   /**
    * Master toggle of the AMBP section. It is disabled when the frame is opened for a finish
    * action, and updateBeanModel then leaves every AMBP field of the bean untouched.
    */
   private JCheckBox check__ActMustBePerformed = new JCheckBox("Activate timer");
   private JCheckBox check__AMBP_NotifyToInitiator = new JCheckBox("Notify Initiator");
   private JCheckBox check__AMBP_PerformAction = new JCheckBox("Perform Action ");
   private JCheckBox check__AMBP_NotifyToList = new JCheckBox("Notify user list ");
   /**
    * Filled by __initNL with Id_LabelStructure items, one per notification_list template variable;
    * the id of the selected item is what gets stored as the AMBP NL name.
    */
   private JComboBox cb__AMBP_NL = new JComboBox();

   private JCheckBox check__PMRTS = new JCheckBox("Activate timer");
   private JCheckBox check__PMRTS_NotifyToInitiator = new JCheckBox("Notify Initiator");
   private JCheckBox check__PMRTS_NotifyToList = new JCheckBox("Notify user list ");
   private JComboBox cb__PMRTS_NL = new JComboBox();

   
   
   /**
    * Each spinner gets a SpinnerListModel of decimal strings in createPanelAMBP or
    * createPanelPMRTS, so getValue yields a String, and setValue accepts only a value equal to one
    * of the list entries, otherwise SpinnerListModel throws IllegalArgumentException.
    */
   private JSpinner spin__AMBP_Days = new JSpinner();
   private JSpinner spin__AMBP_Hours = new JSpinner();
   private JSpinner spin__AMBP_Min = new JSpinner();
   
   private JSpinner spin__PMRTS_Days = new JSpinner();
   private JSpinner spin__PMRTS_Hours = new JSpinner();
   private JSpinner spin__PMRTS_Min = new JSpinner();
   
   /**
    * Holds ActionInfo wrappers, one per action of the step, in list order.
    */
   private JComboBox cb__Actions = new JComboBox();


   /**
    * Frame width handed to getInitialSize; each panel is 280 wide and placed at x = 10, which
    * leaves a 10 px margin on each side.
    */
   private final int Width = 300;


    
    private static final String TIMER_LABEL_DAYS = "Days";
    private static final String TIMER_LABEL_HOURS = "Hours";
    private static final String TIMER_LABEL_MINUTES = "Minutes";

    /**
     * Used as the vertical gap between the rows of a panel, and also as the top offset of the
     * first panel.
     */
    private static final int DISTANCE_BETWEEN_TIMER_SPINNERS = 5;


    /**
     * The order of calls matters: the notification-list combos are filled while the panels are
     * built, so they must exist before setInitialValues looks up stored NL names, and
     * setVisibleControlsProperties must run after the values are loaded so that the enabled states
     * follow the loaded selections.
     */
    public MilestonePropertiesFrame( GraphicBeanContainer workspaceArea
                                    ,GenericGraphicBean bean 
                                    ) throws InternalException 
     {
      super( workspaceArea, bean );
      initSwingComponents();



        List actions;  // passed to setInitialValues; null for a finish action

        // A step offers its own actions for the Perform Action reaction; new ArrayList copies the
        // elements into a separate list that is used only to fill the combo.
        if( bean instanceof StepBean )
        {
            List stepActions = ((StepBean)bean).getActions();
            actions = new ArrayList(stepActions);
        }
        else if( bean instanceof ActionBean && ((ActionBean)bean).isFinished() )
        {
            // A null list tells setInitialValues to disable the whole AMBP section; a finish
            // action can still have its PMRTS timer edited.
            actions = null;
        }
        else
        {
            // Any other bean type cannot be edited here; the message carries both the model type
            // and the Java class to help with diagnosis.
            throw new InternalException( "Unsupported bean type(neither step nor finish action)"
                                          + " : type=" + bean.getType() 
                                          + " [" + bean.getClass().getName() + "]" 
                                        );

        }

        setInitialValues( actions );
        setVisibleControlsProperties();

        centerFrame();
     }



    /**
     * Loads the current TimerProperty into the controls. The AMBP part is loaded only when an
     * action list is given, and the PMRTS part is always loaded. Checkboxes and combo selections
     * are restored only when the matching flag is set, while the spinner values are restored
     * whenever they are non-null, even if the timer is off.
     */
    private void setInitialValues( List _actions )
    {
        TimerProperty bean_TP = getBeanDataModel().getTimerProprty();

        if( _actions != null )
        {

            // Each action is wrapped so the combo shows its label through ActionInfo.toString. The
            // wrapper does not override equals, so later lookups compare the wrapped action, not
            // the wrapper.
            for( int i = 0; i < _actions.size(); i++ )
                cb__Actions.addItem(new ActionInfo((AbstractActionBean)_actions.get(i)));
            SwingUtils.adjustComponentWidth(cb__Actions);


            if( bean_TP.getFlagAMBP() == true )
            {
                check__ActMustBePerformed.setSelected( true );
                check__AMBP_NotifyToInitiator.setSelected( bean_TP.canAMBP_NotifyInitiator() );
                
                // A stored action is matched with equals against each wrapped action. If none
                // matches, for example because the action was removed from the step, Perform
                // Action stays unchecked and the combo keeps its default item.
                if(bean_TP.getBeanAMPBP_Action() != null)
                {
                    for(int i=0; i<cb__Actions.getItemCount(); i++)
                    {
                        Object obj_Item = cb__Actions.getItemAt(i);
                        if(obj_Item instanceof ActionInfo
                           && bean_TP.getBeanAMPBP_Action().equals(((ActionInfo)obj_Item).getAction())
                          )
                        {
                            cb__Actions.setSelectedItem(obj_Item);
                            check__AMBP_PerformAction.setSelected( true );                    
                            break;
                        }
                    }
                }

                // The stored NL name is compared with the id of each combo item. If no item
                // matches, Notify user list stays unchecked, so a list variable that no longer
                // exists is silently dropped when the bean is next saved.
                String str_ABMP_NLName = bean_TP.getAMBP_NLName();
                if( str_ABMP_NLName != null )
                {
                    for( int i = 0; i < cb__AMBP_NL.getItemCount(); i++ )
                    {
                        String str_NLName = ((Id_LabelStructure)cb__AMBP_NL.getItemAt(i)).getId();
                        if( str_NLName.equals( str_ABMP_NLName ) )
                        {
                            cb__AMBP_NL.setSelectedIndex( i );
                            check__AMBP_NotifyToList.setSelected(true);
                            break;
                        }
                    }
                }
            }

            // These run outside the flag check, so a timer that is switched off can still show its
            // old duration, greyed out by setVisibleControlsProperties.
            if(bean_TP.getAMBP_Days() != null )
                spin__AMBP_Days.setValue( bean_TP.getAMBP_Days() );
            if(bean_TP.getAMBP_Hours() != null )
                spin__AMBP_Hours.setValue( bean_TP.getAMBP_Hours() );
            if(bean_TP.getAMBP_Min() != null )
                spin__AMBP_Min.setValue( bean_TP.getAMBP_Min() );
        }
        else
        {
            // Without an action list the master box cannot be ticked, so it stays unselected and
            // every dependent control ends up disabled; updateBeanModel then skips the AMBP block
            // because this box is disabled.
            check__ActMustBePerformed.setEnabled( false );
        }

        // Mirrors the AMBP restore, but without a Perform Action reaction, and it runs for both
        // bean types.
        if(bean_TP.getFlagPMRTS()  == true)
        {
            check__PMRTS.setSelected( true );
            if( bean_TP.canPMRTS_NotifyInitiator()  == true)
                check__PMRTS_NotifyToInitiator.setSelected( true );

            String str_PMRTS_NLName = bean_TP.getPMRTS_NLName();
            if( str_PMRTS_NLName  != null )
            {
                for( int i = 0; i < cb__PMRTS_NL.getItemCount(); i++ )
                {
                    String str_NLName = ((Id_LabelStructure)cb__PMRTS_NL.getItemAt(i)).getId();
                    if( str_NLName.equals( str_PMRTS_NLName ) )
                    {
                        cb__PMRTS_NL.setSelectedIndex( i );
                        check__PMRTS_NotifyToList.setSelected(true);
                        break;
                    }
                }
            }
        }
        if(bean_TP.getPMRTS_Days() != null )
            spin__PMRTS_Days.setValue( bean_TP.getPMRTS_Days() );
        if(bean_TP.getPMRTS_Hours() != null )
            spin__PMRTS_Hours.setValue( bean_TP.getPMRTS_Hours() );
        if(bean_TP.getPMRTS_Min() != null )
            spin__PMRTS_Min.setValue( bean_TP.getPMRTS_Min() );
    }


    /**
     * Uses a null layout, so every component needs explicit bounds. The two panels are stacked
     * vertically below getStartY(), with 10 px between them, and the buttons are placed 10 px
     * under the second panel. For example, with a start y of 40 and an AMBP panel height of 200,
     * the AMBP panel sits at y = 45 and the PMRTS panel at y = 255.
     */
    private void initSwingComponents()
    {
        Container contentPane = getContentPane();
        contentPane.setLayout( null );

        int availableWidth = 280;
        
        int I_BeginY = getStartY() + DISTANCE_BETWEEN_TIMER_SPINNERS;

        JPanel panelAMBP = createPanelAMBP(280);
        panelAMBP.setLocation(10,I_BeginY);
        
        contentPane.add( panelAMBP);
        I_BeginY += panelAMBP.getHeight() + 10;
        
        JPanel panelPMRTS = createPanelPMRTS(280);
        panelPMRTS.setLocation(10,I_BeginY);
        contentPane.add( panelPMRTS );
        
        I_BeginY += panelPMRTS.getHeight();

        int buttonsY = I_BeginY + 10;
        
        alignButtonsAndPack(buttonsY);

        // Every dependent control starts disabled; setVisibleControlsProperties enables the ones
        // whose governing checkbox ends up selected once the stored values are loaded.
        spin__AMBP_Days.setEnabled( false );
        spin__AMBP_Hours.setEnabled( false );
        spin__AMBP_Min.setEnabled( false );

        spin__PMRTS_Days.setEnabled( false );
        spin__PMRTS_Hours.setEnabled( false );
        spin__PMRTS_Min.setEnabled( false );
        
        check__AMBP_NotifyToInitiator.setEnabled( false );
        check__AMBP_PerformAction.setEnabled( false );
        check__PMRTS_NotifyToInitiator.setEnabled( false );
        cb__Actions.setEnabled( false );
        check__AMBP_NotifyToList.setEnabled( false );
        cb__AMBP_NL.setEnabled( false );
        check__PMRTS_NotifyToList.setEnabled( false );
        cb__PMRTS_NL.setEnabled( false );

        // One shared listener on the five checkboxes that gate other controls; any click
        // re-derives the whole enabled state. The two Notify Initiator boxes are not registered
        // because no other control depends on them.
        SectionSelectorAdapter sectionSelectorAdapter = new SectionSelectorAdapter();
        check__ActMustBePerformed.addActionListener( sectionSelectorAdapter );
        check__PMRTS.addActionListener( sectionSelectorAdapter );
        check__AMBP_PerformAction.addActionListener( sectionSelectorAdapter );
        check__AMBP_NotifyToList.addActionListener( sectionSelectorAdapter );
        check__PMRTS_NotifyToList.addActionListener( sectionSelectorAdapter );
    }

    /**
     * Lays out the AMBP rows top to bottom, starting inside the border insets, with posY
     * accumulating each row height plus its gap. The panel height is computed only at the end,
     * because the parent has no layout manager and would otherwise give the panel a zero size.
     */
    private JPanel createPanelAMBP( int availableWidth )
    {
        JPanel panel = SwingUtils.createTitledPanel( ' ' + TITLE_SECTION_AMBP + ' ' );
        
        Border border = panel.getBorder();
        Insets borderInsets = border.getBorderInsets(panel);
        int posX = borderInsets.left;
        int posY = borderInsets.top;

        check__ActMustBePerformed.setBounds( posX + 5, posY, 200, 25 );
        check__ActMustBePerformed.setMargin( new Insets(0,0,0,0) );
        panel.add( check__ActMustBePerformed );

        // getHeight returns the 25 just set by setBounds, so the spinner row starts at the top
        // inset plus 30.
        posY += check__ActMustBePerformed.getHeight() + DISTANCE_BETWEEN_TIMER_SPINNERS;
        spin__AMBP_Days.setBounds( posX+15, posY, 60, 25 );
        JLabel label_ABMPDays = new JLabel( TIMER_LABEL_DAYS );
        // Each label sits directly right of its spinner at its preferred width, and the next
        // spinner starts 5 px after that label. For example, with a left inset of 5 the Days
        // spinner spans x 20 to 80, its label starts at 80, and if that label is 30 wide the Hours
        // spinner starts at 115.
        label_ABMPDays.setBounds(spin__AMBP_Days.getX() + spin__AMBP_Days.getWidth(), posY, label_ABMPDays.getPreferredSize().width, 25);        
        panel.add( spin__AMBP_Days );
        panel.add( label_ABMPDays );
        
        spin__AMBP_Hours.setBounds(spin__AMBP_Days.getX() + spin__AMBP_Days.getWidth() + label_ABMPDays.getWidth() + 5, posY, 40, 25 );
        JLabel label_ABMPHours = new JLabel( TIMER_LABEL_HOURS );
        label_ABMPHours.setBounds(spin__AMBP_Hours.getX() + spin__AMBP_Hours.getWidth(), posY, label_ABMPHours.getPreferredSize().width, 25);        
        panel.add( spin__AMBP_Hours );
        panel.add( label_ABMPHours );

        spin__AMBP_Min.setBounds(spin__AMBP_Hours.getX() + spin__AMBP_Hours.getWidth() + label_ABMPHours.getWidth() + 5, posY, 40, 25 );
        JLabel label_ABMPMin = new JLabel( TIMER_LABEL_MINUTES );
        label_ABMPMin.setBounds(spin__AMBP_Min.getX() + spin__AMBP_Min.getWidth(), posY, label_ABMPMin.getPreferredSize().width, 25);        
        panel.add( spin__AMBP_Min );
        panel.add( label_ABMPMin );
        
        // The editor text fields are disabled, so values can only be changed with the arrows,
        // which keeps every value inside the list. The cast holds because a spinner with a
        // SpinnerListModel uses JSpinner.ListEditor, a subclass of DefaultEditor.
        spin__AMBP_Days.setModel(new SpinnerListModel(__createListDays()));
        ((JSpinner.DefaultEditor)spin__AMBP_Days.getEditor()).getTextField().setEnabled(false);
        spin__AMBP_Hours.setModel(new SpinnerListModel(__createListHours()));
        ((JSpinner.DefaultEditor)spin__AMBP_Hours.getEditor()).getTextField().setEnabled(false);
        spin__AMBP_Min.setModel(new SpinnerListModel(__createListMin()));
        ((JSpinner.DefaultEditor)spin__AMBP_Min.getEditor()).getTextField().setEnabled(false);
        
        posY += spin__AMBP_Days.getHeight() + 2;

        
        JLabel label = new JLabel( "If action is not performed:" );
        label.setLocation(posX + 15, posY );
        label.setSize(label.getPreferredSize().width, 20);
        panel.add( label );

        posY += label.getHeight() + 2;

        check__AMBP_NotifyToInitiator.setBounds(posX + 15, posY, 150, 20 );
        check__AMBP_NotifyToInitiator.setMargin( new Insets(0,0,0,0) );
        panel.add( check__AMBP_NotifyToInitiator );

        posY += check__AMBP_NotifyToInitiator.getHeight() + 2;
        check__AMBP_PerformAction.setBounds(posX+ 15, posY, 110, 20 );
        check__AMBP_PerformAction.setMargin( new Insets(0,0,0,0) );

        // The combo fills the rest of the row up to the right border. With a left inset of 5, the
        // checkbox spans x 20 to 130, so a right inset of 5 leaves the combo 280 - 130 - 5 = 145
        // px.
        int cbActionsPosX = check__AMBP_PerformAction.getX() + check__AMBP_PerformAction.getWidth();
        int cbActionsWidth = availableWidth - cbActionsPosX - borderInsets.right;

        cb__Actions.setMinimumSize( new Dimension( 95, 20 ) );
        cb__Actions.setBounds(cbActionsPosX, posY, cbActionsWidth, 20 );

        panel.add( check__AMBP_PerformAction );
        panel.add( cb__Actions );

        posY += check__AMBP_PerformAction.getHeight() + 2;

        
        check__AMBP_NotifyToList.setBounds(posX+ 15, posY, 110, 20 );
        check__AMBP_NotifyToList.setMargin( new Insets(0,0,0,0) );

        int cbAMBPNLPosX = check__AMBP_NotifyToList.getX() + check__AMBP_NotifyToList.getWidth();
        int cbAMBPNLWidth = availableWidth - cbAMBPNLPosX - borderInsets.right;

        cb__AMBP_NL.setMinimumSize( new Dimension( 95, 20 ) );
        cb__AMBP_NL.setBounds(cbAMBPNLPosX, posY, cbAMBPNLWidth, 20 );
        // Must be filled before the item count is checked; with no notification_list variables the
        // combo is disabled at once.
        __initNL( cb__AMBP_NL );
        if( cb__AMBP_NL.getItemCount() == 0 )
            cb__AMBP_NL.setEnabled( false );

        panel.add( check__AMBP_NotifyToList );
        panel.add( cb__AMBP_NL );

        posY += check__AMBP_NotifyToList.getHeight();

        // The panel height is the last row bottom plus one gap plus the bottom border inset, and
        // the panel width is the width passed in.
        int height = posY + DISTANCE_BETWEEN_TIMER_SPINNERS + borderInsets.bottom;
        
        panel.setSize( availableWidth, height );

        return panel;
    }

    /**
     * Same row-by-row scheme as createPanelAMBP, without the Perform Action row; here the Notify
     * Initiator row is 200 by 25 rather than 150 by 20.
     */
    private JPanel createPanelPMRTS( int availableWidth )
    {
        JPanel panel = SwingUtils.createTitledPanel( ' ' + TITLE_SECTION_PMRTS + ' ' );
        
        Border border = panel.getBorder();
        Insets borderInsets = border.getBorderInsets(panel);
        int posX = borderInsets.left;
        int posY = borderInsets.top;

        check__PMRTS.setBounds( posX + 5, posY, 200, 25 );
        check__PMRTS.setMargin( new Insets(0,0,0,0) );
        panel.add( check__PMRTS );

        posY += check__PMRTS.getHeight() + DISTANCE_BETWEEN_TIMER_SPINNERS;
        spin__PMRTS_Days.setBounds( posX+15, posY, 60, 25 );
        JLabel label_PMRTSDays = new JLabel( TIMER_LABEL_DAYS );
        label_PMRTSDays.setBounds(spin__PMRTS_Days.getX() + spin__PMRTS_Days.getWidth(), posY, label_PMRTSDays.getPreferredSize().width, 25 );
        panel.add( spin__PMRTS_Days );
        panel.add( label_PMRTSDays );
        
        spin__PMRTS_Hours.setBounds(spin__PMRTS_Days.getX() + spin__PMRTS_Days.getWidth() + label_PMRTSDays.getWidth() + 5, posY, 40, 25 );
        JLabel label_PMRTSHours = new JLabel( TIMER_LABEL_HOURS );
        label_PMRTSHours.setBounds(spin__PMRTS_Hours.getX() + spin__PMRTS_Hours.getWidth(), posY, label_PMRTSHours.getPreferredSize().width, 25);
        panel.add( spin__PMRTS_Hours );
        panel.add( label_PMRTSHours );

        spin__PMRTS_Min.setBounds(spin__PMRTS_Hours.getX() + spin__PMRTS_Hours.getWidth() + label_PMRTSHours.getWidth() + 5, posY, 40, 25 );
        JLabel label_PMRTSMin = new JLabel( TIMER_LABEL_MINUTES );
        label_PMRTSMin.setBounds(spin__PMRTS_Min.getX() + spin__PMRTS_Min.getWidth(), posY, label_PMRTSMin.getPreferredSize().width, 25);
        panel.add( spin__PMRTS_Min );
        panel.add( label_PMRTSMin );
        
        spin__PMRTS_Days.setModel(new SpinnerListModel(__createListDays()));
        ((JSpinner.DefaultEditor)spin__PMRTS_Days.getEditor()).getTextField().setEnabled(false);
        spin__PMRTS_Hours.setModel(new SpinnerListModel(__createListHours()));
        ((JSpinner.DefaultEditor)spin__PMRTS_Hours.getEditor()).getTextField().setEnabled(false);
        spin__PMRTS_Min.setModel(new SpinnerListModel(__createListMin()));
        ((JSpinner.DefaultEditor)spin__PMRTS_Min.getEditor()).getTextField().setEnabled(false);
        
        posY += spin__PMRTS_Days.getHeight() + 2;
        
        JLabel label = new JLabel( "If process did not reach this step:" );
        label.setLocation(posX+ 15, posY );
        label.setSize(label.getPreferredSize().width, 20);
        panel.add( label );

        posY += label.getHeight() + 2;
        
        check__PMRTS_NotifyToInitiator.setBounds(posX+ 15, posY, 200, 25 );
        check__PMRTS_NotifyToInitiator.setMargin( new Insets(0,0,0,0) );
        panel.add( check__PMRTS_NotifyToInitiator );

        posY += check__PMRTS_NotifyToInitiator.getHeight() + 2;
        check__PMRTS_NotifyToList.setBounds(posX + 15, posY, 110, 20 );
        check__PMRTS_NotifyToList.setMargin( new Insets(0,0,0,0) );

        int cbPMRTSNLPosX = check__PMRTS_NotifyToList.getX() + check__PMRTS_NotifyToList.getWidth();
        int cbPMRTSNLWidth = availableWidth - cbPMRTSNLPosX - borderInsets.right;

        cb__PMRTS_NL.setMinimumSize( new Dimension( 95, 20 ) );
        cb__PMRTS_NL.setBounds(cbPMRTSNLPosX, posY, cbPMRTSNLWidth, 20 );
        __initNL( cb__PMRTS_NL );
        if( cb__PMRTS_NL.getItemCount() == 0 )
            cb__PMRTS_NL.setEnabled( false );
        
        panel.add( check__PMRTS_NotifyToList );
        panel.add( cb__PMRTS_NL );
        
        posY += check__PMRTS_NotifyToList.getHeight();

        int height = posY + DISTANCE_BETWEEN_TIMER_SPINNERS + borderInsets.bottom;
        
        panel.setSize( availableWidth, height );
        
        return panel;
    }

    /**
     * Returns the strings "0" to "999", so the Days spinner allows up to 999 days.
     */
    private List __createListDays()
    {
        List list_Return = new ArrayList();
        
        for(int i=0; i<1000; i++)
            list_Return.add(String.valueOf(i));


        return list_Return;
    }

    /**
     * Returns the strings "0" to "23", one per hour of a day.
     */
    private List __createListHours()
    {
        List list_Return = new ArrayList();
        
        for(int i=0; i<24; i++)
            list_Return.add(String.valueOf(i));


        return list_Return;
    }

    /**
     * Returns the strings "0" to "59", one per minute of an hour.
     */
    private List __createListMin()
    {
        List list_Return = new ArrayList();
        
        for(int i=0; i<60; i++)
            list_Return.add(String.valueOf(i));


        return list_Return;
    }

    /**
     * Reads the "variable" children of the workspace template variables and adds one
     * Id_LabelStructure per element whose ii_type is notification_list, built from its label and
     * name attributes. Each variable element must carry ii_type, because a missing attribute
     * yields null from getAttributeValue and the equals call would throw NullPointerException.
     */
    private void __initNL( JComboBox comboBox )
    {
        GraphicBeanContainer workspace = getWorkspaceArea();
        Element el_TemplateInputs = workspace.getTemplateVariables();
        List list_Inputs = el_TemplateInputs.getChildren("variable");
        for( int i = 0; i < list_Inputs.size(); i++ )
        {
            Element el_Input = (Element)list_Inputs.get( i );
            String str_IType = el_Input.getAttributeValue( "ii_type" );
            if( str_IType.equals ("notification_list") )
            {
                String str_IName = el_Input.getAttributeValue( "name" );
                String str_ILabel = el_Input.getAttributeValue( "label" );
                comboBox.addItem( new Id_LabelStructure(str_ILabel, str_IName ) );
            }
        }
        SwingUtils.adjustComponentWidth( comboBox );
    }

    /**
     * Derives the enabled and selected state of all dependent controls from the two master boxes
     * and their sub-checkboxes. Clearing the sub-checkboxes when a master is unchecked must come
     * before the combo lines, so the combos then read an unselected box and end up disabled. A
     * Notify user list box is disabled whenever its combo has no items, and Perform Action is
     * disabled when the step has no actions.
     */
    private void setVisibleControlsProperties()
    {
        check__AMBP_NotifyToInitiator.setEnabled( check__ActMustBePerformed.isSelected() );
        check__AMBP_PerformAction.setEnabled( check__ActMustBePerformed.isSelected() );
        check__AMBP_NotifyToList.setEnabled( check__ActMustBePerformed.isSelected());
        spin__AMBP_Days.setEnabled(check__ActMustBePerformed.isSelected());
        spin__AMBP_Hours.setEnabled(check__ActMustBePerformed.isSelected());
        spin__AMBP_Min.setEnabled(check__ActMustBePerformed.isSelected());
        
        if( !check__ActMustBePerformed.isSelected() )
        {
            check__AMBP_NotifyToInitiator.setSelected( false );
            check__AMBP_PerformAction.setSelected( false );
            check__AMBP_NotifyToList.setSelected( false );
            cb__Actions.setEnabled( false );
        }

        if( cb__Actions.isEnabled() )
            cb__Actions.setEnabled( cb__Actions.getItemCount() > 0 );
        if( check__AMBP_PerformAction.isEnabled() )
            check__AMBP_PerformAction.setEnabled( cb__Actions.getItemCount() > 0 );
        cb__Actions.setEnabled( check__AMBP_PerformAction.isSelected() );

        // The list combo is usable only while Notify user list is ticked and at least one list
        // exists, and updateBeanModel relies on exactly this enabled state to decide whether to
        // store an NL name.
        cb__AMBP_NL.setEnabled( check__AMBP_NotifyToList.isSelected() );

        if( cb__AMBP_NL.isEnabled() )
            cb__AMBP_NL.setEnabled( cb__AMBP_NL.getItemCount() > 0);
        if( check__AMBP_NotifyToList.isEnabled() )
            check__AMBP_NotifyToList.setEnabled( cb__AMBP_NL.getItemCount() > 0);

        check__PMRTS_NotifyToInitiator.setEnabled( check__PMRTS.isSelected());
        check__PMRTS_NotifyToList.setEnabled( check__PMRTS.isSelected() );
        spin__PMRTS_Days.setEnabled(check__PMRTS.isSelected());
        spin__PMRTS_Hours.setEnabled(check__PMRTS.isSelected());
        spin__PMRTS_Min.setEnabled(check__PMRTS.isSelected());


        // When the PMRTS timer is off, its reactions are cleared so that updateBeanModel stores
        // false and null for them.
        if( !check__PMRTS.isSelected() )
        {
            check__PMRTS_NotifyToInitiator.setSelected( false );
            check__PMRTS_NotifyToList.setSelected( false );
        }

        cb__PMRTS_NL.setEnabled( check__PMRTS_NotifyToList.isSelected() );

        if( cb__PMRTS_NL.isEnabled() )
            cb__PMRTS_NL.setEnabled( cb__PMRTS_NL.getItemCount() > 0);
        if( check__PMRTS_NotifyToList.isEnabled() )
            check__PMRTS_NotifyToList.setEnabled( cb__PMRTS_NL.getItemCount() > 0);
    }

    /**
     * Writes the controls back into the shared TimerProperty. The AMBP block runs only when its
     * master box is enabled, that is, for a step bean. Durations are stored when a timer is ticked
     * and nulled when it is not, and an NL name is stored only when its combo is enabled.
     */
    protected void updateBeanModel()
    {
        TimerProperty bean_TP = getBeanDataModel().getTimerProprty();

        if (check__ActMustBePerformed.isEnabled())
        {
            // Written even when the timer is off; setVisibleControlsProperties has then already
            // cleared the box, so false is stored.
            bean_TP.setAMBP_NotifyInitiator( check__AMBP_NotifyToInitiator.isSelected() );
            if( check__ActMustBePerformed.isSelected() )
            {
                bean_TP.setAMBP_Days((String)spin__AMBP_Days.getValue());
                bean_TP.setAMBP_Hours((String)spin__AMBP_Hours.getValue());
                bean_TP.setAMBP_Min((String)spin__AMBP_Min.getValue());
            }
            else
            {
                bean_TP.setAMBP_Days(null);
                bean_TP.setAMBP_Hours(null);
                bean_TP.setAMBP_Min(null);
            }
            
            // Cleared first so that unticking Perform Action removes a previously stored action.
            bean_TP.setBeanAMPBP_Action(null);
            if( check__AMBP_PerformAction.isSelected() && (cb__Actions.getSelectedItem() instanceof ActionInfo))
                bean_TP.setBeanAMPBP_Action(((ActionInfo)cb__Actions.getSelectedItem()).getAction());

            // An enabled combo always has items, so getSelectedItem is non-null here, because
            // JComboBox selects the first item added by default.
            if( cb__AMBP_NL.isEnabled())
            {
                String str_NLName = ((Id_LabelStructure)cb__AMBP_NL.getSelectedItem()).getId();
                bean_TP.setAMBP_NLName(str_NLName);
            }
            else
                bean_TP.setAMBP_NLName( null );
        }

        // The PMRTS fields are written for both steps and finish actions, since that section is
        // never disabled as a whole.
        bean_TP.setPMRTS_NotifyInitiator( check__PMRTS_NotifyToInitiator.isSelected() );
        if( cb__PMRTS_NL.isEnabled() )
        {
            String str_NLName = ((Id_LabelStructure)cb__PMRTS_NL.getSelectedItem()).getId();
            bean_TP.setPMRTS_NLName( str_NLName );
        }
        else
            bean_TP.setPMRTS_NLName( null );
        
        if( check__PMRTS.isSelected() )
            {
                bean_TP.setPMRTS_Days((String)spin__PMRTS_Days.getValue());
                bean_TP.setPMRTS_Hours((String)spin__PMRTS_Hours.getValue());
                bean_TP.setPMRTS_Min((String)spin__PMRTS_Min.getValue());
            }
            else
            {
                bean_TP.setPMRTS_Days(null);
                bean_TP.setPMRTS_Hours(null);
                bean_TP.setPMRTS_Min(null);
            }
        

        // Repaints the workspace so that it redraws with the new timer settings.
        getWorkspaceArea().repaint();
    }

    /**
     * For each timer that is enabled and ticked, requires at least one enabled and ticked
     * reaction. Both messages are collected so the user sees every problem in one dialog, and
     * false is returned after that dialog is shown.
     */
    protected boolean validateEntry()
    {
        List validationErrors = new ArrayList();

        if( isCheckBoxEnabledAndChecked( check__ActMustBePerformed )
            && !isCheckBoxEnabledAndChecked( check__AMBP_NotifyToInitiator )
            && !isCheckBoxEnabledAndChecked( check__AMBP_NotifyToList )
            && !isCheckBoxEnabledAndChecked( check__AMBP_PerformAction )
          )
        {
            validationErrors.add( "Please specify appropriate reaction on timer"
                                  + " in section \"" + TITLE_SECTION_AMBP + "\""
                                );
        }

        if( isCheckBoxEnabledAndChecked( check__PMRTS )
            && !isCheckBoxEnabledAndChecked( check__PMRTS_NotifyToInitiator )
            && !isCheckBoxEnabledAndChecked( check__PMRTS_NotifyToList )
          )
        {
            validationErrors.add( "Please specify appropriate reaction on timer"
                                  + " in section \"" + TITLE_SECTION_PMRTS + "\""
                                );
        }

        boolean isValidationOk = validationErrors.isEmpty();
        if( isValidationOk )
        {
            return true;
        }
        else
        {
            SwingUtils.showValidationErrors( this, validationErrors, "Wrong timer definitions!" );
            return false;
        }
    }

    private boolean isCheckBoxEnabledAndChecked( JCheckBox checkBox )
    {
        return SwingUtils.isToggleButtonEnabledAndChecked( checkBox );
    }

    /**
     * Title text for the frame, with the spacing kept exactly as written.
     */
    protected String getFrameTitle()
    {
        return " Milestone at ";
    }

    protected Dimension getInitialSize()
    {
        // A height of 0 is only a placeholder; the real height follows from the laid-out panels.
        return new Dimension(Width, 0); // height will be adjusted later
    }

    protected String getBannerText()
    {
        return "Define actions to be performed automatically if process did not meet conditions in specified time.";
    }

    /**
     * An inner class so that it can call the enclosing frame's setVisibleControlsProperties; the
     * event details are ignored.
     */
    class SectionSelectorAdapter implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            setVisibleControlsProperties();
        }
    }

    /**
     * Wraps an action so that JComboBox, whose default renderer shows toString, displays the
     * action label while getAction still returns the bean itself for storage and matching.
     */
    class ActionInfo
    {
        AbstractActionBean action;

        public ActionInfo(AbstractActionBean action)
        {
            this.action = action;
        }

        public String toString()
        {
            return action.getLabel();
        }

        public AbstractActionBean getAction()
        {
            return action;
        }
    }
}
