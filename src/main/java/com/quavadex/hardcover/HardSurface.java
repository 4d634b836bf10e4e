/*
 * A single rigid cover that uses one mesh for its image and an optional second mesh for shadows,
 * moved and rotated about the y axis before drawing. Shadows are drawn only after setShadowsBitmap
 * has been called. draw renders each mesh twice: first the color channels with source-alpha
 * blending, then only the alpha channel added with ONE, ONE, so color and destination alpha are
 * blended separately. moveCover turns a touch x position into a rotation angle, added to the
 * offset set by setAngleOffset.
 */
package com.quavadex.hardcover;

import android.graphics.PointF;
import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL10;

public class HardSurface 
{
	private final FlatMesh mSurfaceMesh=new FlatMesh(), mShadowsMesh = new FlatMesh();
	private boolean mDrawShadows=false;

	
	public float xTranslation=0; 
	public float yTranslation=0;
	public float zTranslation=0;
	private float offsetAlfa=0;
	public float yRotation=0;
	public float ryy=0;
	public void draw(GL10 gl) {
		gl.glColorMask(false, false, false, true);

		// Transforms are applied to the caller's current matrix and nothing here pushes or pops
		// it, so the caller must save and restore it.
		gl.glTranslatef(xTranslation, yTranslation, zTranslation);
		gl.glRotatef(yRotation, 0, 1, 0);
		
		if (mDrawShadows) {
			// draw shadows
			gl.glColorMask(true, true, true, false);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
			mShadowsMesh.draw(gl);
			gl.glColorMask(false, false, false, true);
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
			mShadowsMesh.draw(gl);
			gl.glColorMask(true, true, true, true);

		}
		// draw main cover
		gl.glColorMask(true, true, true, false);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		mSurfaceMesh.draw(gl);
		gl.glColorMask(false, false, false, true);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE);
		mSurfaceMesh.draw(gl);
		gl.glColorMask(true, true, true, true);
		
		gl.glColorMask(true, true, true,true);
	}
	
	public RectF getBoundsRect() {
		return mSurfaceMesh.getBoundsRect();
	}
	public float moveCover(PointF touchPos) {
		// The ratio of touch x to the cover's width is the cosine of the opening angle; with width
		// 200 and x 100, cos is 0.5, giving 60 degrees, returned as -60, and yRotation becomes the
		// offset minus 60.
		double cosAlfa=touchPos.x/mSurfaceMesh.getBoundsRect().width() ;
		double alfa=180*Math.acos(cosAlfa)/Math.PI;

		// acos returns NaN outside [-1, 1], so touches past either edge are clamped to fully open
		// (180) or flat (0).
		if (cosAlfa<=-1) {
			alfa=180;
		}else if (cosAlfa>=1) {
			alfa=0;
		}
		alfa=-alfa;
		yRotation=(float) (offsetAlfa+alfa);
		// The returned angle leaves out the offset.
		return (float) (alfa);
	}

	public float getCoverShiftWidth() {
		// Three quarters of the cover width; a 200-wide cover gives 150.
		return 0.75f * getBoundsRect().width();
	}
	public void moveCover(float angle) {
		yRotation=angle;
	}

	public void reset(GL10 gl) {
		mShadowsMesh.reset(gl);
		mSurfaceMesh.reset(gl);
	}

	public void setAngleOffset(float offsetAngle) {
		offsetAlfa=offsetAngle;
		// Applies the offset at once, so the cover shows at that angle before any touch.
		yRotation=offsetAlfa;
		
	}

	public void setBitmaps(GL10 gl, DeferredBitmap front, DeferredBitmap back) {
		mSurfaceMesh.setBitmaps(gl,front,back);
	}

	public void setBounds(RectF boundsRect) {
		mSurfaceMesh.setBounds(boundsRect);
	}

	public void setShadowUVS(float[] new_uv) {
		mShadowsMesh.setUVS(new_uv);
	}

	public void setShadowUVS(float[] front_uv, float[] back_uv) {
		mShadowsMesh.setUVS(front_uv,back_uv);
	}

	public void setShadowsAlpha(float alpha) {
		mShadowsMesh.setColor(1, 1, 1, alpha);
	}

	public void setShadowsBitmap(GL10 gl,DeferredBitmap front, DeferredBitmap back) {
		mShadowsMesh.setBitmaps(gl,front, back);
		// Only now does draw include the shadow passes.
		mDrawShadows=true;
	}

	public void setShadowsBounds(RectF bounds) {
		mShadowsMesh.setBounds(bounds);
	}

	public void setUVS(float[] new_uv) {
		mSurfaceMesh.setUVS(new_uv);
	}

	public void setUVS(float[] front_uv, float[] back_uv) {
		mSurfaceMesh.setUVS(front_uv,back_uv);
	}
}
