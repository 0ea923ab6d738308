/*
 * A static registry for application-wide UI objects: the image accessor, the applet size and the
 * layered pane. Setters store them, and other code reads them later; for example,
 * SwingUtils.centerFrame reads the applet size. Every getter returns null until its setter has
 * run.
 */
package com.garvitor.workflow.wfbuilder.Utils;

import com.garvitor.workflow.wfbuilder.model.container.ImageAccessor;

import java.awt.Dimension;

import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;

public class SystemUtils 
{
    private static ImageAccessor imageAccessor = null;
    private static Dimension appletDimension = null;
    private static JLayeredPane layeredPane = null;
    
    private SystemUtils() {
    }
    
    public static JLayeredPane getLayeredPane() 
    {
        return layeredPane;
    }

    public static void setLayeredPane(JLayeredPane layeredPane) 
    {
        SystemUtils.layeredPane = layeredPane;
    }
    
    public static void showInternalFrame(JInternalFrame propertiesFrame)
    {
        // setLayeredPane must have been called first. Position 0 puts the frame in front of the
        // other frames in its layer before it is shown.
        layeredPane.add(propertiesFrame);
        layeredPane.setPosition(propertiesFrame, 0);
        propertiesFrame.show();
    }

    public static ImageAccessor getImageAccessor()
    {
        return imageAccessor;
    }

    public static void setImageAccessor(ImageAccessor imageAccessor)
    {
        SystemUtils.imageAccessor = imageAccessor;
    }

    public static Dimension getAppletDimension()
    {
        return appletDimension;
    }

    public static void setAppletDimension(Dimension appletDimension)
    {
        SystemUtils.appletDimension = appletDimension;
    }
    
    public static void setAppletDimension(int width, int height)
    {
        // A convenience overload that wraps the two ints in a new Dimension.
        setAppletDimension(new Dimension(width, height));
    }
}
