/*
 * Holds two separate groups of timer settings, AMBP and PMRTS. Each group has a notify-initiator
 * flag, an optional notification list name, and days, hours and minutes kept as text; the AMBP
 * group also points at an action bean. getState writes a "root" element with "ambp" and "pmrts"
 * children and turns the action bean into an id through GraphicBeanContainer's save map. loadState
 * reads that shape back and resolves the id through the load map. Within each group, the time
 * children are written and read only while that group's flag method returns true.
 */
package com.garvitor.workflow.wfbuilder.model.entity.property.timer;

import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.property.IComponentProperty;

import org.jdom.Element;

public class TimerProperty implements IComponentProperty{
	
	private boolean	can__AMBP_NotifyInitiator;
	private AbstractActionBean bean__AMPBP_Action;
	private String  str__AMBP_NLName;
	/**
	 * Days, hours and minutes are stored as given and are never parsed or checked here.
	 */
	private String str__AMBP_Days;
	private String str__AMBP_Hours;
	private String str__AMBP_Min;
	
	private boolean	can__PMRTS_NotifyInitiator;
	private String str__PMRTS_NLName;
	private String str__PMRTS_Days;
	private String str__PMRTS_Hours;
	private String str__PMRTS_Min;
	
	private static final String SL__ELEMENT_ROOT = "root";
	
	private static final String SL__ELEMENT_AMBP = "ambp";
	private static final String SL__ELEMENT_PMRTS = "pmrts";
	private static final String SL__ATT_NOTUFY = "notify";
	private static final String SL__ATT_ACTION_ID = "action"; 
	private static final String SL__ATT_NOTIF_LIST_NAME = "nl_name"; 
	private static final String SL__ELEMENT_DAYS = "days";
	private static final String SL__ELEMENT_HOURS = "hours";
	private static final String SL__ELEMENT_MIN = "min";
	
	/**
	 * Both groups start empty, so both flag methods return false until a flag, list name or action
	 * is set.
	 */
	public TimerProperty(){
		can__AMBP_NotifyInitiator	= false;
		bean__AMPBP_Action		= null;
		str__AMBP_NLName		= null;
		str__AMBP_Days			= null;
		str__AMBP_Hours			= null;
		str__AMBP_Min			= null;
		
		can__PMRTS_NotifyInitiator	= false;
		str__PMRTS_NLName = null;
		str__PMRTS_Days			= null;
		str__PMRTS_Hours			= null;
		str__PMRTS_Min			= null;		
	}

	public void clearAll() {}

	public Element getState() {
		Element el_Root = new Element(SL__ELEMENT_ROOT);
		Element el_AMBP = new Element(SL__ELEMENT_AMBP);
		Element el_PMRTS = new Element(SL__ELEMENT_PMRTS);
		if(canAMBP_NotifyInitiator())
			el_AMBP.setAttribute(SL__ATT_NOTUFY, "on");
		if(getBeanAMPBP_Action() != null)
			el_AMBP.setAttribute(SL__ATT_ACTION_ID, (String) GraphicBeanContainer.getHshTmpSave().get(getBeanAMPBP_Action()));
		if(getAMBP_NLName() != null)
			el_AMBP.setAttribute(SL__ATT_NOTIF_LIST_NAME, getAMBP_NLName());
		// Time children follow only when something else in the group is set. For example, days "2"
		// with no notify flag, action or list name gives an empty "ambp" element, and the days are
		// not saved.
		if(getFlagAMBP()){
			Element el_Days = new Element(SL__ELEMENT_DAYS);
			el_Days.setText(getAMBP_Days());
			el_AMBP.addContent(el_Days);
			Element el_Hours = new Element(SL__ELEMENT_HOURS);
			el_Hours.setText(getAMBP_Hours());
			el_AMBP.addContent(el_Hours);
			Element el_Min = new Element(SL__ELEMENT_MIN);
			el_Min.setText(getAMBP_Min());
			el_AMBP.addContent(el_Min);
		}
		if(canPMRTS_NotifyInitiator())
			el_PMRTS.setAttribute(SL__ATT_NOTUFY, "on");
		if(getPMRTS_NLName() != null)
			el_PMRTS.setAttribute(SL__ATT_NOTIF_LIST_NAME, getPMRTS_NLName());		
		if(getFlagPMRTS()){
			Element el_Days = new Element(SL__ELEMENT_DAYS);
			el_Days.setText(getPMRTS_Days());
			el_PMRTS.addContent(el_Days);
			Element el_Hours = new Element(SL__ELEMENT_HOURS);
			el_Hours.setText(getPMRTS_Hours());
			el_PMRTS.addContent(el_Hours);
			Element el_Min = new Element(SL__ELEMENT_MIN);
			el_Min.setText(getPMRTS_Min());
			el_PMRTS.addContent(el_Min);
		}
		// Both children are added every time, even when empty, and loadState relies on finding
		// them.
		el_Root.addContent(el_AMBP);
		el_Root.addContent(el_PMRTS);
		return el_Root;
	}

