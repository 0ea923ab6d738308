/*
 * Base Swing component that draws a workflow bean from a list of registered rectangles plus a
 * single outline, and handles hit testing, selection and move notification. Shapes are registered
 * with addShape, and the outline must be set with setOutline before the first paint. paint then
 * fills or strokes each shape in registration order and draws the outline last, with a thicker
 * stroke when selected. Moving the component notifies every move listener, contains() rejects
 * points in registered unused areas, and a static helper wraps a title into bounded rows.
 */
package com.garvitor.workflow.wfbuilder.view.entity;

import com.garvitor.DrasaVio.InternalLogger;
import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.view.entity.events.LineLinkedRendererMoveEvent;
import com.garvitor.workflow.wfbuilder.view.entity.events.LineLinkedRendererMoveListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.JComponent;

public abstract class AbstractBeanRenderer
	extends JComponent {
    protected InternalLogger logger = (InternalLogger) WorkflowLogFactory.getExtendLog(AbstractBeanRenderer.class);
   

    /**
     * Selection only changes how paint strokes the outline; setSelected does not repaint by
     * itself.
     */
    protected boolean is__Selected = false;
    /**
     * Holds ShapeInfo entries in insertion order, which is also paint order, so later shapes cover
     * earlier ones.
     */
    private List list__Shapes = new ArrayList();

    protected Color color_ShapeForNavigator;

    /**
     * paint uses this without a null check, so setOutline must run before the component is first
     * painted.
     */
    private ShapeInfo outline;
    protected Color color__Background;
    protected Color color__Outline;
    protected String str__Title;
    protected Color color__Title;

    protected Font font__Title = new Font("Verdana", Font.BOLD, 10);
    protected List list_ObjectMovedListeners = new ArrayList();
    /**
     * The constructor replaces the -1 with DEFAULT_SELECTED_OUTLINE_SIZE; setSelectedOutlineSize
     * changes the stroke width of the selected outline.
     */
    protected int I_LineSelectedSize = -1;


    protected GenericGraphicBean bean_Model;
    /** classes, object of which may be dropped in this AbstractBeanRenderer */
    protected List list_AvailableDropClases = new ArrayList();
    /**
     * May stay null, in which case contains() checks only the bounds.
     */
    protected List list__UnusedAreas; //maintains unused areas on renderer

    protected final static Class CLASS_RECTANGLE = Rectangle2D.Double.class;

    protected final static int DEFAULT_SELECTED_OUTLINE_SIZE = 2;
    /**
     * Word pieces longer than this are cut in _macros_CreateRowsListFromString; that method takes
     * its row width from the caller's argument.
     */
    protected final static int NUMBER_OF_CHARS_IN_WORD = 15;
    protected final static int NUMBER_OF_CHARS_IN_ROW = 20;

    public final static Color DEFAULT__COLOR_TITLE = Color.black;
    public final static Color DEFAULT__OUTLINE_COLOR = new Color(132, 132, 132);
    protected final static Color DEFAULT__BACKGROUND_COLOR = new Color(233, 233, 233);

    public abstract void addShapeToNavigator();
    public abstract void updateShapeOnNavigator();

    public AbstractBeanRenderer() {
        I_LineSelectedSize = DEFAULT_SELECTED_OUTLINE_SIZE;

        color__Title = DEFAULT__COLOR_TITLE;
        color__Background = DEFAULT__BACKGROUND_COLOR;

    }

    public void paint(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        for (int i = 0; i < list__Shapes.size(); i++) {
            ShapeInfo shapeinf = (ShapeInfo) list__Shapes.get(i);

            // Every registered shape must use CLASS_RECTANGLE, because createShape returns null
            // for any other class before the shape is filled or drawn.
            Shape shape = shapeinf.createShape();

            g2d.setColor(shapeinf.getColor());
            if (shapeinf.isFilled()) {
                g2d.fill(shape);
            }
            else {
                g2d.draw(shape);
            }

        }

        Shape shape_outline = outline.createShape();
        g2d.setColor(outline.getColor());
        if (is__Selected) {
            Stroke st_Old = g2d.getStroke();
            // The thick stroke is used only for the outline, and the previous stroke is restored
            // so that later painting on this Graphics keeps it.
            g2d.setStroke(new BasicStroke(I_LineSelectedSize));
            g2d.draw(shape_outline);
            g2d.setStroke(st_Old);

        }
        else {
            g2d.draw(shape_outline);
        }

    }

    public void addShape(Color _color, int _x, int _y,
                         int _width, int _height,
                         boolean _isFilled,
                         Class _class) {
        // Arguments are passed in ShapeInfo's constructor order (color, height, filled, class,
        // width, x, y), not in addShape's order; swapping two ints here would silently transpose
        // the rectangle.
        ShapeInfo shape_info = new ShapeInfo(_color, _height, _isFilled, _class,
                                             _width,
                                             _x, _y);
        list__Shapes.add(shape_info);
    }

    public void addText() {

    }

    public void addLine() {

    }

    public void addImage() {

    }

    public void setOutline(Color _color,
                           Class _class) {

        // Takes the component's size at call time; a 120x40 renderer later resized to 150x40 still
        // paints a 120x40 outline until setOutline runs again.
        outline = new ShapeInfo(_color, this.getHeight(), false, _class,
                                this.getWidth(), 0, 0);

    }

    public void setDraftMode(boolean _value) {
    }

    public void setSelected(boolean _value) {
        is__Selected = _value;

    }

    public void setSelectedOutlineSize(int _value) {

        I_LineSelectedSize = _value;

    }

    public void setColorForNavigator(Color color_ShapeForNavigator) {
        this.color_ShapeForNavigator = color_ShapeForNavigator;
    }

    public void setColorBackground(Color color__Background) {
        this.color__Background = color__Background;
    }

    public void setColorOutline(Color color__Outline) {
        this.color__Outline = color__Outline;
    }

    public String getTitle() {
        return str__Title;
    }

    public void setTitle(String str__Title) {
        this.str__Title = str__Title;
    }

    public void addMoveListener(LineLinkedRendererMoveListener _list) {
        list_ObjectMovedListeners.add(_list);
    }

    public void removeMoveListener(LineLinkedRendererMoveListener _list) {
        list_ObjectMovedListeners.remove(_list);
    }

    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        // Runs after super.setLocation, so listeners read the new position; each listener receives
        // its own new event whose source is this renderer.
        for (int i = 0; i < list_ObjectMovedListeners.size(); i++) {
            LineLinkedRendererMoveListener listener = (LineLinkedRendererMoveListener)
                list_ObjectMovedListeners.get(i);
            LineLinkedRendererMoveEvent ev = new LineLinkedRendererMoveEvent(
                this);
            listener.objectMoved(ev);
        }

    }

    public void setBeanModel(GenericGraphicBean bean_Model) {
        this.bean_Model = bean_Model;
    }

    public GenericGraphicBean getBeanModel() {
        return bean_Model;
    }

    /**
     * Overridden to take into account that the renderer may have unused areas (transparent and "holes")
     */

    public boolean contains(Point p) {

        /**
         * Is  point located inside any unused area?
         */
        if (list__UnusedAreas != null) {
            // An unused area takes priority over the bounds: a point inside any area is rejected
            // even if it lies within getBounds(), which is expressed in the parent's coordinates.
            for (int i = 0; i < list__UnusedAreas.size(); i++) {
                Area area = (Area) list__UnusedAreas.get(i);
                if (area.contains(p)) {
                    return false;
                }
            }
        }

        /**
         * Is point located inside renderer (its shape)?
         */

        return this.getBounds().contains(p);

    }

    /**
     * Setup allowed source "drop" classes
     */

    public void addAvailableForDropClass(Class _class) {
        list_AvailableDropClases.add(_class);

    }

    /**
     * @return  true if beans of the given class may be dropped on this renderer
     */

    public boolean canConnectWithThisBean(Class _bean) {
        // Matches by Class.equals only, so a subclass of a registered class is not accepted; with
        // nothing registered the answer is always false.
        for (int i = 0; i < list_AvailableDropClases.size(); i++) {
            Class available_class = (Class) list_AvailableDropClases.get(i);

            if (available_class.equals(_bean)) {
                return true;
            }
        }
        return false;
    }

    public boolean isSelected() {
        return is__Selected;
    }

    public Shape getOutline() {
        // Returns the component bounds, not the shape set by setOutline.
        return this.getBounds();
    }

    public void setUnusedAreas(List _unusedAreas) {
        // The caller's list is kept by reference, so later changes to it affect hit testing.
        list__UnusedAreas = _unusedAreas;

    }

    /**
     * Calculates width of string
     */
    protected int _getTextWidth(String _text, Graphics2D _gr, Font _font) {
        // Because it starts at -1, the result is the sum of the character widths minus one; widths
        // 6 and 7 for "ab" give 12, and an empty string gives -1.
        int I_Return = -1;
        FontMetrics fm = _gr.getFontMetrics(_font);

        char[] c_text_arr = _text.toCharArray();
        for (int i = 0; i < c_text_arr.length; i++) {
            I_Return += fm.charWidth(_text.charAt(i));

        }

        return I_Return;
    }

    /**
     * Splits the text on spaces and cuts any word longer than NUMBER_OF_CHARS_IN_WORD into
     * 15-character pieces. It then adds words to a row until the row's length reaches _rowWidth;
     * at that point the previous row is emitted and the word starts a new one. Rows keep a
     * trailing space. With width 20, "alpha beta gamma delta" gives "alpha beta gamma " and "delta
     * ", since adding delta makes 22. Null or empty input returns an empty list. A piece that
     * alone reaches the width on an empty row emits an empty row first.
     */
    protected static List _macros_CreateRowsListFromString(String _strInput,
        int _rowWidth) {
        ArrayList arl_Return = new ArrayList();
        String str_Title = _strInput;
        ArrayList arl_Tokens = new ArrayList();
        if ( (str_Title != null) && (str_Title.length() != 0)) {
            /**
             * Split every string on words
             */
            StringTokenizer token = new StringTokenizer(str_Title, " ");

            while (token.hasMoreTokens()) {
                String str_Token = token.nextToken();
                /**
                 * If word is too long - it will be splitted on several parts
                 */

                while (str_Token.length() > NUMBER_OF_CHARS_IN_WORD) {
                    // A 20-character word becomes a 15-character piece followed by a piece with
                    // the remaining 5 characters.
                    String str_Temp = str_Token.substring(0,
                        NUMBER_OF_CHARS_IN_WORD);
                    arl_Tokens.add(str_Temp);
                    str_Token = str_Token.substring(NUMBER_OF_CHARS_IN_WORD);

                }
                arl_Tokens.add(str_Token);

            }

        }
        /**
         * Fill rows with words until the row width is reached
         */
        String str_Row = "";
        for (int i = 0; i < arl_Tokens.size(); i++) {
            String str_Word = (String) arl_Tokens.get(i);
            String str_OldRow = str_Row;

            str_Row += str_Word;

            if (str_Row.length() >= _rowWidth) {
                str_Row = str_OldRow;
                arl_Return.add(str_Row);
                str_Row = str_Word + " ";
            }
            else {
                str_Row += " ";
            }

        }

        if (str_Row.length() > 0) {
            arl_Return.add(str_Row);

        }

        return arl_Return;

    }

    class TextInfo {

        TextInfo() {
        }
    }

    class ImageInfo {

        ImageInfo() {
        }
    }

    /**
     * Describes one registered shape: its colour, fill flag, shape class and a rectangle offset
     * with size.
     */
    class ShapeInfo {
        int x, y, width, height;
        Class shape_class;
        Color color;
        boolean is__Filled = false;

        public ShapeInfo(Color color, int height,
                         boolean is__Filled, Class shape_class, int width, int x, int y) {
            this.color = color;
            this.height = height;
            this.is__Filled = is__Filled;
            this.shape_class = shape_class;
            this.width = width;
            this.x = x;
            this.y = y;
        }

        public Color getColor() {
            return color;
        }

        public Shape createShape() {
            // only rectangles are supported; the position is relative to the renderer
            if (shape_class.equals(CLASS_RECTANGLE)) {
                // Adds the enclosing component's getX/getY, its location in its parent; a renderer
                // at (100,50) with a shape at (5,5) sized 20x10 gives a rectangle at (105,55)
                // sized 20x10.
                Rectangle2D rect = new Rectangle2D.Double(getX() + x,
                    getY() + y, width,
                    height);
                return rect;

            }
            else {
                return null;
            }

        }

        public boolean isFilled() {
            return is__Filled;
        }
    }

}
