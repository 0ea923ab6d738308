/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGCodec (Sun JPEG codec, removed from the JDK): hands
 * out the javax.imageio based JPEGImageEncoder.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec
{
    private JPEGCodec()
    {
    }

    public static JPEGImageEncoder createJPEGEncoder(OutputStream out)
    {
        return new JPEGImageEncoder(out);
    }
}
