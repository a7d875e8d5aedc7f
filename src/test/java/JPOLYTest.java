/*
 * Tests an applet that plots face normals on a net, builds a polyhedron from them and shows it, by
 * feeding hand-made AWT 1.0 events straight to the net, the hull viewer, the colour strip and the
 * group menus. Results are read back from JPOLY's static fields and its output text field, so one
 * test checks state no matter which component took the event. The net maps clicks to directions
 * only after drawnet has laid it out, which is why start draws it before every test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

/**
 * Drives the applet as JPOLY.main joins it: init, then AWT 1.0 events handed to each component.
 * Needs an X display (xvfb-run).
 */
public class JPOLYTest {
    JPOLY applet;
    WulffNet net;
    HullViewer view;

    @Before
    public void start() {
        // A fresh applet for each test; net and view are taken from JPOLY's static fields after
        // init.
        applet=new JPOLY();
        applet.init();
        net=JPOLY.wulffNet;
        view=JPOLY.polyhedronView;
        // drawnet lays out the net: centre (200,200), r 190.
        net.drawnet(new BufferedImage(400,400,BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    /**
     * Returns the component's handleEvent result, so a test can check whether the event was
     * consumed.
     */
    static boolean send(Component c,int id,int x,int y,int modifiers) {
        return c.handleEvent(new Event(c,0L,id,x,y,0,modifiers));
    }

    /**
     * The press plots the orbit and the release builds the polyhedron from it, as the tests below
     * show.
     */
    void click(int x,int y) {
        send(net,Event.MOUSE_DOWN,x,y,0);
        send(net,Event.MOUSE_UP,x,y,0);
    }

    /**
     * Selects the item first so the Choice's state matches, then posts the ACTION_EVENT with the
     * label as its argument.
     */
    void pick(int menu,String group) {
        applet.groupChoice[menu].select(group);
        applet.handleEvent(new Event(applet.groupChoice[menu],Event.ACTION_EVENT,group));
    }

    String output() {
        return JPOLY.outputField.getText();
    }

    /**
     * Finds a plane by its normal, with a tolerance of 1e-4 per component, so the test does not
     * depend on plane order; returns -1 if no plane matches.
     */
    int planeFacing(float[] normal) {
        for (int p=0;p<view.planeCount;p++) {
            float[] n=view.planeNormals[p];
            if (Math.abs(n[0]-normal[0])<1e-4 && Math.abs(n[1]-normal[1])<1e-4 && Math.abs(n[2]-normal[2])<1e-4) return p;
        }
        return -1;
    }

    @Test
    public void netClickPlotsTheOrbitOfTheFaceNormal() {
        send(net,Event.MOUSE_DOWN,200,200,0);
        assertEquals(6,net.faceCount);
        assertEquals("faces: 6",output());
        for (int i=0;i<6;i++) {
            float[] p=net.points[i];
            // The absolute components of each stored normal sum to 1, as for (0,0,1).
            assertEquals(1f,Math.abs(p[0])+Math.abs(p[1])+Math.abs(p[2]),1e-5f);
        }
        float[] first=net.points[0].clone();

        // (5,5) is about 276 px from the centre, outside the radius of 190, so the press is
        // ignored and the orbit stays.
        send(net,Event.MOUSE_DOWN,5,5,0);
        assertEquals(6,net.faceCount);
        assertArrayEquals(first,net.points[0],0f);

        send(net,Event.MOUSE_DRAG,260,150,0);
        assertEquals("faces: 12",output());
    }

    @Test
    public void releaseBuildsThePolyhedron() {
        click(200,200);
        assertEquals("faces: 6   vertices: 8  ",output());
        assertEquals(6,view.faceCount);
        // Each face record is a vertex count followed by that many indices, so a square face takes
        // 5 slots.
        for (int f=0;f<6;f++) assertEquals(4,view.faceData[5*f]);

        click(260,150);
        assertEquals("faces: 12   vertices: 20  ",output());

        // Near the pole a neighbouring vertex falls within a face's tolerance, and the walk round
        // that face runs out of edges.
        click(185,25);
        assertEquals("faces: 12   vertices: 20  ",output());
    }

    @Test
    public void largerFaceAfterASortedOneIsListed() {
        pick(4,"-43m");
        click(14,202);
        assertEquals("faces: 12   vertices: 16  ",output());
        int index=0;
        // Skipping 12 records of count plus entries must land just past outputIndex.
        for (int f=0;f<12;f++) index+=view.faceData[index]+1;
        assertEquals(view.outputIndex+1,index);
    }

    @Test
    public void dragTurnsThePolyhedron() {
        click(200,200);
        int front=planeFacing(new float[]{1,0,0});
        send(view,Event.MOUSE_DOWN,200,200,0);
        // A 100 px drag to the right turns the +x face onto +y.
        send(view,Event.MOUSE_DRAG,300,200,0);
        assertArrayEquals(new float[]{0,1,0},view.planeNormals[front],1e-5f);

        // With META held, a further 100 px turns the same face onto +z instead.
        send(view,Event.MOUSE_DRAG,400,200,Event.META_MASK);
        assertArrayEquals(new float[]{0,0,1},view.planeNormals[front],1e-5f);
    }

    @Test
    public void faceTurnedToTheLightGetsTheFillColour() {
        float[] light=view.lightDirection;
        Color mid=new Color(100,100,100);
        assertEquals(mid,view.shadeColor(light,mid));
        // A face turned away from the light scales each channel by 55/255: 100*55/255 is 21 in
        // integer arithmetic.
        int away=100*55/255;
        assertEquals(new Color(away,away,away),view.shadeColor(new float[]{-light[0],-light[1],-light[2]},mid));
    }

    @Test
    public void colourStripSetsFillAndLineColour() {
        applet.colorPicker.setSize(400,20);
        BufferedImage strip=new BufferedImage(400,20,BufferedImage.TYPE_INT_RGB);
        applet.colorPicker.paint(strip.getGraphics());

        send(applet.colorPicker,Event.MOUSE_DOWN,200,6,0);
        assertEquals(new Color(strip.getRGB(200,6)),JPOLY.fillcolor);

        Color fill=JPOLY.fillcolor;
        // A META press sets the line colour and leaves the fill alone.
        send(applet.colorPicker,Event.MOUSE_DOWN,5,10,Event.META_MASK);
        assertEquals(fill,JPOLY.fillcolor);
        assertEquals(new Color(strip.getRGB(5,10)),JPOLY.linecolor);

        // A drag that leaves the strip is ignored.
        assertEquals(false,send(applet.colorPicker,Event.MOUSE_DRAG,200,30,0));
        assertEquals(fill,JPOLY.fillcolor);

        // A width that is no multiple of 100 still spreads the hues over the whole strip.
        applet.colorPicker.setSize(450,20);
        applet.colorPicker.paint(new BufferedImage(450,20,BufferedImage.TYPE_INT_RGB).getGraphics());
        send(applet.colorPicker,Event.MOUSE_DOWN,440,1,0);
        float[] hsb=Color.RGBtoHSB(JPOLY.fillcolor.getRed(),JPOLY.fillcolor.getGreen(),JPOLY.fillcolor.getBlue(),null);
        // 440 of 450 px gives a hue of about 0.978.
        assertEquals(0.98f,hsb[0],0.01f);
    }

    @Test
    public void groupMenusPickTheGroup() {
        pick(4,"432");
        pick(4,"23");
        // search holds the group name between dots; the later pick from the same menu replaces
        // 432.
        assertEquals(".23.",net.search);
        assertEquals(3,JPOLY.no);
        assertEquals(12,JPOLY.ntot);

        pick(1,"-3m");
        // Picking from one menu resets every other menu to its first item.
        for (int k=0;k<6;k++) if (k!=1) assertEquals(0,applet.groupChoice[k].getSelectedIndex());

        send(net,Event.MOUSE_DOWN,200,200,0);
        applet.handleEvent(new Event(applet.groupChoice[1],Event.LOST_FOCUS,null));
        assertEquals(2,net.faceCount);

        applet.groupChoice[2].select(0);
        // Selecting the first, heading item leaves the group and its faces unchanged.
        applet.handleEvent(new Event(applet.groupChoice[2],Event.ACTION_EVENT,"tetragonal"));
        assertEquals(".-3m.",net.search);
        assertEquals(2,net.faceCount);
    }

    @Test
    public void polarGroupGetsTheBottomFace() {
        pick(2,"4mm");
        send(net,Event.MOUSE_DOWN,260,150,0);
        assertEquals(9,net.faceCount);
        // A polar group adds the bottom face (0,0,-1) after the 8 orbit faces.
        assertArrayEquals(new float[]{0,0,-1},net.points[8],0f);

        // The top and bottom faces alone meet in no vertex: both planes are counted as errors.
        click(200,200);
        assertEquals("faces: 2   vertices: 0  errors: 2",output());
    }

    @Test
    public void singularTripleIsFlagged() {
        // Rows 0 and 1 are opposite, so the matrix has no inverse.
        float[][] inv=view.invertMatrix(new float[][]{{1,0,0},{-1,0,0},{0,1,0}});
        assertEquals(1,view.singular);
        assertArrayEquals(new float[3],inv[0],0f);
    }
}
