/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder (Sun JPEG codec, removed from the JDK):
 * writes the image as JPEG through javax.imageio with the quality of the param set.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * A class here, though Sun's codec declares JPEGImageEncoder an interface; only the param's
 * quality is used, not forceBaseline.
 */
public class JPEGImageEncoder
{
    private OutputStream out;
    private JPEGEncodeParam param = null;

    JPEGImageEncoder(OutputStream out)
    {
        this.out = out;
    }

    public void setJPEGEncodeParam(JPEGEncodeParam param)
    {
        this.param = param;
    }

    public void encode(BufferedImage image) throws IOException
    {
        ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam writeParam = writer.getDefaultWriteParam();
        if (param != null)
        {
            writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            writeParam.setCompressionQuality(param.getQuality());
        }
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try
        {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(image, null, null), writeParam);
        }
        finally
        {
            writer.dispose();
            ios.close();
        }
    }
}
