/*
 * Shows a drop-down filter popup under an anchor view, with an arrow pointing up at the anchor.
 * show() stores the action buttons, the selection and the click handler, works out the screen
 * position and the arrow offset, and then rebuilds the whole view tree through createLayout(). The
 * tree is a vertical mainLayout holding an arrow strip and a content panel. The panel holds two
 * labels, the button widget and a scroll view with one row per organization. The isShown flag
 * makes show() do nothing while the popup is up, and until 200 ms after it is dismissed. Tapping
 * an organization row passes that organization's id to the handler.
 */
package com.telderio.ui.components;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telderio.R;
import com.telderio.ui.interfaces.IAction;
import com.telderio.ui.managers.RM;

import java.util.Vector;

/**
 * Popup window, shows action list as a drop down.
 */
public class ICFilterPopup 
	extends PopupWindows
	implements PopupWindow.OnDismissListener
{
	/**
	 * Animation style codes read by setAnimationStyle(); ANIM_GROW_FROM_TOP (0) is the one the
	 * constructor sets.
	 */
	public static final int ANIM_GROW_FROM_LEFT			= 1;
	public static final int ANIM_GROW_FROM_RIGHT		= 2;
	public static final int ANIM_GROW_FROM_CENTER		= 3;
	public static final int ANIM_REFLECT				= 4;
	public static final int ANIM_AUTO					= 5;	
	public static final int ANIM_GROW_FROM_TOP			= 0;
	/**
	 * Fill color of the arrow triangle; contentHolder's onDraw repeats the same string as a
	 * literal for its top stroke.
	 */
	public static final String COLOR_MAIN_POPUP_MENU_BKGD = "#0B96A2";
	private Activity activity;
	private RelativeLayout arrowUpLayout;
	private LinearLayout contentHolder;
	/**
	 * Horizontal offset in pixels, from the popup's left edge, where the arrow's base starts;
	 * show() sets it before building the layout, and both onDraw overrides read it on every draw.
	 */
	private int arrowXPos;
	private int animStyle;
	/**
	 * Set at the end of show() and cleared by a delayed task after dismissal; while it is true,
	 * show() returns at once.
	 */
	private boolean isShown;	
	private LinearLayout mainLayout;
	private boolean hadAction;
	/**
	 * Button selection handed to ICFIlterButtonsWidget when the layout is built; show() overwrites
	 * it with its own argument, so a value from setBtnWidget() only lasts until the next show().
	 */
	private int btnSelected;
	private TextView tvLabelOne;
	private TextView tvLabelTwo;
	private Vector<Pair<String, IAction>> buttons;
	/**
	 * Called with the organization id when a row is tapped; when null, taps do nothing.
	 */
	private IAction handlerOrgItemClicked;
	private LinearLayout organizationHolder;
	private ICFIlterButtonsWidget btnWidget;
    /**
     * One paint object shared by every OrganizationItem row to draw its border.
     */
    private Paint paintBorder;
    private ScrollView sv;    
    /**
     * The arrow strip's height comes from half of this value: (int)(20 * 0.5) = 10 is passed to
     * dipToPixels.
     */
    public static int MENU_ITEM_HEIGHT_DP = 20;
    /**
     * Static, so it holds the anchor from the most recent show() call of any instance; it stays
     * null until the first show().
     */
    public static View baseView;
    public static final int VERTICAL = 1;
    /**
     * Minimum width of the arrow strip, the content panel and each row; every constructor rewrites
     * it as a quarter of the display width (1080 gives 270), so the last instance built wins.
     */
    public static int MENU_LAYOUT_WIDTH;// in px
    
    /**
     * Action item click listener interface
     */
    public static interface OnActionItemClickListener {
    	public abstract void onItemClick(ICFilterPopup source, int pos, int actionId);
    }
    
    public interface OnDismissListener {
    	void onDismiss();
    }
	    
    public static final int HORIZONTAL 		= 0;
    
    /**
     * Registers itself with the superclass as the dismiss listener; this is what lets onDismiss()
     * clear isShown so the popup can be shown again.
     */
    public ICFilterPopup(Activity ctx) 
    {
        super(ctx);
        createPaintBorder();
        activity = ctx;               
        ICFilterPopup.MENU_LAYOUT_WIDTH = RM.get(activity).getDisplayWidth()/4;
        animStyle= ANIM_GROW_FROM_TOP;        
                
        super.setOnDismissListener(this);
    }
    
    private void createPaintBorder(){
        paintBorder = new Paint();
        paintBorder.setColor(Color.DKGRAY);
    	paintBorder.setStrokeWidth(1);      	
    	paintBorder.setStyle(Paint.Style.FILL);  
    }
       
    /**
     * Builds a fresh view tree on each show(), so rows and labels from an earlier showing are not
     * reused. The ScrollView is placed inside contentHolder by buildContent() and only receives
     * organizationHolder afterwards.
     */
    private void createLayout()
    {
    	sv = new ScrollView(activity);    	
    	sv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));    	    	        
        mainLayout = new LinearLayout(activity);
        mainLayout.setOrientation(LinearLayout.VERTICAL);        
        mainLayout.measure(0, 0);
        mainLayout.setMinimumWidth(ICFilterPopup.MENU_LAYOUT_WIDTH);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
        
        organizationHolder = new LinearLayout(activity);
        organizationHolder.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
        organizationHolder.setBackgroundColor(Color.WHITE);
        organizationHolder.setOrientation(LinearLayout.VERTICAL);
        
        // The arrow strip is added before the content panel, so it sits directly above the panel
        // with the arrow pointing upward.
        createArrowUpLayout();
        createContentLayout();
        sv.addView(organizationHolder);
        setContentView(mainLayout);        
    }
       
    private void createArrowUpLayout() {    	
        // Draws a triangle whose base and height both equal the strip height. Its base runs along
        // the bottom edge from arrowXPos, and its apex is at the top. For a 20 px strip and
        // arrowXPos 180, the base runs from (180,20) to (200,20) and the apex is at (190,0). The
        // filled shape closes the open path; the grey stroke then covers only the two slanted
        // sides.
        arrowUpLayout = new RelativeLayout(activity) {
        	@Override
            protected void onDraw(Canvas c) {
        		super.onDraw(c);
        		Paint paintTriangle = new Paint();
                paintTriangle.setColor(Color.parseColor(COLOR_MAIN_POPUP_MENU_BKGD));
                paintTriangle.setStyle(Paint.Style.FILL);
                Point triangle = new Point();
                triangle.x = arrowXPos;//startpoint x
                triangle.y = this.getHeight();//startpoint y                
                c.drawPath(CalculateTrianglePath(triangle, this.getHeight(), this.getHeight()), paintTriangle);
                
                Path borderPath = CalculateTriangleBorderPath(triangle, this.getHeight(), this.getHeight());
                paintTriangle.setColor(Color.LTGRAY);
                paintTriangle.setStrokeWidth(RM.get(activity).dipToPixels(2));
                paintTriangle.setStyle(Paint.Style.STROKE);
                c.drawPath(borderPath, paintTriangle);
            }				
        };    	    	
        int h = RM.get(activity).dipToPixels((int)(MENU_ITEM_HEIGHT_DP*0.5));//MENU_ITEM_HEIGHT_DP*0.5 height of arrow up
        arrowUpLayout.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, h));
        arrowUpLayout.setMinimumWidth(ICFilterPopup.MENU_LAYOUT_WIDTH);
        // A ViewGroup skips onDraw by default; without this line the triangle is never painted.
        arrowUpLayout.setWillNotDraw(false);        
        mainLayout.addView(arrowUpLayout);    	        
    }
    
    /**
     * Open path: start point, right along the base, then up to the apex. Filling it closes it into
     * the triangle.
     */
    private Path CalculateTrianglePath(Point startpoint, int width, int height){
    	Point endPoint = new Point(startpoint.x + width, startpoint.y);
        Point topPoint = new Point(startpoint.x + width/2, startpoint.y - height);
    	Path path = new Path();
    	path.moveTo(startpoint.x, startpoint.y);
    	path.lineTo(endPoint.x, endPoint.y);    	    	
    	path.lineTo(topPoint.x, topPoint.y);    	
		return path;
	}
    
    /**
     * Traces start, apex, end, so a stroke covers only the two slanted sides and leaves the base
     * open to merge with the panel below.
     */
    private Path CalculateTriangleBorderPath(Point startpoint, int width, int height){
    	Point endPoint = new Point(startpoint.x + width, startpoint.y);
        Point topPoint = new Point(startpoint.x + width/2, startpoint.y - height);
    	Path path = new Path();
    	path.moveTo(startpoint.x, startpoint.y);
    	path.lineTo(topPoint.x, topPoint.y);    	    	
    	path.lineTo(endPoint.x, endPoint.y);
		return path;
	}
     
    private void createContentLayout() 
    {    	
        // onMeasure caps the panel at half the display width and keeps the incoming measure mode.
        // With a 1080 display the cap is 540, so an 800 px spec is re-measured at 540. onDraw
        // strokes a short horizontal line along the panel's top edge. It runs from arrowXPos to
        // arrowXPos plus the arrow strip's height, directly under the triangle's base.
        contentHolder = new LinearLayout(activity){
        	@Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		      int MAX_WIDTH = RM.get(activity).getDisplayWidth() / 2;
		          if (View.MeasureSpec.getSize(widthMeasureSpec) > MAX_WIDTH) {
		            super.onMeasure(View.MeasureSpec.makeMeasureSpec(MAX_WIDTH, View.MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
		          }else{
		            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		          }
        	  }
        	@Override
            protected void onDraw(Canvas c) {
        		super.onDraw(c);
        		Paint paintArrowLeft = new Paint();
        		paintArrowLeft.setColor(Color.parseColor("#0B96A2"));
        		paintArrowLeft.setStyle(Paint.Style.FILL);
        		paintArrowLeft.setStrokeWidth(RM.get(activity).dipToPixels(5));
        		paintArrowLeft.setStyle(Paint.Style.STROKE);
        		Point arrowLeft = new Point();
        		arrowLeft.x = arrowXPos;//startpoint x
        		arrowLeft.y = 0;//startpoint y        		            
                Point topPoint = new Point(arrowLeft.x + arrowUpLayout.getHeight(), arrowLeft.y);
                Path path = new Path();
            	path.moveTo(arrowLeft.x, arrowLeft.y);
            	path.lineTo(topPoint.x, topPoint.y);        
        		c.drawPath(path, paintArrowLeft);
        	}
        };    	    	      
        contentHolder.setOrientation(LinearLayout.VERTICAL);
        contentHolder.setBackgroundResource(R.drawable.popupmenu_bkgd);
        contentHolder.setLayoutParams(new ViewGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));        
        contentHolder.setMinimumWidth(ICFilterPopup.MENU_LAYOUT_WIDTH);
        int padd = RM.get(activity).dipToPixels(10);
        // The left padding is 5 raw pixels wider than the other three sides.
        contentHolder.setPadding(padd + 5, padd, padd, padd);
        mainLayout.addView(contentHolder);
        buildContent();
    }
   

	/**
	 * Children are appended in display order: first label, button widget, second label, then the
	 * scrolling organization list. Reordering these calls reorders the panel.
	 */
	private void buildContent(){
		tvLabelOne = new TextView(activity);		
		buildLabel(tvLabelOne, "MessageStatus");		
		buildICFilterButnonsWidgetLayout();
		tvLabelTwo = new TextView(activity);
		buildLabel(tvLabelTwo, "Displayed Organizations");	
		contentHolder.addView(sv);		
	}
	
	/**
	 * Relies on show() having already stored buttons and btnSelected, because createLayout() runs
	 * after those assignments.
	 */
	private void buildICFilterButnonsWidgetLayout(){
		btnWidget = new ICFIlterButtonsWidget(activity, buttons, btnSelected);		
		contentHolder.addView(btnWidget);		
	}
   	
	/**
	 * get base view
	 */
	public View GetBaseView(){
		return baseView;
	}
	
    /**
     * Set the anim style
     * @param animStyle animation style, default is set to ANIM_GROW_FROM_TOP
     */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }
    
    /**
     * Position example: an anchor at screen (100,300), 50 px tall, with deltaX -20 and deltaY 0,
     * gives x = 80 and y = 300. The window then opens at (80,350), just below the anchor's bottom
     * edge.
     */
    public void show(View anchor, 
    		Vector<Pair<String, IAction>> buttons, 
    		Vector<Pair<String, Integer>> vOrganizations,
    		IAction h, 
    		int animateTrack, int deltaX, 
    		int deltaY, int orgId, int btnSelected)
    {
    	if(isShown){
    		return;
    	}
    	this.buttons = buttons;
        handlerOrgItemClicked = h;        
        this.btnSelected = btnSelected;
        int[] location = new int[2];     
        anchor.getLocationOnScreen(location);    
        int x = location[0] + deltaX;
        int y = location[1] + deltaY;
        // The arrow sits 10dp in from the right end of the anchor, counted from the popup's left
        // edge. Example: anchor width 200, deltaX 0, density 2 gives 200 - 0 - 20 = 180.
        int arrowPos = anchor.getWidth() - deltaX;
        arrowPos -= RM.get(activity).dipToPixels(10);
        this.arrowXPos = arrowPos;        
        // Must come after the fields above are set, since the widget and both onDraw overrides
        // read them.
        this.createLayout();
        // Must follow createLayout(), which creates the organizationHolder these rows go into.
        addOrganizationItems(vOrganizations, orgId);
        preShow();
        baseView = anchor;
        // Passing true selects the first, PopUpMenu, style of each pair in setAnimationStyle().
        setAnimationStyle(true);
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y + anchor.getHeight());
        isShown = true;
    }
    
    /**
     * animStyle picks a style pair and mayFlipVertically picks one of the two. A value matching no
     * case leaves the window's animation unchanged. With true, ANIM_AUTO resolves to the same
     * style as ANIM_GROW_FROM_RIGHT.
     */
    private void setAnimationStyle(boolean mayFlipVertically) 
    {
        switch (animStyle) {
        case ANIM_GROW_FROM_TOP:
            window.setAnimationStyle((mayFlipVertically) ? R.style.Animations_PopUpMenu_top : R.style.Animations_PopDownMenu_Left);
            break;
            
        case ANIM_GROW_FROM_LEFT:
            window.setAnimationStyle((mayFlipVertically) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);                                    
            break;
            
        case ANIM_GROW_FROM_RIGHT:
            window.setAnimationStyle((mayFlipVertically) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
            break;
            
        case ANIM_GROW_FROM_CENTER:
            window.setAnimationStyle((mayFlipVertically) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            break;
            
        case ANIM_REFLECT:
            window.setAnimationStyle((mayFlipVertically) ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
            break;
            
        case ANIM_AUTO:
            window.setAnimationStyle((mayFlipVertically) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);                        
            break;
        }
    }
    
    /**
     * isShown is cleared 200 ms after dismissal, so any show() call in that window returns without
     * showing. The Handler is bound to the looper of the thread calling onDismiss.
     */
    @Override
    public void onDismiss() {    	
    	Handler h = new Handler();
    	h.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				isShown = false;			
			}
		}, 200);
    }    
    
    public boolean isShown(){
    	return isShown;
    }

   
    /**
     * Each padding value goes through dipToPixels before being applied.
     */
    public void setPaddingForView(View v, int l, int t, int r, int b){
    	v.setPadding(RM.get(activity).dipToPixels(l), 
    			RM.get(activity).dipToPixels(t), 
    			RM.get(activity).dipToPixels(r), 
    			RM.get(activity).dipToPixels(b));
    }
    
	 /**
	  * Appends the label to contentHolder, so the order of calls fixes its position.
	  */
	 private void buildLabel(TextView tvLabel, String label){    	
    	tvLabel.setText(label);
    	tvLabel.setTextColor(Color.WHITE);
    	tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);    	
    	contentHolder.addView(tvLabel);
    }
	 
	 
	 
	 /**
	  * Adds one row per (name, id) pair, in order. A row gets a checkmark when its id equals
	  * orgId, and the Integer is unboxed for the comparison. With pairs ("A",3) and ("B",7) and
	  * orgId 7, only B is checked. An empty vector adds no rows.
	  */
	 private void addOrganizationItems(Vector<Pair<String, Integer>> vOrganizations, int orgId){        
	     for(int i=0; i<vOrganizations.size(); i++){
	    	 Pair<String, Integer> orgname = vOrganizations.elementAt(i);
	    	 boolean isChecked = orgname.second == orgId; 
	    	 organizationHolder.addView(new OrganizationItem(activity, orgname.first, orgname.second, isChecked));
	     }	    
	 }
	 
	 /**
	  * Clears rows only from the current holder; the next show() builds a new holder anyway.
	  */
	 public void removeOrganizationItems(){
		 organizationHolder.removeAllViews();
	 }
	 
	 /**
	  * Only valid after show() has built the layout; before that tvLabelOne is null and this
	  * throws a NullPointerException.
	  */
	 public void showHideLableOne(boolean show){
		 if(show){
			 tvLabelOne.setVisibility(View.VISIBLE);
		 }else{
			 tvLabelOne.setVisibility(View.GONE);
		 }
	 }
	 
	 public void showHideLableTwo(boolean show){
		 if(show){
			 tvLabelTwo.setVisibility(View.VISIBLE);
		 }else{
			 tvLabelTwo.setVisibility(View.GONE);
		 }
	 }
	 
	 /**
	  * Same precondition: btnWidget exists only once show() has built the layout.
	  */
	 public void showHideICFilterButtonsWidget(boolean show){
		 if(show){
			 btnWidget.setVisibility(View.VISIBLE);
		 }else{
			 btnWidget.setVisibility(View.GONE);
		 }
	 }
	 
	 /**
	  * Changes only the stored field and does not update the widget already on screen.
	  */
	 public void setBtnWidget(int id){
		 btnSelected = id;
	 }
	 
	 public int getBtnWidget(){
		 return btnSelected;
	 }
	 
	 
	 /**
	  * One organization row. index holds the organization id, not a list position, and is passed
	  * to the handler on tap. The row and its text view both use this listener, so a tap on either
	  * reaches the handler. Padding is in raw pixels: 10 at the sides and 20 at the top and
	  * bottom.
	  */
	 private class OrganizationItem extends RelativeLayout implements View.OnClickListener{
		private TextView tv;
		private ImageView checkMark;
		private int index;
		public OrganizationItem(Activity activ, String orgname, int index, boolean isChecked){
			super(activ);
			this.setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT));
			this.setMinimumWidth(ICFilterPopup.MENU_LAYOUT_WIDTH);
			this.index = index;
			setBackgroundColor(Color.WHITE);
			setWillNotDraw(false);
			int padding = 10;
			setPadding(padding, 2 * padding, padding , 2 * padding);
			setOnClickListener(this);
			addOrganizationName(orgname);
			if(isChecked){
				addCheckMark();
			}
		}
		
		private void addOrganizationName(String orgname){
			tv = new TextView(activity);
		    tv.setText(orgname);
		    tv.setTextColor(Color.BLACK);
		    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		    tv.setEllipsize(TextUtils.TruncateAt.END);
		    tv.setSingleLine();						    
		    tv.setBackgroundColor(Color.TRANSPARENT);
		    tv.setOnClickListener(this);
			tv.setId(121);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Aligning to both parent edges stretches the text across the row; the checkmark is
			// aligned right and overlaps the end of the text.
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			tv.setLayoutParams(params);        	
		    addView(tv);
		}
		
		private void addCheckMark(){
			checkMark = new ImageView(activity);	
			checkMark.setImageResource(R.drawable.checkmark);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);			
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			checkMark.setLayoutParams(params);
			addView(checkMark);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			RM.get(activity).drawBorder(canvas, this, paintBorder); 
		}
		
		@Override
		public void onClick(View v) {
		    if(handlerOrgItemClicked != null){
		    	handlerOrgItemClicked.doAction(index);
		    }
		}
		
		/**
		 * Applies the same half-display-width cap as the content panel, so rows never grow past
		 * the panel.
		 */
		@Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		      int MAX_WIDTH = RM.get(activity).getDisplayWidth() / 2;
		          if (View.MeasureSpec.getSize(widthMeasureSpec) > MAX_WIDTH) {
		            super.onMeasure(View.MeasureSpec.makeMeasureSpec(MAX_WIDTH, View.MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
		          }else{
		            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		          }
		    }
		
	 }
}
