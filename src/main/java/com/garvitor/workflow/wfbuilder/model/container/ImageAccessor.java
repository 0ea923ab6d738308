/*
 * Loads images and icons for the builder user interface by passing every call on to the
 * BuilderApplet given to the constructor. getImage and getIcon forward a path and name chosen by
 * the caller. The other methods are fixed shortcuts that pair BuilderApplet.IMAGE_PATH_TOOLBAR
 * with one particular gif file name. Apart from that applet reference the class keeps no state, so
 * what each method returns depends entirely on the applet's loading.
 */
package com.garvitor.workflow.wfbuilder.model.container;

import com.garvitor.workflow.wfbuilder.BuilderApplet;

import java.awt.Image;

import javax.swing.Icon;

/**
 * This class loads picture for present to user.
 * This class uses for loading the same building functions as {@link BuilderApplet}.
 * 
 */

public class ImageAccessor
{
    /**
     * Every method dereferences this field. Constructing with null makes each later call throw
     * NullPointerException.
     */
    private BuilderApplet builder;
    
    public ImageAccessor(BuilderApplet builder)
    {
        this.builder=builder;
    }
    
    /**
     * Loads picture.
     * 
     * @see BuilderApplet#getImage(String, String)
     * @param path
     *            path to image file
     * @param name
     *            name of image file
     * @return requested image
     */
    public Image getImage(String path, String name)
    {
        return builder.getImage(path, name);
    }
    /**
     * This works like getImage but calls the applet's icon loader instead, returning an Icon for
     * Swing components.
     */
    public Icon getIcon(String path, String name)
    {
        return builder.getIcon(path, name);
    }
    
    public Image getImageLink()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "question.gif");
    }

    public Image getImageLoopAction()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "workflow_loop.gif");
    }

    public Image getImageSpltNode()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "workflow_split.gif");
    }

    public Image getImageFinishedAction()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "workflow_finish.gif");
    }

    /**
     * Despite its name, this returns an Image, not an Icon, because it calls getImage.
     */
    public Image getIconDelete()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "delete.gif");
    }
    /**
     * This uses the same file as getImage_OwnerSelectedAtStart but returns it as an Icon through
     * getIcon.
     */
    public Icon getIconOwner()
    {
        return builder.getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR, "user_select.gif");
    }
    public Image getImageGroup()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "group.gif");
    }

    public Image getImageRole()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "role.gif");
    }

    public Image getImageUser()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "user.gif");
    }
    public Image getImage_OwnerSelectedAtStart()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "user_select.gif");
    }
    public Image getImage_AMBP()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "clock.gif");
    }
    public Image getImage_PMRTS()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "calendar.gif");
    }
    public Image getImage_Notification()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "notify.gif");
    }
    public Image getImageJoinedAction()
    {
        return builder.getImage(BuilderApplet.IMAGE_PATH_TOOLBAR, "workflow_join_plus.gif");
    }
    
}//end of class ImageAccessor
