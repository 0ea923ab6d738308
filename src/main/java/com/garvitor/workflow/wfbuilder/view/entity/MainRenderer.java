/*
 * Paints one workflow step as a box in the builder canvas and registers a scaled copy of its
 * rectangle with the navigator pane. paint runs two passes over the same model data. The first
 * pass works out how tall the box must be from the title rows, the owner-condition rows, the timer
 * rows, the notification rows and the bug-status row, and it resizes the component. The second
 * pass draws those rows top to bottom with a running Y cursor. Every draw subtracts the
 * navigator's workspace shift. All fills, images and text are drawn only when
 * GraphicBeanContainer.getAntiAliasingMode() is true.
 */
package com.garvitor.workflow.wfbuilder.view.entity;

import com.garvitor.DrasaVio.InternalLogger;
import com.garvitor.DrasaVio.WorkflowLogFactory;
import com.garvitor.workflow.wfbuilder.BuilderApplet;
import com.garvitor.workflow.wfbuilder.Controls.NavigatorPane;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.AbstractOwner;
import com.garvitor.workflow.wfbuilder.model.entity.property.conditions.SecondaryPool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class MainRenderer extends AbstractBeanRenderer {

	/**
	 * Set only through setColorTitleBackground; it fills the title band and colours this step's
	 * shape on the navigator.
	 */
	private Color color__TitleBackground;
	public static final int DEFAULT__WIDTH = 150;
	public static final int DEFAULT__HEIGHT = 60;
	private Color color__PermissionGroup = new Color( 125, 125, 105);	
	private Color color__Permission = new Color( 47, 109, 37);
	private Color color__AMBP = new Color( 47, 109, 37);
	private Color color__PMRTS = new Color( 47, 109, 37);
	private Color color__Notification = new Color( 47, 109, 37);
	/**
	 * Height of one icon row in pixels; the height pass and the owner drawing loop both step by
	 * this value, so they must stay in agreement.
	 */
	private int DEFAULT_IMAGE_HEIGHT = 16;
	private int DISTANCE_BETWEEN_IMG = 5;
	/**
	 * Static, so every renderer shares it; each constructor reassigns it to bold Verdana at the
	 * title font's size.
	 */
	static Font font__Permission = null;
	/**
	 * Assigned on every paint, before displayInfoAboutBugStatus reads it.
	 */
	private Font  fontBugStatus;
	private Color colorBugStatus = new Color( 47, 109, 37);
	/**
	 * Caches the Class object so that classForName runs only on first construction.
	 */
	static Class mainRendererClass;

	/** Constructor */
	public MainRenderer(){
		// This also replaces the shared static font used by every other instance.
		font__Permission =new Font("Verdana", Font.BOLD,font__Title.getSize());
		// Looks the class up once and stores it in mainRendererClass; later instances reuse the
		// cached value.
		logger = (InternalLogger)WorkflowLogFactory.getExtendLog
			(mainRendererClass == null ? 
				(mainRendererClass = classForName("com.garvitor.workflow.wfbuilder.view.entity.MainRenderer"))
				: mainRendererClass);
		setSize( DEFAULT__WIDTH, DEFAULT__HEIGHT);
		color__Outline = AbstractBeanRenderer.DEFAULT__OUTLINE_COLOR;
	}

	public void paint( Graphics _g) {
		NavigatorPane navigator = GraphicBeanContainer.getNavigator();
		Font font__AMBP =new Font("Verdana", Font.BOLD,font__Title.getSize());
		Font font__PMRTS =new Font("Verdana", Font.BOLD,font__Title.getSize());
		Font font__Notify =new Font("Verdana", Font.BOLD,font__Title.getSize());
		fontBugStatus =new Font("Verdana", Font.BOLD,font__Title.getSize());
		
		int I_ShiftX = (int)navigator.getWorspaceShiftX();
		int I_ShiftY = (int)navigator.getWorspaceShiftY();
		Graphics2D g = (Graphics2D) _g;

		int I_TitleHeight = -1;
		//Таким макаром я вычис-я высоту заголовка для того, чтобы правильно прорисовать квадрат
		//Глобальная задача это раскрашивание фона секций заголовка, самих условий етс.
		List listTitles = _macros_CreateRowsListFromString( getBeanModel().getLabel(), 20);
		// Title height is the number of wrapped rows times the title font's max ascent; an ascent
		// of 12 with 2 rows gives 24.
		I_TitleHeight = listTitles.size() * g.getFontMetrics(font__Title).getMaxAscent();
		// An empty label yields no rows, so one row's height is reserved so that the title band is
		// never zero high.
		if( I_TitleHeight == 0) {
			I_TitleHeight = g.getFontMetrics(font__Title).getMaxAscent();
		}
		List list_LabelsForOwners = _macros_CreateRowsListFromConditions();
		int I_ConditionsHeight = 0;
		boolean is_SomeCondhasManyRow = false;
		//Если условий нет, то нет ни паддинга, ни имаге, ни текста
		if( list_LabelsForOwners.size() > 0){
			// A single owner row reserves one 16px icon plus a 5px gap. Several rows reserve 5 +
			// n×16 and set the many-rows flag, which adds 4px further down. For example, 3 rows
			// give 53 + 4.
			if( list_LabelsForOwners.size() == 1) {
				I_ConditionsHeight += DEFAULT_IMAGE_HEIGHT +DISTANCE_BETWEEN_IMG ;
			}else {
				I_ConditionsHeight = I_ConditionsHeight +DISTANCE_BETWEEN_IMG;
				I_ConditionsHeight = I_ConditionsHeight + list_LabelsForOwners.size() *DEFAULT_IMAGE_HEIGHT;
				is_SomeCondhasManyRow = true;
			}
		}
		// Если указана логика определяющая исполнителя, как "Owner selected at start" или в ручную
		// выбирается исполнитель на шаге, то здесь нужно предусмотреть паддинг, имаге
		//тексит под имаге, но это только в том случае, когда нет условий.
		// Если условия присутствуют, то пользователь видет хотя-бы одного исполнителя шага
		if( !getBeanModel().getModel().getConditions().isSomeConditions() ) {
			// With no conditions, one icon row is reserved for the fallback line ("Selected at
			// start", "Selected at action" or "Everyone") drawn in the else branch below.
			I_ConditionsHeight += (DEFAULT_IMAGE_HEIGHT +DISTANCE_BETWEEN_IMG);
		}
		// Reserves the row that displayInfoAboutBugStatus draws when a bug status id is set.
		if( getBeanModel().getModel().getBugStatusProperty().getBugStatusId() != null ) {
			I_ConditionsHeight += (DEFAULT_IMAGE_HEIGHT +DISTANCE_BETWEEN_IMG);
		}
		int I_AMBPHeight = 0;
		// Each timer row takes the icon height plus 2px, which is 18px.
		if( getBeanModel().getModel().getTimerProprty().getFlagAMBP()) {
			I_AMBPHeight = DEFAULT_IMAGE_HEIGHT +2;			
		}
		int I_PMRTSHeight = 0;
		if( getBeanModel().getModel().getTimerProprty().getFlagPMRTS() ) {
			I_PMRTSHeight = DEFAULT_IMAGE_HEIGHT +2;
		}
		int I_NotifHeight = 0;
		String str_NotificationString = null;
		List list_Notify = null;
		List list_NM = new ArrayList();
		// Joins the chosen recipients with ", ", so step owner plus initiator gives "Step Owner,
		// Process Initiator". The string is then wrapped into rows; one row costs 16px, and more
		// rows cost rows × ascent + 5 and also set the many-rows flag.
		if ( getBeanModel().getModel().getNotificationProprty().isNotificationEnabled() ) {
			str_NotificationString = "";
			if( getBeanModel().getModel().getNotificationProprty().isNeededNotificationToStepOwner() ) {
				list_NM.add( "Step Owner");
			}
			if( getBeanModel().getModel().getNotificationProprty().isNeededNotificationToProcessInitiator() ) {
				list_NM.add( "Process Initiator");
			}
			if( getBeanModel().getModel().getNotificationProprty().getNotificationListName() != null ) {
				list_NM.add( "Notification List " +
				getBeanModel().getModel().getNotificationProprty().getNotificationListLabel()
				);
			}
			for (int i=0; i<list_NM.size(); i++) {
				if( i > 0) {
					str_NotificationString += ", ";
				}
				str_NotificationString += (String) list_NM.get(i);
			}
			//Это для того, чтобы правильно определить высоту
			list_Notify = _macros_CreateRowsListFromString( str_NotificationString, 20); 
			if( list_Notify.size() == 1 ) {
				I_NotifHeight = DEFAULT_IMAGE_HEIGHT;
			}else {
				I_NotifHeight = list_Notify.size() *g.getFontMetrics(font__Notify).getMaxAscent() +DISTANCE_BETWEEN_IMG;
				is_SomeCondhasManyRow = true;
			}
		}
		if( is_SomeCondhasManyRow ) {
			I_ConditionsHeight +=4;//padding between conditions considering image number different from text number
		}
		I_ConditionsHeight +=DISTANCE_BETWEEN_IMG; //paddinbg from title
		I_ConditionsHeight += I_AMBPHeight + I_PMRTSHeight + I_NotifHeight;
		I_ConditionsHeight += (I_TitleHeight + 10 );
		// The box height never drops below DEFAULT__HEIGHT, and the width is left unchanged. For
		// example, no conditions and nothing else gives 21 + 5 + (12 + 10) = 48 with a 12px
		// ascent, so the height stays 60.
		if( I_ConditionsHeight > DEFAULT__HEIGHT ) {
			setSize( getWidth(), I_ConditionsHeight);
		}else {
			setSize( getWidth(), DEFAULT__HEIGHT);
		}
		
		// Converts the bounds to screen coordinates by removing the workspace shift; the same
		// rectangle is filled here and outlined at the end.
		Rectangle rect_Bounds = getBounds();
		rect_Bounds.setLocation( (int)(rect_Bounds.getX() - navigator.getWorspaceShiftX() ),
		(int)(rect_Bounds.getY() - navigator.getWorspaceShiftY() ));
		// When this mode is off, the only things painted are the outline and the navigator shape.
		if( GraphicBeanContainer.getAntiAliasingMode() ){
			g.setColor( color__Background );
			g.fill( rect_Bounds);
	
			g.setColor( color__TitleBackground);
			g.fillRect( getX() - (int)navigator.getWorspaceShiftX(), getY() - (int)navigator.getWorspaceShiftY(), getWidth(), I_TitleHeight + 10);
	
			g.setColor( color__Outline );
			g.drawLine ( getX() - (int)navigator.getWorspaceShiftX(),				
				 getY() + I_TitleHeight + 10 - (int)navigator.getWorspaceShiftY(),
				 getX() +getWidth() - (int)navigator.getWorspaceShiftX(),
				 getY() + I_TitleHeight + 10 - (int)navigator.getWorspaceShiftY());
		}
		//Отрисовка текста заголовка
		g.setFont( font__Title );
		g.setPaint( color__Title );
		// The cursor starts one ascent below the top, and each title row is drawn 5px in and 5px
		// down. The cursor advances between rows but not after the last one.
		int I_CursorY = getY() +g.getFontMetrics(font__Title).getAscent();
		for( int i=0; i<listTitles.size(); i++ ) {
			String str_TitleRow = (String)listTitles.get(i);
			if( GraphicBeanContainer.getAntiAliasingMode() ) {
				g.drawString( str_TitleRow, getX() + 5 - I_ShiftX, I_CursorY + 5 - I_ShiftY);
			}
			if( i != listTitles.size() -1 ) {
				I_CursorY += g.getFontMetrics(font__Title).getAscent();
			}
		}				
		//Отобрадение условий выбора исполнителей
		//Если после обработки исходных данных выяснилось, что исполнители есть,
		//то небходимо нарисовать то, что я только-что вычислил
		I_CursorY = getY() + I_TitleHeight + 10;
		// The rows start 5px below the separator line under the title band.
		if( list_LabelsForOwners.size() > 0 ) {
			I_CursorY += 5;
			
			for( int i=0; i<list_LabelsForOwners.size(); i++ ) {
				// OR separator entries carry no image, so only their label is drawn.
				OwnerInfo owner = (OwnerInfo)list_LabelsForOwners.get(i);
				if( owner != null ) {
					Image image_Owner = owner.getImage();
					if( image_Owner != null ) {
						if( GraphicBeanContainer.getAntiAliasingMode() ) {
							g.drawImage( image_Owner, getX()+5 -I_ShiftX, I_CursorY  -I_ShiftY, null );
						}
					}
					g.setFont( owner.getFont());
					g.setColor( owner.getColor());					
					if( GraphicBeanContainer.getAntiAliasingMode() ) {
						// Text starts after a 5px margin, a 16px icon slot and a 5px gap. Its
						// baseline uses font__Permission's ascent whatever font the entry has.
						g.drawString( owner.getLabel(), getX() + 5 +DEFAULT_IMAGE_HEIGHT +5 -I_ShiftX,
						I_CursorY +g.getFontMetrics(font__Permission).getAscent()-I_ShiftY);
					}
					// The cursor steps 16px per row, with no step after the last row. The ascent
					// added after the loop places the cursor at the last row's baseline.
					if( i != list_LabelsForOwners.size() -1 ) {
						I_CursorY += (DEFAULT_IMAGE_HEIGHT);
					}
				}
			}//end of for( int i=0; i<list_LabelsForOwners.size(); i++ ) {			
			I_CursorY += g.getFontMetrics( font__Permission).getAscent();
		}//end of if( list_LabelsForOwners.size() > 0 ) {
		else {//Если тут нет условий, то нужно учесть то, какая логика определения исполнителя выбрана:
			//"Selected at start", В ручную выбираемый пользователь
			if( getBeanModel().getModel().getDConditions().isUserInitAtStartup() ) {
				// Reached when the owner is picked at process start. A missing image logs an error
				// and returns, so the timer, notification and bug rows, the outline and the
				// navigator registration are skipped on this paint.
				Image image_OwnerSelectedAtStart = GraphicBeanContainer.getImageAccessor().getImage_OwnerSelectedAtStart();
				if( image_OwnerSelectedAtStart == null ) {
					logger.error( "Can't get image \"Owner selected at start\" ");
					return;
				}else {
					I_CursorY += 5;
					if( GraphicBeanContainer.getAntiAliasingMode() ) {
						g.drawImage( image_OwnerSelectedAtStart, getX()+5 -I_ShiftX, I_CursorY - I_ShiftY, null );
					}
					I_CursorY += g.getFontMetrics( font__Title ).getAscent();
					String str_ConditionLabelRow = "Selected at start";
					g.setFont( font__Permission );
					g.setPaint( color__PermissionGroup );
					if( GraphicBeanContainer.getAntiAliasingMode() ) {
						g.drawString( str_ConditionLabelRow, getX() +5 +image_OwnerSelectedAtStart.getWidth(null) +5 -I_ShiftX, I_CursorY - I_ShiftY);
					}				
				}
			}else if( getBeanModel().getModel().getDConditions().getActionInWhichOwnerIsAssigned() != null) {
				// Reached when an action assigns the owner; it uses the same icon with a different
				// label and returns the same way if the image is missing.
				Image image_OwnerSelectedAtStart = GraphicBeanContainer.getImageAccessor().getImage_OwnerSelectedAtStart();
				if( image_OwnerSelectedAtStart == null ) {
					logger.error( "Can't get image \"Owner selected at start\" ");
					return;
				}else {
					I_CursorY += 5;
					if( GraphicBeanContainer.getAntiAliasingMode() ) {
						g.drawImage( image_OwnerSelectedAtStart, getX()+5 -I_ShiftX, I_CursorY - I_ShiftY, null );
					}
					I_CursorY += g.getFontMetrics( font__Title ).getAscent();
					String str_ConditionLabelRow = "Selected at action";
					g.setFont( font__Permission );
					g.setPaint( color__PermissionGroup );
					if( GraphicBeanContainer.getAntiAliasingMode() ) {
						g.drawString( str_ConditionLabelRow, getX() +5 +image_OwnerSelectedAtStart.getWidth(null) +5 -I_ShiftX, I_CursorY - I_ShiftY);
					}
				}
			}else {
				// With no owner logic at all, the step is shown as open to "Everyone" with the
				// group icon.
				if(list_LabelsForOwners.size() == 0) {
					Image image_Group = GraphicBeanContainer.getImageAccessor().getImageGroup();
					if( image_Group == null ){
						logger.error( "Can't get group's image");
						return;
					}else {
						I_CursorY += 5;
						if( GraphicBeanContainer.getAntiAliasingMode() ) {
							g.drawImage( image_Group, getX()+5 -I_ShiftX, I_CursorY - I_ShiftY, null );
						}
						I_CursorY += g.getFontMetrics( font__Title).getAscent();
						String str_ConditionLabelRow = "Everyone";
						g.setFont( font__Permission);
						g.setPaint( color__PermissionGroup );						
						if( GraphicBeanContainer.getAntiAliasingMode() ) {
							g.drawString( str_ConditionLabelRow, getX() +5 +image_Group.getWidth(null) +5 -I_ShiftX, I_CursorY - I_ShiftY);
						}				
					}
				}
			}//end of else
		}//end of else {//Если тут нет условий, то нужно учесть то, какая логика определения исполнителя выбрана:
		
		// Each part equal to "0" is dropped and the others are joined by ",". For example, days
		// "2", hours "0" and min "30" give "2 Days,30 Min". When all parts are "0", the icon is
		// drawn with an empty label.
		if( getBeanModel().getModel().getTimerProprty().getFlagAMBP() ) {
			Image image_AMBP = GraphicBeanContainer.getImageAccessor().getImage_AMBP();
			if( image_AMBP == null ){
				logger.error( "Can't get image \"action must be performed\" ");
				return;
			}else {
				I_CursorY += 7;
				if( GraphicBeanContainer.getAntiAliasingMode() ) {
					g.drawImage( image_AMBP, getX()+5 -I_ShiftX, I_CursorY - I_ShiftY, null );
				}
				I_CursorY += g.getFontMetrics( font__AMBP).getAscent();
				String str_AMBPDate = "";
				String str_AMBPDays = getBeanModel().getModel().getTimerProprty().getAMBP_Days();
				String str_AMBPHours = getBeanModel().getModel().getTimerProprty().getAMBP_Hours();
				String str_AMBPMin = getBeanModel().getModel().getTimerProprty().getAMBP_Min();
				if( !str_AMBPDays.equals("0")) {
					str_AMBPDate += str_AMBPDays +" Days";
				}
				if( !str_AMBPHours.equals("0")) {
					if( str_AMBPDate.length() > 0 ) {
						str_AMBPDate += ",";
					}
					str_AMBPDate += str_AMBPHours +" Hours";
				}
				if( !str_AMBPMin.equals("0")) {
					if( str_AMBPDate.length() > 0 ) {
						str_AMBPDate += ",";
					}
					str_AMBPDate += str_AMBPMin +" Min";
				}
				g.setFont( font__AMBP );
				g.setPaint( color__AMBP );
				if( GraphicBeanContainer.getAntiAliasingMode() ) {
					g.drawString( str_AMBPDate, getX() +5 +image_AMBP.getWidth(null) +5 -I_ShiftX, I_CursorY - I_ShiftY);
				}
			}			
		}
		// Built the same way as the row above, from the PMRTS day, hour and minute strings.
		if( getBeanModel().getModel().getTimerProprty().getFlagPMRTS() ) {
			Image image_PMRTS = GraphicBeanContainer.getImageAccessor().getImage_PMRTS();
			if( image_PMRTS == null ){
				logger.error( "Can't get image \"process must reach this step\" ");
				return;
			}else {
				I_CursorY += 7;
				if( GraphicBeanContainer.getAntiAliasingMode() ) {
					g.drawImage( image_PMRTS, getX()+5 -I_ShiftX, I_CursorY - I_ShiftY, null );
				}
				I_CursorY += g.getFontMetrics( font__PMRTS ).getAscent();
				String str_PMRTSDate = "";
				String str_PMRTSDays = getBeanModel().getModel().getTimerProprty().getPMRTS_Days();
				String str_PMRTSHours = getBeanModel().getModel().getTimerProprty().getPMRTS_Hours();
				String str_PMRTSMin = getBeanModel().getModel().getTimerProprty().getPMRTS_Min();
				if( !str_PMRTSDays.equals("0")) {
					str_PMRTSDate += str_PMRTSDays +" Days";
				}
				if( !str_PMRTSHours.equals("0")) {
					if( str_PMRTSDate.length() > 0 ) {
						str_PMRTSDate += ",";
					}
					str_PMRTSDate += str_PMRTSHours +" Hours";
				}
				if( !str_PMRTSMin.equals("0")) {
					if( str_PMRTSDate.length() > 0 ) {
						str_PMRTSDate += ",";
					}
					str_PMRTSDate += str_PMRTSMin +" Min";
				}
				g.setFont( font__PMRTS );
				g.setPaint( color__PMRTS );
				if( GraphicBeanContainer.getAntiAliasingMode() ) {
					g.drawString( str_PMRTSDate, getX() +5 +image_PMRTS.getWidth(null) +5 -I_ShiftX, I_CursorY - I_ShiftY);
				}
			}
		}
		//Изображение рисуется таким образом, чтобы верх картинки совпадал с концом прошлой картинки
		if( getBeanModel().getModel().getNotificationProprty().isNotificationEnabled() ) {
			// Draws the rows wrapped during the height pass. Between rows the cursor advances by
			// font__Permission's ascent, not by the notification font's ascent.
			Image image_Notify = GraphicBeanContainer.getImageAccessor().getImage_Notification();
			if( image_Notify == null ) {
				logger.error( "Can't get image \"Send Notification\"" );
				return;
			}else {			
				I_CursorY += 5;
				if( GraphicBeanContainer.getAntiAliasingMode() ) {
					g.drawImage( image_Notify, getX()+5 -I_ShiftX, I_CursorY - I_ShiftY, null );
				}
				I_CursorY += g.getFontMetrics( font__Notify ).getAscent();
				for( int i=0; i<list_Notify.size(); i++) {
					String str_ConditionLabelRow = (String)list_Notify.get(i);
					g.setFont( font__Notify );
					g.setPaint( color__Notification );					
					if( GraphicBeanContainer.getAntiAliasingMode() ) {
						g.drawString( str_ConditionLabelRow, getX() +5 +image_Notify.getWidth(null) +5 -I_ShiftX, I_CursorY - I_ShiftY);
					}
					if( i != list_Notify.size() -1 ) {
						I_CursorY += g.getFontMetrics( font__Permission).getAscent();
					}
				}
			}
		}
		// The bug status goes below everything else and returns the cursor after its own row.
		I_CursorY = displayInfoAboutBugStatus(I_CursorY, g);
		g.setColor( color__Outline);
		// A selected step is outlined with a thicker stroke. The previous stroke is restored
		// afterwards so that later painting on this Graphics keeps its width.
		if( is__Selected ) {
			Stroke st_Old = g.getStroke();
			g.setStroke( new BasicStroke( I_LineSelectedSize));
			g.draw( rect_Bounds );
			g.setStroke( st_Old );
		}else {
			g.draw( rect_Bounds );
		}
		// The navigator shape is re-registered on every full paint, so it follows moves and
		// resizes.
		addShapeToNavigator();
	}//end of paint

	
	/**
	 * Only adds a row when a bug status id is set: it moves 5px down plus one ascent and draws the
	 * label 5px from the left. The workspace shift is read again from the navigator here.
	 */
	private int displayInfoAboutBugStatus(int cursorYPosition, Graphics2D g) {		
		if( getBeanModel().getModel().getBugStatusProperty().getBugStatusId() != null ) {
			cursorYPosition += 5;
			cursorYPosition += g.getFontMetrics(fontBugStatus).getAscent();
			g.setFont( fontBugStatus );
			g.setPaint( colorBugStatus );		
			if( GraphicBeanContainer.getAntiAliasingMode() ) {
				g.drawString( getBugStatusLabel(), getX() + 5 - getShiftX(), cursorYPosition - getShiftY());
			}
		}
		return cursorYPosition;
	}
	private int getShiftY() {
		return (int)GraphicBeanContainer.getNavigator().getWorspaceShiftY();
	}
	private int getShiftX() {
		return (int)GraphicBeanContainer.getNavigator().getWorspaceShiftX();
	}
	
	private String getBugStatusLabel() {
		// The id is turned into display text by BuilderApplet.getBugLabel.
		return BuilderApplet.getBugLabel(getBeanModel().getModel().getBugStatusProperty().getBugStatusId());
	}

	/**
	 * The navigator rectangle uses the unshifted position times the zoom; x=200 at zoom 0.25 maps
	 * to 50. It is keyed by this object's hashCode string, which is the key updateShapeOnNavigator
	 * uses.
	 */
	public void addShapeToNavigator(){	
		NavigatorPane navigator = GraphicBeanContainer.getNavigator();
		double d_NavigatorZoom = navigator.getZoom();
		Shape shape_Zoomed =
		new Rectangle2D.Double (getX() * d_NavigatorZoom,
		getY() * d_NavigatorZoom,
		getWidth()* d_NavigatorZoom,
		getHeight() * d_NavigatorZoom);
		navigator.addShape( shape_Zoomed, color__TitleBackground, String.valueOf( hashCode()),
		getBeanModel().isThisBeanSelectedOnNavigatorPane() );
	}
	/**
	 * Changes only the selection flag of the shape registered under the same hashCode key; the
	 * geometry is not touched.
	 */
	public void updateShapeOnNavigator() {
		NavigatorPane navigator = GraphicBeanContainer.getNavigator();
		navigator.setShapeSelectd( String.valueOf( hashCode()), 
			getBeanModel().isThisBeanSelectedOnNavigatorPane()
		);
	}
	public void setColorTitleBackground( Color color__TitleBackground)
	{
		this.color__TitleBackground = color__TitleBackground;
	}
	/**
	 * For each secondary pool, adds one OwnerInfo per sorted owner, or a single "Everyone" entry
	 * if the pool has no owners. A cloned OR entry goes between pools but never after the last.
	 * For example, pools [A,B] and [] give A, B, OR, Everyone. Returns an empty list when there
	 * are no conditions.
	 */
	protected List _macros_CreateRowsListFromConditions() {
		List list_AllLabels = new ArrayList();
		if( !getBeanModel().getModel().getConditions().isSomeConditions()) {
			return list_AllLabels;
		}
		for(int i=0; i< getBeanModel().getModel().getConditions().getAllSecondaryPools().size(); i++) {
			SecondaryPool sp = (SecondaryPool)getBeanModel().getModel().getConditions().getAllSecondaryPools().get(i);
			List list_SortedOwners = sp.getSortedOwners();
			String str_Label = "";
			if( list_SortedOwners.size() != 0 ){
				for(int j=0; j< list_SortedOwners.size(); j++) {
					str_Label = list_SortedOwners.get(j).toString();
					int I_Type = ((AbstractOwner)list_SortedOwners.get(j)).getType();
					Color color = null;
					Image image_Owner = null;
					color = color__Permission;
					// Type 1 gets the group colour and group image, types 0 and 3 the user image,
					// and type 2 the role image. Any other type gets no image and the permission
					// colour.
					switch( I_Type ) {
						case 0:
							image_Owner = GraphicBeanContainer.getImageAccessor().getImageUser();
							break;
						case 1:
							color = color__PermissionGroup;
							image_Owner = GraphicBeanContainer.getImageAccessor().getImageGroup();
							break;
						case 2:
							image_Owner = GraphicBeanContainer.getImageAccessor().getImageRole();
							break;
						case 3:
							image_Owner = GraphicBeanContainer.getImageAccessor().getImageUser();
							break;
						default:
							color = color__Permission;
					}//end of switch( I_Type )
					list_AllLabels.add( new OwnerInfo( color, font__Permission, str_Label, image_Owner));
					if( j == list_SortedOwners.size() -1 ) {
						if( i !=getBeanModel().getModel().getConditions().getAllSecondaryPools().size() -1) {
							list_AllLabels.add( OwnerInfo.OR.clone());
						}
					}
				}//end of for(int j=0; j< list_SortedOwners.size(); j++)
			}//end of if( list_SortedOwners.size() != 0 ){
			else {
				Color color = color__Permission;
				list_AllLabels.add( new OwnerInfo( color, font__Permission, "Everyone", GraphicBeanContainer.getImageAccessor().getImageUser()));
				if( i !=getBeanModel().getModel().getConditions().getAllSecondaryPools().size() -1) {
					list_AllLabels.add( OwnerInfo.OR.clone());
				}
			}
		}
		return list_AllLabels;
	}

	
	/**
	 * A lookup failure is rethrown as NoClassDefFoundError carrying the same message.
	 */
	static Class classForName(String className) { 
        try { 
            return Class.forName(className); 
        } 
        catch (ClassNotFoundException e) { 
            throw new NoClassDefFoundError(e.getMessage()); 
        } 
    }

}//end of class