	/**
	 * _config must contain both "ambp" and "pmrts" children, as getState writes them; if one is
	 * missing, the first call on it meets null. Flags and names are only ever set here, never
	 * reset, so values already on this instance survive when an attribute is absent. Always
	 * returns true.
	 */
	public boolean loadState(Element _config) {
		
	   	Element el_AMBP = _config.getChild(SL__ELEMENT_AMBP);
	   	Element el_PMRTS = _config.getChild(SL__ELEMENT_PMRTS);
	   	
	   	// The attributes must be read before getFlagAMBP, because the flag depends on them and
	   	// decides whether the time children are read.
	   	if(el_AMBP.getAttribute(SL__ATT_NOTUFY) != null)
	   		setAMBP_NotifyInitiator(true);
	   	if(el_AMBP.getAttribute(SL__ATT_ACTION_ID)!= null)
	   		setBeanAMPBP_Action((AbstractActionBean) GraphicBeanContainer.getHshTmpLoad().get(el_AMBP.getAttributeValue(SL__ATT_ACTION_ID)));
	   	if(el_AMBP.getAttribute(SL__ATT_NOTIF_LIST_NAME)!= null)
	   		setAMBP_NLName(el_AMBP.getAttributeValue(SL__ATT_NOTIF_LIST_NAME));
	   	// When the flag is true, the days, hours and min children must exist, or getText is called
	   	// on null.
	   	if(getFlagAMBP()){
			Element el_Days = el_AMBP.getChild(SL__ELEMENT_DAYS);
			setAMBP_Days(el_Days.getText());
			Element el_Hours = el_AMBP.getChild(SL__ELEMENT_HOURS);
			setAMBP_Hours(el_Hours.getText());
			Element el_Min = el_AMBP.getChild(SL__ELEMENT_MIN);
			setAMBP_Min(el_Min.getText());
		}
	   	if(el_PMRTS.getAttribute(SL__ATT_NOTUFY) != null)
	   		setPMRTS_NotifyInitiator(true);
	   	if(el_PMRTS.getAttribute(SL__ATT_NOTIF_LIST_NAME)!= null)
	   		setPMRTS_NLName(el_PMRTS.getAttributeValue(SL__ATT_NOTIF_LIST_NAME));
	   	if(getFlagPMRTS()){
	   		Element el_Days = el_PMRTS.getChild(SL__ELEMENT_DAYS);
	   		setPMRTS_Days(el_Days.getText());
	   		Element el_Hours = el_PMRTS.getChild(SL__ELEMENT_HOURS);
	   		setPMRTS_Hours(el_Hours.getText());
	   		Element el_Min = el_PMRTS.getChild(SL__ELEMENT_MIN);
	   		setPMRTS_Min(el_Min.getText());
	   	}
		return true;
	}

	public boolean isAvailableForThisBean() {
		return true;
	}

	public AbstractActionBean getBeanAMPBP_Action() {
		return bean__AMPBP_Action;
	}

	public void setBeanAMPBP_Action(AbstractActionBean bean__AMPBP_Action) {
		this.bean__AMPBP_Action = bean__AMPBP_Action;
	}

	public boolean canAMBP_NotifyInitiator() {
		return can__AMBP_NotifyInitiator;
	}

	public void setAMBP_NotifyInitiator(boolean can__AMBP_NotifyInitiator) {
		this.can__AMBP_NotifyInitiator = can__AMBP_NotifyInitiator;
	}
	
	public boolean canPMRTS_NotifyInitiator() {
		return can__PMRTS_NotifyInitiator;
	}

	public void setPMRTS_NotifyInitiator(boolean can__PMRTS_NotifyInitiator) {
		this.can__PMRTS_NotifyInitiator = can__PMRTS_NotifyInitiator;
	}

	public String getAMBP_Days() {
		return str__AMBP_Days;
	}

	public void setAMBP_Days(String str__AMBP_Days) {
		this.str__AMBP_Days = str__AMBP_Days;
	}

	public String getAMBP_Hours() {
		return str__AMBP_Hours;
	}

	public void setAMBP_Hours(String str__AMBP_Hours) {
		this.str__AMBP_Hours = str__AMBP_Hours;
	}

	public String getAMBP_Min() {
		return str__AMBP_Min;
	}

	public void setAMBP_Min(String str__AMBP_Min) {
		this.str__AMBP_Min = str__AMBP_Min;
	}
	
	public String getPMRTS_Days() {
		return str__PMRTS_Days;
	}

	public void setPMRTS_Days(String str__PMRTS_Days) {
		this.str__PMRTS_Days = str__PMRTS_Days;
	}

	public String getPMRTS_Hours() {
		return str__PMRTS_Hours;
	}

	public void setPMRTS_Hours(String str__PMRTS_Hours) {
		this.str__PMRTS_Hours = str__PMRTS_Hours;
	}

	public String getPMRTS_Min() {
		return str__PMRTS_Min;
	}

	public void setPMRTS_Min(String str__PMRTS_Min) {
		this.str__PMRTS_Min = str__PMRTS_Min;
	}
	
	/**
	 * True when the PMRTS notify flag is on or its list name is set.
	 */
	public boolean getFlagPMRTS(){
		return (canPMRTS_NotifyInitiator() || getPMRTS_NLName() != null);
	}
	
	/**
	 * True when the AMBP notify flag is on, an action is set or its list name is set; for example,
	 * setting only an action gives true.
	 */
	public boolean getFlagAMBP(){
		return (canAMBP_NotifyInitiator() || getBeanAMPBP_Action() != null || getAMBP_NLName() != null);
	}

	public String getAMBP_NLName() {
		return str__AMBP_NLName;
	}

	public void setAMBP_NLName(String str__AMPBP_NLName) {
		this.str__AMBP_NLName = str__AMPBP_NLName;
	}

	public String getPMRTS_NLName() {
		return str__PMRTS_NLName;
	}

	public void setPMRTS_NLName(String str__PMRTS_NLName) {
		this.str__PMRTS_NLName = str__PMRTS_NLName;
	}

}
