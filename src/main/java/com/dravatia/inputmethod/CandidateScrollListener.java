/*
 * Turns drag gestures on the candidate strip into horizontal scrolling, writing the scroll
 * position and the scrolled flag straight into the CandidateView's package-private fields.
 */
package com.dravatia.inputmethod;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class CandidateScrollListener extends GestureDetector.SimpleOnGestureListener {
    final CandidateView view;

    CandidateScrollListener(CandidateView view){
        super();
        this.view=view;
    }

    @Override
	public final boolean onScroll(MotionEvent me1,MotionEvent me2,float dx,float dy){
        boolean scrolled=false;
        int totalLength=0;
        for(int i=0; i<view.candidates.size(); i++){
        	totalLength=totalLength+view.candidates.get(i).length();
        }
        // Drags scroll only when the candidates total more than nine characters; otherwise it
        // returns false, so CandidateView handles the event as a tap.
        if(totalLength>9){
	        view.scrolled=true;
	        int sx=(int)(view.getScrollX()+dx);
	        if(sx<0){
	            sx=0;
	        }
	        if((view.getWidth()+sx)>view.contentWidth){
	            sx=(int)(sx-dx);
	        }
	        view.targetScrollX=sx;
	        view.scrollTo(sx,view.getScrollY());
	        view.invalidate();
	        scrolled=true;
        }
        return scrolled;
    }
}
