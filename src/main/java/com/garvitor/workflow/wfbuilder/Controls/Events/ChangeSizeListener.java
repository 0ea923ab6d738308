/*
 * Receives ChangeSizeEvent notifications through its single changeSize callback.
 */
package com.garvitor.workflow.wfbuilder.Controls.Events;

import java.util.EventListener;

public interface ChangeSizeListener
  extends EventListener
{
  public void changeSize(ChangeSizeEvent _evt);


}
