/*
 * Renderer that draws a bean as a rectangle with an image, shifted by the navigator's workspace
 * scroll offset, and mirrors its bounds as a zoomed rectangle on the navigator pane. It replaces
 * the inherited shape-list painting entirely: the background and image are drawn only in
 * anti-aliasing mode, while the outline is always drawn.
 */
package com.garvitor.workflow.wfbuilder.view.entity;

import com.garvitor.workflow.wfbuilder.Controls.NavigatorPane;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

public class IconRenderer extends AbstractBeanRenderer {

    private Image image;
    private int I__ImageX;
    private int I__ImageY;

    public IconRenderer() {
        color__Outline = DEFAULT__OUTLINE_COLOR;
    }

    /**
     * Scales position and size by the navigator zoom and keys the shape by this renderer's hash
     * code; bounds (200,80,100,40) at zoom 0.5 become (100,40,50,20).
     */
    public void addShapeToNavigator() {
        NavigatorPane navigator = GraphicBeanContainer.getNavigator();
        double d_NavigatorZoom = navigator.getZoom();

        Shape shape_Zoomed = new Rectangle2D.Double(this.getX() *
            d_NavigatorZoom,
            this.getY() * d_NavigatorZoom,
            this.getWidth() *
            d_NavigatorZoom,
            this.getHeight() *
            d_NavigatorZoom);
        navigator.addShape(shape_Zoomed, this.color__Background,
                           String.valueOf(hashCode()), false);

    }

    public void updateShapeOnNavigator() {
    }

    public void paint(Graphics _g) {
        NavigatorPane navigator = GraphicBeanContainer.getNavigator();
        Graphics2D g = (Graphics2D) _g;
        Rectangle rect_Bounds = this.getBounds();
        // shift bounds by the current workspace scroll position
        rect_Bounds.setLocation( (int) (rect_Bounds.getX() -
                                        navigator.getWorspaceShiftX()),
                                (int) (rect_Bounds.getY() -
                                       navigator.getWorspaceShiftY()));
        // The background fill and image are drawn only when the container reports anti-aliasing
        // mode; otherwise only the outline appears.
        if (GraphicBeanContainer.getAntiAliasingMode()) {
            g.setColor(this.color__Background);
            g.fill(rect_Bounds);
            // The image offset from setImage is added to the renderer position and then shifted by
            // the same scroll amount as the bounds.
            g.drawImage(image, (int) (this.getX() + I__ImageX -
                                      navigator.getWorspaceShiftX()),
                        (int) (this.getY() + I__ImageY -
                               navigator.getWorspaceShiftY()),
                        null);

        }
        g.setColor(color__Outline);
        if (is__Selected) {
            Stroke st_Old = g.getStroke();
            g.setStroke(new BasicStroke(I_LineSelectedSize));
            g.draw(rect_Bounds);
            g.setStroke(st_Old);

        }
        else {
            g.draw(rect_Bounds);
        }

        // Each paint passes the zoomed shape to the navigator again under the same hash-code key.
        addShapeToNavigator();

    }

    /**
     * x and y are offsets of the image inside the renderer, not canvas coordinates.
     */
    public void setImage(Image image, int x, int y) {
        this.image = image;

        I__ImageX = x;
        I__ImageY = y;

    }

}
