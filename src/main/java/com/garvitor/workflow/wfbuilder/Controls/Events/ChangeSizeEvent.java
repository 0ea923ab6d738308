/*
 * Carries a component's new height and whether a panel was expanded to ChangeSizeListener
 * receivers; the one-argument constructor leaves the height 0 and the flag false.
 */
package com.garvitor.workflow.wfbuilder.Controls.Events;

import java.util.EventObject;

public class ChangeSizeEvent
  extends EventObject
{
  private boolean is_PanelExpand;
  private int I__NewHeight;

  public ChangeSizeEvent(Object source)
  {
    super(source);
  }

  public ChangeSizeEvent(Object source,
                         int i__NewHeight,
                         boolean is_PanelExpand)
  {
    super(source);
    this.I__NewHeight = i__NewHeight;
    this.is_PanelExpand = is_PanelExpand;
  }

  public boolean isPanelExpand()
  {
    return is_PanelExpand;
  }

  public int getNewHeight()
  {
    return I__NewHeight;
  }

}
