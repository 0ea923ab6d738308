/*
 * A 1000x800 frame that shows the text collected in a shared StringWriter. The text area starts
 * with the writer's contents at construction time. Update Debug Info re-reads the writer and Close
 * disposes the frame. Components sit at fixed coordinates in a null-layout panel, with the text
 * area scrolling inside a BorderLayout panel.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DebugFrame extends JFrame{

    private JPanel pane__Main;
    private JPanel pane__Debug;
    private JScrollPane sp__Debug;
    private JTextArea tarea__Debug;
    JButton butt__Close;
    JButton butt__Update;
    /**
     * Shared writer that other code appends to; the frame only reads it.
     */
    StringWriter writer;


    public DebugFrame(StringWriter _writer){

        writer = _writer;
        pane__Main = new JPanel(null);
        // The buttons at y = 690 and the 650-pixel debug panel are placed to fit these fixed
        // bounds.
        setBounds(0, 0, 1000, 800);
        getContentPane().add(pane__Main);
        butt__Close = new JButton("Close");
        butt__Close.addActionListener(new actionAdapter__CloseFrame(this));
        butt__Close.setBounds(300, 690, 100, 30);
        butt__Update = new JButton("Update Debug Info");
        butt__Update.addActionListener(new actionAdapter__Update(this));
        butt__Update.setBounds(600, 690, 200, 30);
        pane__Main.add(butt__Close);
        pane__Main.add(butt__Update);
        pane__Debug = new JPanel(new BorderLayout());
        sp__Debug = new JScrollPane();
        tarea__Debug = new JTextArea(writer.toString());
        sp__Debug.getViewport().add(tarea__Debug);
        pane__Debug.add(sp__Debug);
        pane__Debug.setBounds(5, 5, 980, 650);
        pane__Main.add(pane__Debug);
    }


    void doCloseFrame(){

        dispose();
    }

    void doUpdateInformation(){

        // Replaces the text with a fresh snapshot of everything written so far.
        tarea__Debug.setText(writer.toString());
    }

    /**
     * Holds the frame explicitly and forwards the click to doCloseFrame.
     */
    class actionAdapter__CloseFrame
            implements ActionListener{
            DebugFrame frame;

        public actionAdapter__CloseFrame(DebugFrame frame){

            this.frame = frame;
        }

        public void actionPerformed(ActionEvent e){

            frame.doCloseFrame();
        }


    }

    class actionAdapter__Update
            implements ActionListener{
            DebugFrame frame;

        public actionAdapter__Update(DebugFrame frame){

            this.frame = frame;
        }

        public void actionPerformed(ActionEvent e){

            frame.doUpdateInformation();
        }
    }

}
