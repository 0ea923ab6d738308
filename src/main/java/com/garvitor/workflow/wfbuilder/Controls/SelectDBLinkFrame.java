package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.BuilderExternalClasses.IExternalDBStructureDOM_Description;
import com.garvitor.workflow.wfbuilder.BuilderApplet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.jdom.Element;

/**
 * This Frame is used to select a database link (table field).
 * The panel Is showing Tree which represents the database structure.
 * You Can expand nodes and select a field - the selected field will be output of this
 * "file dialog".
 *
 */
public class SelectDBLinkFrame extends JInternalFrame implements IExternalDBStructureDOM_Description{

  private JButton butt__Ok     = new JButton("Ok")       ;
  private JButton butt__Cancel = new JButton("Cancel")   ;
  private JPanel pan__Main     = new JPanel()            ;
  private JTree tree           = new JTree()             ;

  /**
   * Shared with the caller and written back in place: index 8 holds the dotted id path of the
   * chosen field, index 5 the path text field, and index 6 the open button.
   */
  private Object[] row            = null;

  private Log logger = WorkflowLogFactory.getExtendLog(SelectDBLinkFrame.class);

  /**
   * Constructor
   *
   * @param _applet Applet
   */
  public SelectDBLinkFrame(Element _dbStructure , BuilderApplet _applet , Object[] _row ){
      // INIT
      row     = _row;

      // CODE
      getContentPane().setLayout(new BorderLayout());
      setSize(new Dimension(500, 600));
      setTitle("Select DataBase Link");

      // INIT
      pan__Main.setLayout( null);

  // BUTTON - OK
      // INIT
      butt__Ok.setText("Ok");
      butt__Ok.setBounds(new Rectangle(50, 540, 75, 25));
      // LISTENERS
      butt__Ok.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent _ev){
          dispose();
        }
      });

  // BUTTON - CANCEL
      // INIT
      butt__Cancel.setText("Cancel");
      butt__Cancel.setBounds(new Rectangle(395, 540, 75, 25));
      // LISTENRS
      butt__Cancel.addActionListener(new ActionListener(){
        public void actionPerformed(ActionEvent _ev){
          dispose();
        }
      });

  // TREE
      // INIT
      sp__Tree.setBounds(0,0,500 ,600 );
      // pan__Main has a null layout, so the scroll pane shows only because of the explicit bounds
      // above. sp__Tree is declared at the end of the class, but field initializers run before
      // this constructor body, so it is not null here.
      sp__Tree.getViewport().add(tree);
      pan__Main.add(sp__Tree);

      // ADD - ON FRAME
      getContentPane().add(pan__Main , BorderLayout.CENTER);

      // INIT - DATA
      MyUserObject userObjRoot = new MyUserObject();
      // The root is flagged isRoot so the click handler stops climbing there, and the root title
      // never becomes part of a stored path.
      userObjRoot.setTitle("GarviTor Documents");
      userObjRoot.setFolder(true) ;
      userObjRoot.setRoot(true) ;
          DefaultMutableTreeNode root = new DefaultMutableTreeNode(userObjRoot);
          // Builds the whole tree eagerly. At each level, folders are added before tables, and
          // fields sit only under tables.
          __createNode(_dbStructure , root);

      TreeModel treem = new DefaultTreeModel(root);
      tree.setModel(treem);
      tree.setCellRenderer(new SelectDBLinkFrame.MyTreeRenderer(_applet));
      tree.addMouseListener(new SelectDBLinkFrame.tree_MouseAdapter());

      // EXPAND TREE WITH SELECTED PATH - FROM ROOT TO SELECTED FIELD
      String str_Path = (String)row[8];
      // A null row[8] means no link is stored yet, so the tree opens collapsed.
      if (str_Path != null){ // else : NO FIELD IS DEFINED FOR CURRENT FIELD - SO DON'T EXPAND TREE.
        __expandTreeFromRootToSelectedField(str_Path);
      }
  }

  /**
   *  METHOD : __createNode
   *
   *
   **/
  private boolean __createNode(Element _parent , DefaultMutableTreeNode _root  ){
    //INIT
    List list_Children = _parent.getChildren("folder");

    // RUN ON ALL "FOLDER" CHILDREN - IN SAME LEVEL
    for( int i=0 ; i<list_Children.size() ; i++){

        // GET CHILD
        Element el_Child = (Element)list_Children.get(i);

        // INIT - USER OBJECT
        MyUserObject userobj = new MyUserObject();
        // Folders and tables are found by their "id" attribute in a stored path. Fields have no id
        // and are found by title only.
        userobj.setTitle(el_Child.getAttributeValue("title"));
        userobj.setId(el_Child.getAttributeValue("id"));
        userobj.setFolder(true);

        // INIT - NODE
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(userobj);

        // ADD TO TREE
        _root.add(node);

        // RECURSIVE
        __createNode(el_Child , node);

    }

    // ADD ALL TABLES TO CURRENT FOLDER
    List list_tables = _parent.getChildren("table");

    // RUN ON ALL "TABLES" CHILDREN - IN SAME LEVEL
    for( int i=0 ; i<list_tables.size() ; i++){

        // GET CHILD
        Element el_Child = (Element)list_tables.get(i);

        // INIT - USER OBJECT
        MyUserObject userobj = new MyUserObject();
        userobj.setTitle(el_Child.getAttributeValue("title"));
        userobj.setId(el_Child.getAttributeValue("id"));
        userobj.setTable(true);

        // INIT - NODE
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(userobj);

        // ADD TO TREE
        _root.add(node);

        // UPDATE - CREATE ALL FIELDS NODES FOR EACH TABLE
        __createNodeTable(el_Child , node);

    }



    // Always returns true; nothing reads the result.
    return true;
  }

  /**
   *  METHOD : __createNodeTable
   *
   *
   * in table element -  create all (sons) field elements , so the tree can expand and show
   * fields in case the user want to choose field.
   *
   **/
  private boolean __createNodeTable(Element _element , DefaultMutableTreeNode _node ){
    //INIT
    List list_Fields = _element.getChildren("field");

    // RUN ON ALL "FIELD" CHILDREN - IN SAME LEVEL
    for( int i=0 ; i<list_Fields.size() ; i++){

        // GET CHILD
        Element el_Child = (Element)list_Fields.get(i);

        // INIT - USER OBJECT
        MyUserObject userobj = new MyUserObject();
        userobj.setTitle(el_Child.getAttributeValue("title"));
        userobj.setField(true);

        // INIT - NODE
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(userobj);

        // ADD TO TREE
        _node.add(node);
    }

    return true;
  }

  /**
   *  METHOD : __expandTreeFromRootToSelectedField
   *
   *
   * The user already selected Table and Field for the current field.
   * This method :
   *   1. Find this table and field
   *   2. Expand the tree untill this table.
   *   3. Show selection for this field.
   *
   **/
  private void __expandTreeFromRootToSelectedField(String _path){
    // INIT
    List list_PathFromRoot = new ArrayList();

    // LOOP FOR EACH ID IN THE PATH
    StringTokenizer st = new StringTokenizer(_path , ".");
    // StringTokenizer skips empty tokens, so "7..12." yields [7, 12]. An empty path yields an
    // empty list, and the search then returns null at once.
    while(st.hasMoreTokens()){

      // INIT - ID
      String str_Id = st.nextToken();

      // PUT IN THE ARRAY LIST
      list_PathFromRoot.add(str_Id);
    }


    // START FROM ROOT TO EXPAND TREE
    TreePath tp = null; // WILL BE INIT IN IF
    // GET MODEL
    DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

    // The search starts below the root, because stored paths never contain the root.
    DefaultMutableTreeNode node_SuperRoot = (DefaultMutableTreeNode)model.getRoot();
    // CALL RECURSIVE FUNCTION TO FIND PATH FOR THIS FIELD.
    DefaultMutableTreeNode node_Field = __getNodeForField(list_PathFromRoot , node_SuperRoot , 0); // 0 = INDEX OF FIRST ID IN THE PATH

    // On a match, the returned node is the table that owns the field. Expanding its path also
    // opens every ancestor folder, which makes the selected field visible.
    if (node_Field != null){ // ELSE : (USER DIDN'T SELECT TABLE AND FIELD FOR THE CURRENT FIELD, SO NO PATH FOR THIS FIELD IS DEFINED).
        tp= new TreePath (node_Field.getPath());
        tree.expandPath( tp);
    }
  }

  /**
   *  METHOD : __getNodeForField
   *
   *
   * Get tree node of specific (current) field.
   * Params : _parent - current node - START WITH ROOT !
   *    _index - order index i the path.
   * 	For exmple : 124.234.11.1 : index=0 : start with 124, index=1 : start with 234,
   *    index=2 : start with 11 , index=3 : start with 1 (field)
   *
   **/
  private DefaultMutableTreeNode __getNodeForField(List _path , DefaultMutableTreeNode _parent , int _index){

    // CHECK - EXIST ?
    if (_index == _path.size()) return null; // NO  - OUT OF THE TREE RANGE - TOTALLY A MISTAKE.

    // INIT - ID FOR CURRENT LEVEL
    String str_CurentId = (String)_path.get(_index);

    // SEARCH FOR ID OF CURRENT LEVEL
    for (int i=0 ; i<_parent.getChildCount() ; i++){
        // GET CHILD
        DefaultMutableTreeNode node_Child = (DefaultMutableTreeNode)_parent.getChildAt(i);

        //GET USER OBJECT
        MyUserObject userobj = (MyUserObject)node_Child.getUserObject();

        // A field child matches on its title. It ends the search and selects that field. For
        // example, "7.12.name" goes to folder 7, then table 12, then selects field "name" and
        // returns table 12.
        if (userobj.isField()){
        	if (userobj.getTitle().equals(str_CurentId)){
                // SHOW SELECTED PATH
                tree.setSelectionPath(new TreePath(node_Child.getPath()));

                // ALL MAIN PATH HAS BEEN FOUND - RETURN THE PARENT (TABLE) NODE.
        		return _parent;
            }
        }

        // A folder or table child matches on id and descends one token deeper. Only the first
        // sibling with that id is tried; if the deeper search fails, no other sibling is tried and
        // null is returned.
        if (! userobj.isField()){
        	if (userobj.getId().equals(str_CurentId)){
            	// YES - LEVEL IN THE TREE FOUND
          		int I_NewIndex = _index + 1;
           		return __getNodeForField(_path , node_Child, I_NewIndex);
          	}
        }
    } // FOR

    // REACHED TO END - ID FOR CURRENT LEVEL IS NOT FOUND
    return null;
  }




  /**
   * CLASS
   * MyUserObject
   */
  class MyUserObject{
    /**
     * The builders set exactly one of folder, table or field on each node. The root is marked both
     * folder and root.
     */
    private boolean is__Folder = false;
    private boolean is__Table = false;
    private boolean is__Field = false;
    private boolean is__Root  = false;
    private String  str__Title = null;
    private String str__Id = null;


    public MyUserObject(){
    }

  // METHODS

    public boolean isField(){
      return is__Field;
    }

    public boolean isFolder(){
      return is__Folder;
    }

    public boolean isTable(){
      return is__Table;
    }

    public String getId(){
      return str__Id;
    }

    public String getTitle(){
      return str__Title;
    }

    public void setField(boolean is__Field) {
      this.is__Field = is__Field;
    }

    public void setFolder(boolean is__Folder) {
      this.is__Folder = is__Folder;
    }

    public void setTable(boolean is__Table) {
      this.is__Table = is__Table;
    }

    public void setId(String str__Id) {
      this.str__Id = str__Id;
    }

    public void setTitle(String str__Title) {
      this.str__Title = str__Title;
    }


    public boolean isRoot() {
      return is__Root;
    }

    public void setRoot(boolean is__Root) {
      this.is__Root = is__Root;
    }

    /**
     * JTree shows a DefaultMutableTreeNode by its user object's toString, so the title is the
     * visible label.
     */
    public String toString(){
      return str__Title;
    }
  }

  /**
   * CLASS
   * MyTreeRenderer
   */
  class MyTreeRenderer extends DefaultTreeCellRenderer {
        private Log logger = WorkflowLogFactory.getExtendLog(MyTreeRenderer.class);
          private BuilderApplet  applet;

        public MyTreeRenderer(BuilderApplet _applet) {
            this.applet = _applet;
        }

      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean  leaf, int row, boolean hasFocus) {
        final String FUNCTION_PREFIX = "get tree cell renderer component";
                // The super call sets the label text, colours and default icon. The type icon is
                // applied over that.
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
          DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
          Object obj =  node.getUserObject();

          if (obj instanceof MyUserObject) {
              ImageIcon      icon = null;
              MyUserObject  wni_Obj = (MyUserObject)obj;

              String str_IconName = null;
              if (wni_Obj.isFolder()) {
                  str_IconName = "folder.gif";
              }else if (wni_Obj.isTable()){
                  str_IconName = "document/table.gif";
              }else if (wni_Obj.isField()){
                  str_IconName = "field.gif";
              }

            // The icon is chosen by node kind; the root uses the folder icon.
            icon = applet.getIcon(BuilderApplet.IMAGE_PATH_TREE, str_IconName);

              // When the icon cannot be loaded, the default icon from the super call stays and the
              // miss is logged.
              if (icon != null) {
                  setIcon(icon);
              }else{
                  logger.error(FUNCTION_PREFIX+ "| Can't get icon image for file :"+BuilderApplet.IMAGE_PATH_TREE+str_IconName);
              }

          }
        // The same renderer component is reused for every cell.
        return this;
      }
    }

  /**
   * CLASS
   * tree_MouseAdapter
   */
  class tree_MouseAdapter implements MouseListener {

        /**
         * Reads the node under the click point, so a click on an expand handle or a blank area,
         * which leaves a preselected field selected, does nothing. Clicks on folders or tables do
         * nothing.
         */
        public void mouseClicked(MouseEvent e) {
            // INIT
            TreePath tp_Clicked = tree.getPathForLocation(e.getX(), e.getY());
            if (tp_Clicked == null) return;
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)tp_Clicked.getLastPathComponent();
            Object userobj_selected = node.getUserObject();

                if (userobj_selected instanceof MyUserObject){
                    if (((MyUserObject)userobj_selected).isField()){
                        // INIT -
                        String str_PathToFieldFromRoot = ((MyUserObject)userobj_selected).getTitle();
                                               String str_PathString = ((MyUserObject)userobj_selected).getTitle();
                        boolean is_Root = false;
                        // Climbs to the root and builds two strings. Take field "name" in table id
                        // 12 "Orders" inside folder id 7 "Sales". It gives the id path "7.12.name"
                        // and the display path "Sales/Orders/name".
                        DefaultMutableTreeNode node_Child = node;
                        while( is_Root == false){
                            //INIT
                            DefaultMutableTreeNode node_Parent = (DefaultMutableTreeNode)node_Child.getParent();
                            if (node_Parent == null){
                                break;
                            }
                            Object  userobj_Parent = node_Parent.getUserObject();
                            if (userobj_Parent instanceof MyUserObject){
                                // CHECK IF ROOT ...
                                    if (((MyUserObject)userobj_Parent).isRoot()){
                                        break;
                                    }

                                // NO - CONTINUE ..... EACH NODE LEVEL = WANT TO CREATE FOLDER NAME , SO WE CAN USE THE NODE TITLE AS FOLDER NAME.
                                String str_Id = ((MyUserObject)userobj_Parent).getId();
                                String str_Title = ((MyUserObject)userobj_Parent).getTitle();
                                // Ids are joined with "." so __expandTreeFromRootToSelectedField
                                // can parse them back when the frame reopens.
                                str_PathToFieldFromRoot =str_Id+ "."+str_PathToFieldFromRoot;
                                str_PathString         = str_Title+ "/"+ str_PathString;
                                node_Child = node_Parent;
                            }else{ // NOT USER OBJECT
                                break;
                            }
                        }

                        // TAKE PATH TO SELECTED TABLE/FIELD
                        row[8]= str_PathToFieldFromRoot;

                            // SET IN TEXT FIELD
                                JTextField tf_Path = (JTextField)row[5];
                            // SET IN BUTTON (OPEN) - PUT ONLY 20 LAST CHARS.
                                JButton butt         = (JButton)row[6];
                    // The button keeps at most the last 20 characters with "..." in front. A
                    // 26-character path shows as "..." plus its final 20 characters.
                    butt.setText(str_PathString);
                    String str_ButtText = butt.getText();
                    if (str_ButtText.length()>20){
                        str_ButtText      = str_ButtText.substring(str_ButtText.length() - 20);
                        str_ButtText      = "..."+str_ButtText;
                        butt.setText(str_ButtText);
                    }
                        // The text field gets the full display path.
                        tf_Path.setText( str_PathString);

                        // A single click on a field both stores the choice and closes the frame.
                        dispose();



                    return;
                    }
                }

        }



    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    }


  private JScrollPane sp__Tree = new JScrollPane();

}
