package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.DrasaVio.InternalLogger;
import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.JPEGParam;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.AdjustmentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

public class NavigatorPane extends JPanel
{
//------------------------------------------------------------------------------------------------------------
/**
 * Inner structure defined for context where component must be painted.
 */
class PaintedComponent
{
     /** Shape that can be reprensent as line or rectangle, ellipsis and so on. */
     Shape shape;
     /** Color of shape if shape is defined. */
     Color color;
     /** true if shape is defined as shape object and false if shape is defined with line object. */
     boolean is__Shape;
     /** true if line colleciton should be with arrow. */
     boolean is__ArrowNeedable;
     /** Angle of line from beginning to end of line.*/
     double d__LineAngle;
     /** Line to paint if component is defined with line object. */
     Line2D line;
     /** Quadrant number of quadrant to which line should be drawn. */
     int I__QuadrantNumber;
     boolean is__Selected = false;
     /**
      * Local constructor
      *
      * @param _shape Shape which to describe
      * @param _color Color of shape.
      * @param _selected If true then shape should be painted as selected.
      */
     public PaintedComponent(Shape _shape, Color _color, boolean _selected)
     {
          // A shape component leaves line unset and is drawn filled with its color and outlined in
          // black.
          shape = _shape;
          color = _color;
          is__Shape = true;
          is__Selected = _selected;
     }
     /**
      * Local constructor
      *
      * @param _line Line which to describe
      * @param _angle Angle of line with X-axis.
      * @param _drawWithArrow If true then line is drawn with arrow.
      * @param _quadrantNumber Quadrant number of line.
      * @param _color Color of line.
      */
     public PaintedComponent(Line2D _line, double _angle, boolean _drawWithArrow, int _quadrantNumber, Color _color)
     {
          // A line component leaves shape unset and starts unselected; its color is not used by
          // paint.
          line = _line;
          is__Shape = false;
          d__LineAngle = _angle;
          is__ArrowNeedable = _drawWithArrow;
          I__QuadrantNumber = _quadrantNumber;
          color = _color;
     }
     /**
      * Gets shape.
      *
      * @return Shape
      */
     public Shape getShape()
     {
          return shape;
     }
     /**
      * Gets shape color.
      *
      * @return shape color.
      */
     public Color getColor()
     {
          return color;
     }
     /**
      * Return true if this component is shape, not line.
      *
      * @return true only if this component is shape.
      */
     public boolean isShape()
     {
          return is__Shape;
     }
     /**
      * Gets line which should be painted.
      *
      * @return Line which should be painted if <code>this.isShape()</code> method return false.
      */
     public Line2D getLine()
     {
          return line;
     }
     /**
      * Gets flag if must be drawn with arrow.
      *
      * @return true - if must be drawn with arrow in the end of line, false - otherwise.
      */
     public boolean isDrawWithArrow()
     {
          return is__ArrowNeedable;
     }
     /**
      * Gets line angle with X-axis.
      *
      * @return Line angle with X-axis calculated as (0 <= angle <= pi/2)
      *         Not defined if component doesn't represent line.
      */
     public double getLineAngle()
     {
          // This is meaningful only for line components.
          return d__LineAngle;
     }
     /**
      * Gets number of line quadrant
      *
      * @return Number of quadrant for line painting.
      */
     public int getQuadrantNumber()
     {
          return I__QuadrantNumber;
     }
     /**
      * Gets if element must be drawn as selected.
      *
      * @return boolean true if need. false otherwise.
      */
     public boolean isSelected()
     {
          return is__Selected;
     }
     /**
      * Sets if element must be drawn as selected.
      *
      * @param is__Selected
      */
     public void setSelected(boolean is__Selected)
     {
          this.is__Selected = is__Selected;
     }
}
//------------------------------------------------------------------------------------------------------------
/**
 * Mouse adapter inner class.
 */
class MyMouseAdapter implements MouseListener, MouseMotionListener
{
     NavigatorPane navigator;
     /**
      * Local constructor.
      *
      * @param navigator NavigatorPane instance.
      */
     public MyMouseAdapter(NavigatorPane navigator)
     {
          this.navigator = navigator;
     }
     /**
      * Method describes action which is occured when mouse was clicked.
      *
      * @param e MouseEvent instance.
      */
     public void mouseClicked(MouseEvent e)
     {
          navigator.mouseEvent_Clicked(e);
     }
     /**
      * Method describes action which is occured when mouse was pressed.
      *
      * @param e MouseEvent instance.
      */
     public void mousePressed(MouseEvent e)
     {
          navigator.mouseEvent_Pressed(e);
     }
     /**
      * Method describes action which is occured when mouse was released.
      *
      * @param e MouseEvent instance.
      */
     public void mouseReleased(MouseEvent e)
     {
          navigator.mouseEvent_Released();
     }
     /**
      * Method describes action which is occured when mouse was entered.
      *
      * @param e MouseEvent instance.
      */
     public void mouseEntered(MouseEvent e) {}
     /**
      * Method describes action which is occured when mouse was exited.
      *
      * @param e MouseEvent instance.
      */
     public void mouseExited(MouseEvent e) {}
     /**
      * Method describes action which is occured when mouse was dragged.
      *
      * @param e MouseEvent instance.
      */
     public void mouseDragged(MouseEvent e)
     {
          navigator.mouseEvent_Dragged(e);
     }
     /**
      * Method describes action which is occured when mouse was moved.
      *
      * @param e MouseEvent instance.
      */
     public void mouseMoved(MouseEvent e)
     {
          navigator.mouseEvent_Movement(e);
     }
}
//------------------------------------------------------------------------------------------------------------
/** All components which should be painted */
private Hashtable hsh__AllComponents = new Hashtable();
/** Current zoom value. */
private double f__Zoom;
/** Cached NavigatorPane class used for logger creation. */
static Class navigatorPaneClass;
/** NavigatorPane Logger */
static private InternalLogger logger = (InternalLogger) WorkflowLogFactory.getExtendLog(navigatorPaneClass == null ? (navigatorPaneClass = classForName("com.garvitor.workflow.wfbuilder.Controls.NavigatorPane")) : navigatorPaneClass);
/** Zoom that corresponds to normal interface. */
private float NORMAL_ZOOM_VALUE;
/** Rectangle that corresponds to hidden part of working area of current GraphicBeanContainer. */
private Rectangle2D rect__Navigator = null;
/** Default navigator rectangle painting color. */
private Color DEFAULT_RECTANGLE_COLOR = Color.black;
/** Offset for rectangle from border of JPanel. */
private int RECTANGLE_OFFSET_VALUE = 5;
/** Flag defines if rectangle is dragged. */
private boolean is__RectangleDragged = false;
/** X-coordinate of mouse. */
private int I__MouseX = -1;
/** Y-coordinate of mouse. */
private int I__MouseY = -1;
/** Graphic area corresponding to current NavigatorPane. */
private GraphicBeanContainer graphic_area = null;
/**
 * Define is this component painted as image.
 * If so, it doesn't paint transparent rectangle that defines current.
 * Portion of main area and doen't paint border of component.
 */
private boolean is__PaintedAsImage = false;
/** Height of arrow that corresponds to branch. */
private static final int ARROW_HEIGHT = 4;
/** Half width of arrow that corresponds to branch. */
private static final int ARROW_HALF_WIDTH = 2;
//------------------------------------------------------------------------------------------------------------
/**
 * Local create default constructor.
 */
public NavigatorPane()
{
     // Children are not laid out; everything is painted directly in paint.
     setLayout(null);
     // One adapter serves both click and motion events, forwarding each to this panel.
     MyMouseAdapter mouse_adpter = new MyMouseAdapter(this);
     addMouseListener(mouse_adpter);
     addMouseMotionListener(mouse_adpter);
}
//------------------------------------------------------------------------------------------------------------
/**
 * Sets graphic area which corresponds to current NavigatorPane.
 *
 * @param _pane GraphicBeanContainer corresponding to NavigatorPane.
 */
public void setWorkspacePane(GraphicBeanContainer _pane)
{
     graphic_area = _pane;
}
//------------------------------------------------------------------------------------------------------------
/**
 * Initializes initial zoom value.
 *
 * @param _initialZoom Initial zoom value.
 */
public void initZoom(double _initialZoom)
{
     f__Zoom = _initialZoom;
     // graphic_area must already be set when the zoom is not normal, because __resizeRectangle
     // reads its size.
     if (isZoomNormal() == false)
     {
          __resizeRectangle();
     }
     else
     {
          // At normal zoom the whole workspace is visible, so no navigator rectangle is kept or
          // drawn.
          rect__Navigator = null;
     }
}
//------------------------------------------------------------------------------------------------------------
/**
 * Method sets new ('nice') position of rectangle which corresponding to visible part of working area.
 */
private void __resizeRectangle()
{
     // The rectangle size is the workspace's normal size scaled by the current zoom.
     double d_RectHeight = (float) graphic_area.getNormalHeight() * getZoom();
     double d_RectWidth = (float) graphic_area.getNormalWidth() * getZoom();
     double d_OldX = -1;
     double d_OldY = -1;
     if (rect__Navigator != null )
     {
          d_OldX = rect__Navigator.getX();
          d_OldY = rect__Navigator.getY();
          rect__Navigator = null;
     }
     // The old top-left is kept, or -1 when there was no rectangle. The rectangle is then pulled
     // back so that it overhangs the right and bottom edges by no more than
     // RECTANGLE_OFFSET_VALUE. Example: panel width 200, rectangle width 80, old x 150: 230 > 205,
     // so x becomes 120.
     if ( d_OldX+d_RectWidth > getWidth()+RECTANGLE_OFFSET_VALUE)
     {
          d_OldX = getWidth() - d_RectWidth;
     }
     if (d_OldY + d_RectHeight > getHeight() + RECTANGLE_OFFSET_VALUE)
     {
          d_OldY = getHeight() - d_RectHeight;
     }
     rect__Navigator = new Rectangle2D.Double(d_OldX, d_OldY, d_RectWidth, d_RectHeight);
}
//------------------------------------------------------------------------------------------------------------
/**
 * Sets current working area zoom value calculated from working area width.
 *
 * @param _workspaceWidth Width of plact of working area that is clear (without components).
 */
public void setZoom(int _workspaceWidth)
{
     // Zoom is panel width over workspace width. Example: 200 / 1000 = 0.2. A workspace width of 0
     // gives an infinite zoom rather than an exception, because the division is in float.
     f__Zoom = ((float) getWidth() / (float) _workspaceWidth);
     if (isZoomNormal() == false)
     {
          __resizeRectangle();
     }
     else
     {
          rect__Navigator = null;
     }
     if (graphic_area != null)
     {
          // Clearing the preferred size lets Swing compute it again for the new zoom.
          graphic_area.setPreferredSize(null);
          graphic_area.revalidate();
     }
}
//------------------------------------------------------------------------------------------------------------
/**
 * Sets current working area zoom value calculated from working area height.
 *
 * @param _workspaceHeight Height of plact of working area that is clear (without components).
 */
public void setZoom_Height(int _workspaceHeight)
{
     // This is the same as setZoom, but driven by height: panel height over workspace height.
     f__Zoom = ((float) getHeight() / (float) _workspaceHeight);
     if (isZoomNormal() == false)
     {
          __resizeRectangle();
     }
     else
     {
          rect__Navigator = null;
     }
     if (graphic_area != null)
     {
          graphic_area.setPreferredSize(null);
          graphic_area.revalidate();
     }
}
//------------------------------------------------------------------------------------------------------------
/**
 * Sets current normal working area zoom value.
 *
 * @param _normalWorkspaceWidth Width of plact of working area that is clear (without components).
 */
public void setNormalZoom(int _normalWorkspaceWidth)
{
     // This must be called with the same panel width as setZoom for isZoomNormal to report
     // equality.
     NORMAL_ZOOM_VALUE = ((float) getWidth() / (float) _normalWorkspaceWidth);
}
//------------------------------------------------------------------------------------------------------------
/**
 * Tells if current zoom is equal to normal zoom.
 *
 * @return true - if current zoom is 'normal'.
 */
public boolean isZoomNormal()
{
     // This is an exact comparison. setZoom and setNormalZoom both compute a float ratio, so the
     // same workspace width gives equal values. A zoom set by initZoom or by the refit in paint
     // matches only if it is exactly equal.
     return NORMAL_ZOOM_VALUE == f__Zoom;
}
//------------------------------------------------------------------------------------------------------------
/**
 * Paints current working area picture on the navigator component.
 *
 * @param g Graphics object.
 */
public void paint(Graphics g)
{
     Graphics2D gr2d = null;
     gr2d = (Graphics2D) g;
     // The background is filled white after clearing, so the image rendering in getImage also gets
     // a white background.
     gr2d.clearRect(0, 0, (int) getBounds().getWidth(), (int) getBounds().getHeight());
     gr2d.setPaint(Color.white);
     gr2d.fillRect(0, 0, (int) getBounds().getWidth(), (int) getBounds().getHeight());
     if (is__PaintedAsImage == false)
     {
          gr2d.setPaint(Color.black);
          gr2d.drawRect(0, 0, (int) getBounds().getWidth(), (int) getBounds().getHeight());
     }
     if (rect__Navigator != null && is__PaintedAsImage == false )
     {
          gr2d.setColor(DEFAULT_RECTANGLE_COLOR);
          gr2d.draw(rect__Navigator);
     }
     if (is__PaintedAsImage)
     {
          gr2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
     }
     gr2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
     // Hashtable enumeration order is not insertion order, so the overlap order of unselected
     // shapes is not fixed.
     Enumeration enum_Keys = hsh__AllComponents.keys();
     Object obj_Key = null;
     PaintedComponent struct = null;
     Shape shape = null;
     Line2D line = null;
     Rectangle shape_Bounds = null;
     double d_DeviationFromBoundsXMax = -1;
     double d_DeviationFromBoundsYMax = -1;
     double d_DeviationFromBoundsX = -1;
     double d_DeviationFromBoundsY = -1;
     PaintedComponent struct_Selected = null;
     while(enum_Keys.hasMoreElements())
     {
          obj_Key = enum_Keys.nextElement();
          struct = ((PaintedComponent) hsh__AllComponents.get(obj_Key));
          if ( struct == null)
          {
               continue;
          }
          if (struct_Selected == null && struct != null)
          {
               struct_Selected = (struct.isSelected()) ? struct : null;
          }
          if (struct.isShape())
          {
               shape = struct.getShape();
               shape_Bounds = shape.getBounds();
               d_DeviationFromBoundsX = ( shape_Bounds.getX() + shape_Bounds.getWidth() ) - getWidth();
               d_DeviationFromBoundsY = ( shape_Bounds.getY() + shape_Bounds.getHeight() ) - getHeight();
               if ( d_DeviationFromBoundsX > d_DeviationFromBoundsXMax)
               {
                    d_DeviationFromBoundsXMax = d_DeviationFromBoundsX;
               }
               if (d_DeviationFromBoundsY > d_DeviationFromBoundsYMax)
               {
                    d_DeviationFromBoundsYMax = d_DeviationFromBoundsY;
               }
               Color color = struct.getColor();
               if (GraphicBeanContainer.isBlocked())
               {
               }
               gr2d.setColor(color);
               gr2d.fill(shape);
               gr2d.setColor(Color.black);
               gr2d.draw(shape);
          }
          else
          {
               line = struct.getLine();
               gr2d.setColor(Color.black);
               gr2d.draw(line);
               if (struct.isDrawWithArrow())
               {
                    double d_LineAngle = struct.getLineAngle();
                    int I_QuadrantNumber = struct.getQuadrantNumber();
                    double d_EndX = line.getX2();
                    double d_EndY = line.getY2();
                    Point2D.Double point_3 = new Point2D.Double(d_EndX, d_EndY);
                    Point2D.Double point_1 = null;
                    Point2D.Double point_2 = null;
                    // The arrow base centre lies ARROW_HEIGHT back along the line from its end
                    // point, and its two corners lie ARROW_HALF_WIDTH to either side,
                    // perpendicular to the line. The angle is taken in 0..pi/2, so the quadrant
                    // number supplies the signs. Example: angle 0, quadrant 1, end (x, y) gives
                    // corners (x-4, y+2) and (x-4, y-2) with the tip at (x, y).
                    double d_Height_1 = ARROW_HEIGHT * Math.sin(d_LineAngle);
                    double d_Width_1 = ARROW_HEIGHT * Math.cos(d_LineAngle);
                    double d_Height_2 = ARROW_HALF_WIDTH * Math.cos(d_LineAngle);
                    double d_Width_2 = ARROW_HALF_WIDTH * Math.sin(d_LineAngle);
                    // Quadrants 1 to 4 choose which way the base is stepped back from the end
                    // point in screen coordinates, where y grows downward.
                    switch (I_QuadrantNumber)
                    {
                         case 1 :
                         {
                              point_1 = new Point2D.Double(d_EndX - d_Width_1 + d_Width_2, d_EndY + d_Height_1 + d_Height_2);
                              point_2 = new Point2D.Double(d_EndX - d_Width_1 - d_Width_2, d_EndY + d_Height_1 - d_Height_2);
                              break;
                         }
                         case 2 :
                         {
                              point_1 = new Point2D.Double(d_EndX + d_Width_1 - d_Width_2, d_EndY + d_Height_1 + d_Height_2);
                              point_2 = new Point2D.Double(d_EndX + d_Width_1 + d_Width_2, d_EndY + d_Height_1 - d_Height_2);
                              break;
                         }
                         case 3 :
                         {
                              point_1 = new Point2D.Double(d_EndX + d_Width_1 - d_Width_2, d_EndY - d_Height_1 - d_Height_2);
                              point_2 = new Point2D.Double(d_EndX + d_Width_1 + d_Width_2, d_EndY - d_Height_1 + d_Height_2);
                              break;
                         }
                         case 4 :
                         {
                              point_1 = new Point2D.Double(d_EndX - d_Width_1 + d_Width_2, d_EndY - d_Height_1 - d_Height_2);
                              point_2 = new Point2D.Double(d_EndX - d_Width_1 - d_Width_2, d_EndY - d_Height_1 + d_Height_2);
                              break;
                         }
                         default :
                         {
                              continue;
                         }
                    }
                    GeneralPath polygon = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
                    polygon.moveTo((float) point_1.getX(), (float) point_1.getY());//Primary angle.
                    polygon.lineTo((float) point_2.getX(), (float) point_2.getY());
                    polygon.lineTo((float) point_3.getX(), (float) point_3.getY());
                    polygon.closePath();
                    gr2d.fill(polygon);
               }
          }
     }
     // The selected shape is painted again after the loop so that it lies on top of the others,
     // with a 2 pixel outline. Only the first selected entry met in the enumeration is used. The
     // original stroke is restored afterwards so that later drawing on this Graphics is
     // unaffected.
     if (struct_Selected != null)
     {
          shape = struct_Selected.getShape();
          Color color = struct_Selected.getColor();
          gr2d.setColor(color);
          gr2d.fill(shape);
          gr2d.setColor(Color.black);
          Stroke old_Stroke = gr2d.getStroke();
          gr2d.setStroke(new BasicStroke( 2.0f));
          gr2d.draw(shape);
          gr2d.setStroke(old_Stroke);
     }
     // shapes out of bounds: shrink zoom so that they fit
     if ( d_DeviationFromBoundsXMax > 1 || d_DeviationFromBoundsYMax > 1)
     {
          double d_NewZoom;
          if (d_DeviationFromBoundsXMax > d_DeviationFromBoundsYMax)
          {
               // The shapes' right edge sits d_DeviationFromBoundsXMax pixels past the panel.
               // Dividing (overshoot + width) by the current zoom gives the workspace width that
               // must fit, and width divided by that gives the new zoom. Example: width 200, zoom
               // 0.5, overshoot 50 gives 200 / ((50 + 200) / 0.5) = 0.4.
               d_NewZoom = ((double)getWidth()) / (( d_DeviationFromBoundsXMax + (double)getWidth() ) / getZoom());
               f__Zoom = d_NewZoom;
          }
          else
          {
               d_NewZoom = ((double)getHeight()) / (( d_DeviationFromBoundsYMax + (double)getHeight() ) / getZoom());
               f__Zoom = d_NewZoom;
          }
          __resizeRectangle();
          // graphic_area must be set here, because the refit resizes the workspace.
          graphic_area.setPreferredSize(null);
          graphic_area.repaint();
     }
}
//------------------------------------------------------------------------------------------------------------
/**
 * Adds shape to painted components and repaints itself.
 *
 * @param _shape Shape to paint.
 * @param _color Color of shape.
 * @param _key Key that can be used in forming gif.
 * @param _selected If true then shape is painted as selected.
 */
public void addShape(Shape _shape, Color _color, String _key, boolean _selected)
{
     // While the container is blocked, adds and clears are ignored and the current picture stays.
     if (GraphicBeanContainer.isBlocked())
     {
          return;
     }
     // Keys are Hashtable keys, so a null key or a null shape entry throws NullPointerException.
     // Reusing a key replaces the earlier component.
     hsh__AllComponents.put(_key, new PaintedComponent(_shape, _color, _selected));
     repaint();
}
//------------------------------------------------------------------------------------------------------------
/**
 * Adds line to painted components and repaints itself.
 *
 * @param _line Line to paint.
 * @param _key Key that can be used in forming gif.
 * @param _angle Angle of line with x axis.  0 <= angle <= pi/2
 * @param _drawWithArrow If need arrow then true, otherwise false. Arrow is drawn in the end of line.
 * @param _quadrantNumber Quadrant number of line for corresponding arrow painting. If line should be vertical then must be 0.
 */
public void addLine(Line2D _line, String _key, double _angle, boolean _drawWithArrow, int _quadrantNumber)
{
     if (GraphicBeanContainer.isBlocked())
     {
          return;
     }
     // paint always draws lines in black, so no color is stored for them.
     hsh__AllComponents.put(_key, new PaintedComponent(_line, _angle, _drawWithArrow, _quadrantNumber, null));
     repaint();
}
//------------------------------------------------------------------------------------------------------------
/**
 * Deletes all painted elements.
 */
public void clearAll()
{
     if (GraphicBeanContainer.isBlocked())
     {
          return;
     }
     // A new table replaces the old one; nothing is repainted here.
     hsh__AllComponents = null;
     hsh__AllComponents = new Hashtable();
}
//------------------------------------------------------------------------------------------------------------
/**
 * Gets current zoom.
 *
 * @return Current zoom.
 */
public double getZoom()
{
     return f__Zoom;
}
//------------------------------------------------------------------------------------------------------------
/**
 * Updates setting of scroll bars in main JPanel.
 *
 * @param _rect Rectangle which defines new positions of setting.
 */
private void __updateScrollbarsPositions(Rectangle2D _rect)
{
     // This expects graphic_area to sit inside a viewport whose parent is a JScrollPane; any other
     // parent chain fails the cast.
     JScrollPane sp = (JScrollPane) graphic_area.getParent().getParent();
     JScrollBar sbx = sp.getHorizontalScrollBar();
     // The rectangle's position is mapped proportionally onto the scroll range, using integer
     // arithmetic. Example: x 50, maximum 1000, panel width 200 gives 50 * 1000 / 200 = 250.
     sbx.setValue(((int)_rect.getX() * sbx.getMaximum()) / getWidth());
     sbx.setValueIsAdjusting(true);
     JScrollBar sby = sp.getVerticalScrollBar();
     sby.setValue(((int)_rect.getY() * sby.getMaximum()) / getHeight());
     sby.setValueIsAdjusting(true);
}
//------------------------------------------------------------------------------------------------------------
/**
 * Moves navigator rectangle following mouse dragging.
 *
 * @param e MouseEvent instance.
 */
void mouseEvent_Dragged(MouseEvent e)
{
     if (is__RectangleDragged == true)
     {
          // Draft mode stays on for the whole drag and is switched off only in
          // mouseEvent_Released.
          graphic_area.setDraftMode(true);
          // The offset is measured from the last position seen by mouseEvent_Movement or by the
          // previous drag event. mouseEvent_Pressed does not record a position.
          int I_MouseDiffX = e.getX() - I__MouseX;
          int I_MouseDiffY = e.getY() - I__MouseY;
          double d_RectNewX = rect__Navigator.getX() + I_MouseDiffX;
          double d_RectNewY = rect__Navigator.getY() + I_MouseDiffY;
          if ( d_RectNewX < (0 - RECTANGLE_OFFSET_VALUE) )
          {
               d_RectNewX = 0;
          }
          if ( d_RectNewY < (0 - RECTANGLE_OFFSET_VALUE) )
          {
               d_RectNewY = 0;
          }
          if ( d_RectNewX + rect__Navigator.getWidth() > getWidth()+RECTANGLE_OFFSET_VALUE)
          {
               d_RectNewX = getWidth() - rect__Navigator.getWidth();
          }
          if (d_RectNewY + rect__Navigator.getHeight() > getHeight()+RECTANGLE_OFFSET_VALUE)
          {
               d_RectNewY = getHeight() - rect__Navigator.getHeight();
          }
          Rectangle2D.Double rect_NavigatorNew = new Rectangle2D.Double(d_RectNewX, d_RectNewY, rect__Navigator.getWidth(), rect__Navigator.getHeight());
          // The move is applied only while the whole rectangle stays within the panel widened by
          // RECTANGLE_OFFSET_VALUE on every side. Otherwise the rectangle stays put, but the mouse
          // anchor below still advances.
          if (rect_NavigatorNew.getX() >= (0 - RECTANGLE_OFFSET_VALUE) && rect_NavigatorNew.getY() >= (0 - RECTANGLE_OFFSET_VALUE) && (rect_NavigatorNew.getX()+rect_NavigatorNew.getWidth()) <= (getWidth()+RECTANGLE_OFFSET_VALUE) && (rect_NavigatorNew.getY()+rect_NavigatorNew.getHeight()) <= (getHeight()+RECTANGLE_OFFSET_VALUE) )
          {
               rect__Navigator = null;
               rect__Navigator = rect_NavigatorNew;
               __updateScrollbarsPositions(rect_NavigatorNew);
               // The workspace is repainted only when the rectangle's top-left is not in the
               // negative overhang.
               if (rect_NavigatorNew.getX() >= 0 && rect_NavigatorNew.getY() >= 0)
               {
                    graphic_area.repaint();
               }
               repaint();
          }
          I__MouseX = e.getX();
          I__MouseY = e.getY();
          // The drag ends itself when the pointer goes past the overhang on the left or top, or
          // past both the right and bottom edges at once.
          if (e.getX() < (0 - RECTANGLE_OFFSET_VALUE) || e.getY() < (0 - RECTANGLE_OFFSET_VALUE) || (e.getX() > (getWidth() + RECTANGLE_OFFSET_VALUE) && e.getY()> (getHeight() + RECTANGLE_OFFSET_VALUE) ) )
          {
               mouseEvent_Released();
          }
     }
}
//------------------------------------------------------------------------------------------------------------
/**
 * Paints the panel into an image and encodes it.
 *
 * @return byte[] array which describes bytes of JPEG image, or null on error.
 */
public byte[] getImage()
{
     final String FUNCTION_PREFIX = "save image as picture";
     // TYPE_INT_BGR has no alpha, so the white background fill in paint is what the image shows
     // behind the shapes.
     BufferedImage image = new BufferedImage(( int) getBounds().getWidth(), ( int) getBounds().getHeight(), BufferedImage.TYPE_INT_BGR);
     Graphics2D gr2d = (Graphics2D) image.getGraphics();
     // While this flag is set, paint leaves out the border and the navigator rectangle, so the
     // image shows only the diagram.
     is__PaintedAsImage = true;
     paint(gr2d);
     is__PaintedAsImage = false;

     try
     {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          JPEGImageEncoder enc = JPEGCodec.createJPEGEncoder(out);
          JPEGParam encode_param = new JPEGParam(3);
          encode_param.setWidth(image.getWidth());
          encode_param.setHeight(image.getHeight());
          float f_Quality = 0.75f;
          encode_param.setQuality(f_Quality, false);
          enc.setJPEGEncodeParam(encode_param);
          enc.encode(image);
          byte[] b_OutArr = out.toByteArray();
          return b_OutArr;
     }
     catch(IOException e)
     {
          logger.error(FUNCTION_PREFIX+" | IOException was caught while cgreate gif image:"+e.getMessage(), e);
     }
     // null is returned only when encoding throws an IOException.
     return null;
}
//------------------------------------------------------------------------------------------------------------
/**
 * Starts dragging if mouse is pressed inside navigator rectangle.
 *
 * @param e MouseEvent instance.
 */
void  mouseEvent_Pressed(MouseEvent e)
{
     // A drag starts only when the press falls inside the current rectangle; with no rectangle,
     // dragging does nothing.
     if (rect__Navigator != null && rect__Navigator.contains(e.getPoint()))
     {
          is__RectangleDragged = true;
     }
}
//------------------------------------------------------------------------------------------------------------
/**
 * Makes all steps that are needed for releasing mouse button event.
 */
void mouseEvent_Released()
{
     is__RectangleDragged = false;
     graphic_area.setDraftMode(false);
     graphic_area.repaint();
}
//------------------------------------------------------------------------------------------------------------
/**
 * Remembers current mouse position.
 *
 * @param e MouseEvent instance.
 */
void mouseEvent_Movement(MouseEvent e)
{
     // This keeps the reference point for the first drag delta.
     I__MouseX = e.getX();
     I__MouseY = e.getY();
}
//------------------------------------------------------------------------------------------------------------
/**
 * Centers navigator rectangle at clicked point, keeping it inside the panel.
 *
 * @param e MouseEvent instance.
 */
void mouseEvent_Clicked(MouseEvent e)
{
     double d_MouseX = e.getX();
     double d_MouseY = e.getY();
     if (rect__Navigator == null)
     {
          return;
     }
     double d_RectNewX = -1;
     double d_RectNewY = -1;
     // check right corner
     if ( (d_MouseX + (rect__Navigator.getWidth() / 2)) > getWidth()+RECTANGLE_OFFSET_VALUE)
     {
          d_RectNewX = getWidth() - rect__Navigator.getWidth();
     }
     // check left corner
     if ( (d_MouseX - (rect__Navigator.getWidth() / 2)) < (0 - RECTANGLE_OFFSET_VALUE) )
     {
          d_RectNewX = 0;
     }
     // check bottom corner
     if ( (d_MouseY + (rect__Navigator.getHeight() / 2)) > getHeight()+RECTANGLE_OFFSET_VALUE)
     {
          d_RectNewY = getHeight() - rect__Navigator.getHeight();
     }
     // check top corner
     if ( (d_MouseY - (rect__Navigator.getHeight() / 2)) < (0 - RECTANGLE_OFFSET_VALUE) )
     {
          d_RectNewY = 0;
     }
     if (d_RectNewX == -1)
     {
          d_RectNewX = d_MouseX - (rect__Navigator.getWidth() / 2);
     }
     if (d_RectNewY == -1)
     {
          d_RectNewY = d_MouseY - (rect__Navigator.getHeight() / 2);
     }
     Rectangle2D.Double rect_New = new Rectangle2D.Double(d_RectNewX, d_RectNewY, rect__Navigator.getWidth(), rect__Navigator.getHeight());
     rect__Navigator = null;
     rect__Navigator = rect_New;
     __updateScrollbarsPositions(rect_New);
     graphic_area.repaint();
     repaint();
}
//------------------------------------------------------------------------------------------------------------
/**
 * Gets workspace X-shift.
 *
 * @return X-shift.
 */
public double getWorspaceShiftX()
{
     // Always 0.
     return 0;
}
//------------------------------------------------------------------------------------------------------------
/**
 * Gets workspace Y-shift.
 *
 * @return Y-shift.
 */
public double getWorspaceShiftY()
{
     // Always 0.
     return 0;
}
//------------------------------------------------------------------------------------------------------------
/**
 * Moves navigator rectangle horizontally following the workspace horizontal scroll bar.
 *
 * @param e AdjustmentEvent of the horizontal scroll bar.
 */
public void event_WorkspaceAreaHorizontalSbAdjustmentWasOccur(AdjustmentEvent e)
{
     // This is the inverse of the mapping used when the navigator moves the scroll bars. Example:
     // value 250, panel width 200, maximum 1000 gives 50. The arithmetic is integer, so the result
     // is truncated before it is stored as a double.
     double d_RectangleAscent = (e.getValue() * getWidth()) / e.getAdjustable().getMaximum();
     if (rect__Navigator != null)
     {
          rect__Navigator = new Rectangle2D.Double(d_RectangleAscent, rect__Navigator.getY(), rect__Navigator.getWidth(), rect__Navigator.getHeight());
          graphic_area.repaint();
     }
}
//-----------------------------------------------------------------------------------------------------
/**
 * Moves navigator rectangle vertically following the workspace vertical scroll bar.
 *
 * @param e AdjustmentEvent of the vertical scroll bar.
 */
public void event_WorkspaceAreaVerticalSbAdjustmentWasOccur(AdjustmentEvent e)
{
     double d_RectangleAscent = (e.getValue() * getHeight()) / e.getAdjustable().getMaximum();
     if (rect__Navigator != null)
     {
          rect__Navigator = new Rectangle2D.Double(rect__Navigator.getX(), d_RectangleAscent, rect__Navigator.getWidth(), rect__Navigator.getHeight());
          graphic_area.repaint();
     }
}
//------------------------------------------------------------------------------------------------------------
public void setShapeSelectd(String key, boolean value)
{
     // An unknown key is ignored. The change shows only on the next paint.
     PaintedComponent component = (PaintedComponent) hsh__AllComponents.get(key);
     if (component != null)
     {
          component.setSelected(value);
     }
}
//=============================================================================================================
//=============================================================================================================
//=============================================================================================================
static Class classForName(String className)
{
     try
     {
          return Class.forName(className);
     }
     catch (ClassNotFoundException ex)
     {
          // A missing class is turned into an error, so it fails class initialization instead of
          // being handled.
          throw new NoClassDefFoundError(ex.getMessage());
     }
}
//=============================================================================================================
}
