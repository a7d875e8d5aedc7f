/*
 * Draws a Wulff net and turns a press or drag inside its circle into a unit vector by inverse
 * stereographic projection. It then applies the current group's generators from JPOLY.op
 * repeatedly to collect the symmetry-equivalent face normals in points. Normals in the upper
 * hemisphere are marked with dots and those in the lower with rings, and releasing the mouse hands
 * the normals to JPOLY.showPolyhedron. faceCount tells both this canvas and the viewer how many
 * entries of points are valid.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

class WulffNet extends Canvas {
    Graphics g;
    
    double DEG_TO_RAD=0.017453293;
    // Rendering structures.
    Image offscreen;
    Graphics goffscreen;


    /**
     * Set by drawnet; the event handlers use them to map clicks, so the net must be painted before
     * clicks are interpreted.
     */
    int xc,yc,r;
    /**
     * Dot-wrapped group name set by JPOLY; computePoints checks it to add the bottom face of polar
     * groups.
     */
    String search;
    int width=400,height=400;
    
    /**
     * Face normals; only the first faceCount entries are valid.
     */
    float[][] points=new float[JPOLY.MAX_POINTS][3];
    int faceCount=0;
    
    // Math helper methods
	
	float square(float x) {
		return x * x;
	}
	
	float sqrt(float x) {
		return (float) Math.sqrt(x);
	}
	
	float xcos(double x) {
	    	return (float) Math.cos(x);
	}
	
	float xsin(double x) {
	    	return (float) Math.sin(x);
	}
	
	float xln(int x) {
	    	return (float) Math.log(x);
	}
	
	int iround(float x) {
	    	return Math.round(x);
	}
	
	float xabs(float x) {
		return Math.abs(x);
	}
	
	float xacos(double x) {
		return (float) Math.acos(x);
	}
	
	int sgn(double d) {
		return (d < 0 ? -1 : 1);
	}
	
	// Computation methods
	
	float[] normPt(float[] pt) {
        float pd=sqrt(square(pt[0])+square(pt[1])+square(pt[2]));
        float[] result=new float[3];
        
        if (pd==0) {
            result[0]=0f;
            result[1]=0f;
            result[2]=0f;
        } else {
            result[0]=pt[0]/pd;
            result[1]=pt[1]/pd;
            result[2]=pt[2]/pd;
        }
        return result;
    }
    void DrawCircle(Graphics g,double x,double y,double r) {
    	g.drawOval((int)(x-r),(int)(y-r),(int)(2*r),(int)(2*r));
    }	
    void Fill(Graphics g,double x,double y,double r) {
    	g.fillOval((int)(x-r),(int)(y-r),(int)(2*r),(int)(2*r));
    }
    
    /**
     * With the 400-pixel canvas, xc=yc=200 and r=190. Each step i draws the two great circles and
     * two small circles at i*10 degrees. At 10 degrees the great circles are centred r*tan = 33.5
     * px either side of the centre with radius r/cos = 192.9.
     */
    void drawnet(Graphics g) {
    	xc=width/2;
    	yc=height/2;
    	r=yc-10;
    	Color lines=new Color(0,0,100);
    	g.setColor(lines);
    	g.fillRect(0,0,width,height);
    	g.setColor(Color.white);
    	Fill(g,xc,yc,r);
    	for (int i=1;i<=8;i++) {
    		double angle=(i*10)*DEG_TO_RAD;
    		double wulfactor=1/Math.cos(angle);
    		double projfactor=Math.cos(angle)/Math.sin(angle);
    		g.setColor(lines);
    		DrawCircle(g,xc+r*Math.sin(angle)/Math.cos(angle), yc, r * wulfactor);
    		DrawCircle(g,xc-r*Math.sin(angle)/Math.cos(angle), yc, r * wulfactor);
    		DrawCircle(g,xc, yc + r / Math.sin(angle), r * projfactor);
    		DrawCircle(g,xc, yc - r / Math.sin(angle), r * projfactor);
    	}
    	g.drawLine(xc, yc + r, xc, yc - r);
    	g.drawLine(xc - r, yc, xc + r, yc);
    	g.setColor(Color.lightGray);
        DrawCircle(g,xc, yc, r);
    	g.drawString("Wulff net", width - 80, height - 10);
    	g.drawString("(C)A.Author", 10, 20);
    	g.setColor(Color.yellow);
    	// The current group name appears in the lower left corner.
    	g.drawString(JPOLY.in, 10, height - 10);
    }
    
    void printvector(float[] v) {
        System.out.print(v[0]);
        System.out.print(" ");
        System.out.print(v[1]);
        System.out.print(" ");
        System.out.println(v[2]);
    }
    
    /**
     * Starts the list with pt0 at index 0 and takes each generator in turn, applying it repeatedly
     * to every point known so far. Coordinates within 0.02 of each other count as the same point.
     */
    float[][] computePoints(float[] pt0,int no,int ntot) {
        float[][] plist=new float[JPOLY.MAX_POINTS][3];
        int npoints=0;
        int lastSeed=npoints;
        float toll=0.02f;
        float[] pt=new float[3];
        float[] pt1=new float[3];
        float[][] plistar=new float[JPOLY.MAX_POINTS+10][3];
        boolean exists;

        plist[npoints][0]=pt0[0];
        plist[npoints][1]=pt0[1];
        plist[npoints][2]=pt0[2];

        for (int k=0;k<no;k++) {
            lastSeed=npoints;
            // Snapshot of the points found so far. Only these seed the current generator, because
            // lastSeed fixes their count before new points are added.
            for (int l=0;l<=npoints;l++) {
                plistar[l][0]=plist[l][0];
                plistar[l][1]=plist[l][1];
                plistar[l][2]=plist[l][2];
            }
            for (int m=0;m<=lastSeed;m++) {
                pt1[0]=plistar[m][0];
                pt1[1]=plistar[m][1];
                pt1[2]=plistar[m][2];
                // apply the generator repeatedly until the orbit returns to its start or hits a known point
                while (true) {
                    for (int i=0;i<3;i++) pt[i]=0f;
                    for (int i=0;i<3;i++) {
                        for (int j=0;j<3;j++) pt[i]+=JPOLY.op[k][i][j]*pt1[j];
                    }
                    // The orbit closed back on its seed, so this seed is done.
                    if (xabs(plistar[m][0]-pt[0])<toll && xabs(plistar[m][1]-pt[1])<toll && xabs(plistar[m][2]-pt[2])<toll) {
                        break;
                    }
                    exists=false;
                    for (int l=0;l<=npoints;l++) {
                        if (xabs(plist[l][0]-pt[0])<toll && xabs(plist[l][1]-pt[1])<toll && xabs(plist[l][2]-pt[2])<toll) exists=true;
                    }
                    // New points are stored only while there is room and only if nonzero.
                    if (!exists && npoints<JPOLY.MAX_POINTS-1) if (pt[0]!=0f || pt[1]!=0f || pt[2]!=0f) {
                        npoints++;
                        plist[npoints][0]=pt[0];
                        plist[npoints][1]=pt[1];
                        plist[npoints][2]=pt[2];
                    }
                    pt1[0]=pt[0];
                    pt1[1]=pt[1];
                    pt1[2]=pt[2];

                    // Reaching an already known point ends this orbit.
                    if (exists) break;
                }
            }
        }
        // npoints was the last index, so it now becomes a count. For example, a generator of order
        // four acting on a point off its axis adds three points: npoints=3 and the count is 4, or
        // 5 in a polar group once the bottom face is added.
        npoints++;
        faceCount=npoints;

        // polar groups get the extra bottom face at (0,0,-1)
        if (search.indexOf(".3.")!=-1 ||
                search.indexOf(".4.")!=-1 ||
                search.indexOf(".6.")!=-1 ||
                search.indexOf(".mm2.")!=-1 ||
                search.indexOf(".3m.")!=-1 ||
                search.indexOf(".4mm.")!=-1 ||
                search.indexOf(".6mm.")!=-1 ) {
            plist[faceCount][0]=0f;
            plist[faceCount][1]=0f;
            plist[faceCount][2]=-1f;
            faceCount++;
        }
        return plist;
    }


    /**
     * The pixel is scaled so the net's rim has radius 1, with y flipped to point up. The centre
     * maps to (0,0,1), and a point on the rim has z=0.
     */
    void makePoint(int mx,int my) {
        float my0,mx0;
        float[] pt0=new float[3];
        faceCount=1;
        mx0=(float)(mx-xc)/r;
        my0=(float)(-my+yc)/r;
        // inverse stereographic projection of the clicked point
        pt0[0]=2*mx0/(1+mx0*mx0+my0*my0);
        pt0[1]=2*my0/(1+mx0*mx0+my0*my0);
        pt0[2]=(1-mx0*mx0-my0*my0)/(1+mx0*mx0+my0*my0);
        pt0=normPt(pt0);
        
        points=computePoints(pt0,JPOLY.no,JPOLY.ntot);

        JPOLY.facesstring="faces: "+faceCount;
        JPOLY.setOut();
        repaint();
    }

    /**
     * Hides the markers by zeroing the count; the stored points stay.
     */
    public void clear() {
    	faceCount=0;
    	repaint();
    	
    }
    
    /**
     * Press and drag recompute the faces for positions inside the circle, and a press also clears
     * the extra output text. Release shows the polyhedron and returns false.
     */
    public boolean handleEvent(Event evt) {

		if (evt.id==Event.MOUSE_DOWN) {
		    JPOLY.info="";
			JPOLY.extrastring="";
			int mx,my;
			mx=evt.x;
			my=evt.y;
			if (sqrt(square(mx-xc)+square(-my+yc))<=r) makePoint(mx,my);
			return true;
		} else if (evt.id==Event.MOUSE_DRAG) {
			int mx,my;
			mx=evt.x;
			my=evt.y;
			if (sqrt(square(mx-xc)+square(-my+yc))<=r) makePoint(mx,my);
			return true;
		} else if (evt.id==Event.MOUSE_UP) {
			JPOLY.showPolyhedron();
			return false;
		}
			
			return false;
    }
        
	public void init() {
		g=getGraphics();
    	setSize(width,height);
	}
	
    
    /**
     * Delegates to update so no background clear is made before each frame.
     */
    public void paint(Graphics gr) {
    	update(gr);
	}
    
    /**
     * Redraws everything into a new offscreen image and copies it over in one call. Upper normals
     * (z>=0) are projected from the south pole with 1+z as filled dots. Lower normals are
     * projected from the north pole with 1-z, which keeps them inside the circle, and are drawn as
     * rings.
     */
    public void update(Graphics gr) {
		offscreen = createImage(width,height);
	   	goffscreen = offscreen.getGraphics();
	    	
	    drawnet(goffscreen);
	    goffscreen.setColor(Color.red);
	    for (int i=0;i<faceCount;i++) if (points[i][2]>=0.0) {
	    	Fill(goffscreen,xc+points[i][0]/(1+points[i][2])*r,yc-points[i][1]/(1+points[i][2])*r,3);
	    } else {  
	    	DrawCircle(goffscreen,xc+points[i][0]/(1-points[i][2])*r,yc-points[i][1]/(1-points[i][2])*r,5);
	    }
	    gr.drawImage(offscreen,0,0,this);
	    goffscreen.dispose();
	}
	    

}
