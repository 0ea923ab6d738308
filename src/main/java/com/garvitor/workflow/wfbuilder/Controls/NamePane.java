/*
 * Panel that edits a bean's label with a text field and a two-button toolbar (Cancel, Ok), all
 * disabled until setNameValue binds a bean. Ok and Enter reject some one-character names, cut the
 * text to 64 characters and write it to the bound bean's label; Cancel and Escape restore the
 * bean's current label. After each key release, the field's document is passed to
 * WorkWithTextElementService.removeSpecialSymbols. initialize must run once after the panel has
 * been sized, because the layout reads getWidth and getHeight.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.DrasaVio.InternalLogger;
import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * Панель редактирования имени процесса с OK, Cancel
 */
public class NamePane extends JPanel implements KeyListener {
     /**
      * Receives this panel as its key listener, so keyPressed and keyReleased see every keystroke
      * typed into the name.
      */
     private JTextField tf__Name = new JTextField();
     private JButton butt__Ok = new JButton();
     private JButton butt__Cancel = new JButton();
     /**
      * Used for toolbar icons and for repainting after a label change.
      */
     private BuilderApplet builder;

     private InternalLogger logger = (InternalLogger)
         WorkflowLogFactory.getExtendLog(NamePane.class);

     private JToolBar toolbar = new JToolBar();
     /**
      * The bean whose label is edited; null means nothing is bound, and Ok then does nothing.
      */
     private GenericGraphicBean bean = null;

     public NamePane() {
     }

     /**
      * Always returns true, even when icons cannot be loaded; a missing icon is only logged and
      * the button keeps its tooltip.
      */
     public boolean initialize(BuilderApplet _builder) {
        final String FUNCTION_PREFIX = "initializetion";

        this.builder = _builder;

        butt__Ok.setToolTipText("Ok");
        butt__Cancel.setToolTipText("Cancel");

     this.setLayout(null);

     //Добавление на тулбар кнопок ОК и Cancel для обработки имени процесса
     toolbar.setLocation(0,0);
     toolbar.setFloatable(false);
     toolbar.setBorderPainted(false);
     toolbar.add(butt__Cancel);
     toolbar.add(butt__Ok);
     // The toolbar is 60 wide, and the field starts right after it with width getWidth() - 500.
     // Example: a panel 800 wide gives a field at x 60 that is 300 wide.
     toolbar.setSize(60, getHeight());

     // Поле tf__Name располагается справа от тулбара
     tf__Name.setBounds(toolbar.getX() + toolbar.getWidth(), 6, getWidth() -
                         380 - 60 - toolbar.getX() - toolbar.getWidth(), 18);

     this.add(toolbar);

     this.add(tf__Name);

     Icon icon_Ok = builder.getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR, "ok.gif");

     if (icon_Ok != null) {
       butt__Ok.setIcon(icon_Ok);
     }
     else {
       logger.error(FUNCTION_PREFIX + " | Can't create icon:" + BuilderApplet.IMAGE_PATH_TOOLBAR + "ok.gif");
     }

     Icon icon_Cancel = builder.getIcon(BuilderApplet.IMAGE_PATH_TOOLBAR, "cancel.gif");

     if (icon_Cancel != null) {
       butt__Cancel.setIcon(icon_Cancel);
     }
     else {
       logger.error(FUNCTION_PREFIX + " | Can't create icon:" + BuilderApplet.IMAGE_PATH_TOOLBAR + "cancel.gif");
     }

     tf__Name.addKeyListener(this);
     butt__Ok.addActionListener(new NamePane.action_OK_adapter(this));
     butt__Cancel.addActionListener(new NamePane.action_Cancel_adapter(this));
     // All three controls stay disabled until setNameValue is called with non-null text.
     butt__Ok.setEnabled(false);
     butt__Cancel.setEnabled(false);
     tf__Name.setEnabled(false);

