package com.garvitor.workflow.wfbuilder;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Example host of the builder applet, doing what a browser's applet viewer does: a frame, the
 * applet parameters given on the command line as name=value, then init() and start().
 */
public class BuilderAppletHost implements AppletStub
{
    private Map map__Parameters = new Hashtable();

    public static void main(String[] args) throws Exception
    {
        show(new BuilderApplet(), args).setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * The applet is laid out at its size before init(), as on a page.
     */
    public static JFrame show(final Applet _applet, String[] _parameters) throws Exception
    {
        final BuilderAppletHost host = new BuilderAppletHost();
        for (int i = 0; i < _parameters.length; i++)
        {
            int I_Equals = _parameters[i].indexOf('=');
            if (I_Equals < 0) continue;
            host.map__Parameters.put(_parameters[i].substring(0, I_Equals), _parameters[i].substring(I_Equals + 1));
        }
        final JFrame frame = new JFrame("Workflow Builder");
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                _applet.setStub(host);
                frame.getContentPane().add(_applet);
                frame.setSize(1000, 740);
                frame.setVisible(true);
                _applet.init();
                _applet.start();
                frame.validate();
            }
        });
        return frame;
    }

    public String getParameter(String _name)
    {
        return (String) map__Parameters.get(_name);
    }

    public boolean isActive()
    {
        return true;
    }

    public URL getDocumentBase()
    {
        return null;
    }

    public URL getCodeBase()
    {
        return null;
    }

    public AppletContext getAppletContext()
    {
        return null;
    }

    public void appletResize(int _width, int _height)
    {
    }
}
