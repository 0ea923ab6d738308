/*
 * Draws a connector between a source renderer (renderer_Out) and a target renderer (renderer_In),
 * with an optional arrowhead, a label and a join marker. paint does the work in order. It checks
 * the model's visibility rules, finds which quadrant the target centre lies in relative to the
 * source centre, and spreads parallel Step-to-Step lines across a band. It then clips the start
 * and end points to each component's outline, enlarged by LINE_INDENT, and stores them in
 * d__X1..d__Y2 and I__QuadrantNumber. contains, addShapeToNavigator and the getters read those
 * stored values, so they reflect only the last paint that got past both proximity checks.
 */
package com.garvitor.workflow.wfbuilder.view.entity;

import com.garvitor.workflow.wfbuilder.Controls.NavigatorPane;
import com.garvitor.workflow.wfbuilder.model.container.GraphicBeanContainer;
import com.garvitor.workflow.wfbuilder.model.entity.GenericGraphicBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.AbstractActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.ActionWithConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.ConditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.action.result.UnconditionResultBean;
import com.garvitor.workflow.wfbuilder.model.entity.ia.InitialActionBean;
import com.garvitor.workflow.wfbuilder.model.entity.step.StepBean;
import com.garvitor.workflow.wfbuilder.view.entity.events.LineLinkedRendererMoveEvent;
import com.garvitor.workflow.wfbuilder.view.entity.events.LineLinkedRendererMoveListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Also listens for move events from linked renderers and repaints, so the endpoints are recomputed
 * from the components' new positions on the next paint.
 */
public class LineRenderer extends AbstractBeanRenderer   implements LineLinkedRendererMoveListener {


    /**
     * Re-registers the last painted segment with the navigator, scaled by the navigator zoom. The
     * angle is the acute angle (0..π/2) from the absolute deltas, and a vertical segment is given
     * π/2 to avoid dividing by zero. Example: endpoints (0,0)-(100,100) at zoom 0.5 give the line
     * (0,0)-(50,50) and angle atan(1)=π/4. Unlike paint, this uses the full end point rather than
     * the end shortened for the arrow.
     */
    public void addShapeToNavigator() {
        double d_LineAngle=-1;
        double d_LineHeight=Math.abs(d__Y2-d__Y1);
        double d_LineWidth=Math.abs(d__X2-d__X1);
        if(d__X1==d__X2) d_LineAngle=Math.PI/2;
        else d_LineAngle=Math.atan(d_LineHeight/d_LineWidth);
        NavigatorPane navigator=GraphicBeanContainer.getNavigator();
        double d_NavigatorZoom=navigator.getZoom();
        Line2D.Double line_Zoomed=new Line2D.Double(d__X1*d_NavigatorZoom,d__Y1*d_NavigatorZoom, d__X2*d_NavigatorZoom,d__Y2*d_NavigatorZoom);
        navigator.addLine(line_Zoomed, String.valueOf(line_Zoomed.hashCode()),d_LineAngle,is__DrawWithArrow,I__QuadrantNumber);
    }
    /**
     * The body is empty, so calling this leaves the navigator unchanged; the navigator gets a
     * fresh line on each successful paint instead.
     */
    public void updateShapeOnNavigator() {
    }



    /**
     * When true, paint pulls the drawn line back by ARROW_HEIGHT and fills a triangular head at
     * the true end point.
     */
    private boolean is__DrawWithArrow=true;
    /**
     * Source component; the line starts on its outline. paint dereferences it, so it must be set
     * before the first paint.
     */
    private AbstractBeanRenderer renderer_Out;
    /**
     * Target component; the line and arrow tip end on its outline. Like renderer_Out, it must be
     * non-null when paint runs.
     */
    private AbstractBeanRenderer renderer_In;
    /**
     * 1..4 after a successful quadrant computation in paint; it stays at the int default 0 until
     * then, which contains treats as "no line yet".
     */
    private int I__QuadrantNumber;
    private Color color__Line;
    /**
     * Bounds of the last label row drawn, in unshifted workspace coordinates; -1 until a label is
     * drawn. contains uses them as an extra hit area.
     */
    private int I__LabelX=-1;
    private int I__LabelY=-1;
    private int I__LabelHeight=-1;
    private int I__LabelWidth=-1;
    /**
     * Endpoints in unshifted workspace coordinates: the start lies on the source outline and the
     * end on the target outline at the arrow tip. They are written only when paint passes both
     * proximity checks.
     */
    private  double d__X1;
    private  double d__Y1;
    private  double d__X2;
    private  double d__Y2;
    /**
     * 1-based position of this line among the parallel lines joining the same pair of steps; it
     * chooses the offset and the label position.
     */
    private int I__SerialNumber=1;
    /**
     * A null normal stroke keeps whatever stroke the Graphics already has; a null selected stroke
     * makes paint use a 3-pixel BasicStroke.
     */
    private Stroke stroke__Line=null;
    private Stroke stroke__LineSelected=null;



    /**
     * Gap added around each component before intersecting; paint also subtracts 4×LINE_INDENT (20
     * px) from the band width for parallel lines.
     */
    private static final int LINE_INDENT		=5;
    /**
     * Arrow length along the line and half its base width across the line, in pixels.
     */
    private static final int ARROW_HEIGHT		=10;
    private static final int ARROW_HALF_WIDTH	=5;
    private final static Color DEFAULT__COLOR		=new Color(5,5,143);

    private final static Color DEFAULT__COLOR_LABEL		=new Color(72, 72, 173);

    /**
     * Half-thickness of the clickable band built around the segment in contains, measured
     * perpendicular to the line.
     */
    private final static int HEIGTH_OF_RECTANGLE__CLICKED_LINE_AREA			=10;
    private final static int START_POINT_FOR_JOIN_IMAGE_INDENT	=30;


    /**
     * Set once paint gets past the visibility checks, even if a later proximity check stops
     * drawing. It is never reset in this class.
     */
    private boolean isPainted =false;


    /**
     * Leaves both renderers null, so setRendererOut and setRendererIn must be called before paint.
     */
    public LineRenderer()
    {
        super();
        color__Line=DEFAULT__COLOR;
        color__Title=DEFAULT__COLOR_LABEL;
    }

    public LineRenderer(AbstractBeanRenderer _out, AbstractBeanRenderer _in)
    {
        renderer_Out=_out;
        renderer_In=_in;
        color__Line=DEFAULT__COLOR;
        color__Title=DEFAULT__COLOR_LABEL;
    }


