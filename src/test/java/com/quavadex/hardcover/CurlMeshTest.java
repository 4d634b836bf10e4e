package com.quavadex.hardcover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurlMeshTest {

    private static final double R = 0.1;
    private static final double EPS = 1e-5;

    @Test
    public void curlRollsThePagePastTheLineAroundTheCylinder() {
        CurlMesh mesh = new CurlMesh(10);
        mesh.setRect(new RectF(0, 1, 1, -1));
        mesh.curl(new PointF(0.5f, 0), new PointF(-1, 0), R);

        boolean edgeOnTop = false;
        for (int i = 0; i < mesh.mVertexCount; i++) {
            double x = mesh.mVertices.get(i * 3), z = mesh.mVertices.get(i * 3 + 2);
            assertTrue(z > -EPS && z < 2 * R + EPS);
            if (z > EPS && z < 2 * R - EPS) {
                assertEquals(R, Math.hypot(x - 0.5, z - R), EPS);
            } else {
                // Flat on the page, or rolled over and lying on top of it: never past the line.
                assertTrue(x < 0.5 + EPS);
            }
            if (mesh.mTexCoords.get(i * 2) == 1f) {
                // The page's outer edge has turned over and lies half a turn's length back.
                assertEquals(0.5 - (0.5 - Math.PI * R), x, EPS);
                assertEquals(2 * R, z, EPS);
                edgeOnTop = true;
            }
        }
        assertTrue(edgeOnTop);

        // Flat triangles face the viewer (front texture), rolled-over ones turn their back to it.
        for (int t = 0; t < mesh.mVertexCount; t += 3) {
            double z = mesh.mVertices.get(t * 3 + 2) + mesh.mVertices.get(t * 3 + 5) + mesh.mVertices.get(t * 3 + 8);
            double area = signedArea(mesh, t);
            if (z < EPS) {
                assertTrue(area > -EPS);
            } else if (z > 6 * R - EPS) {
                assertTrue(area < EPS);
            }
        }
    }

    @Test
    public void flippedMeshResetsFlatAndMirrored() {
        CurlMesh mesh = new CurlMesh(10);
        mesh.isMeshFlipped = true;
        mesh.setRect(new RectF(-1, 1, 0, -1));
        mesh.curl(new PointF(-0.5f, 0), new PointF(1, 0), R);
        mesh.reset();

        for (int i = 0; i < mesh.mVertexCount; i++) {
            assertEquals(0, mesh.mVertices.get(i * 3 + 2), EPS);
            // A left page shows its back across the spine: the spine edge (x 0) maps to texture x 0.
            assertEquals(-mesh.mVertices.get(i * 3), mesh.mTexCoords.get(i * 2), EPS);
        }
    }

    private static double signedArea(CurlMesh mesh, int first) {
        float[] p = new float[9];
        for (int i = 0; i < 9; i++) {
            p[i] = mesh.mVertices.get(first * 3 + i);
        }
        return (p[3] - p[0]) * (p[7] - p[1]) - (p[6] - p[0]) * (p[4] - p[1]);
    }
}
