/*
 * Draws a convex solid in an AWT canvas and lets the mouse turn it; the solid is bounded by one
 * plane n·x = 1 per input normal. buildHull intersects every triple of planes and keeps the
 * distinct points, away from the origin, that lie within all planes. buildFaceList then groups
 * those vertices by the plane they lie on, uses sortFaceVertices to put each face in outline
 * order, and writes the result into faceData. update projects the vertices onto the y–z plane,
 * skips faces whose normal points away along x, and fills the rest with a colour from shadeColor.
 * handleEvent turns mouse drags into rotate calls; buildHull must run before buildFaceList, and
 * both before painting.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;

class HullViewer extends Canvas {

    Graphics screenGraphics;
    double degToRad = 0.017453293;
    Image offscreenImage;

    Graphics offscreenGraphics;
    /**
     * The middle of the 400 by 400 canvas; centerX also sets the size of the drawing through
     * drawScale in buildHull.
     */
    int centerX = 200;
    int centerY = 200;
    int width = 400;
    int height = 400;
    /**
     * Row p is the normal of plane p. The plane is n·x = 1, so a normal of length L puts the plane
     * at 1/L from the origin.
     */
    float[][] planeNormals = new float[JPOLY.MAX_POINTS][3];
    /**
     * Each row holds x, y and z of a hull vertex, plus in slot 3 the index it was stored at; only
     * the first vertexCount rows are live.
     */
    float[][] vertices = new float[1000][4];
    int vertexCount;
    int outputIndex;
    int faceCount;

    int planeCount = 0;
    /**
     * Written by invertMatrix and read by buildHull straight after each call, because the next
     * call overwrites it.
     */
    int singular = 1;
    /**
     * Holds one record per plane, in plane order. For example, a triangle on plane 0 and a square
     * on plane 1 give 3, a, b, c, 4, d, e, f, g.
     */
    int[] faceData = new int[1000];
    /**
     * Pixels per model unit, set by buildHull and applied to every vertex in update.
     */
    float drawScale;
    int lastMouseX = 0;

    int lastMouseY = 0;

    /**
     * Normalized in init; shadeColor dots it with each face normal.
     */
    float[] lightDirection = {1.0f, -1.0f, 1.0f};

    Color shadeColor(float[] normal, Color base) {
        // Brightness factor. A dot of 1 gives 255/255 = 1.0, which leaves the base colour as is; a
        // dot of 0 gives about 0.61, and a dot of -1 gives about 0.22.
        float light = (155 + 100 * (lightDirection[0] * normal[0] + lightDirection[1] * normal[1] + lightDirection[2] * normal[2])) / 255.0f;

        int r = (int) Math.min(255, base.getRed() * light);
        int g = (int) Math.min(255, base.getGreen() * light);
        int b = (int) Math.min(255, base.getBlue() * light);

        // Face normals need not be unit length, so the factor can leave 0..1. The min and max
        // calls keep each component within the 0..255 range that Color accepts.
        return new Color(Math.max(0, r), Math.max(0, g), Math.max(0, b));
    }

    // A point lies inside when its dot product with every plane normal stays at or below 1.
    boolean isInsideHull(float[] point) {
        // The slack just above 1 keeps vertices that sit exactly on a plane, whose float dot
        // product can land a little over 1.
        float limit = 1.0001f;

        // With no planes set, the loop does nothing and every point counts as inside.
        for (int p = 0; p < planeCount; p++) {
            float dot = 0;

            for (int k = 0; k < 3; k++) {
                dot += point[k] * planeNormals[p][k];
            }

            if (dot > limit) {
                return false;
            }
        }

        return true;
    }

    // Sets singular to 0 on success, 1 when the matrix is singular.
    float[][] invertMatrix(float[][] m) {
        singular = 1;

        float[][] inv = new float[3][3];

        // Determinant by expansion along the first row.
        float det = m[0][0] * (m[1][1] * m[2][2] - m[1][2] * m[2][1])
                + m[0][1] * (m[1][2] * m[2][0] - m[1][0] * m[2][2])
                + m[0][2] * (m[1][0] * m[2][1] - m[1][1] * m[2][0]);

        try {
            // A singular matrix returns all zeros with singular left at 1, so callers must check
            // the flag before using the result.
            if (Math.abs(det) < 1.0e-06) {
                singular = 1;
                return inv;
            }
            singular = 0;
            // c1 and c2 are the next two indices of c in the cycle 1, 2, 3; for example c = 3
            // gives c1 = 1 and c2 = 2. r1 and r2 follow the same cycle for r.
            for (int c = 1; c <= 3; c++) {

                int c1 = (c % 3) + 1;
                int c2 = (c1 % 3) + 1;

                for (int r = 1; r <= 3; r++) {

                    int r1 = (r % 3) + 1;
                    int r2 = (r1 % 3) + 1;

                    // Entry (r, c) is the cofactor of m at row c, column r, divided by det. This
                    // transposed cofactor matrix is the inverse.
                    inv[r - 1][c - 1]
                            = (m[c1 - 1][r1 - 1] * m[c2 - 1][r2 - 1]
                            - m[c1 - 1][r2 - 1] * m[c2 - 1][r1 - 1])
                            / det;
                }
            }
        } catch (Throwable e) {

        }
        return inv;
    }

    // Each vertex is the intersection point of three planes n.x = 1 that lies within all other planes.
    void buildHull(float[][] points, int count) {

        float[][] triple = new float[3][3];
        float[] sum = new float[3];

        double epsilon = 0.001;

        float maxAbs = 0;

        vertexCount = 0;
        // count must not exceed the JPOLY.MAX_POINTS rows of planeNormals, and each row of points
        // needs three entries.
        planeCount = count;

        for (int i = 0; i < planeCount; i++) {
            // The input coordinates are permuted: point (a, b, c) becomes normal (c, a, b).
            planeNormals[i][0] = points[i][2];
            planeNormals[i][1] = points[i][0];
            planeNormals[i][2] = points[i][1];
        }

        // Each unordered triple i < j < k is tried once. With fewer than three planes the loops
        // never run and no vertex is found.
        for (int i = 0; i < planeCount - 2; i++) {

            for (int j = i + 1; j < planeCount - 1; j++) {

                for (int k = j + 1; k < planeCount; k++) {
                    triple[0][0] = planeNormals[i][0];
                    triple[0][1] = planeNormals[i][1];
                    triple[0][2] = planeNormals[i][2];
                    triple[1][0] = planeNormals[j][0];
                    triple[1][1] = planeNormals[j][1];
                    triple[1][2] = planeNormals[j][2];
                    triple[2][0] = planeNormals[k][0];
                    triple[2][1] = planeNormals[k][1];
                    triple[2][2] = planeNormals[k][2];

                    // Parallel or nearly parallel normals make the triple singular, and the triple
                    // is skipped.
                    float[][] candidate = invertMatrix(triple);

                    if (singular == 0) {
                        // Row sums equal the inverse times (1, 1, 1), which is the point where all
                        // three planes n·x = 1 meet. For example, the normals (1,0,0), (0,1,0) and
                        // (0,0,1) give the identity and the point (1, 1, 1).
                        sum[0] = candidate[0][0] + candidate[0][1] + candidate[0][2];
                        sum[1] = candidate[1][0] + candidate[1][1] + candidate[1][2];
                        sum[2] = candidate[2][0] + candidate[2][1] + candidate[2][2];

                        boolean inside = isInsideHull(sum);

                        if (inside) {
                            // Where more than three planes meet at one corner, several triples
                            // give the same point. A match within 0.03 on every axis counts as a
                            // duplicate; for example, a pyramid apex shared by four planes is
                            // found 4 times but kept once.
                            for (int m = 0; m < vertexCount; m++) {
                                if (abs(vertices[m][0] - sum[0]) < 0.03 && abs(vertices[m][1] - sum[1]) < 0.03 && abs(vertices[m][2] - sum[2]) < 0.03) {
                                    inside = false;
                                }
                            }
                        }

                        // A point within 0.001 of the origin on all three axes is not kept.
                        if (inside && (Math.abs(sum[0]) > epsilon || Math.abs(sum[1]) > epsilon || Math.abs(sum[2]) > epsilon)) {
                            vertices[vertexCount][0] = sum[0];
                            vertices[vertexCount][1] = sum[1];
                            vertices[vertexCount][2] = sum[2];
                            vertices[vertexCount][3] = vertexCount;
                            vertexCount++;

                            // maxAbs tracks the largest coordinate magnitude over all kept
                            // vertices, which sets the drawing scale.
                            if (abs(sum[0]) > maxAbs) {
                                maxAbs = abs(sum[0]);
                            }
                            if (abs(sum[1]) > maxAbs) {
                                maxAbs = abs(sum[1]);
                            }
                            if (abs(sum[2]) > maxAbs) {
                                maxAbs = abs(sum[2]);
                            }
                        }
                    }
                }
            }
        }

        // For example, maxAbs = 1 gives 200 / 1 × 0.65 = 130 pixels per unit, so the solid fills
        // about 65% of the half-width.
        drawScale = (float) (centerX / maxAbs * 0.65);

        JPOLY.info = "   vertices: " + vertexCount + "  ";

        JPOLY.setOut();
    }

    // faceData holds, per plane, the vertex count followed by the vertex indices.
    void buildFaceList() {

        // n is capped at 24 below, so a face keeps at most 24 vertices.
        int[] faceVerts = new int[25];

        double tol = 0.02;

        int errors = 0;

        outputIndex = -1;
        faceCount = 0;

        for (int p = 0; p < planeCount; p++) {
            int n = 0;

            for (int v = 0; v < vertexCount; v++) {
                // A vertex lies on plane p when n·v is within 0.02 of 1.
                if (Math.abs(planeNormals[p][0] * vertices[v][0] + planeNormals[p][1] * vertices[v][1] + planeNormals[p][2] * vertices[v][2] - 1) < tol
                        && n < 24) {
                    faceVerts[n] = v;
                    n++;
                }
            }

            // Only faces with more than three vertices are sorted, since a triangle in any order
            // is already its own outline. Faces with fewer than three vertices are counted as
            // errors but still written.
            if (n > 3) {
                System.arraycopy(sortFaceVertices(faceVerts, n), 0, faceVerts, 0, n);
            } else if (n < 3) {
                errors++;
            }

            // Every plane gets a record, even one with a count of 0, because update walks faceData
            // plane by plane and would lose its place otherwise.
            faceCount++;
            outputIndex++;
            faceData[outputIndex] = n;
            for (int v = 0; v < n; v++) {
                outputIndex++;
                faceData[outputIndex] = faceVerts[v];
            }
        }

        if (errors > 0) {
            JPOLY.extrastring = "errors: " + errors;
        }

        JPOLY.setOut();
    }

    // Orders face vertices so that each edge has all remaining vertices on one side.
    int[] sortFaceVertices(int[] ids, int n) {
        int filled = 0;
        int cur = 0;

        int[] sorted = new int[n];

        boolean[] used = new boolean[n];
        boolean[] tried = new boolean[n];

        // The walk starts from the first vertex found for the face, unless that one lies inside.
        sorted[0] = ids[0];
        used[0] = true;

        // After the start vertex, n - 1 more vertices are needed.
        while (filled < n - 1) {
            int done = 0;
            for (int j = 0; j < n; j++) {
                tried[j] = false;
            }

            tried[0] = true;

            while (done == 0) {

                // The search starts at 1, so index 0 is never picked as a next vertex.
                int j = 0;
                do {
                    j++;
                } while (j < n && (used[j] || tried[j]));

                // No edge from cur passes when the vertices left lie inside the outline, as when a
                // neighbouring vertex falls within the face tolerance.
                if (j == n) {
                    if (filled > 0) {
                        // The rest repeat the last vertex, so the outline is drawn without them.
                        for (int k = filled + 1; k < n; k++) {
                            sorted[k] = sorted[filled];
                        }
                        return sorted;
                    }
                    // The start itself lies inside: the walk starts again from the next vertex.
                    cur++;
                    sorted[0] = ids[cur];
                    used[cur] = true;
                    break;
                }

                tried[j] = true;

                // This is the cross product of the position vectors of cur and j, which is the
                // normal of the plane through the origin, cur and j. The face plane n·x = 1 does
                // not contain the origin, so that plane cuts the face along the line through cur
                // and j. The sign of each dot product below then tells which side of that line a
                // vertex lies on.
                float nx = vertices[ids[cur]][1] * vertices[ids[j]][2] - vertices[ids[j]][1] * vertices[ids[cur]][2];
                float ny = vertices[ids[j]][0] * vertices[ids[cur]][2] - vertices[ids[cur]][0] * vertices[ids[j]][2];
                float nz = vertices[ids[cur]][0] * vertices[ids[j]][1] - vertices[ids[j]][0] * vertices[ids[cur]][1];

                int pos = 0;
                int neg = 0;

                // Every vertex other than cur and j is counted, including ones already placed.
                for (int m = 0; m < n; m++) {
                    if ((m != cur) && (m != j)) {
                        if (vertices[ids[m]][0] * nx + vertices[ids[m]][1] * ny + vertices[ids[m]][2] * nz <= 0) {
                            pos++;
                        } else {
                            neg++;
                        }
                    }
                }

                // An edge is accepted when no vertex lies on the other side. For example, with
                // square corners A, B, C, D stored as A, C, B, D, the diagonal A–C splits B and D
                // and is tried and rejected, while A–B leaves C and D on one side and is taken.
                if (pos == 0 || neg == 0) {
                    filled++;
                    sorted[filled] = ids[j];
                    used[j] = true;
                    cur = j;
                    done = 1;
                }
            }
        }

        return sorted;
    }

    // Rotates both the plane normals and the given points about axis 1, 2 or 3.
    float[][] rotate(float[][] points, int axis, float degrees) {

        // Converts degrees to radians.
        float radians = degrees * 0.017453292F;
        float cosVal = cosine(radians);
        float sinVal = sine(radians);

        float[][] m = new float[3][3];
        float[] tmp = new float[3];

        // Axis 1 is x, the viewing axis, so turning about it spins the picture in the screen
        // plane. Axis 2 is y, which maps to screen horizontal, and axis 3 is z, which maps to
        // screen vertical.
        if (axis == 1) {
            m[0][0] = 1;
            m[1][0] = 0;
            m[2][0] = 0;

            m[0][1] = 0;
            m[1][1] = cosVal;
            m[2][1] = sinVal;

            m[0][2] = 0;
            m[1][2] = -sinVal;
            m[2][2] = cosVal;
        } else if (axis == 2) {
            m[0][0] = cosVal;
            m[1][0] = 0;
            m[2][0] = sinVal;

            m[0][1] = 0;
            m[1][1] = 1;
            m[2][1] = 0;

            m[0][2] = -sinVal;
            m[1][2] = 0;
            m[2][2] = cosVal;
        } else if (axis == 3) {
            m[0][0] = cosVal;
            m[1][0] = -sinVal;
            m[2][0] = 0;

            m[0][1] = sinVal;
            m[1][1] = cosVal;
            m[2][1] = 0;

            m[0][2] = 0;
            m[1][2] = 0;
            m[2][2] = 1;
        }

        // The normals turn with the vertices, so each n·v stays the same and faceData and
        // vertexCount stay valid without a rebuild.
        for (int p = 0; p < planeCount; p++) {
            for (int r = 0; r < 3; r++) {
                tmp[r] = 0;
            }

            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    tmp[r] += m[r][c] * planeNormals[p][c];
                }
            }

            for (int r = 0; r < 3; r++) {
                planeNormals[p][r] = tmp[r];
            }
        }

        // The points are rotated in place, and the same array is returned.
        for (int p = 0; p < vertexCount; p++) {
            for (int r = 0; r < 3; r++) {
                tmp[r] = 0;
            }

            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    tmp[r] += m[r][c] * points[p][c];
                }
            }

            for (int r = 0; r < 3; r++) {
                points[p][r] = tmp[r];
            }
        }

        return points;
    }

    float square(float value) {
        return value * value;
    }

    float sqrt(float value) {
        return (float) Math.sqrt(value);
    }

    float cosine(double angle) {
        return (float) Math.cos(angle);
    }

    float sine(double angle) {
        return (float) Math.sin(angle);
    }

    /**
     * The logarithm is truncated toward zero before it is returned; for example, ln 10 ≈ 2.30
     * gives 2.0.
     */
    float naturalLog(int value) {
        return (int) Math.log(value);
    }

    int roundToInt(float value) {
        return Math.round(value);
    }

    float abs(float value) {
        return Math.abs(value);
    }

    float arcCos(double value) {
        return (float) Math.acos(value);
    }

    /**
     * Zero, and NaN, both give 1.
     */
    int sign(double value) {
        if (value < 0) {
            return -1;
        }

        return 1;
    }

    /**
     * A zero vector comes back as zeros instead of being divided by a length of zero.
     */
    float[] normalize(float[] v) {
        float len = sqrt(square(v[0]) + square(v[1]) + square(v[2]));

        float[] out = new float[3];

        if (len == 0) {
            out[0] = 0;
            out[1] = 0;
            out[2] = 0;
        } else {
            out[0] = v[0] / len;
            out[1] = v[1] / len;
            out[2] = v[2] / len;
        }

        return out;
    }

    public boolean handleEvent(Event event) {
        if (event.id == Event.MOUSE_DOWN) {
            lastMouseX = event.x;
            lastMouseY = event.y;
        } else if (event.id == Event.MOUSE_DRAG) {
            switch (event.modifiers) {
                // AWT reports the right mouse button as META_MASK.
                case Event.META_MASK:
                    // A drag of one pixel is 360 / 400 = 0.9 degrees, so a drag across the full
                    // width is a whole turn. Vertical and horizontal motion add into a single
                    // angle.
                    float delta = (event.y - lastMouseY) * 360.0f / width + (event.x - lastMouseX) * 360.0f / width;

                    // A change under 0.1 degrees is not applied, but the mouse position still
                    // updates below, so that motion is dropped rather than carried over.
                    if (abs(delta) > 0.1) {
                        vertices = rotate(vertices, 1, delta);
                    }
                    lastMouseX = event.x;
                    lastMouseY = event.y;

                    repaint();
                    return true;

                default:
                    // The modifiers must equal META_MASK exactly, so any other combination,
                    // including META with another key, falls through to this branch. Horizontal
                    // motion turns about z and vertical motion turns about y.
                    float dy = (-event.y + lastMouseY) * 360.0f / width;
                    float dx = (-event.x + lastMouseX) * 360.0f / width;

                    if (abs(dx) > 0.1) {
                        vertices = rotate(vertices, 3, dx);
                    }
                    if (abs(dy) > 0.1) {
                        vertices = rotate(vertices, 2, dy);
                    }

                    lastMouseX = event.x;
                    lastMouseY = event.y;

                    repaint();
                    return true;
            }
        }
        // Events other than press and drag are reported as not handled.
        return false;
    }

    public void init() {
        screenGraphics = getGraphics();

        setSize(width, height);

        // Gives the light a length of 1, so the dot in shadeColor stays between -1 and 1 for unit
        // normals.
        lightDirection = normalize(lightDirection);
    }

    public void paint(Graphics graphics) {
        // Both repaint paths go through update, which draws off screen.
        update(graphics);
    }

    public void update(Graphics graphics) {
        Color fillColor = JPOLY.fillcolor;

        // A new offscreen image is created for every repaint and drawn whole at the end.
        offscreenImage = createImage(width, height);
        offscreenGraphics = offscreenImage.getGraphics();

        offscreenGraphics.setColor(JPOLY.linecolor);
        // The background uses JPOLY.linecolor.
        offscreenGraphics.fillRect(0, 0, width, height);
        offscreenGraphics.setColor(fillColor);
        int index = -1;

        for (int p = 0; p < planeCount; p++) {
            // The polygon is built for every face, even culled ones, because reading the face
            // advances index. Skipping a face's entries would misalign every later face.
            Polygon polygon = new Polygon();

            index++;

            int count = faceData[index];

            for (int v = 0; v < count; v++) {
                index++;
                int vi = faceData[index];

                // The view looks along x: model y becomes screen x, and model z becomes screen y,
                // flipped because screen y grows downward.
                polygon.addPoint((int) (centerX + vertices[vi][1] * drawScale),
                        (int) (centerY - vertices[vi][2] * drawScale));
            }

            // Only faces turned towards the viewer are drawn.
            if (planeNormals[p][0] >= 0) {

                // The solid is convex, so its faces turned toward the viewer never overlap, and
                // they are drawn without depth sorting.
                Color shade = shadeColor(planeNormals[p], fillColor);

                offscreenGraphics.setColor(shade);
                offscreenGraphics.fillPolygon(polygon);
                // The outline is a darker shade of the same colour.
                offscreenGraphics.setColor(shade.darker());
                offscreenGraphics.drawPolygon(polygon);

            }
        }

        // The finished frame is copied to the screen in one call.
        graphics.drawImage(offscreenImage, 0, 0, this);
        offscreenGraphics.dispose();
    }
}