     return true;
     }

     //Установка имени процесса
     public void setNameValue(String _newText, GenericGraphicBean _bean) {
         // Null text acts as an unbind and leaves the panel in the same state as reset; any
         // non-null text, even empty, enables editing.
         if (_newText == null) {
             tf__Name.setText("");
             tf__Name.setEnabled(false);
             butt__Ok.setEnabled(false);
             butt__Cancel.setEnabled(false);
             bean = null;
         }
         else {
             tf__Name.setEnabled(true);
             tf__Name.setText(_newText);
             butt__Ok.setEnabled(true);
             butt__Cancel.setEnabled(true);
             bean = _bean;
         }
     }

     //Очищение текста в tf
     public void reset() {
         // Also unbinds the bean, so a later Ok press is ignored.
         tf__Name.setText("");
         tf__Name.setEnabled(false);
         butt__Ok.setEnabled(false);
         butt__Cancel.setEnabled(false);
         bean = null;
     }

     //Обработка ОК:
     //Проверяем на символы сравнения, слэш, скобки и тп
     void event_OkPressed() {

         // Empty text is ignored, and a single character from the set " ( ) \ / > < [ ] { } is
         // rejected, leaving the label unchanged. Longer names containing these characters pass,
         // so "(" is refused but "(a" is accepted.
         if (bean != null) {
           String str_Name = tf__Name.getText();

           if (str_Name.length() == 0) {
               return;
           }

           if (str_Name.length() == 1) {

               if (str_Name.equals("\"")) {
                   return;
               }

               if (str_Name.equals("(")) {
                   return;
               }

               if (str_Name.equals(")")) {
                   return;
               }

               if (str_Name.equals("\\")) {
                   return;
               }

               if (str_Name.equals("/")) {
                   return;
               }

               if (str_Name.equals(">")) {
                   return;
               }

               if (str_Name.equals("<")) {
                   return;
               }
               //Проверяем 1 один символ = скобка
               if (str_Name.equals("[")) {
                   return;
               }

               if (str_Name.equals("]")) {
                   return;
               }

               if (str_Name.equals("{")) {
                   return;
               }

               if (str_Name.equals("}")) {
                   return;
               }

           }

           //Длина имени процесса не бдлжна быть больше 64
           if (str_Name.length() > 64) {
               // Cuts to the first 64 characters, so a 70-character name is stored as its first
               // 64; the label never exceeds this length.
               str_Name = str_Name.substring(0, 64);
           }

           //Если все нормально,заносим полученное и проверенное имя процесса в модель
           bean.setLabel(str_Name);

           //Перерисуем пространство применения
           builder.repaint();

         }

     }

     //Обработчик нажатия кнопки Cancel
     void event_CancelPressed() {
       // Only the text field is reset; the bean keeps its label and stays bound.
       String beanLabel;
       //Восстанавливаем текст из имени бина, либо пустой, если бина нет
       if (bean == null) {
         beanLabel = "";
       }
       else {
         beanLabel = bean.getLabel();
       }
       tf__Name.setText(beanLabel);
     }

     public void keyTyped(KeyEvent e) {
     }

     //Обработчик ввода с клавы
     public void keyPressed(KeyEvent e) {

         //Если длина имени процесса больше 64 - обрезаем
         if (tf__Name.getText().length() > 64) {
             // Cuts the field to 64 characters before handling Enter or Escape.
             String str_Text = tf__Name.getText();
             str_Text = str_Text.substring(0, 64);
             tf__Name.setText(str_Text);
         }

         //На нажатие Enter - OK на Esc - Cancel
         switch (e.getKeyCode()) {
             // Enter applies the name the same way the Ok button does, and Escape matches Cancel;
             // other keys need no handling here.
             case KeyEvent.VK_ENTER:
                 event_OkPressed();
                 break;

             case KeyEvent.VK_ESCAPE:
                 event_CancelPressed();
                 break;

             default:
         }

     }

     /**
      * Removes one '<', then one '>', then one '&' per pass, restarting the checks after each
      * removal, until none remain. Example: "a<b>&c" becomes "ab>&c", then "ab&c", then "abc".
      */
     private String removeSpecialSymbols(String _input) {
         boolean is_AnySpecialSimbols = true;

         String str_Dubl;
         int I_Start;

         while (is_AnySpecialSimbols) {

             if (_input.indexOf('<') != -1) {
                 I_Start = _input.indexOf('<');
                 str_Dubl = _input;
                 _input = _input.substring(0, I_Start) + ((I_Start < (str_Dubl.length() - 1)) ? str_Dubl.
                         substring(I_Start + 1) : "");
             } else if (_input.indexOf('>') != -1) {
                 I_Start = _input.indexOf('>');
                 str_Dubl = _input;
                 _input = _input.substring(0, I_Start) + ((I_Start < (str_Dubl.length() - 1)) ? str_Dubl.
                         substring(I_Start + 1) : "");

             } else if (_input.indexOf('&') != -1) {
                 I_Start = _input.indexOf('&');
                 str_Dubl = _input;
                 _input = _input.substring(0, I_Start) + ((I_Start < (str_Dubl.length() - 1)) ? str_Dubl.
                         substring(I_Start + 1) : "");
             } else {
                 is_AnySpecialSimbols = false;
             }
         }

         return _input;
     }

     /**
      * Processing event when key stroke was released
      *
      * @param e Key event
      */
     public void keyReleased(KeyEvent e) {
         // Runs after every key release, so the field's document is processed on each keystroke,
         // not only when Ok is pressed.
         WorkWithTextElementService.removeSpecialSymbols(tf__Name.getDocument());
     }

     /*Обработчик нажатия кнопки Ок*/
     class action_OK_adapter implements ActionListener {
         /**
          * Both adapters only forward button clicks to the panel's handlers, so the buttons and
          * the Enter and Escape keys share the same code path.
          */
         NamePane name_pane;

         public action_OK_adapter(NamePane name_pane) {
             this.name_pane = name_pane;
         }

         public void actionPerformed(ActionEvent e) {
             name_pane.event_OkPressed();
         }
     }

     /*Обработчик нажатия кнопки Cancel*/
     class action_Cancel_adapter implements ActionListener {
         NamePane name_pane;

         public action_Cancel_adapter(NamePane name_pane) {
             this.name_pane = name_pane;
         }

         public void actionPerformed(ActionEvent e) {
             name_pane.event_CancelPressed();
         }
     }

}
