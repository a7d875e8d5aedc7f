/*
 * Paints a grid of 100 hue columns by 11 brightness rows with a grey strip down the left edge, and
 * turns a click or drag on it into a colour stored in JPOLY's shared line or fill colour before
 * repainting the polyhedron view. handleEvent relies on the cell sizes dx and dy that paint
 * computes, so the canvas must be painted once before clicks map onto its cells.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;

class ColorPicker extends Canvas {
    Graphics g;
    Color color;
    float dx,dy;
    
    int toRoundedInt(double d) {
		return (int)Math.round(d);
	}

	public boolean handleEvent(Event evt) {
    	float[] hsbcol=new float[3];
		// A press is accepted anywhere, but a drag only inside the canvas bounds; every other
		// event returns false so AWT passes it on.
		if ((evt.id!=Event.MOUSE_DOWN) && ((evt.id!=Event.MOUSE_DRAG) || (evt.x<=0) || (evt.x>size().width) || (evt.y<=0) || (evt.y>size().height))) return false;
	
		// evt.x/dx is the column out of 100, so with width 500 (dx=5) a click at x=250 gives hue
		// 0.5.
		hsbcol[0]=evt.x/dx/100f;
		hsbcol[1]=1f;
		// The row index is truncated, and brightness drops 0.1 per row, matching paint's j*0.1.
		hsbcol[2]=1f-(int)(evt.y/dy)/10f;
		color = new Color(Color.HSBtoRGB(hsbcol[0],hsbcol[1],hsbcol[2]));
		
		// grey scale strip at the left edge
		if (evt.x<10) {
			// Greys fall by 25 per row as in the painted strip, clamped at 0.
			int grey=Math.max(0,255-25*(int)(evt.y/dy));
	        color = new Color(grey,grey,grey);
		}
		// meta (right button) sets the line colour, anything else the fill colour
		switch (evt.modifiers) {
			case Event.META_MASK	:	JPOLY.linecolor=color;
										JPOLY.polyhedronView.repaint();
										return true;
			default	:	JPOLY.fillcolor=color;
						JPOLY.polyhedronView.repaint();
						return true;
		}
	}
	

	
    public void init() {
    	g = getGraphics();
    }

    public void paint(Graphics g) {
    	Dimension d = size();
    	dx=d.width/100f;
   	    dy=d.height/11*1.4f;
   	    
    	for (int i=0;i<100;i++) {
    		float hue=(float)(i/100.0);
	  		for (int j=0;j<=10;j++){
    	   		int rgb=Color.HSBtoRGB(hue,1.0f,1.0f-(float)(j*0.1));
    	   		g.setColor(new Color(rgb));   			
    	   		// Cells are 1.2 times the step so neighbours overlap and truncating the positions
    	   		// leaves no gaps.
    	   		g.fillRect((int)(i*dx),(int)(j*dy),toRoundedInt(dx*1.2),toRoundedInt(dy*1.2));				
            }	
        }
        for (int j=0;j<=10;j=j+1){
    	   	g.setColor(new Color(255-j*25,255-j*25,255-j*25));
    	   	g.fillRect(0,(int)(j*dy),8,toRoundedInt(dy*1.2));			
        }		
     }

    
}