	/**
	 * Each early return below leaves the stored endpoints from the previous paint untouched and
	 * adds nothing to the navigator.
	 */
	public void paint(Graphics _g) {

		// An initial action that intersects with its resulting bean is not drawn at all.
		if (this.getBeanModel() instanceof InitialActionBean)
			if (((InitialActionBean) (this.getBeanModel())).isIA_IntersectWithResultedBean())
				return;

		// The parent action decides whether an unconditional result's line is shown; hidden lines
		// return before isPainted is set.
		if (this.getBeanModel() instanceof UnconditionResultBean) {
			boolean isLineRendererForUcVisible = ((ActionWithConditionResultBean) (((UnconditionResultBean) (this
					.getBeanModel())).getParentAction())).isLineRendererForUCRVisible((UnconditionResultBean) (this
					.getBeanModel()));
			if (!isLineRendererForUcVisible)
				return;
		}

		// Same visibility rule for conditional results, asked of the parent action.
		if (this.getBeanModel() instanceof ConditionResultBean) {
			boolean isLineRendererForCrVisible = ((ActionWithConditionResultBean) (((ConditionResultBean) (this
					.getBeanModel())).getParentAction())).isLineRendererForCRVisible((ConditionResultBean) (this
					.getBeanModel()));
			if (!isLineRendererForCrVisible)
				return;
		}

		
		isPainted =true;
		
		NavigatorPane navigator=GraphicBeanContainer.getNavigator();

		Graphics2D g=(Graphics2D)_g;

		// The title font is rebuilt on every paint as bold Verdana at the current Graphics font
		// size, so it follows zoom-related font changes.
		font__Title=new Font("Verdana",Font.BOLD,g.getFont().getSize());

		// Outline of the source grown by LINE_INDENT on every side. Example: a component at
		// (100,50) sized 80×40 gives outline (95,45) sized 90×50.
		int I_OutCompOutlineX	=renderer_Out.getX()-LINE_INDENT;
		int I_OutCompOutlineY	=renderer_Out.getY()-LINE_INDENT;
		int I_OutCompOutlineWidth	=renderer_Out.getWidth()+LINE_INDENT*2;
		int I_OutCompOutlineHeight=renderer_Out.getHeight()+LINE_INDENT*2;


		int I_InCompOutlineX	=renderer_In.getX()-LINE_INDENT;
		int I_InCompOutlineY	=renderer_In.getY()-LINE_INDENT;
		int I_InCompOutlineWidth	=renderer_In.getWidth()+LINE_INDENT*2;
		int I_InCompOutlineHeight=renderer_In.getHeight()+LINE_INDENT*2;

		// Centres use integer division; the outline above has its centre at (95+45, 45+25) =
		// (140,70).
		int I_OutCentrX=I_OutCompOutlineX+(I_OutCompOutlineWidth/2);
		int I_OutCentrY=I_OutCompOutlineY+(I_OutCompOutlineHeight/2);
		int I_InCentrX=I_InCompOutlineX+(I_InCompOutlineWidth/2);
		int I_InCentrY=I_InCompOutlineY+(I_InCompOutlineHeight/2);


		int I_QuadrantNumber=-1;

		// quadrant of the target centre relative to the source centre (screen y grows downwards)
		if(I_InCentrX>I_OutCentrX)
		{
			// Ties go to fixed quadrants: equal y falls in 1 or 2, and equal x falls through to 2
			// or 3. For example, a target directly below the source is quadrant 3.
			if(I_InCentrY<=I_OutCentrY) I_QuadrantNumber=1;
			else I_QuadrantNumber=4;
		}
		else
		{
			if(I_InCentrY<=I_OutCentrY) I_QuadrantNumber=2;
			else I_QuadrantNumber=3;
		}
		I__QuadrantNumber=I_QuadrantNumber;



		// Only the acute angle from absolute deltas is kept; the quadrant supplies direction in
		// every later formula. A vertical centre line is set to π/2 directly.
		double d_AngleLineBetweenCenters=0.0;
		if( I_InCentrX == I_OutCentrX ) d_AngleLineBetweenCenters=Math.PI/2;
		else d_AngleLineBetweenCenters=Math.atan(Math.abs(I_OutCentrY-I_InCentrY)/(double)Math.abs(I_OutCentrX-I_InCentrX));


		double d_sin=Math.sin(d_AngleLineBetweenCenters);
		double d_cos=Math.cos(d_AngleLineBetweenCenters);
		double d_tg=Math.tan(d_AngleLineBetweenCenters);

		// The smaller of the two outlines limits how wide the band of parallel lines may be, so
		// every line fits both components.
		int I_LESSHeight=Math.min(I_OutCompOutlineHeight, I_InCompOutlineHeight);
		int I_LESSWidth=Math.min(I_OutCompOutlineWidth, I_InCompOutlineWidth);

		int I_HalfOfLesserHeightY=I_LESSHeight/2;
		int I_HalfOfLesserWidth=I_LESSWidth/2;

		double d_BaseLineLength=0.0;
		double d_BaseLineEndX=0.0;
		double d_BaseLineEndY=0.0;

		// Half-diagonal of the band, measured where the centre line crosses the smaller outline.
		// Quadrants 1 and 3 use tan(π−a), which is negative, so the limit test takes the absolute
		// value; squaring later removes the sign. Example: halves 25 and 45 at 45° give (25,25),
		// so the band length is 2·√1250−20 ≈ 50.7.
		switch(I_QuadrantNumber)
		{
			case 1:
			case 3: d_BaseLineEndX=I_HalfOfLesserHeightY*Math.tan( (Math.PI-d_AngleLineBetweenCenters));
				d_BaseLineEndY=I_HalfOfLesserHeightY;
				if(Math.abs(d_BaseLineEndX)>I_HalfOfLesserWidth)
				{
					d_BaseLineEndX=I_HalfOfLesserWidth;
					d_BaseLineEndY=I_HalfOfLesserWidth/Math.tan( (Math.PI-d_AngleLineBetweenCenters));
				}
				break;
			case 2:
			case 4: d_BaseLineEndX=I_HalfOfLesserHeightY*d_tg;
				d_BaseLineEndY=I_HalfOfLesserHeightY;
				if(d_BaseLineEndX>I_HalfOfLesserWidth)
				{
					d_BaseLineEndX=I_HalfOfLesserWidth;
					d_BaseLineEndY=I_HalfOfLesserWidth/d_tg;
				}
				break;
		}
		// width available for parallel lines, minus indents at both ends
		d_BaseLineLength=2*Math.sqrt(Math.pow(d_BaseLineEndX,2)+Math.pow(d_BaseLineEndY,2))-LINE_INDENT*4;


		// More than one line is counted only for a Step source whose target is not an action. Then
		// the total is the count of this action's sibling results in each direction plus one for
		// this line; for example 1+1+1 = 3 lines.
		int _allLineNumber=1;
		int _currentLineNumber=I__SerialNumber;
		if(getRendererOut().getBeanModel() instanceof StepBean && !(getRendererIn().getBeanModel() instanceof AbstractActionBean ))
		{
			StepBean stepBeanOut=(StepBean)getRendererOut().getBeanModel();
			StepBean stepBeanIn=(StepBean)getRendererIn().getBeanModel();

			int numberOfActionResultedOnStep=stepBeanOut.getNumberOfActionResultedOnStep(stepBeanIn, (AbstractActionBean)getBeanModel());
			int numberOfActionResultedOnStep2=stepBeanIn.getNumberOfActionResultedOnStep(stepBeanOut, (AbstractActionBean)getBeanModel());

			_allLineNumber=numberOfActionResultedOnStep+numberOfActionResultedOnStep2;
			_allLineNumber++;
		}

		int distanceBetweenActions=0;


		// Spacing: 0 for a single line, a third of the band for two, and band/(n−1) otherwise.
		// Example: a 50.7 band with 3 lines gives (int)25.35 = 25.
		if(_allLineNumber==2) distanceBetweenActions=(int)(d_BaseLineLength/3);
		else if( _allLineNumber!=1 ) distanceBetweenActions=(int)(d_BaseLineLength/(_allLineNumber-1));

		// Signed offset from the centre line: lower serials go negative and higher ones positive.
		// Odd n=3 with spacing 25 gives −25, 0, +25 (the middle is n/2+1=2). Even n=2 with spacing
		// 16 gives −8 and +8 around an empty centre.
		boolean is_LineAmountEven=false;
		is_LineAmountEven=((_allLineNumber%2)==0);
		int I_DistanceFromCentralLine=-1;
		if(is_LineAmountEven)
		{
			int I_MiddleValue=_allLineNumber/2;
			if(_currentLineNumber<=I_MiddleValue)
				I_DistanceFromCentralLine=-( (distanceBetweenActions/2)+
								((I_MiddleValue-_currentLineNumber)*distanceBetweenActions));
			else
				I_DistanceFromCentralLine=(distanceBetweenActions/2)+
								((_currentLineNumber-I_MiddleValue-1)*distanceBetweenActions);
		}
		else
		{
			int I_MiddleLineNumber=(_allLineNumber/2)+1;
			if(_currentLineNumber<=I_MiddleLineNumber)
				I_DistanceFromCentralLine= -(distanceBetweenActions*Math.abs(I_MiddleLineNumber-_currentLineNumber) );
			else
				I_DistanceFromCentralLine= distanceBetweenActions*Math.abs(I_MiddleLineNumber-_currentLineNumber) ;
		}



		int I_AbsDistanceFromCentrLine=Math.abs(I_DistanceFromCentralLine);

		// -1 is only a starting value; each quadrant branch below overwrites it.
		double d_BeginX=-1.0;
		double d_BeginY=-1.0;
		double d_EndX=-1.0;
		double d_EndY=-1.0;

		// Start point on the source outline. The centre line hits the top or bottom edge at x =
		// centre ± (h/2)/tan, and falls back to a side edge when that x leaves the outline.
		// Example: quadrant 1, centre (140,70), height 50, 45° gives (165,45), inside the right
		// edge at 185.
		switch(I_QuadrantNumber)
		{
			case 1:
				// Central line: ray from the centre toward the target, clipped first to the top
				// edge, then to the right edge.
				if(I_DistanceFromCentralLine==0)
				{
					d_BeginX=I_OutCentrX + (I_OutCompOutlineHeight/2)/d_tg;
					d_BeginY=I_OutCompOutlineY;
					if( d_BeginX>(I_OutCompOutlineX+I_OutCompOutlineWidth) )
					{
						d_BeginX=I_OutCompOutlineX+I_OutCompOutlineWidth;
						d_BeginY=I_OutCentrY - ( (I_OutCompOutlineWidth/2)*d_tg );
					}
				}
				else if(I_DistanceFromCentralLine>=0)
				{
					// A positive offset in quadrant 1 shifts the line perpendicular toward the
					// upper-left, so it still meets the top edge first; the right edge is used if
					// x overflows.
					double d_TmpLine_1=I_DistanceFromCentralLine*d_cos;
					double d_TmpLine_2=(I_OutCompOutlineHeight/2)-d_TmpLine_1;
					d_BeginX=I_OutCentrX - (I_DistanceFromCentralLine*d_sin) + ( d_TmpLine_2/d_tg );
					d_BeginY=I_OutCompOutlineY;
					if( d_BeginX>(I_OutCompOutlineX+I_OutCompOutlineWidth) )
					{
						d_BeginX=I_OutCompOutlineX+I_OutCompOutlineWidth;
						d_BeginY=I_OutCentrY - ( (I_OutCompOutlineWidth/2)*d_tg ) -
									( I_AbsDistanceFromCentrLine/d_cos );
					}
				}
				else
				{
					// A negative offset shifts toward the lower-right, so the right edge is tried
					// first, with the top edge as fallback when y goes above the outline.
					double d_TmpLine_1=I_AbsDistanceFromCentrLine*d_sin;
					double d_TmpLine_2=(I_OutCompOutlineWidth/2)-d_TmpLine_1;
					d_BeginX=I_OutCompOutlineX+I_OutCompOutlineWidth;
					d_BeginY=I_OutCentrY + (I_AbsDistanceFromCentrLine*d_cos) - (d_TmpLine_2*d_tg);

					if( d_BeginY<I_OutCompOutlineY )
					{
						d_BeginX= I_OutCentrX + (I_OutCompOutlineHeight/2)/d_tg +
										(I_AbsDistanceFromCentrLine/d_sin);
						d_BeginY=I_OutCompOutlineY;
					}
				}
				break;
			// Mirror of quadrant 1 about the vertical axis: the top edge and the left edge, with x
			// offsets reversed.
			case 2:
				if(I_DistanceFromCentralLine==0)
				{
					d_BeginX=I_OutCentrX - (I_OutCompOutlineHeight/2)/d_tg;
					d_BeginY=I_OutCompOutlineY;
					if( d_BeginX<I_OutCompOutlineX )
					{
						d_BeginX=I_OutCompOutlineX;
						d_BeginY=I_OutCentrY - ( (I_OutCompOutlineWidth/2)*d_tg );
					}
				}
				else if(I_DistanceFromCentralLine>=0)
				{
					double d_TmpLine_1=I_DistanceFromCentralLine*d_cos;
					double d_TmpLine_2=(I_OutCompOutlineHeight/2)-d_TmpLine_1;
					d_BeginX=I_OutCentrX + (I_DistanceFromCentralLine*d_sin) - ( d_TmpLine_2/d_tg );
					d_BeginY=I_OutCompOutlineY;
					if( d_BeginX<I_OutCompOutlineX )
					{
						d_BeginX=I_OutCompOutlineX;
						d_BeginY=I_OutCentrY - ( (I_OutCompOutlineWidth/2)*d_tg ) -
									( I_AbsDistanceFromCentrLine/d_cos );
					}
				}
				else
				{
					double d_TmpLine_1=I_AbsDistanceFromCentrLine*d_sin;
					double d_TmpLine_2=(I_OutCompOutlineWidth/2)-d_TmpLine_1;
					d_BeginX=I_OutCompOutlineX;
					d_BeginY=I_OutCentrY + (I_AbsDistanceFromCentrLine*d_cos) - (d_TmpLine_2*d_tg);

					if( d_BeginY<I_OutCompOutlineY )
					{
						d_BeginX= I_OutCentrX - (I_OutCompOutlineHeight/2)/d_tg -
										(I_AbsDistanceFromCentrLine/d_sin);
						d_BeginY=I_OutCompOutlineY;
					}	
				}						
				
			
				break;
			// The target is below-left, so the line leaves through the bottom or left edge; here
			// negative offsets meet the horizontal edge first.
			case 3:
				if(I_DistanceFromCentralLine==0)
				{
					d_BeginX=I_OutCentrX - (I_OutCompOutlineHeight/2)/d_tg;
					d_BeginY=I_OutCompOutlineY+I_OutCompOutlineHeight;
					if( d_BeginX<I_OutCompOutlineX )
					{
						d_BeginX=I_OutCompOutlineX;
						d_BeginY=I_OutCentrY + ( (I_OutCompOutlineWidth/2)*d_tg );
					}
				}
				else if(I_DistanceFromCentralLine<0)
				{
					double d_TmpLine_1=I_AbsDistanceFromCentrLine*d_cos;
					double d_TmpLine_2=(I_OutCompOutlineHeight/2)-d_TmpLine_1;
					d_BeginX=I_OutCentrX + (I_AbsDistanceFromCentrLine*d_sin) - ( d_TmpLine_2/d_tg );
					d_BeginY=I_OutCompOutlineY+I_OutCompOutlineHeight;
					if( d_BeginX<I_OutCompOutlineX )
					{
						d_BeginX=I_OutCompOutlineX;
						d_BeginY=I_OutCentrY + ( (I_OutCompOutlineWidth/2)*d_tg ) +
									( I_AbsDistanceFromCentrLine*d_cos );
					}
				}
				else
				{
					double d_TmpLine_1=I_DistanceFromCentralLine*d_sin;
					double d_TmpLine_2=(I_OutCompOutlineWidth/2)-d_TmpLine_1;
					d_BeginX=I_OutCompOutlineX;
					d_BeginY=I_OutCentrY - (I_DistanceFromCentralLine*d_cos) + (d_TmpLine_2*d_tg);

					if( d_BeginY>(I_OutCompOutlineY+I_OutCompOutlineHeight) )
					{
						d_BeginX= I_OutCentrX - (I_OutCompOutlineHeight/2)/d_tg -
										(I_AbsDistanceFromCentrLine/d_sin);
						d_BeginY=I_OutCompOutlineY+I_OutCompOutlineHeight;
					}
				}
				break;
			// Below-right: the bottom edge or the right edge, with the same sign convention as
			// quadrant 3.
			case 4:
				if(I_DistanceFromCentralLine==0)
				{
					d_BeginX=I_OutCentrX + (I_OutCompOutlineHeight/2)/d_tg;
					d_BeginY=I_OutCompOutlineY+I_OutCompOutlineHeight;
					if( d_BeginX>(I_OutCompOutlineX+I_OutCompOutlineWidth) )
					{
						d_BeginX=I_OutCompOutlineX+I_OutCompOutlineWidth;
						d_BeginY=I_OutCentrY + ( (I_OutCompOutlineWidth/2)*d_tg );
					}
				}
				else if(I_DistanceFromCentralLine<0)
				{
					double d_TmpLine_1=I_AbsDistanceFromCentrLine*d_cos;
					double d_TmpLine_2=(I_OutCompOutlineHeight/2)-d_TmpLine_1;
					d_BeginX=I_OutCentrX - (I_AbsDistanceFromCentrLine*d_sin) + ( d_TmpLine_2/d_tg );
					d_BeginY=I_OutCompOutlineY+I_OutCompOutlineHeight;
					if( d_BeginX>(I_OutCompOutlineX+I_OutCompOutlineWidth) )
					{
						d_BeginX=I_OutCompOutlineX+I_OutCompOutlineWidth;
						d_BeginY=I_OutCentrY + ( (I_OutCompOutlineWidth/2)*d_tg ) +
									( I_AbsDistanceFromCentrLine*d_cos );
					}
				}
				else
				{
					double d_TmpLine_1=I_DistanceFromCentralLine*d_sin;
					double d_TmpLine_2=(I_OutCompOutlineWidth/2)-d_TmpLine_1;
					d_BeginX=I_OutCompOutlineX+I_OutCompOutlineWidth;
					d_BeginY=I_OutCentrY - (I_DistanceFromCentralLine*d_cos) + (d_TmpLine_2*d_tg);

					if( d_BeginY>(I_OutCompOutlineY+I_OutCompOutlineHeight) )
					{
						d_BeginX= I_OutCentrX + (I_OutCompOutlineHeight/2)/d_tg +
										(I_AbsDistanceFromCentrLine/d_sin);
						d_BeginY=I_OutCompOutlineY+I_OutCompOutlineHeight;
					}
				}
				break;
		}

		// Proximity box: the target outline grown by 10 px per side, so the 90×50 outline above
		// spans 55 px either way horizontally and 35 px vertically from its centre.
		int inComponentProximityHalfWidth=I_InCompOutlineWidth / 2  + 10;
		int inComponentProximityHalfHeight=I_InCompOutlineHeight / 2 + 10;
		int inComponentLeftBorderX=I_InCentrX - inComponentProximityHalfWidth;
		int inComponentRightBorderX=I_InCentrX + inComponentProximityHalfWidth;
		int inComponentUpperBorderY=I_InCentrY -  inComponentProximityHalfHeight;
		int inComponentLowerBorderY=I_InCentrY + inComponentProximityHalfHeight;

		// skip drawing when the start point lies inside the target component's proximity area
		if(	d_BeginX>inComponentLeftBorderX && d_BeginX<inComponentRightBorderX &&
			d_BeginY>inComponentUpperBorderY && d_BeginY<inComponentLowerBorderY )
		{
			// Overlapping or very close components would give a degenerate line, so nothing is
			// drawn and the stored endpoints are not updated.
			return;
		}


		// End point on the target outline, approached from the opposite side. In quadrant 1 it
		// enters through the bottom or left edge. Because the direction is reversed, negative
		// offsets take the horizontal-edge formula here, the mirror of the start-point logic.
		switch(I_QuadrantNumber)
		{
			case 1:
				if(I_DistanceFromCentralLine==0)
				{
					d_EndX=I_InCentrX - (I_InCompOutlineHeight/2)/d_tg;
					d_EndY=I_InCompOutlineY+I_InCompOutlineHeight;
					if( d_EndX<I_InCompOutlineX )
					{
						d_EndX=I_InCompOutlineX;
						d_EndY=I_InCentrY + ( (I_InCompOutlineWidth/2)*d_tg );
					}
				}
				else if(I_DistanceFromCentralLine<0)
				{
					double d_TmpLine_1=I_AbsDistanceFromCentrLine*d_cos;
					double d_TmpLine_2=(I_InCompOutlineHeight/2)-d_TmpLine_1;
					d_EndX=I_InCentrX + (I_AbsDistanceFromCentrLine*d_sin) - ( d_TmpLine_2/d_tg );
					d_EndY=I_InCompOutlineY+I_InCompOutlineHeight;
					if( d_EndX<I_InCompOutlineX )
					{
						d_EndX=I_InCompOutlineX;
						d_EndY=I_InCentrY + ( (I_InCompOutlineWidth/2)*d_tg ) +
									( I_AbsDistanceFromCentrLine*d_cos );
					}
				}
				else
				{
					double d_TmpLine_1=I_DistanceFromCentralLine*d_sin;
					double d_TmpLine_2=(I_InCompOutlineWidth/2)-d_TmpLine_1;
					d_EndX=I_InCompOutlineX;
					d_EndY=I_InCentrY - (I_DistanceFromCentralLine*d_cos) + (d_TmpLine_2*d_tg);

					if( d_EndY>(I_InCompOutlineY+I_InCompOutlineHeight) )
					{
						d_EndX= I_InCentrX - (I_InCompOutlineHeight/2)/d_tg -
										(I_AbsDistanceFromCentrLine/d_sin);
						d_EndY=I_InCompOutlineY+I_InCompOutlineHeight;
					}
				}
				break;
			case 2:
				if(I_DistanceFromCentralLine==0)
				{
					d_EndX=I_InCentrX + (I_InCompOutlineHeight/2)/d_tg;
					d_EndY=I_InCompOutlineY+I_InCompOutlineHeight;
					if( d_EndX>(I_InCompOutlineX+I_InCompOutlineWidth) )
					{
						d_EndX=I_InCompOutlineX+I_InCompOutlineWidth;
						d_EndY=I_InCentrY + ( (I_InCompOutlineWidth/2)*d_tg );
					}
				}
				else if(I_DistanceFromCentralLine<0)
				{
					double d_TmpLine_1=I_AbsDistanceFromCentrLine*d_cos;
					double d_TmpLine_2=(I_InCompOutlineHeight/2)-d_TmpLine_1;
					d_EndX=I_InCentrX - (I_AbsDistanceFromCentrLine*d_sin) + ( d_TmpLine_2/d_tg );
					d_EndY=I_InCompOutlineY+I_InCompOutlineHeight;
					if( d_EndX>(I_InCompOutlineX+I_InCompOutlineWidth) )
					{
						d_EndX=I_InCompOutlineX+I_InCompOutlineWidth;
						d_EndY=I_InCentrY + ( (I_InCompOutlineWidth/2)*d_tg ) +
									( I_AbsDistanceFromCentrLine*d_cos );
					}
				}
				else
				{
					double d_TmpLine_1=I_DistanceFromCentralLine*d_sin;
					double d_TmpLine_2=(I_InCompOutlineWidth/2)-d_TmpLine_1;
					d_EndX=I_InCompOutlineX+I_InCompOutlineWidth;
					d_EndY=I_InCentrY - (I_DistanceFromCentralLine*d_cos) + (d_TmpLine_2*d_tg);

					if( d_EndY>(I_InCompOutlineY+I_InCompOutlineHeight) )
					{
						d_EndX= I_InCentrX + (I_InCompOutlineHeight/2)/d_tg +
										(I_AbsDistanceFromCentrLine/d_sin);
						d_EndY=I_InCompOutlineY+I_InCompOutlineHeight;
					}
				}
				break;
			case 3:
				if(I_DistanceFromCentralLine==0)
				{
					d_EndX=I_InCentrX + (I_InCompOutlineHeight/2)/d_tg;
					d_EndY=I_InCompOutlineY;
					if( d_EndX>(I_InCompOutlineX+I_InCompOutlineWidth) )
					{
						d_EndX=I_InCompOutlineX+I_InCompOutlineWidth;
						d_EndY=I_InCentrY - ( (I_InCompOutlineWidth/2)*d_tg );
					}
				}
				else if(I_DistanceFromCentralLine>=0)
				{
					double d_TmpLine_1=I_DistanceFromCentralLine*d_cos;
					double d_TmpLine_2=(I_InCompOutlineHeight/2)-d_TmpLine_1;
					d_EndX=I_InCentrX - (I_DistanceFromCentralLine*d_sin) + ( d_TmpLine_2/d_tg );
					d_EndY=I_InCompOutlineY;
					if( d_EndX>(I_InCompOutlineX+I_InCompOutlineWidth) )
					{
						d_EndX=I_InCompOutlineX+I_InCompOutlineWidth;
						d_EndY=I_InCentrY - ( (I_InCompOutlineWidth/2)*d_tg ) -
									( I_AbsDistanceFromCentrLine/d_cos );
					}
				}
				else
				{
					double d_TmpLine_1=I_AbsDistanceFromCentrLine*d_sin;
					double d_TmpLine_2=(I_InCompOutlineWidth/2)-d_TmpLine_1;
					d_EndX=I_InCompOutlineX+I_InCompOutlineWidth;
					d_EndY=I_InCentrY + (I_AbsDistanceFromCentrLine*d_cos) - (d_TmpLine_2*d_tg);

					if( d_EndY<I_InCompOutlineY )
					{
						d_EndX= I_InCentrX + (I_InCompOutlineHeight/2)/d_tg +
										(I_AbsDistanceFromCentrLine/d_sin);
						d_EndY=I_InCompOutlineY;
					}
				}
				break;
			case 4:
				if(I_DistanceFromCentralLine==0)
				{
					d_EndX=I_InCentrX - (I_InCompOutlineHeight/2)/d_tg;
					d_EndY=I_InCompOutlineY;
					if( d_EndX<I_InCompOutlineX )
					{
						d_EndX=I_InCompOutlineX;
						d_EndY=I_InCentrY - ( (I_InCompOutlineWidth/2)*d_tg );
					}
				}
				else if(I_DistanceFromCentralLine>=0)
				{
					double d_TmpLine_1=I_DistanceFromCentralLine*d_cos;
					double d_TmpLine_2=(I_InCompOutlineHeight/2)-d_TmpLine_1;
					d_EndX=I_InCentrX + (I_DistanceFromCentralLine*d_sin) - ( d_TmpLine_2/d_tg );
					d_EndY=I_InCompOutlineY;
					if( d_EndX<I_InCompOutlineX )
					{
						d_EndX=I_InCompOutlineX;
						d_EndY=I_InCentrY - ( (I_InCompOutlineWidth/2)*d_tg ) -
									( I_AbsDistanceFromCentrLine/d_cos );
					}
				}
				else
				{
					double d_TmpLine_1=I_AbsDistanceFromCentrLine*d_sin;
					double d_TmpLine_2=(I_InCompOutlineWidth/2)-d_TmpLine_1;
					d_EndX=I_InCompOutlineX;
					d_EndY=I_InCentrY + (I_AbsDistanceFromCentrLine*d_cos) - (d_TmpLine_2*d_tg);

					if( d_EndY<I_InCompOutlineY )
					{
						d_EndX= I_InCentrX - (I_InCompOutlineHeight/2)/d_tg -
										(I_AbsDistanceFromCentrLine/d_sin);
						d_EndY=I_InCompOutlineY;
					}
				}
				break;
		}

		// The same 10-px proximity test, now for the end point against the source component.
		int outComponentProximityHalfWidth=I_OutCompOutlineWidth / 2  + 10;
		int outComponentProximityHalfHeight=I_OutCompOutlineHeight / 2 + 10;
		int outComponentLeftBorderX=I_OutCentrX - outComponentProximityHalfWidth;
		int outComponentRightBorderX=I_OutCentrX + outComponentProximityHalfWidth;
		int outComponentUpperBorderY=I_OutCentrY -  outComponentProximityHalfHeight;
		int outComponentLowerBorderY=I_OutCentrY + outComponentProximityHalfHeight;

		// skip drawing when the end point lies inside the source component's proximity area
		if(	d_EndX>outComponentLeftBorderX && d_EndX<outComponentRightBorderX &&
			d_EndY>outComponentUpperBorderY && d_EndY<outComponentLowerBorderY )
		{
			return;
		}

		// Store the endpoints only after both checks pass; contains, addShapeToNavigator and the
		// coordinate getters all rely on these values.
		d__X1=d_BeginX;
		d__Y1=d_BeginY;
		d__X2=d_EndX;
		d__Y2=d_EndY;

		g.setPaint(color__Line);


		// Angle of the actual segment, which can differ from the centre-line angle once offsets
		// and clipping apply. It drives the arrow, the navigator entry and the join image.
		double d_LineAngle=-1;
		double d_LineHeight=Math.abs(d_EndY-d_BeginY);
		double d_LineWidth=Math.abs(d_EndX-d_BeginX);

		if(d_EndX==d_BeginX) d_LineAngle=Math.PI/2;
		else
		{
			d_LineAngle=Math.atan(d_LineHeight/d_LineWidth);
		}

		// Pulls the drawn end back ARROW_HEIGHT toward the start so the stroke does not poke
		// through the arrow tip. Example: quadrant 1 at 45° with end (200,100) gives (192.93,
		// 107.07), because screen y grows downward.
		double d_LineEndX=d_EndX;
		double d_LineEndY=d_EndY;
		if(is__DrawWithArrow) {
			switch(I_QuadrantNumber) {
			case 1: d_LineEndX=d_LineEndX-( ARROW_HEIGHT*Math.cos(d_LineAngle)); d_LineEndY=d_LineEndY+( ARROW_HEIGHT*Math.sin(d_LineAngle)); break;
			case 2: d_LineEndX=d_LineEndX+( ARROW_HEIGHT*Math.cos(d_LineAngle)); d_LineEndY=d_LineEndY+( ARROW_HEIGHT*Math.sin(d_LineAngle)); break;
			case 3: d_LineEndX=d_LineEndX+( ARROW_HEIGHT*Math.cos(d_LineAngle)); d_LineEndY=d_LineEndY-( ARROW_HEIGHT*Math.sin(d_LineAngle)); break;
			case 4: d_LineEndX=d_LineEndX-( ARROW_HEIGHT*Math.cos(d_LineAngle)); d_LineEndY=d_LineEndY-( ARROW_HEIGHT*Math.sin(d_LineAngle)); break;
			}
		}


		// The navigator receives the zoomed, arrow-shortened segment on every successful paint,
		// keyed by the string form of the new line object's hashCode.
		double d_NavigatorZoom=navigator.getZoom();
		Line2D.Double line_Zoomed=new Line2D.Double(d_BeginX*d_NavigatorZoom,d_BeginY*d_NavigatorZoom, d_LineEndX*d_NavigatorZoom,d_LineEndY*d_NavigatorZoom);
		navigator.addLine(line_Zoomed, String.valueOf(line_Zoomed.hashCode()),d_LineAngle,is__DrawWithArrow,I_QuadrantNumber);
		
		// The workspace scroll shift is subtracted only for on-screen drawing; stored coordinates
		// stay unshifted.
		double d_NavigatorShiftX=navigator.getWorspaceShiftX();
		double d_NavigatorShiftY=navigator.getWorspaceShiftY();

		Line2D.Double line_Painted=new Line2D.Double(d_BeginX-d_NavigatorShiftX,d_BeginY-d_NavigatorShiftY,
			d_LineEndX-d_NavigatorShiftX,d_LineEndY-d_NavigatorShiftY);

		// Both branches pick the stroke the same way; this one also turns anti-aliasing on for the
		// stroke and then sets it OFF rather than restoring the previous hint.
		if(GraphicBeanContainer.getAntiAliasingMode())
		{
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

			// The caller's stroke is saved and restored so that later drawing on the same Graphics
			// is not thickened by a selection stroke.
			Stroke stroke_Old=g.getStroke();
			if(this.is__Selected)
			{
				if(stroke__LineSelected==null) g.setStroke(new BasicStroke(3));
				else g.setStroke(stroke__LineSelected);
			}
			else
			{
				if(stroke__Line!=null) g.setStroke(stroke__Line);
			}
			g.draw(line_Painted);
			g.setStroke(stroke_Old);

			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		else
		{
			Stroke stroke_Old=g.getStroke();
			if(this.is__Selected)
			{
				if(stroke__LineSelected==null) g.setStroke(new BasicStroke(3));
				else g.setStroke(stroke__LineSelected);
			}
			else
			{
				if(stroke__Line!=null) g.setStroke(stroke__Line);
			}
			g.draw(line_Painted);
			g.setStroke(stroke_Old);
		}

		// Arrowhead triangle: the tip sits at the true end point, and the base is ARROW_HEIGHT
		// back along the line, ±ARROW_HALF_WIDTH across it. Example: a horizontal quadrant 1 line
		// gives base points (EX−10, EY+5) and (EX−10, EY−5).
		Point2D.Double point_3=new Point2D.Double(d_EndX,d_EndY);
		Point2D.Double point_1=null;
		Point2D.Double point_2=null;

		if(is__DrawWithArrow)
		{
			double d_Height_1=ARROW_HEIGHT*Math.sin(d_LineAngle);
			double d_Width_1=ARROW_HEIGHT*Math.cos(d_LineAngle);
			double d_Height_2=ARROW_HALF_WIDTH*Math.cos(d_LineAngle);
			double d_Width_2=ARROW_HALF_WIDTH*Math.sin(d_LineAngle);

			switch(I_QuadrantNumber)
			{
				case 1:
					point_1=new Point2D.Double(d_EndX-d_Width_1+d_Width_2,d_EndY+d_Height_1+d_Height_2);
					point_2=new Point2D.Double(d_EndX-d_Width_1-d_Width_2,d_EndY+d_Height_1-d_Height_2);
					break;
				case 2:
					point_1=new Point2D.Double(d_EndX+d_Width_1-d_Width_2,d_EndY+d_Height_1+d_Height_2);
					point_2=new Point2D.Double(d_EndX+d_Width_1+d_Width_2,d_EndY+d_Height_1-d_Height_2);
					break;
				case 3:
					point_1=new Point2D.Double(d_EndX+d_Width_1-d_Width_2,d_EndY-d_Height_1-d_Height_2);
					point_2=new Point2D.Double(d_EndX+d_Width_1+d_Width_2,d_EndY-d_Height_1+d_Height_2);
					break;
				case 4:
					point_1=new Point2D.Double(d_EndX-d_Width_1+d_Width_2,d_EndY-d_Height_1-d_Height_2);
					point_2=new Point2D.Double(d_EndX-d_Width_1-d_Width_2,d_EndY-d_Height_1+d_Height_2);
					break;
			}

			// Built from shifted coordinates, like the line, so the head stays attached when the
			// workspace is scrolled.
			GeneralPath polygon = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 3);
			polygon.moveTo((float)(point_1.getX()-d_NavigatorShiftX),(float)(point_1.getY()-d_NavigatorShiftY));
			polygon.lineTo((float)(point_2.getX()-d_NavigatorShiftX),(float)(point_2.getY()-d_NavigatorShiftY));
			polygon.lineTo((float)(point_3.getX()-d_NavigatorShiftX),(float)(point_3.getY()-d_NavigatorShiftY));
			polygon.closePath();
			if(GraphicBeanContainer.getAntiAliasingMode()) g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
			g.fill(polygon);
			if(GraphicBeanContainer.getAntiAliasingMode()) g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		}

		// Labels and the join image are drawn only in anti-aliasing mode.
		if(!GraphicBeanContainer.getAntiAliasingMode()) { 
			return; 
		} 
		// Label source: conditional results ask the parent action, but only when the model has a
		// non-null variable name. Unconditional results also ask the parent action, initial
		// actions get an empty label, and anything else uses the model's own label.
		String str_Label=null;
		if(this.getBeanModel() instanceof ConditionResultBean && getBeanModel().getModel().getVCProprty().getVarName()!=null)
		{
			str_Label=((ActionWithConditionResultBean)(((ConditionResultBean)(this.getBeanModel())).getParentAction())).getLabelForLineRenderer((ConditionResultBean)(this.getBeanModel()));
		}
		else if(this.getBeanModel() instanceof UnconditionResultBean)
		{
			str_Label=((ActionWithConditionResultBean)(((UnconditionResultBean)(this.getBeanModel())).getParentAction())).getLabelForLineRenderer((UnconditionResultBean)(this.getBeanModel()));
		}
		else if (this.getBeanModel() instanceof InitialActionBean) 
		{	
			str_Label = "";
		} else {
			str_Label = (getBeanModel() == null? null: getBeanModel().getLabel());
		}
		// A null model, a null label or an empty label skips the text entirely.
		if(getBeanModel()!=null && str_Label!=null && str_Label.length()>0)
		{
			// The inherited helper splits the label into rows and is given 40 as its limit.
			List list_LabelRows=_macros_CreateRowsListFromString(str_Label,40);

			// Centres the block of rows vertically: the factor is 1 − rows/2 ascents, so one row
			// gives 0.5, two give 0 and four give −1.
			float f_Multiplier=list_LabelRows.size();
			f_Multiplier=1.0f-(f_Multiplier/2);
			double d_LabelY=-1.0;
			// The label sits at the fraction serial/(n+1) along the line, measured from whichever
			// endpoint is higher on screen. This spreads the labels of parallel lines apart; one
			// line of one gives the midpoint.
			if(I_OutCentrY<I_InCentrY)
			{
				d_LabelY=d_BeginY + ((_currentLineNumber*(d_EndY-d_BeginY))/(_allLineNumber+1)) + (f_Multiplier*g.getFontMetrics(font__Title).getAscent());
			}
			else
			{
				d_LabelY=d_EndY - ((_currentLineNumber*(d_EndY-d_BeginY))/(_allLineNumber+1)) + (f_Multiplier*g.getFontMetrics(font__Title).getAscent());
			}

			// Each row is centred horizontally on the point along the line, and the rows step down
			// by one font ascent.
			for(int i=0; i<list_LabelRows.size(); i++)
			{
				String str_LabelRow=(String)(list_LabelRows.get(i));
				int I_LabelX=-1;
				if(I_OutCentrY<I_InCentrY)
				{
					I_LabelX=(int)(d_BeginX + ((_currentLineNumber*(d_EndX-d_BeginX))/(_allLineNumber+1)) - _getTextWidth(str_LabelRow,g,font__Title)/2);
				}
				else{
					I_LabelX=(int)(d_EndX - ((_currentLineNumber*(d_EndX-d_BeginX))/(_allLineNumber+1)) - _getTextWidth(str_LabelRow,g,font__Title)/2);
				}

				// These bounds are overwritten for every row, so contains sees only the box of the
				// last row.
				I__LabelX=I_LabelX;
				I__LabelHeight=g.getFontMetrics(font__Title).getMaxAscent();
				I__LabelWidth=_getTextWidth(str_LabelRow,g,font__Title);
				I__LabelY=(int)d_LabelY-I__LabelHeight;

				if(GraphicBeanContainer.getAntiAliasingMode()) 
				{
					// white outline behind the label text keeps it readable over the line
					TextLayout tl = new TextLayout(str_LabelRow,font__Title,g.getFontRenderContext());

					// The outline is translated to the shifted position; it is stroked 4 px wide
					// in white and then filled in the title colour.
					Shape sha=tl.getOutline(AffineTransform.getTranslateInstance(I_LabelX-d_NavigatorShiftX,d_LabelY-d_NavigatorShiftY));
					g.setColor( Color.white );
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

					Stroke stroke_BackUp=g.getStroke();
					g.setStroke(new BasicStroke(4.0f));    

					g.draw( sha );
					g.setStroke(stroke_BackUp);
					g.setPaint(color__Title); 
					g.fill( sha );
					g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
										
				} else {
					g.setFont(font__Title);
					g.setPaint(color__Title);
					g.drawString(str_LabelRow,(int)(I_LabelX - d_NavigatorShiftX),(int)(d_LabelY-d_NavigatorShiftY));
				}
				// Advances to the next row's baseline.
				d_LabelY+=g.getFontMetrics(font__Title).getAscent();
			}

		}
		


		
		// The join marker applies only when the model's class is exactly ActionBean, since the
		// check uses getClass().equals. The class object is loaded once and cached in
		// actionBeanClass.
		if(GraphicBeanContainer.getAntiAliasingMode() && 
					getBeanModel().getClass().equals(actionBeanClass == null? (actionBeanClass = loadClass("com.garvitor.workflow.wfbuilder.model.entity.action.ActionBean")): actionBeanClass)) 
		{												
				
			// Loop actions never get the marker; other actions get it only when the target model
			// lists this action among its joined actions.
			if(!((ActionBean) (getBeanModel())).isLoopAction())
			{	
				 
				GenericGraphicBean bean = getRendererIn().getBeanModel();
				
				List list_Joined = bean.getModel().getJoinedActions().getActions();
				
				if(list_Joined.contains(getBeanModel()))
				{
					// The image size is used to shift the drawing origin in quadrants 2–4, so the
					// image lies on the line rather than beyond it.
					double IMAGE_JOIN_HEIGHT = 7.0;
					double IMAGE_JOIN_WIDTH = 7.0 ;
					
					double d_ImageJoinStartX=-1;  
					double d_ImageJoinStartY=-1;
					// Length of the full begin-to-end segment, width/cos, less 30 px, which places
					// the marker 30 px before the end. Example: a horizontal 80-px quadrant 1 line
					// puts it at X1+50.
					double d_LineLength = (d_LineWidth / Math.cos(d_LineAngle)) - 30 ;
					
					switch(I__QuadrantNumber) 
					{ 
						case 1: 
							d_ImageJoinStartX = d__X1 + d_LineLength * Math.cos(d_LineAngle); 
							d_ImageJoinStartY = d__Y1 - d_LineLength * Math.sin(d_LineAngle);
							break; 
						case 2:
							d_ImageJoinStartX = d__X1 - IMAGE_JOIN_WIDTH - d_LineLength * Math.cos(d_LineAngle); 
							d_ImageJoinStartY = d__Y1 - d_LineLength * Math.sin(d_LineAngle);
							break;
						case 3: 
							d_ImageJoinStartX = d__X1 - IMAGE_JOIN_WIDTH - d_LineLength * Math.cos(d_LineAngle); 
							d_ImageJoinStartY = d__Y1 - IMAGE_JOIN_HEIGHT +d_LineLength * Math.sin(d_LineAngle);
							break;
						case 4:
							d_ImageJoinStartX = d__X1 + d_LineLength * Math.cos(d_LineAngle); 
							d_ImageJoinStartY = d__Y1 - IMAGE_JOIN_HEIGHT +d_LineLength * Math.sin(d_LineAngle);
							break;
						default: 
							break; 
					}
					
					// Drawn at the shifted position with no image observer.
					g.drawImage(GraphicBeanContainer.getImageAccessor().getImageJoinedAction(),
									(int)(d_ImageJoinStartX-d_NavigatorShiftX), (int)(d_ImageJoinStartY-d_NavigatorShiftY), null );
					
				}
									
			}
		}


	}



