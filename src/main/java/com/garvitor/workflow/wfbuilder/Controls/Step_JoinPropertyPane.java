package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * represents sub (inner) pane that appear inside
 * proprty frame (modal dialog) -  for Step Join parameters.
 *
 *
 */
public class Step_JoinPropertyPane extends AbstractNestedPane{
  /**
   * MEMBERS
   */
  // Workflow Actions List (JTable).
  private JTable table_InputActions = new JTable();

  /**
   * Groups OR and AND so that only one of them is selected.
   */
  private ButtonGroup bg = new ButtonGroup();

  private MyTableModel   table_model = null;

  // waits for initialization complete ,
  // since after initialization we are listening to Table
  // change event , and works only if all table is ready in the
  // memory
  private boolean is__TableInitialized;

  /**
   * The step whose joined actions this pane edits.
   */
  private GenericGraphicBean        bean;










  /**
   * CONSTRUCTOR
   */
  public Step_JoinPropertyPane(Object[] _actionsList , int _width, GraphicBeanContainer _workspace ,  GenericGraphicBean _bean){
    // CALL SUPER
    super();

    // INIT SIZE
    I__Width  = _width - 14    ;

    // INIT QUICK MEMBERS
    is__TableInitialized = false  ;
    WorkspaceArea        = _workspace      ;
    bean              = _bean            ;

    // INIT COMPONENTS
    initComponents()        ;

    this.rb__TypeOr.    addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        rb__TypeOrActionPerformed( );
      }
    } );

    this.rb__TypeAnd.   addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed( java.awt.event.ActionEvent evt ) {
        rb__TypeAndActionPerformed( );
      }
    } );



    // TABLE INIT
    table_model = new MyTableModel(_actionsList.length);
    // One row per action. Each entry of _actionsList is an Object[] of name, id and a non-null
    // Boolean "selected".
    table_InputActions.setModel(table_model);

    // RUN ON ALL ROWS AND FILL VALUES
    boolean is_SomeActionSelected = false;
    for (int i = 0 ; i<_actionsList.length ; i++){
        // INIT - OBJ ARRAY
        Object[] obj_arr = (Object[])_actionsList[i];
        // GET VALUES
        String str_ActionName = (String)obj_arr[0];
        String str_ActionId = (String)obj_arr[1];
        Boolean is_Selected = (Boolean)obj_arr[2];
        // Unboxing needs a non-null Boolean here.
        if (is_Selected.booleanValue()){ // WANT TO KNOW THE VALUE AND NOT THE OBJECT
        	is_SomeActionSelected = true;
      	}

        // CREATE ID - LABEL BEAN
        Id_LabelStructure cnt = new Id_LabelStructure(str_ActionName , str_ActionId);

        // SET INTO MODEL
        table_model.setValueAt(cnt, i, 0);
          // The flag is still false, so filling rows does not push partial lists into the bean.
          table_model.setValueAt(is_Selected , i, 1);
    }


    // FINISH TABLE INITIALIZATION
    is__TableInitialized = true;

    // SHOW ACTION SELECTION ONLY IF SOME ACTION IS SELECTED.
    this.pane__ActionsList.setVisible(false);
    // setSelected fires no ActionEvent. The OR handler, which clears rows and updates the bean,
    // does not run on open.
    if (! is_SomeActionSelected){
    	rb__TypeOr.setSelected(true);
    }else{
    	rb__TypeAnd.setSelected(true);
        this.pane__ActionsList.setVisible(true);
    }
  }



  /**
   *  Method  : initComponents
   *
   *  Called by :
   *        constructor.
   *
   *
   *
   *  Desc:
   *  creates the radio buttons and the actions table
   *  and lays them out on the pane.
   *
   */
   private void initComponents(){
         // Clear Container (Inner Panel - Always NULL LAYOUT)
        removeAll();

        // LAYOUT NULL'
        setLayout(null);


    // RADIO - OR
        // INIT
        this.rb__TypeOr.setText("OR");

        // ADD ACTION
            this.rb__TypeOr.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed( java.awt.event.ActionEvent evt ) {
            rb__TypeOrActionPerformed( );
          }
        } );

        // ADD TO FRAME
        add(rb__TypeOr);
        // The null layout needs explicit bounds. The AND button and the table below take their y
        // from these bounds, so they must be set first.
        rb__TypeOr.setBounds(  10 , 10 , 80 , 20);


    // RADIO - AND
        // INIT
        rb__TypeAnd.setBounds(10 ,  rb__TypeOr.getY() + rb__TypeOr.getHeight() + 10 , 80 , 20);

        // INIT - TABLE
        pane__ActionsList.setBounds(10 , rb__TypeAnd.getY() + rb__TypeAnd.getHeight() + 10 , this.I__Width - 20 , 100);

        // CODE  -
        rb__TypeAnd.setText("AND");

        // ACTION
            rb__TypeAnd.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed( java.awt.event.ActionEvent evt ) {
            rb__TypeAndActionPerformed( );
          }
        } );


        // ADD TO FRAME
        add(rb__TypeAnd);
        // ADD TO BUTTON GROUP - SO ONLY ONE CAN BE SELECTED
        bg.add(rb__TypeOr);
        bg.add(rb__TypeAnd);


    // PANE -FRAME - FOR TABLE
        // INIT - LAYOUT IS BOX LAYOUT - SO TABLE INSIDE THE PANE CAN FILL IT.
        this.pane__ActionsList.setLayout(new BoxLayout(this.pane__ActionsList , BoxLayout.X_AXIS));

        // SCROLL PANE
        this.pane__ActionsList.add(this.scrpane__ActionsList);

        // ADD TABLE TO THE SCROLL PANE
        this.scrpane__ActionsList.getViewport().add(this.table_InputActions);

        // ADD PANE TO THE FRAME
        this.add( this.pane__ActionsList );

   }


  /**
   *
   *  Event : rb__TypeAndActionPerformed
   *
   *
   *
   */
  private void rb__TypeAndActionPerformed( ){
    // SHOW *ACTION SELECTION TABLE*
    this.pane__ActionsList.setVisible(true);
  }

  /**
   *
   *  Event : rb__TypeOrActionPerformed
   *
   *
   *
   */
  private void rb__TypeOrActionPerformed( ){
    // HIDE *ACTION SELECTION TABLE*
    this.pane__ActionsList.setVisible(false);

    // UNSELECT ALL ROWS IN THE TABLE.
    for (int i = 0 ; i<table_model.getRowCount() ; i++){
        // Each cleared row calls updateBeanModel through setValueAt. OR is already selected, so
        // each call stores an empty list.
        table_model.setValueAt( new Boolean(false), i, 1);
    }


    // UPDATE MODEL
    updateBeanModel();
  }

  /**
   * Stores the ids of the selected actions as the joined actions of the step
   * (empty list when OR is selected).
   */
  public void updateBeanModel(){

      // INIT
      ArrayList arl_Return = new ArrayList();

      // IF not OR
      if (! rb__TypeOr.isSelected()){

          // INIT
          arl_Return = new ArrayList();

            // RUN ON ALL LINES
                for (int i = 0 ; i<table_model.getRowCount() ; i++){
                    // IS LINE SELECTED - FOR THIS STEP ?
                    if (((Boolean)table_model.getValueAt(i,1)).booleanValue()){
                        // GET BEAN
                        String str_ActionId = ((Id_LabelStructure)table_model.getValueAt(i,0)).getId();
                        // UPDATE VALUE LIST IN - STEP BEAN
                          arl_Return.add(str_ActionId);

                    }
            }
      }

      // SET JOINED ACTIONS FOR STEP
      WorkspaceArea.setJoinedActionsForStep(bean , arl_Return);

    // REPAINT
    WorkspaceArea.repaint();

  }

  /**
   * CLASS : MyTableModel
   *
   * this is a MULTI-SELECT TABLE.
   */
  class MyTableModel extends AbstractTableModel{

      protected String[] columnNames   = null;
      protected Object[][] data           = null;



      /**
      *  CONSTRUCTOR
      *
      */
      public MyTableModel(int _rowsNumber) {
        super();

          // INIT
          this.columnNames = new String[]{"action's name", "Selected"};
          this.data        = new Object[_rowsNumber][this.columnNames.length];

      }


      public int getColumnCount(){
        return columnNames.length;
      }

      public int getRowCount(){
        return data.length;
      }

      public String getColumnName(int col){
        return columnNames[col];
      }

      public Object getValueAt(int row, int col){
        return data[row][col];
      }

      /**
       * The class of row 0's value picks the renderer: Boolean in column 1 shows a check box. This
       * needs at least one row.
       */
      public Class getColumnClass(int c){
        return getValueAt(0,c).getClass();
      }

      /**
       * Every cell is editable. Ticking a check box goes through setValueAt and updates the bean
       * at once.
       */
      public boolean isCellEditable(int row, int col){
              return true;
      }

      public void setValueAt(Object value, int row, int col){
        // REPLACE IN MODEL
        data[row][col] = value;

        // SINCE THE DATA HAS CHANGED - TELL THE TABLE CONTENT HAS CHANGED
            fireTableCellUpdated(row, col);

            // Bean updates start only after the constructor has filled every row.
            if (is__TableInitialized){
                // UPDATE BEAN MODEL
                updateBeanModel();
            }

      }

  }

  /**
   *
   *
   *  GET - EXPENDED HEIGHT
   *
   */
  public int getExpandedHeight(){
    // A fixed 200, never recomputed from the table contents.
    return I__Height;
  }
  /**
   *
   *
   *  SET - PANE BOUNDS
   *
   */
  public void setPaneBounds(int _x , int _y , int _w , int _h){
    setBounds(_x , _y , _w , _h );
  }



  /**
   * package - GEN - INTEGERS
   *
   */
  private int I__Height = 200   ;
  private int I__Width         ;

  /**
   * package - GEN - OBJECTS
   *
   */
  private GraphicBeanContainer        WorkspaceArea;
  private JPanel pane__ActionsList = new JPanel();
  private JRadioButton rb__TypeAnd = new JRadioButton();
  private JRadioButton rb__TypeOr = new JRadioButton();
  private javax.swing.JScrollPane scrpane__ActionsList = new javax.swing.JScrollPane();


  static private final int INDENT_WIDTH = 10;


}
