/*
 * Holds JPEG encoding settings, a color id, width, height and quality, set through plain setters
 * and read back through getQuality.
 */
package com.garvitor.workflow.wfbuilder;

import com.sun.image.codec.jpeg.JPEGEncodeParam;

/**
 * JPEG encoding parameters of the workspace and navigator pictures: size and quality (0..1).
 */
public class JPEGParam implements JPEGEncodeParam
{
    private int colorId;
    private int width;
    private int height;
    /**
     * Default quality when setQuality is never called.
     */
    private float quality = 0.75f;

    public JPEGParam(int colorId)
    {
        this.colorId = colorId;
    }

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    /**
     * Only the quality is kept.
     */
    public void setQuality(float quality, boolean forceBaseline)
    {
        this.quality = quality;
    }

    public float getQuality()
    {
        return quality;
    }
}