	/**
	 * Always returns an empty rectangle; hit testing for this line goes through contains instead.
	 */
	public Rectangle getBounds() {
		
		return new Rectangle();
	}

	/**
	 * Only schedules a repaint; the new endpoints are computed in the next paint.
	 */
	public void objectMoved(LineLinkedRendererMoveEvent e) 
	{
		repaint();

	}

	public void setDrawWithArrow(boolean is__DrawWithArrow)
	{
		this.is__DrawWithArrow=is__DrawWithArrow;
	}

	/**
	 * Changing either renderer affects the line only from the next paint.
	 */
	public void setRendererIn(AbstractBeanRenderer renderer_In)
	{
		this.renderer_In=renderer_In;
	}

	public void setRendererOut(AbstractBeanRenderer renderer_Out)
	{
		this.renderer_Out=renderer_Out;
	}

	public AbstractBeanRenderer getRendererIn()
	{
		return renderer_In;
	}

	public AbstractBeanRenderer getRendererOut()
	{
		return renderer_Out;
	}

	/**
	 * Builds a band HEIGTH_OF_RECTANGLE__CLICKED_LINE_AREA pixels either side of the stored
	 * segment and tests the point against it. The point is compared with unshifted workspace
	 * coordinates. Example: a horizontal line gives a 0 x-offset and a 10 y-offset, so the band is
	 * 20 px tall.
	 */
	public boolean contains(Point p)
	{


		double d_LineAngle;
		if( Math.abs(d__X2-d__X1)==0 ) d_LineAngle=Math.PI/2;
		else d_LineAngle=Math.atan(Math.abs(d__Y2-d__Y1)/Math.abs(d__X2-d__X1));
		// The perpendicular is the complement of the line angle; quadrants 1/3 and 2/4 flip the
		// x-offset because their slopes run in opposite directions.
		double d_Angle=(Math.PI/2)-d_LineAngle;
		double d_DiffX=HEIGTH_OF_RECTANGLE__CLICKED_LINE_AREA*Math.cos(d_Angle);
		double d_DiffY=HEIGTH_OF_RECTANGLE__CLICKED_LINE_AREA*Math.sin(d_Angle);

		Point2D.Double point_1=null;
		Point2D.Double point_2=null;
		Point2D.Double point_3=null;
		Point2D.Double point_4=null;

		switch(I__QuadrantNumber)
		{
		case 1:
			point_1=new Point2D.Double(d__X1-d_DiffX,d__Y1-d_DiffY);
			point_2=new Point2D.Double(d__X2-d_DiffX,d__Y2-d_DiffY);
			point_3=new Point2D.Double(d__X2+d_DiffX,d__Y2+d_DiffY);
			point_4=new Point2D.Double(d__X1+d_DiffX,d__Y1+d_DiffY);
			break;
		case 2:
			point_1=new Point2D.Double(d__X1+d_DiffX,d__Y1-d_DiffY);
			point_2=new Point2D.Double(d__X2+d_DiffX,d__Y2-d_DiffY);
			point_3=new Point2D.Double(d__X2-d_DiffX,d__Y2+d_DiffY);
			point_4=new Point2D.Double(d__X1-d_DiffX,d__Y1+d_DiffY);
			break;
		case 3:
			point_1=new Point2D.Double(d__X1-d_DiffX,d__Y1-d_DiffY);
			point_2=new Point2D.Double(d__X2-d_DiffX,d__Y2-d_DiffY);
			point_3=new Point2D.Double(d__X2+d_DiffX,d__Y2+d_DiffY);
			point_4=new Point2D.Double(d__X1+d_DiffX,d__Y1+d_DiffY);
			break;
		case 4:
			point_1=new Point2D.Double(d__X1+d_DiffX,d__Y1-d_DiffY);
			point_2=new Point2D.Double(d__X2+d_DiffX,d__Y2-d_DiffY);
			point_3=new Point2D.Double(d__X2-d_DiffX,d__Y2+d_DiffY);
			point_4=new Point2D.Double(d__X1-d_DiffX,d__Y1+d_DiffY);
			break;
		}

		// Quadrant 0 means paint never stored a segment and the four points are still null, so the
		// method reports no hit.
		if(I__QuadrantNumber==0) return false;

		GeneralPath polygon = new GeneralPath(GeneralPath.WIND_EVEN_ODD, 4);
		polygon.moveTo((float)point_1.getX(),(float)point_1.getY());
		polygon.lineTo((float)point_2.getX(),(float)point_2.getY());
		polygon.lineTo((float)point_3.getX(),(float)point_3.getY());
		polygon.lineTo((float)point_4.getX(),(float)point_4.getY());
		polygon.closePath();
			
		if(!polygon.contains(p))
		{
			// The label box counts as a hit only when the inherited title is non-empty; it uses
			// the last-row bounds saved by paint.
			if(str__Title!=null && str__Title.length()>0)
			{
				Rectangle2D.Double rect_Label=new Rectangle2D.Double(I__LabelX,I__LabelY,I__LabelWidth,I__LabelHeight);
				if(rect_Label.contains(p)) return true;
			}

			return false;
		}
		else return true;
	}

