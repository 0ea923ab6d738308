/*
 * Serializable record of one trigger firing, holding the step or finish it concerns, its display
 * name, the firing time in milliseconds and a pool id built by the caller. The int constants give
 * the values used for beanMode and TriggerMode.
 */
package com.garvitor.workflow.wfserver.libs.utils.triggers;

import java.io.Serializable;

public class TriggerSystemMessageBean implements Serializable
{
  public static final int BEAN_MODE_STEP  = 0;
  public static final int BEAN_MODE_FINISH = 1;
  public static final int TRIGGER_MODE_AMBP = 0;
  public static final int TRIGGER_MODE_PMRTS = 1;
  private String beanId = null;
  private int beanMode = -1; //0 - step; 1- finish
  /**
   * Stays -1 until setTime is called; the trigger stores System.currentTimeMillis() here.
   */
  private long time = -1l;
  private String BeanName = null;
  private int TriggerMode = -1; //0 - ambp 1 - pmrts
  /**
   * Concatenation of entry id, trigger mode, bean mode and bean id, for example "42107"; the bean
   * itself never builds or checks it.
   */
  private String str_UniqTriggerPoolId = null;

  public String getBeanId()
  {
    return beanId;
  }

  public void setBeanId(String beanId)
  {
    this.beanId = beanId;
  }

  public int getBeanMode()
  {
    return beanMode;
  }

  public void setBeanMode(int beanMode)
  {
    this.beanMode = beanMode;
  }

  public String getBeanName()
  {
    return BeanName;
  }

  public void setBeanName(String beanName)
  {
    BeanName = beanName;
  }

  public long getTime()
  {
    return time;
  }

  public void setTime(long time)
  {
    this.time = time;
  }

  public int getTriggerMode()
  {
    return TriggerMode;
  }

  public void setTriggerMode(int triggerMode)
  {
    TriggerMode = triggerMode;
  }

  public String getUniqTriggerPoolId()
  {
    return str_UniqTriggerPoolId;
  }

  public void setUniqTriggerPoolId(String str_UniqTriggerPoolId)
  {
    this.str_UniqTriggerPoolId = str_UniqTriggerPoolId;
  }
}
