/*
 * Applet entry point that lays out six point-group menus, a Wulff net canvas, a hull viewer, an
 * output field and a colour picker. Picking a group in a menu makes setgroup parse a built-in
 * table into the static order, generator count and generator matrices. WulffNet reads these on
 * each click to generate symmetry-equivalent face normals, and showPolyhedron hands those normals
 * to the viewer. The static fields are the state shared with the other classes, and init must run
 * before any event because it loads the default group 23.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.util.StringTokenizer;

public class JPOLY extends Applet{
    /**
     * Caps the number of face normals WulffNet stores; its arrays are sized from this.
     */
    final static int MAX_POINTS=120;
    Panel topPanel=new Panel(),bottomPanel=new Panel();

    /**
     * Static so that ColorPicker and WulffNet can reach the views through the class name.
     */
    static WulffNet	wulffNet=new WulffNet();
    static HullViewer polyhedronView=new HullViewer();

    // degree to radian conversion factor
    double DEG_TO_RAD=0.017453293,PI=Math.PI;
    ColorPicker colorPicker=new ColorPicker();
    static TextField outputField;
    /**
     * One menu per crystal system, in the order orthorhombic, trigonal, tetragonal, hexagonal,
     * cubic, icosahedral; item 0 of each is the system heading rather than a group.
     */
    Choice groupChoice[]=new Choice[6];
    /**
     * in is the group name drawn on the net, and previous is the name last applied from a menu.
     */
    static String in,previous;
    /**
     * activeSystem is the menu shown in red; it starts at 4, the cubic menu.
     */
    int activeIndex=0,activeSystem=4;

    /**
     * no is the generator count and ntot the group order, both read from the table by setgroup.
     */
    static int no=0,ntot=0;
    static Color fillcolor=Color.white,linecolor=new Color(0,0,100);
    /**
     * Up to five 3x3 generator matrices; the largest generator count in the table is five.
     */
    static float[][][] op=new float[5][3][3];
    /**
     * Text pieces that setOut joins for the output field.
     */
    static String info="",facesstring="",extrastring="";

    // Math helper methods

    static float sq(float x) {
		return x * x;
	}

    static float sqrt(float x) {
		return (float) Math.sqrt(x);
	}

    static float xcos(double x) {
    		return (float) Math.cos(x);
    }

    static float xsin(double x) {
    		return (float) Math.sin(x);
    }

    static float xln(int x) {
    		return (float) Math.log(x);
    }

    static int iround(float x) {
    		return Math.round(x);
    }

    static float xabs(float x) {
		return Math.abs(x);
	}

    static float xacos(double x) {
		return (float) Math.acos(x);
	}

	/**
	 * Zero counts as positive.
	 */
	static int sgn(double d) {
		return (d < 0 ? -1 : 1);
	}

    /**
     * Returns a new unit-length copy of the vector; a zero vector yields zero instead of dividing
     * by zero.
     */
    float[] normPt(float[] pt) {
        float pd=sqrt(sq(pt[0])+sq(pt[1])+sq(pt[2]));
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
    /**
     * Passes the net's current normals and their count to the viewer, then builds the face list
     * and repaints.
     */
    public static void showPolyhedron() {
		polyhedronView.buildHull(wulffNet.points,wulffNet.faceCount);
    	polyhedronView.buildFaceList();
    	polyhedronView.repaint();
    }


    // Table entries: .name.#order#generator count#generator matrices (row-major), each ending with '#'
    void setgroup(String group) {
        // Names are wrapped in dots so that the contains test below only matches a whole name:
        // ".3." is found neither in ".-3." nor in ".23.".
        String input=".m-3m.#48#3#0 1 0 1 0 0 0 0 -1#0 1 0 -1 0 0 0 0 1#0 -1 0 0 0 -1 -1 0 0#.-43m.#24#3#0 1 0 0 0 1 1 0 0#0 -1 0 1 0 0 0 0 -1#0 0 -1 0 -1 0 1 0 0#.m-3.#24#3#0 -1 0 0 0 -1 -1 0 0#1 0 0 0 1 0 0 0 -1#0 0 1 1 0 0 0 1 0#.432.#24#3#0 1 0 0 0 1 1 0 0#1 0 0 0 -1 0 0 0 -1#0 1 0 -1 0 0 0 0 1#.23.#12#3#-1 0 0 0 -1 0 0 0 1#1 0 0 0 -1 0 0 0 -1#0 1 0 0 0 1 1 0 0#.6/mmm.#24#3#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#1 0 0 0 1 0 0 0 -1#-1 0 0 0 1 0 0 0 1#.6mm.#12#2#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#-1 0 0 0 1 0 0 0 1#.6/m.#12#2#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#1 0 0 0 1 0 0 0 -1#.622.#12#2#0.5  0.8660254038 0  -0.8660254038 0.5 0 0 0 1#1 0 0 0 -1 0 0 0 -1#.-6m2.#12#2#-0.5  -0.8660254038 0  0.8660254038 -0.5 0 0 0 -1#-1 0 0 0 1 0 0 0 1#.-6.#6#1#-0.5  -0.8660254038 0  0.8660254038 -0.5 0 0 0 -1#.6.#6#1#0.5   0.8660254038 0  -0.8660254038 0.5 0 0 0 1#.-3m.#12#3#0.5  0.8660254038 0 -0.8660254038 0.5 0 0 0 -1#-1 0 0 0 -1 0 0 0 -1#0 1 0 1 0 0 0 0 1#.3m.#6#2#-0.5  0.8660254038 0  -0.8660254038 -0.5 0 0 0 1#-1 0 0 0 1 0 0 0 1#.32.#6#2#1 0 0 0 -1 0 0 0 -1#-0.5  0.8660254038 0  -0.8660254038 -0.5 0 0 0 1#.-3.#6#1#0.5 -0.8660254038 0  0.8660254038 0.5 0 0 0 -1#.3.#3#1#-0.5 0.8660254038 0 -0.8660254038 -0.5 0 0 0 1#.4/mmm.#16#3#0 1 0 -1 0 0 0 0 1#1 0 0 0 1 0 0 0 -1#-1 0 0 0 1 0 0 0 1#.-42m.#8#2#0 -1 0 1 0 0 0 0 -1#1 0 0 0 -1 0 0 0 -1#.4mm.#8#2#0 1 0 -1 0 0 0 0 1#-1 0 0 0 1 0 0 0 1#.4/m.#8#2#0 1 0 -1 0 0 0 0 1#1 0 0 0 1 0 0 0 -1#.422.#8#2#0 1 0 -1 0 0 0 0 1#1 0 0 0 -1 0 0 0 -1#.-4.#4#1#0 -1 0 1 0 0 0 0 -1#.4.#4#1#0 1 0 -1 0 0 0 0 1#.mmm.#8#3#-1 0 0 0 1 0 0 0 1#1 0 0 0 -1 0 0 0 1#1 0 0 0 1 0 0 0 -1#.mm2.#4#2#-1 0 0 0 1 0 0 0 1#-1 0 0 0 -1 0 0 0 1#.222.#4#2#1 0 0 0 -1 0 0 0 -1#-1 0 0 0 -1 0 0 0 1#.235.#120#4#0.5 0.30902 -0.80902 0.30902 0.80902 0.5 0.80902 -0.5 0.30902#0 0 1 1 0 0 0 1 0#-1 0 0 0 -1 0 0 0 1#1 0 0 0 -1 0 0 0 -1#.m-3-5.#120#5#0.5 0.30902 -0.80902 0.30902 0.80902 0.5 0.80902 -0.5 0.30902#0 0 1 1 0 0 0 1 0#-1 0 0 0 -1 0 0 0 1#1 0 0 0 -1 0 0 0 -1#-1 0 0 0 -1 0 0 0 -1#";

        int from=0,to;
        String name="";
        boolean found=true;

        // Each '#'-separated token is tested as a name, counts and matrix tokens included. The
        // loop stops at the first match or when the table is used up; if nothing matches, no, ntot
        // and op keep their previous values.
        while ((input.length()>1) && (found)) {
            to=input.indexOf('#');
            name=input.substring(from,to);
            input=input.substring(to+1);
            if (name.lastIndexOf(group)!=-1) {
                found=false;
                to=input.indexOf('#');
                String ntotString=input.substring(0,to);
                input=input.substring(to+1);
                // Counts are parsed as doubles and truncated to int.
                ntot=(int)Double.valueOf(ntotString).doubleValue();
                to=input.indexOf('#');
                String noString=input.substring(0,to);
                input=input.substring(to+1);
                no=(int)Double.valueOf(noString).doubleValue();
                // Only op[0..no-1] is overwritten; higher slots keep values from earlier groups,
                // which computePoints never reads because it loops only up to no.
                for (int k=0;k<no;k++) {
                    to=input.indexOf('#');
                    name=input.substring(0,to);
                    input=input.substring(to+1);

                    StringTokenizer tokenizer = new StringTokenizer(name);
                    // Nine numbers per generator are read row by row into op[k][i][j].
                    for (int i=0;i<3;i++) for (int j=0;j<3;j++) {
                        op[k][i][j]=(float)Double.valueOf(tokenizer.nextToken()).doubleValue();
                    }
                }
            }
        }
    }
    /**
     * Handles selections in the group menus only; other events return false so AWT passes them on.
     */
    public boolean handleEvent(Event evt) {

    	for (int k=0;k<6;k++) if (evt.target==groupChoice[k] && evt.id==Event.ACTION_EVENT) {
    		String choice=groupChoice[k].getSelectedItem();

    		// Choosing a real group, not a heading, empties the net's markers.
    		if (groupChoice[k].getSelectedIndex()>0) wulffNet.clear();

    		// A new group resets every other menu to its heading in green, builds the search key
    		// ".name." and loads that group's generators.
    		if ((choice!=previous) && (groupChoice[k].getSelectedIndex()>0)) {
	    		activeSystem=k;
	    		for (int l=0;l<6;l++) if (l!=k) {
	    			groupChoice[l].select(0);
	    			groupChoice[l].setBackground(new Color(0,100,0));
	    		}
	    		in=choice;
	    		previous=in;
	    		wulffNet.search=".";
		        wulffNet.search+=in.trim();
		        wulffNet.search+=".";
		        setgroup(wulffNet.search);
    		}
    		// The active system's menu is made red even when the heading was chosen, which leaves
    		// the group unchanged.
    		groupChoice[activeSystem].setBackground(new Color(155,0,0));

    		return true;
    	}
        return false;
    }

    /**
     * Builds the layout: menus along the top, net and viewer side by side in the centre, and the
     * output field with the colour picker along the bottom.
     */
    public void init() {
    	Panel centerPanel=new Panel();
    	centerPanel.setBackground(Color.white);
        centerPanel.setLayout(new GridLayout(1,2));
        centerPanel.add(wulffNet);
        centerPanel.add(polyhedronView);

    	setLayout(new BorderLayout());
        add("North",topPanel);
        add("Center",centerPanel);
        add("South",bottomPanel);

        groupChoice[0]=new Choice();
        groupChoice[0].addItem("orthorhombic");
        groupChoice[0].addItem("222");
        groupChoice[0].addItem("mm2");
        groupChoice[0].addItem("mmm");

        groupChoice[1]=new Choice();
        groupChoice[1].addItem("trigonal");
        groupChoice[1].addItem("3");
        groupChoice[1].addItem("-3");
        groupChoice[1].addItem("32");
        groupChoice[1].addItem("3m");
        groupChoice[1].addItem("-3m");

        groupChoice[2]=new Choice();
        groupChoice[2].addItem("tetragonal");
        groupChoice[2].addItem("4");
        groupChoice[2].addItem("-4");
        groupChoice[2].addItem("422");
        groupChoice[2].addItem("4/m");
        groupChoice[2].addItem("4mm");
        groupChoice[2].addItem("-42m");
        groupChoice[2].addItem("4/mmm");

        groupChoice[3]=new Choice();
        groupChoice[3].addItem("hexagonal");
        groupChoice[3].addItem("6");
        groupChoice[3].addItem("-6");
        groupChoice[3].addItem("-6m2");
        groupChoice[3].addItem("622");
        groupChoice[3].addItem("6/m");
        groupChoice[3].addItem("6mm");
        groupChoice[3].addItem("6/mmm");

        groupChoice[4]=new Choice();
        groupChoice[4].addItem("cubic");
        groupChoice[4].addItem("23");
        groupChoice[4].addItem("432");
        groupChoice[4].addItem("m-3");
        groupChoice[4].addItem("-43m");
        groupChoice[4].addItem("m-3m");
        // The cubic menu opens on 23, which matches the group loaded at the end of init.
        groupChoice[4].select(1);
        previous="23";
		in="23";

		groupChoice[5]=new Choice();
        groupChoice[5].addItem("icosahedral");
        groupChoice[5].addItem("235");
        groupChoice[5].addItem("m-3-5");

        for (int k=0;k<6;k++) {
        	groupChoice[k].setBackground(new Color(0,100,0));
        	groupChoice[k].setForeground(new Color(255,255,255));
        }
        groupChoice[4].setBackground(new Color(155,0,0));

    	topPanel.setLayout(new GridLayout(1,6));
        topPanel.add(groupChoice[0]);
        topPanel.add(groupChoice[1]);
        topPanel.add(groupChoice[2]);
        topPanel.add(groupChoice[3]);
        topPanel.add(groupChoice[4]);
        topPanel.add(groupChoice[5]);
        topPanel.setBackground(Color.white);

    	// Each custom component runs its own init, which fetches its Graphics and, for the net,
    	// sets its size.
    	colorPicker.init();
    	wulffNet.init();
    	polyhedronView.init();
    	outputField=new TextField();

    	bottomPanel.setLayout(new GridLayout(1,2));
        bottomPanel.add(outputField);
        bottomPanel.add(colorPicker);
        bottomPanel.setBackground(Color.white);

        // Loads group 23 so that op is filled before the first click. Setting previous to blanks
        // makes any later menu choice, 23 included, count as new.
        in="23";
        wulffNet.search=".23.";
        previous="  ";
        setgroup(wulffNet.search);

    }


   

	/**
	 * Runs the applet inside a Frame, calling init by hand as a browser would.
	 */
	public static void main(String[] args) {
	Frame f = new Frame("PointGroupPolyhedra");
	JPOLY p = new JPOLY();
	p.init();
	f.setSize(800, 480);
	f.add("Center", p);
	f.show();
	}
	
	/**
	 * Shows the face count first, then info and extrastring; WulffNet clears the latter two on
	 * each press.
	 */
	public static void setOut() {
    	outputField.setText(facesstring+info+extrastring);
    }
}