	/**
	 * 1-based; it must be set before paint to separate this line from its parallel siblings.
	 */
	public void setSerialNumber(int _value)
	{
		I__SerialNumber=_value;
	}

	public int getSerialNumber()
	{
		return I__SerialNumber;
	}

	public Color getColorLine()
	{
		return color__Line;
	}

	public void setColorLine(Color color__Line)
	{
		this.color__Line=color__Line;
	}

	public Stroke getStrokeLine()
	{
		return stroke__Line;
	}

	public void setStrokeLine(Stroke stroke__Line)
	{
		this.stroke__Line=stroke__Line;
	}

	public Stroke getStrokeLineSelected()
	{
		return stroke__LineSelected;
	}

	public void setStrokeLineSelected(Stroke stroke__LineSelected)
	{
		this.stroke__LineSelected=stroke__LineSelected;
	}

	/**
	 * Returns 0 until a paint has computed the quadrant.
	 */
	public int getQuadrantNumber()
	{
		return I__QuadrantNumber;
	}

	/**
	 * Start x of the last stored segment; all four coordinate getters return unshifted workspace
	 * values from the last successful paint.
	 */
	public double getX1()
	{
		return d__X1;
	}

	public double getX2()
	{
		return d__X2;
	}

	public double getY1()
	{
		return d__Y1;
	}

	public double getY2()
	{
		return d__Y2;
	}
	
	/**
	 * True once paint has passed the visibility checks, whether or not a line was actually drawn.
	 */
	public boolean isPainted() {
		return isPainted;
	}

	/**
	 * Null until the first join-image check loads it through loadClass.
	 */
	static Class actionBeanClass;

	/**
	 * Turns a ClassNotFoundException into a NoClassDefFoundError that carries the same message.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	
	
	
}
