package com.garvitor.workflow.wfbuilder.Controls.properties.inputs;

import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.BuilderExternalClasses.IExternalDBStructureDOM_Description;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.utils.SwingUtils;
import com.garvitor.workflow.wfbuilder.Utils.Id_LabelStructure;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.logging.Log;
import org.jdom.Element;

/**
 * Dialog to select Data Base Table Field Link.
 */
public class SelectTableFieldFrame
    extends JInternalFrame
    implements IExternalDBStructureDOM_Description {
  ///////////////////////////////////////
  ///////////////////////////////////////
  //CONSTRUCTOR METHODS
  //CONSTRUCTOR METHODS
  ///////////////////////////////////////
  ///////////////////////////////////////

  /**
   * Constructor with the DB structure DOM as parameter to construct the
   * tree.
   *
   * @param _dbStructure DOM XML representation of system values structure
   * @param _applet BuilderApplet parent
   * @param systemValue initial value
   */
  public SelectTableFieldFrame(Element _dbStructure,
                               BuilderApplet _applet,
                               String systemValue) {
    super();

    // Closing the frame any other way leaves isApproved false, so callers can tell cancel from
    // approve after disposal.
    setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);

    Container contentPane = this.getContentPane();
    contentPane.setLayout(new BorderLayout());
    this.setSize(new Dimension(500, 600));

    this.setTitle("Select DataBase Link");

    pan__Main.setLayout(null);
    // With a null layout the scroll pane keeps these fixed bounds, matching the frame size; it
    // does not follow frame resizing.
    sp__Tree.setBounds(0, 0, 500, 600);
    sp__Tree.getViewport().add(tree);
    pan__Main.add(sp__Tree);

    contentPane.add(pan__Main, BorderLayout.CENTER);

    //Create tree from select DB structure dom
    MyUserObject userObjRoot = new MyUserObject();
    userObjRoot.setTitle("GarviTor Documents");
    userObjRoot.setFolder(true);
    userObjRoot.setRoot(true);

    DefaultMutableTreeNode root = new DefaultMutableTreeNode(userObjRoot);

    __createNode(_dbStructure, root);

    TreeModel treem = new DefaultTreeModel(root);
    // The model must be in place before the expansion below, which reads the root back from the
    // tree's model.
    tree.setModel(treem);

    //Create and set tree render
    tree.setCellRenderer(new MyTreeRenderer(this, _applet));
    tree.addMouseListener(new tree_MouseAdapter(this));

    if (systemValue != null) {
      // A null initial value leaves the tree collapsed with nothing selected.
      __expandTreeFromRootToSelectedField(systemValue);
    }

    SwingUtils.centerFrame(this);

  }

  ///////////////////////////////////////
  ///////////////////////////////////////
  //PUBLIC METHODS
  //PUBLIC METHODS
  ///////////////////////////////////////
  ///////////////////////////////////////

  /**
   * Select table field and close from
   */
  private void doApprove() {
    // Set before dispose so anything reacting to the frame closing already sees the approved
    // state.
    this.isApproved = true;
    this.dispose();
  }

  /**
   * Get selected system value
   *
   * @return Id_LabelStructure
   */
  public Id_LabelStructure getSystemValueIdAndLabel() {
    return this.systemValueIdAndLabel;
  }

  /**
   * Open from aproved (true) or cancelled (false)
   *
   * @return boolean
   */
  public boolean isApproved() {
    return this.isApproved;
  }

  ////////////////////////////////////////////////////
  ////////////////////////////////////////////////////
  //PRIVATE METHODS
  //PRIVATE METHODS
  ////////////////////////////////////////////////////
  ////////////////////////////////////////////////////

  /**
   * Create nodes for tree (table structure)
   *
   * @param _parent Element
   * @param _root DefaultMutableTreeNode
   * @return boolean
   */
  private boolean __createNode(Element _parent, DefaultMutableTreeNode _root) {

    //Create folders
    List list_Children = _parent.getChildren("folder");
    for (int i = 0; i < list_Children.size(); i++) {
      Element el_Child = (Element) list_Children.get(i);

      MyUserObject userobj = new MyUserObject();
      userobj.setTitle(el_Child.getAttributeValue("title"));
      userobj.setId(el_Child.getAttributeValue("id"));
      userobj.setFolder(true);

      DefaultMutableTreeNode node = new DefaultMutableTreeNode(userobj);
      // All folders of a parent are added before its tables, so folders always appear first
      // regardless of their order in the XML.
      _root.add(node);

      // Folders nest recursively; tables only get one level of fields below them.
      __createNode(el_Child, node);
    }

    //Create tables
    List list_tables = _parent.getChildren("table");
    for (int i = 0; i < list_tables.size(); i++) {
      Element el_Child = (Element) list_tables.get(i);

      MyUserObject userobj = new MyUserObject();
      userobj.setTitle(el_Child.getAttributeValue("title"));
      userobj.setId(el_Child.getAttributeValue("id"));
      userobj.setTable(true);

      DefaultMutableTreeNode node = new DefaultMutableTreeNode(userobj);
      _root.add(node);

      __createNodeTable(el_Child, node);

    }

    return true;
  }

  /**
   * Create fields for table entity
   *
   * @param _element Element
   *                 table element
   * @param _node DefaultMutableTreeNode current node
   * @return boolean
   */
  private boolean __createNodeTable(Element _element,
                                    DefaultMutableTreeNode _node) {

    //Create fields
    List list_Fields = _element.getChildren("field");
    for (int i = 0; i < list_Fields.size(); i++) {
      Element el_Child = (Element) list_Fields.get(i);

      MyUserObject userobj = new MyUserObject();
      userobj.setTitle(el_Child.getAttributeValue("title"));
      // Fields carry no id and are matched by title alone during expansion.
      userobj.setField(true);

      DefaultMutableTreeNode node = new DefaultMutableTreeNode(userobj);
      _node.add(node);
    }
    return true;
  }

  /**
   * Expand tree for select system value. Only select System Value in tree
   *
   * @param _path String
   */
  private void __expandTreeFromRootToSelectedField(String _path) {

    //Get field path (ids) from super root to selected field
    List list_PathFromRoot = new ArrayList();
    // Splitting on "." means folder and table ids and field titles must not themselves contain a
    // dot, or the round trip with the mouse listener breaks. Empty tokens from repeated dots are
    // skipped.
    StringTokenizer st = new StringTokenizer(_path, ".");

    while (st.hasMoreTokens()) {
      String str_Id = st.nextToken();
      list_PathFromRoot.add(str_Id);
    }

    //Get node for selected tree and expand tree for selected field
    TreePath tp = null;
    DefaultTreeModel model = (DefaultTreeModel) this.tree.getModel();
    DefaultMutableTreeNode node_SuperRoot = (DefaultMutableTreeNode)
        model.getRoot();

    DefaultMutableTreeNode node_Field = __getNodeForField(list_PathFromRoot,
        node_SuperRoot, 0);
    if (node_Field != null) {
      tp = new TreePath(node_Field.getPath());
      // Expanding the field's parent makes the selected field visible. Nothing is expanded when
      // the path does not resolve.
      this.tree.expandPath(tp);
    }

  }

  /**
   * Get node for Field
   *
   * @param _path List
   * @param _parent DefaultMutableTreeNode
   * @param _index int
   * @return parent node of the selected field, or null if not found
   */
  private DefaultMutableTreeNode __getNodeForField(List _path,
      DefaultMutableTreeNode _parent, int _index) {

    //Path exhausted without reaching a field
    if (_index == _path.size()) {
      // Reached when every token matched a folder or table id but no field followed, for example
      // when the path names only a table.
      return null;
    }

    // Each call consumes one token at one tree level. Tokens before the last are folder or table
    // ids and the last one is a field title, the same format the mouse listener builds.
    String str_CurentId = (String) _path.get(_index);

    //Search child with str_CurrentId
    for (int i = 0; i < _parent.getChildCount(); i++) {
      DefaultMutableTreeNode node_Child = (DefaultMutableTreeNode) _parent.
          getChildAt(i);

      MyUserObject userobj = (MyUserObject) node_Child.getUserObject();

      //Current node is field with title equals to str_CurrentId
      if (userobj.isField() && userobj.getTitle().equals(str_CurentId)) {
        // The field is selected here as a side effect. The parent is returned rather than the
        // field because the parent is the node the caller expands.
        this.tree.setSelectionPath(new TreePath(node_Child.getPath()));
        return _parent;
      }

      //Current node is not field and it's id is str_CurrentId
      if (!userobj.isField() && userobj.getId().equals(str_CurentId)) {
        // Only the first non-field child with this id is followed. If the rest of the path fails
        // under it, no other sibling is tried and null comes back up the recursion.
        int I_NewIndex = _index + 1;
        //Make recursive request whith as parent of current child
        return __getNodeForField(_path, node_Child, I_NewIndex);
      }
    }
    return null;
  }

  ///////////////////////////////////////
  ///////////////////////////////////////
  //CLASS FIELDS
  //CLASS FIELDS
  ///////////////////////////////////////
  ///////////////////////////////////////

  //Layormanaers
  //Layormanaers
  private JPanel pan__Main = new JPanel();
  private JTree tree = new JTree();
  private JScrollPane sp__Tree = new JScrollPane();

  //Selection details
  //Selection details
  private boolean isApproved = false;
  private Id_LabelStructure systemValueIdAndLabel;

  ///////////////////////////////////////
  ///////////////////////////////////////
  //INNER CLASSES
  //INNER CLASSES
  ///////////////////////////////////////
  ///////////////////////////////////////

  /**
   * Class represents table field data: id of database table or field and tree view title
   */
  class MyUserObject {

    ///////////////////////////////////////
    ///////////////////////////////////////
    //CONSTRUCTORS
    //CONSTRUCTORS
    ///////////////////////////////////////
    ///////////////////////////////////////

    /**
     * Constructor class
     */
    public MyUserObject() {}

    ///////////////////////////////////////
    ///////////////////////////////////////
    //PUBLIC METHODS
    //PUBLIC METHODS
    ///////////////////////////////////////
    ///////////////////////////////////////

    /**
     * Is data base node field
     *
     * @return boolean
     */
    public boolean isField() {
      return this.is__Field;
    }

    /**
     * Is data base node folder
     *
     * @return boolean
     */
    public boolean isFolder() {
      return this.is__Folder;
    }

    /**
     * Is data base node table
     *
     * @return boolean
     */
    public boolean isTable() {
      return this.is__Table;
    }

    /**
     * Get db entity id
     *
     * @return String
     */
    public String getId() {
      return this.str__Id;
    }

    /**
     * Get db entity title
     *
     * @return String
     */
    public String getTitle() {
      return str__Title;
    }

    /////////////////////////////////////////
    ////////////////////////////////////////
    // SETTERS
    // SETTERS
    ////////////////////////////////////////
    ////////////////////////////////////////

    /**
     * Set node as fiels type
     *
     * @param is__Field boolean
     */
    public void setField(boolean is__Field) {
      this.is__Field = is__Field;
    }

    /**
     * Set node as folder type
     *
     * @param is__Folder boolean
     */
    public void setFolder(boolean is__Folder) {
      this.is__Folder = is__Folder;
    }

    /**
     * Set node as table type
     *
     * @param is__Table boolean
     */
    public void setTable(boolean is__Table) {
      this.is__Table = is__Table;
    }

    /**
     * Set Id
     *
     * @param str__Id String
     */
    public void setId(String str__Id) {
      this.str__Id = str__Id;
    }

    /**
     * Set Title
     *
     * @param str__Title String
     */
    public void setTitle(String str__Title) {
      this.str__Title = str__Title;
    }

    /**
     * The default renderer shows this text as the node label.
     */
    public String toString() {
      return str__Title;
    }

    /**
     * Is this node tree root
     * @return boolean
     */
    public boolean isRoot() {
      return is__Root;
    }

    /**
     * Is this node tree root
     * @param is__Root boolean
     */
    public void setRoot(boolean is__Root) {
      this.is__Root = is__Root;
    }

    ///////////////////////////////////////
    ///////////////////////////////////////
    //CLASS FIELDS
    //CLASS FIELDS
    ///////////////////////////////////////
    ///////////////////////////////////////

    //Node attributes
    //Node attributes
    private boolean is__Folder = false;
    private boolean is__Table = false;
    private boolean is__Field = false;
    private boolean is__Root = false;

    private String str__Title = null;
    private String str__Id = null;
  }

  /**
   * Class renderer for tree cells
   */
  static class MyTreeRenderer
      extends DefaultTreeCellRenderer {

    ////////////////////////////////////////
    ////////////////////////////////////////
    //CLASS FIELDS
    //CLASS FIELDS
    ////////////////////////////////////////
    ///////////////////////////////////////

    private Log logger;
    private BuilderApplet applet;

    ///////////////////////////////////////
    ///////////////////////////////////////
    //CONSTRUCTOR METHOD
    //CONSTRUCTOR METHOD
    ///////////////////////////////////////
    ///////////////////////////////////////

    /**
     * Constructor Render
     *
     * @param _applet BuilderApplet
     */
    public MyTreeRenderer(SelectTableFieldFrame parent, BuilderApplet _applet) {

      // The Class object for this nested class is looked up once by its binary name and cached in
      // the static field for later renderers.
      this.logger = WorkflowLogFactory.getExtendLog(myTreeRendererClass == null ? myTreeRendererClass =
                                                    loadClassForName(
            "com.garvitor.workflow.wfbuilder.Controls.properties.inputs.SelectTableFieldFrame$MyTreeRenderer") :
                                                    myTreeRendererClass);
      this.applet = _applet;
    }

    ///////////////////////////////////////
    ///////////////////////////////////////
    //PUBLIC METHODS
    //PUBLIC METHODS
    ///////////////////////////////////////
    ///////////////////////////////////////

    /**
     * Returns the default label, icon, and tool tip text.
     *
     * @param tree JTree
     * @param value Object
     * @param sel boolean
     * @param expanded boolean
     * @param leaf boolean
     * @param row int
     * @param hasFocus boolean
     * @return Component
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                  boolean sel, boolean expanded,
                                                  boolean leaf, int row,
                                                  boolean hasFocus) {

      final String FUNCTION_PREFIX = "get tree cell renderer component";

      // The superclass call sets the label text and the default icon; the type-specific icon is
      // applied afterwards so it replaces the default.
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                                         hasFocus);

      //Get node user object
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      Object obj = node.getUserObject();

      //Apply correspondent icons
      if (obj instanceof MyUserObject) {

        ImageIcon icon = null;

        MyUserObject wni_Obj = (MyUserObject) obj;
        String str_IconName = null;

        //Set icon according to object type
        if (wni_Obj.isFolder()) {
          str_IconName = "folder.gif";
        } else if (wni_Obj.isTable()) {
          str_IconName = "document/table.gif";
        } else if (wni_Obj.isField()) {
          str_IconName = "field.gif";
        }

        // The icon name is resolved under the tree image path; a missing image is only logged, and
        // the default icon stays.
        icon = applet.getIcon(BuilderApplet.IMAGE_PATH_TREE, str_IconName);
        if (icon != null) {
          setIcon(icon);
        } else {
          this.logger.error(FUNCTION_PREFIX +
                            "| Can't get icon image for file :" +
                            BuilderApplet.IMAGE_PATH_TREE + str_IconName);
        }
      }

      // The renderer returns itself, so the same component is reused for every cell.
      return this;
    }
  }

  /**
   * Mouse listner handle double click of Tree objects to select value
   */
  class tree_MouseAdapter
      extends MouseAdapter {

    ///////////////////////////////////////
    ///////////////////////////////////////
    //CONSTRUCTOR
    //CONSTRUCTOR
    ///////////////////////////////////////
    ///////////////////////////////////////

    /**
     * Constructor with external variable
     */
    tree_MouseAdapter(SelectTableFieldFrame parent) {}

    ///////////////////////////////////////
    ///////////////////////////////////////
    //PUBLIC METHOD
    //PUBLIC METHOD
    ///////////////////////////////////////
    ///////////////////////////////////////

    public void mouseClicked(MouseEvent e) {

      //If no one object selected return
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)
          tree.getLastSelectedPathComponent();
      // Relies on the tree having already updated its selection for the pressed row before the
      // click event arrives.
      if (node == null) {
        return;
      }

      //Get selected object if it's field then allow to approve it
      Object userobj_selected = node.getUserObject();
      if (! (userobj_selected instanceof MyUserObject) ||
          !((MyUserObject) userobj_selected).isField()) {
        // Clicks on folders, tables or the root leave the previous selection untouched.
        return;
      }

      //Generate path from root  and path in view to selected field and primary file value
      String str_PathToFieldFromRoot = ((MyUserObject) userobj_selected).
          getTitle();
      String str_PathString = ( (MyUserObject) userobj_selected).getTitle();
      boolean is_Root = false;
      DefaultMutableTreeNode node_Child = node;

      // Every click on a field overwrites the pending value, even when the frame is never
      // approved.
      while (!is_Root) {

        DefaultMutableTreeNode node_Parent = (DefaultMutableTreeNode)
            node_Child.getParent();
        if (node_Parent == null) {
          break;
        }

        Object userobj_Parent = node_Parent.getUserObject();
        if (! (userobj_Parent instanceof MyUserObject) ||
            ((MyUserObject) userobj_Parent).isRoot()) {
          // Stops below the root, so the root title never appears in either string and the id path
          // starts at a top-level folder or table.
          break;
        }

        String str_Id = ( (MyUserObject) userobj_Parent).getId();
        String str_Title = ( (MyUserObject) userobj_Parent).getTitle();

        // Parent ids are prepended while walking up. For folder "f1" (title "Sales"), table "t2"
        // (title "Orders") and field "Amount", the id path becomes "f1.t2.Amount" and the label
        // becomes "Sales/Orders/Amount".
        str_PathToFieldFromRoot = str_Id + "." + str_PathToFieldFromRoot;
        str_PathString = str_Title + "/" + str_PathString;

        node_Child = node_Parent;
      }

      //Set selected field
      systemValueIdAndLabel = new Id_LabelStructure(str_PathString,
                                                    str_PathToFieldFromRoot);

      //Call select method
      if (e.getClickCount() >= 2) {
        // A single click only records the value; a double click also approves and closes the
        // frame.
        doApprove();
      }

      return;
    }
  }

  ////////////////////////////////////////
  ////////////////////////////////////////
  // STATIC HELPER METHODS
  // STATIC HELPER METHODS
  ////////////////////////////////////////
  ////////////////////////////////////////

  static Class loadClassForName(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // Turns the checked lookup failure into an error, so the constructor needs no throws clause.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Filled on the first renderer construction; null until then.
   */
  static Class myTreeRendererClass;
}
