/*
 * Base internal frame for editing the properties of one bean in a workspace. The constructor adds
 * Ok and Cancel, sets the title, takes its size from the subclass, installs an optional text
 * banner and centers the frame. getStartY gives the first free y below the banner, and
 * alignButtonsAndPack places the buttons at the given y and fits the height to them. Ok runs
 * validateEntry, and only when that succeeds does it call updateBeanModel and dispose; Cancel
 * disposes without saving.
 */
package com.garvitor.workflow.wfbuilder.Controls;

import com.garvitor.workflow.wfbuilder.Controls.utils.SwingUtils;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.DataModel;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JTextArea;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public abstract class AbstractPropertiesFrame extends JInternalFrame {
	private boolean	isTitleStylePrefixed	=	true;
	
	private GraphicBeanContainer workspaceArea;
	private GenericGraphicBean bean;
	
	private JButton		btnOk			=	new JButton("Ok");
	private JButton		btnCancel		=	new JButton("Cancel");
	
	public	static	final	int	INDENT_FROM_RIGH_BORDER	=	14;
	
	protected static final int INDENT_WIDTH = 10;
	protected static final int GAP_BETWEEN_CONFIRMATION_BUTTONS = 20;
	protected static final int INDENT_FROM_BOTTOM = 10;	
	
	/**
	 * Stays 0 when getBannerText returns null; otherwise it holds the y just below the banner.
	 */
	private int startY = 0;
	
	private	JTextArea		textAreaBanner = null;
	

	/**
	 * The abstract getFrameTitle, getInitialSize and getBannerText are called from this
	 * constructor, so they run before subclass field initializers and must not depend on subclass
	 * fields.
	 */
	public AbstractPropertiesFrame(GraphicBeanContainer workspaceArea, GenericGraphicBean bean) {
		super();
		
		this.workspaceArea	=	workspaceArea;
		this.bean			=	bean;
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		

				
		btnOk.setSize(70, 30);
		btnOk.addActionListener
		(
                new	ActionListener()
				{
					public void actionPerformed(ActionEvent e) 
					{
						// A failed validation leaves the frame open and the bean untouched.
						boolean isValidationOk = validateEntry();
						
						//	VALIDATION	ok	?
						if (isValidationOk)
						{
  				        	updateBeanModel();
  				        	dispose();
						};	
					}
				}							
		
		);
		
		
		btnCancel.setSize(70, 30);
		btnCancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
	}});
						
		Container contentPane = getContentPane();
		
		contentPane.add(btnOk);
		contentPane.add(btnCancel);


		// With a null bean the title is the frame title alone, because setTitleWithBean would
		// dereference the bean.
		if (this.bean != null) {
			setTitleWithBean();
		} else {
			final String frameTitle = getFrameTitle();
			this.setTitle(frameTitle);
		}
		
		// The size must be set before installBanner, because getBannerWidth reads getWidth; a
		// frame 300 wide gets a banner 280 wide.
		Dimension initialSize = getInitialSize();
		this.setSize(initialSize);
		
		installBanner();

		// Centering comes last so it uses the final initial size.
		centerFrame();
				
	}
	
	
	private	void	installBanner()
	{
		String bannerText	=	getBannerText();
		
		if (bannerText	!=	null)
		{
			int	bannerWidth = getBannerWidth();
			
			textAreaBanner =	SwingUtils.createTextAreaBanner(bannerText,	bannerWidth);
			
			Point	bannerLocation = getBannerLocation();

			textAreaBanner.setLocation(bannerLocation);
			
			// For a banner at y 10 that is 40 high, startY becomes 50.
			startY	=	textAreaBanner.getY()	+	textAreaBanner.getHeight();
			
			this.getContentPane().add(textAreaBanner);
		}
	}			
	
	protected	abstract	void	updateBeanModel();
	protected	abstract	boolean	validateEntry();
	
	public	JTextArea	getTextAreaBanner()	{	return	textAreaBanner;	}
	
	protected	int	getStartY()	{	return	startY;	}
	
	protected	final	void	setTitleWithBean()
	{
		String	title		=	getFrameTitle();
		String	beanLabel	=	bean.getLabel();
		
		String	titleString;
		
		// With a frame title of "Step " and a bean label of "A", the prefixed style gives "Step A"
		// and the postfixed style gives "AStep ".
		if (isTitleStylePrefixed)
		{
			titleString	=	title	+	beanLabel;
		}	
		else
			//	"postfixed" style
			titleString	=	beanLabel	+	title;
				
		// Pads the title with one space on each side.
		this.setTitle(" "	+	titleString	+	" "	);
	}
	
	protected	final	void	setTitleStylePrefixed(boolean titleStylePrefixed)
	{
		this.isTitleStylePrefixed	=	titleStylePrefixed;
	}
	
	protected void centerFrame()
	{
		SwingUtils.centerFrame(this);
	}
	
	public GraphicBeanContainer getWorkspaceArea() {
		return workspaceArea;
	}
	

	public void setWorkspaceArea(GraphicBeanContainer workspaceArea) {
		this.workspaceArea = workspaceArea;
	}

			
	public	GenericGraphicBean	getBean()	{   return	bean;	}
	public DataModel getBeanDataModel()		
	{   
		return	bean.getModel(); 
	};
	public	void	setBean(GenericGraphicBean	bean)	{   this.bean	=	bean;	}
	
	public	JButton	getBtnCancel()	{   return	btnCancel;  };
	
	public	JButton	getBtnOk(){         return btnOk;   };
	
	protected abstract String	getFrameTitle();
	
	/**
	 * For a width of 400, Cancel goes to x 400-14-70=316 and Ok to x 316-20-70=226, both at
	 * buttonsY; the width is kept and only the height changes.
	 */
	protected	final	void	alignButtonsAndPack(int buttonsY)
	{
		final	int	width	=	getWidth();
		
		//	right	align	the	buttons
		btnCancel.setLocation(width - INDENT_FROM_RIGH_BORDER	- btnCancel.getWidth(),		buttonsY);
		btnOk.setLocation(btnCancel.getX()	-	GAP_BETWEEN_CONFIRMATION_BUTTONS	-	btnOk.getWidth(),	buttonsY);
		
		
		// The height is the bottom of Cancel plus a 10 margin plus the title bar's preferred
		// height, which assumes the frame's UI is a BasicInternalFrameUI; any other UI makes this
		// cast throw ClassCastException.
		final	int	height	=	btnCancel.getY()	+	btnCancel.getHeight()	+	INDENT_FROM_BOTTOM	+	((BasicInternalFrameUI)	this.getUI()).getNorthPane().getPreferredSize().height;
		
		this.setSize(width,height);		
	}		
	
	protected	abstract	Dimension	getInitialSize();
	
	protected	abstract	String	getBannerText();
	//	Width	of	the	text	banner
	protected	int	getBannerWidth()
	{
		int bannerWidth = this.getWidth()	-	2 * INDENT_WIDTH	//	"start"	indent	is	common	with	other	elements
						//		last	INDENT_WIDTH	is	space	from	right	border	of	the	property	Frame
						;
		return	bannerWidth;
	}			
	
	//	Location	of	the	text	banner
	protected	Point	getBannerLocation()
	{
		// The banner sits at 10,10 from the top-left of the content pane, matching the left indent
		// that getBannerWidth subtracts.
		Point	bannerLocation	=	new Point(INDENT_WIDTH,	INDENT_WIDTH);
		
		return	bannerLocation;	
	}				
}
