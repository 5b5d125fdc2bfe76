/*
 * Draws a horizontal strip of candidate words, lets the user pick one by tapping, and scrolls it
 * by dragging. setCandidates copies the list and calls onDraw with a null canvas, which lays out
 * cell widths into contentWidth without painting; each real onDraw repeats that layout, paints the
 * cells, highlights the one under touchX and steps the scroll toward targetScrollX. onTouchEvent
 * first offers events to a GestureDetector whose CandidateScrollListener moves the scroll and sets
 * scrolled; otherwise it records touchX, and on finger up passes the pressedIndex found by the
 * last draw to the input method. setInputMethod must be called before any measure or draw, since
 * both read the input method.
 */
package com.dravatia.inputmethod;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public final class CandidateView extends View {
	/**
	 * Shared empty list that clear installs, so onDraw sees zero candidates rather than null.
	 */
	private static final List<String> EMPTY_LIST = new ArrayList<String>();
	private Q9InputMethod inputMethod;
	private Rect padding;
    private int theme;
    private Context context;
    private Drawable selector;
    private GestureDetector gestureDetector;
    /**
     * Read by CandidateScrollListener to decide whether dragging may scroll.
     */
    List<String> candidates;
    /**
     * Set by a drag; while true, onDraw highlights nothing and finger up selects nothing, until
     * the next ACTION_DOWN clears it.
     */
    boolean scrolled;
    /**
     * Scroll position that onDraw moves toward 20 px per frame.
     */
    int targetScrollX;
    /**
     * Sum of all cell widths from the latest onDraw; it is both the scroll range and the right
     * limit used by CandidateScrollListener.
     */
    int contentWidth;
    private int textSize;
    private int normalColor;
    private int recommendedColor;
	private int otherColor;
	private Paint textPaint;
	private Paint indexPaint;
    private int rowHeight;
    /**
     * Cell under the finger as found by onDraw, or -1; finger up reports it as a 1-based number.
     */
    private int pressedIndex;
    /**
     * -1 means no finger is down; otherwise the touch x in view coordinates minus translateX.
     */
    private int touchX = -1;
    /**
     * Per-cell widths and left edges written by onDraw, sized for up to 65535 candidates.
     */
    private int[] widths = new int[65535];
    private int[] positions = new int[65535];
    /**
     * Chooses the offset and margin branch in onDraw: 1, 2, 3 or any other value.
     */
    private int layoutMode;
    private boolean offsetEnabled;
    /**
     * Multiplier on marginSizeScale for each cell's padding, giving w = textWidth +
     * marginSizeScale * 4.
     */
    final private static int marginSize=4;
    /**
     * Horizontal offset applied to the canvas by the latest draw; onTouchEvent subtracts it so
     * touches line up with cell positions.
     */
    private int translateX = 0;
	private Drawable highlight;
	/**
	 * On the English keyboard it picks which cell is recommended; on the pad it picks the colour
	 * of every cell.
	 */
	private boolean firstRecommended;

    public CandidateView(Context context) {
        super(context);
        this.context=context;
        selector=context.getResources().getDrawable(android.R.drawable.list_selector_background);
        // The selector is fixed in a pressed, focused state, so wherever it is drawn it shows the
        // pressed look.
        int[] stateSet=new int[]{
    		android.R.attr.state_enabled,
    		android.R.attr.state_focused,
    		android.R.attr.state_window_focused,
    		android.R.attr.state_pressed
        };
        selector.setState(stateSet);
        Resources res=context.getResources();
        highlight=res.getDrawable(R.drawable.highlight_pressed_blue);
        setBackgroundColor(res.getColor(R.color.candidate_background));
        normalColor=res.getColor(R.color.candidate_normal);
        recommendedColor=res.getColor(R.color.candidate_recommended);
		otherColor=res.getColor(R.color.candidate_other);
        // Initial row height only; onMeasure replaces it from the input method's key height.
        rowHeight=res.getDimensionPixelSize(R.dimen.candidate_vertical_padding)+20;
        // Initial size only; every onDraw recomputes textSize from the input method and
        // preferences.
        textSize=35;
        textPaint=new Paint();
        textPaint.setColor(normalColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setStrokeWidth(0);
        indexPaint=new Paint();
        indexPaint.setColor(normalColor);
        indexPaint.setAntiAlias(true);
        indexPaint.setStrokeWidth(0);
        indexPaint.setTextSize((float)12);
        gestureDetector=new GestureDetector(new CandidateScrollListener(this));
        setHorizontalFadingEdgeEnabled(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(true);
        setVerticalScrollBarEnabled(false);
    }

    public final void clear() {
        candidates=EMPTY_LIST;
        touchX=-1;
        pressedIndex=-1;
        invalidate();
    }

    public final void setTextSize(int textSize){
    	this.textSize=textSize;
    	textPaint.setTextSize(this.textSize);
    }
    
    public final void setInputMethod(Q9InputMethod inputMethod){
    	this.inputMethod=inputMethod;
    }
    
    /**
     * A null list leaves the EMPTY_LIST installed by clear, so the strip shows nothing. The list
     * is copied, so later changes to the caller's list do not reach the strip.
     */
    public final void setCandidates(List<String> candidates, boolean recommended){
        clear();
        if (candidates!=null) {
            this.candidates = new ArrayList<String>(candidates);
        }
        firstRecommended=recommended;
        // Resetting both the scroll and targetScrollX shows the new list from its first cell
        // without the 20 px stepping in onDraw.
        scrollTo(0,0);
        targetScrollX=0;
        // measure the candidates without drawing to update the content width
        onDraw(null);
        invalidate();
        requestLayout();
    }
    
    public final void setOffsetEnabled(boolean enabled){
    	offsetEnabled=enabled;
    }
    
    public final void setLayoutMode(int mode){
    	layoutMode=mode;
    }
    
    public final void setTheme(int theme) {
        this.theme=theme;
    }

    @Override
	public final int computeHorizontalScrollRange(){
    	return contentWidth;
    }
    
    /**
     * Runs both as a measure pass (null canvas) and as a real draw. Each pass recomputes text size
     * and margins, lays the cells out left to right, and stores contentWidth; only a real draw
     * paints and shifts the canvas.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
    	if(canvas!=null){
    		super.onDraw(canvas);
    	}
    	// The preference value is added to the base size; for example a compact size of 30 and
    	// "q9_candidateengfontsize" of 5 give 35 on the alpha keyboard.
    	SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(inputMethod);
    	if(inputMethod.currentKeyboard==inputMethod.alphaKeyboard){
    		this.textSize=inputMethod.getCompactTextSize()+prefs.getInt("q9_candidateengfontsize", 0);
    	}
    	else{
    		this.textSize=inputMethod.getCandidateTextSize()+prefs. getInt("q9_candidatefontsize", 0);
    	}
        contentWidth=0;
        if(candidates==null){
        	return;
        }
        // Background padding is read once and cached; its top inset is where highlights and
        // separators start.
        if(padding==null){
            padding = new Rect(0,0,0,0);
            if (getBackground()!=null) {
                getBackground().getPadding(padding);
            }
        }
        int x=0;
        int count=candidates.size();
        int viewHeight=getHeight();
        final Rect bgPadding=padding;
        final Paint paint=textPaint;
        final Paint indexPaint=this.indexPaint;
        final int touchX=this.touchX;
        final int scrollX=getScrollX();
        final boolean scrolled=this.scrolled;
        final boolean firstRecommended=this.firstRecommended;
        // Baseline that centres text vertically, using the paint size set by the previous pass.
        // With height 80, size 30 and ascent -28, y = 25 + 28 = 53.
        final int y=(int)((viewHeight-textPaint.getTextSize())/2.0f-(textPaint).ascent());
        int keyboardKind=inputMethod.getKeyboardKind();
        // Base margin is half the text size plus half the margin preference; size 36 and
        // preference 10 give 18 + 5 = 23.
        int marginSizeScale=textSize/2;

        if(inputMethod.currentKeyboard==inputMethod.alphaKeyboard){
        	marginSizeScale=(prefs.getInt("q9_candidateengmarginsize", 0)/2)+marginSizeScale;
        }
        else{
        	marginSizeScale=(prefs.getInt("q9_candidatemarginsize", 0)/2)+marginSizeScale;
        }

        boolean pickPending=inputMethod.pickPending;

        float tx=0;
        // Offset and margin shrinking happen only on a real draw on the pad. A measure pass keeps
        // the full margin, so its contentWidth can be wider than the drawn one.
        if((canvas!=null) && (keyboardKind==1)){
        	// Mode 2 shifts the strip right by a fraction of the canvas width and shrinks the
        	// margin. Both rotation branches give the same values; only dw > dh and the
        	// "q9kblayout" index matter. Any index other than 1 or 2 uses case 0. With a 1000 px
        	// canvas, index 1 and a landscape display: tx = 500 and a margin of 23 becomes 11.
        	if(layoutMode==2){
        		// A preference string that is not an integer makes parseInt throw
        		// NumberFormatException.
        		int layoutIndex=Integer.parseInt(prefs.getString("q9kblayout", "0"));
            	final WindowManager windowManager=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            	final Display display=windowManager.getDefaultDisplay();
            	int dw=display.getWidth();
            	int dh=display.getHeight();
            	int orientation=display.getOrientation();
            	if((orientation==Surface.ROTATION_90) || (orientation==Surface.ROTATION_270)){
            		if(dw>dh){
	            		switch(layoutIndex){
	    	    			default:
	    	    			case 0:
	    	    				tx=(float)(canvas.getWidth()*0.3);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.45);
	    	    			break;
	    	    			case 1:
	    	    				tx=(float)(canvas.getWidth()*0.5);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.5);
	    	    			break;
	    	    			case 2:
	    	    				tx=(float)(canvas.getWidth()*0.66);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.2);
	    	    			break;
	    	    		}
                	}
                	else{
    					tx=(float)(canvas.getWidth()*0.3);
    		    		marginSizeScale=(int)(marginSizeScale*0.25);
                	}
            	}
            	else{
            		if(dw>dh){
	            		switch(layoutIndex){
	    	    			default:
	    	    			case 0:
	    	    				tx=(float)(canvas.getWidth()*0.3);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.45);
	    	    			break;
	    	    			case 1:
	    	    				tx=(float)(canvas.getWidth()*0.5);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.5);
	    	    			break;
	    	    			case 2:
	    	    				tx=(float)(canvas.getWidth()*0.66);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.2);
	    	    			break;
	    	    		}
                	}
                	else{
    					tx=(float)(canvas.getWidth()*0.3);
    		    		marginSizeScale=(int)(marginSizeScale*0.25);
                	}
            	}
        	}
        	else if(layoutMode==1){
        		int layoutIndex=Integer.parseInt(prefs.getString("q9kblayout", "0"));
            	final WindowManager windowManager=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            	final Display display=windowManager.getDefaultDisplay();
            	int dw=display.getWidth();
            	int dh=display.getHeight();
            	int orientation=display.getOrientation();
            	if((orientation==Surface.ROTATION_90) || (orientation==Surface.ROTATION_270)){
            		if(dw>dh){
	            		switch(layoutIndex){
	    	    			default:
	    	    			case 0:
	    	    				tx=(float)(canvas.getWidth()*0);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.45);
	    	    			break;
	    	    			case 1:
	    	    				tx=(float)(canvas.getWidth()*0);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.5);
	    	    			break;
	    	    			case 2:
	    	    				tx=(float)(canvas.getWidth()*0);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.2);
	    	    			break;
	    	    		}
                	}
                	else{
    					tx=(float)(canvas.getWidth()*0);
    		    		marginSizeScale=(int)(marginSizeScale*0.25);
                	}
            	}
            	else{
            		if(dw>dh){
	            		switch(layoutIndex){
	    	    			default:
	    	    			case 0:
	    	    				tx=(float)(canvas.getWidth()*0);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.45);
	    	    			break;
	    	    			case 1:
	    	    				tx=(float)(canvas.getWidth()*0);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.5);
	    	    			break;
	    	    			case 2:
	    	    				tx=(float)(canvas.getWidth()*0);
	    	    	    		marginSizeScale=(int)(marginSizeScale*0.2);
	    	    			break;
	    	    		}
                	}
                	else{
    					tx=(float)(canvas.getWidth()*0);
    		    		marginSizeScale=(int)(marginSizeScale*0.25);
                	}
            	}
        	}
        	else if(layoutMode==3){
            	final WindowManager windowManager=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            	final Display display=windowManager.getDefaultDisplay();
            	int dw=display.getWidth();
            	int dh=display.getHeight();
            	int orientation=display.getOrientation();
            	if((orientation==Surface.ROTATION_90) || (orientation==Surface.ROTATION_270)){
            		if(dw>dh){
    					tx=(float)0;
    		    		marginSizeScale=(int)(marginSizeScale*0.9);
            		}
            		else{
    					tx=(float)0;
    		    		marginSizeScale=(int)(marginSizeScale*0.54);
            		}
            	}
            	else{
            		if(dw>dh){
    					tx=(float)(0);
    		    		marginSizeScale=(int)(marginSizeScale*0.9);
            		}
            		else{
    					tx=(float)0;
    		    		marginSizeScale=(int)(marginSizeScale*0.54);
            		}
            	}

        	}
        	else{
            	final WindowManager windowManager=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
            	final Display display=windowManager.getDefaultDisplay();
            	int dw=display.getWidth();
            	int dh=display.getHeight();
            	int orientation=display.getOrientation();
            	if((orientation==Surface.ROTATION_90) || (orientation==Surface.ROTATION_270)){
            		if(dw>dh){
    					tx=0;
    		    		marginSizeScale=(int)(marginSizeScale*0.45);
            		}
            		else{
    					tx=0;
    		    		marginSizeScale=(int)(marginSizeScale*0.22);
            		}
            	}
            	else{
            		if(dw>dh){
    					tx=0;
    		    		marginSizeScale=(int)(marginSizeScale*0.45);
            		}
            		else{
    					tx=0;
    		    		marginSizeScale=(int)(marginSizeScale*0.22);
            		}
            	}
        	}
        }

        if(keyboardKind==0){
        	// On the English keyboard, text is drawn 5 units smaller than the computed size.
        	textPaint.setTextSize(textSize-5);
        }
        else{
        	textPaint.setTextSize(textSize);
        }

    	// The shift applies only with offset enabled, on the pad, and with at most nine
    	// candidates; translateX records it so onTouchEvent can map touches back into cell
    	// coordinates.
    	if(canvas!=null){
    		if(offsetEnabled && (keyboardKind==1) && (count<=9)){
    			canvas.translate(tx,0);
    	    	translateX=(int)tx;
    		}
    		else{
    			canvas.translate(0,0);
    	    	translateX=0;
    		}
    	}

        // Cells are laid out in list order, with x holding the running left edge.
        for(int i=0; i<count; i++){
        	String candidate=candidates.get(i);
        	float textWidth=paint.measureText(candidate);

	        	// On the pad, each cell is at least textSize wide, so a single narrow
	        	// character still gets a usable cell.
	        	if((keyboardKind!=0) && (textWidth<textSize)){
	        		textWidth=textSize;
	        	}
        	// For example, a text width of 40 and marginSizeScale 10 give a cell 40 + 10 * 4 = 80
        	// wide.
        	int w=(int)textWidth+marginSizeScale*marginSize;
        	positions[i]=x;
        	widths[i]=w;

        	paint.setColor(normalColor);
            // The hit test works in content coordinates, hence touchX + scrollX. With no finger down
            // (touchX -1), or once a drag has set scrolled, nothing highlights.
            if(touchX!=-1 && touchX+scrollX >= x && touchX+scrollX < x+w && !scrolled){
                if (canvas!=null) {
                	// Themes 1 and 2 use the highlight drawable and all others the selector; the
                	// canvas moves to the cell's left edge so the bounds can start at 0, and then
                	// moves back.
                	switch(theme){
                		case 1:
                		case 2:
	                		canvas.translate(x,0);
	                		highlight.setBounds(0,bgPadding.top,w,viewHeight);
	                		highlight.draw(canvas);
	                		canvas.translate(-x,0);
                		break;
                		default:
	                		canvas.translate(x,0);
	                		selector.setBounds(0,bgPadding.top,w,viewHeight);
	                		selector.draw(canvas);
	                		canvas.translate(-x,0);
                	}
                }
                pressedIndex=i;
            }
            if(canvas!=null){
            	// While a pick is pending, the first nine cells get the digits 1 to 9 at their top
            	// left.
            	if(pickPending && (i<9)){
            		canvas.drawText(String.valueOf(i+1),x+1,10,indexPaint);
            	}
            	if(keyboardKind==0){
                	paint.setColor(normalColor);
	            	// On the English keyboard, the recommended cell is index 0 if firstRecommended and 1
	            	// otherwise. A non-recommended index 0 keeps normalColor.
	            	if(((i==1) && !firstRecommended) || ((i==0) && firstRecommended)){
	            		paint.setFakeBoldText(false);
	            		paint.setColor(recommendedColor);
	            	}
	            	else if(i!=0){
	            		paint.setColor(otherColor);
	            	}
            	}
            	else{
            		// On the pad, every cell gets one colour, chosen by firstRecommended.
            		paint.setFakeBoldText(false);
            		if(firstRecommended){
	            		paint.setColor(recommendedColor);
            		}
            		else{
            			paint.setColor(otherColor);
            		}
            	}
            	// Text starts after half of the cell's 4 * marginSizeScale padding plus 3 px, so
            	// with scale 10 it sits 23 px into an 80 px cell.
            	canvas.drawText(candidate,x+3+marginSizeScale*2,y,paint);

            	// Each cell ends with a separator line at its right edge in otherColor; the loop
            	// resets the paint to normalColor for the next cell.
            	paint.setColor(otherColor);
                canvas.drawLine(x+w+0.5f,bgPadding.top,x+w+0.5f,viewHeight+1,paint);
            }
            x+=w;
        }

    	// Undoes the shift from before the loop using the same condition, so the canvas ends as it
    	// began.
    	if(canvas!=null){
    		if(offsetEnabled && (keyboardKind==1) && (count<=9)){
        		canvas.translate(-tx,0);
    		}
    		else{
    			canvas.translate(0,0);
    		}
    	}

        // Stored on every pass, including when there are zero candidates (0).
        contentWidth=x;
        // Moves the scroll 20 px per frame toward the target and invalidates to get the next
        // frame; on arrival it snaps and requests layout. From 0 to a target of 50: 20, 40, then
        // 50.
        if(targetScrollX!=getScrollX()){
            int newScrollX=getScrollX();
            if(targetScrollX>newScrollX){
            	newScrollX+=20;
                if(newScrollX>=targetScrollX){
                    newScrollX=targetScrollX;
                    requestLayout();
                }
            }
            else{
            	newScrollX-=20;
                if(newScrollX<=targetScrollX){
                    newScrollX=targetScrollX;
                    requestLayout();
                }
            }
            scrollTo(newScrollX,getScrollY());
            invalidate();
        }
    }

    /**
     * Applies the colours for theme; 1, 2 and any unknown value share the theme1 set. It then
     * sizes the strip from the input method's key height.
     */
    @Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
    	Resources res=context.getResources();
	    	switch(theme){
	    		case 0:
			        setBackgroundColor(res.getColor(R.color.candidate_background));
			        normalColor=res.getColor(R.color.candidate_normal);
			        recommendedColor=res.getColor(R.color.candidate_recommended);
					otherColor=res.getColor(R.color.candidate_other);
	    		break;
	    		case 1:
	    		case 2:
			        setBackgroundColor(res.getColor(R.color.candidate_background_theme1));
			        normalColor=res.getColor(R.color.candidate_normal_theme1);
			        recommendedColor=res.getColor(R.color.candidate_recommended_theme1);
					otherColor=res.getColor(R.color.candidate_other_theme1);
	    		break;
	    		case 3:
			        setBackgroundColor(res.getColor(R.color.candidate_background_redseries));
			        normalColor=res.getColor(R.color.candidate_normal_redseries);
			        recommendedColor=res.getColor(R.color.candidate_recommended_redseries);
					otherColor=res.getColor(R.color.candidate_other_redseries);
	    		break;
	    		case 4:
			        setBackgroundColor(res.getColor(R.color.candidate_background_purpleseries));
			        normalColor=res.getColor(R.color.candidate_normal_purpleseries);
			        recommendedColor=res.getColor(R.color.candidate_recommended_purpleseries);
					otherColor=res.getColor(R.color.candidate_other_purpleseries);
	    		break;
	    		case 5:
			        setBackgroundColor(res.getColor(R.color.candidate_background_blueseries));
			        normalColor=res.getColor(R.color.candidate_normal_blueseries);
			        recommendedColor=res.getColor(R.color.candidate_recommended_blueseries);
					otherColor=res.getColor(R.color.candidate_other_blueseries);
	    		break;
	    		case 6:
			        setBackgroundColor(res.getColor(R.color.candidate_background_greenseries));
			        normalColor=res.getColor(R.color.candidate_normal_greenseries);
			        recommendedColor=res.getColor(R.color.candidate_recommended_greenseries);
					otherColor=res.getColor(R.color.candidate_other_greenseries);
	    		break;
	    		case 7:
			        setBackgroundColor(res.getColor(R.color.candidate_background_yolkseries));
			        normalColor=res.getColor(R.color.candidate_normal_yolkseries);
			        recommendedColor=res.getColor(R.color.candidate_recommended_yolkseries);
					otherColor=res.getColor(R.color.candidate_other_yolkseries);
	    		break;
	    		default:
			        setBackgroundColor(res.getColor(R.color.candidate_background_theme1));
			        normalColor=res.getColor(R.color.candidate_normal_theme1);
			        recommendedColor=res.getColor(R.color.candidate_recommended_theme1);
					otherColor=res.getColor(R.color.candidate_other_theme1);
	    	}

        // The row is 0.8 of a key, so a 100 px key gives 80 px.
        rowHeight=(int)(this.inputMethod.getKeyHeight()*0.8);

        // The measured width prefers 70 px, and the height follows rowHeight. For a key height of
        // 100 with no selector padding, the height is 80 + 5 = 85.
        int width=resolveSize(70,widthMeasureSpec);
        Rect selectorPadding=new Rect();
        selector.getPadding(selectorPadding);
        int height=resolveSize(rowHeight+selectorPadding.top+selectorPadding.bottom+5,heightMeasureSpec); 
    	setMeasuredDimension(width,height);
    }

    @Override
	public final boolean onTouchEvent(MotionEvent me){
        // A gesture the scroll listener consumed ends here, leaving touchX and pressedIndex
        // unchanged.
        if(gestureDetector.onTouchEvent(me)){
            return true;
        }
        int action=me.getAction();
        int x=(int)me.getX();
        int y=(int)me.getY();
        // Stored in the same shifted coordinates onDraw uses for cell positions.
        touchX=x;
        touchX-=translateX;

        switch(action){
            // A new touch clears any earlier drag and redraws, so onDraw can find the cell under
            // the finger.
            case MotionEvent.ACTION_DOWN:
                scrolled=false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving above or below the strip counts as a drag, so lifting the finger there
                // selects nothing.
                if(y<=0 || y>getHeight()){
                    scrolled=true;
                }
                invalidate();
                break;
            // Selection uses pressedIndex from the latest draw and passes it 1-based. Touch state
            // is then reset and a redraw clears the highlight.
            case MotionEvent.ACTION_UP:
                if(!scrolled){
                	if(pressedIndex>=0){
	    				inputMethod.selectCandidate(pressedIndex+1);
	    				inputMethod.setSuppressUpdate();
                	}
                }
                pressedIndex=-1;
                touchX=-1;
                invalidate();
                requestLayout();
                break;
            default:
        }
        // Every event is reported as handled.
        return true;
    }
}
