/*
 * Builds a flat rectangular grid in one of six axis-aligned orientations and draws it with OpenGL
 * ES 1.0 fixed-function calls, optionally textured from a drawable resource. The constructor fills
 * a vertex array, a matching texture-coordinate array and one shared normal. When a resource is
 * given, it also prepares a paint, a bitmap and a canvas and loads the initial texture. Passing
 * text to drawFlatPlane repaints the drawable plus that string into the bitmap and replaces the
 * texture before drawing. Each grid cell is then drawn as its own four-vertex triangle strip under
 * a pushed translate and scale.
 */
package telsavex.DemoCricketPractice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.opengl.GLUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class FlatPlane extends StaticAPIs {

	/**
	 * Total vertices in the mesh, four per grid cell: with nw=nd=3 there are 2*2 cells, so 16
	 * vertices.
	 */
	private int nMeshVertCount = 0;
	/**
	 * Three floats (x, y, z) per vertex, written by CreatePlaneMesh in the same cell order that
	 * fb_textureUV uses.
	 */
	private float fb_vertexs[] = null;
	/**
	 * One normal shared by every cell, chosen by plane type; for a type outside 0 to 5 it stays
	 * all zeros.
	 */
	private float fb_normal[] = null;
	private float fb_textureUV[] = null;

	/**
	 * Single texture name; LoadStringTexture deletes and regenerates it, so its value can change
	 * between draws.
	 */
	private int textureIDs[] = new int[1];
	/**
	 * -1 marks an untextured plane: no paint, bitmap or canvas is built, and drawFlatPlane skips
	 * texture setup.
	 */
	private int resource_id;
	private Bitmap bitmap = null ;
	private Paint textPaint;
	private Drawable background;
	/**
	 * Draws into bitmap; LoadStringTexture paints the drawable and then the text through it.
	 */
	private Canvas canvas;
	private Context contx;
	
	public FlatPlane(GL10 gl, Context hcontx, int nw, int nd, float fW, float fD, int nPlaneType, int width_map, int height_map, int resource) {

		contx = hcontx;
		CreatePlaneMesh(nw, nd, fW, fD, nPlaneType);
		// Must run after CreatePlaneMesh, which allocates the fb_textureUV array this call fills.
		SetPlaneTexCoor(nw, nd, nPlaneType, height_map , width_map);
		resource_id = resource;

		if(resource_id != -1) {

			textPaint= new Paint();
			
			textPaint.setTextSize(64);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// Opaque yellow; 64 is also the size the first LoadStringTexture call measures text
			// with.
			textPaint.setARGB(255, 255,255, 0);
			
			background = contx.getResources().getDrawable(resource_id);
			// The bounds equal the size of the bitmap created next, so drawing the drawable covers
			// the whole bitmap.
			background.setBounds(0,0,background.getMinimumWidth(),background.getMinimumHeight());
			bitmap = Bitmap.createBitmap(background.getMinimumWidth(), background.getMinimumHeight(), Bitmap.Config.ARGB_8888);
			canvas  = new Canvas(bitmap);

			// The bitmap starts fully transparent, since 0 is ARGB all zero.
			bitmap.eraseColor(0);

			ArrayList<Integer> resources = new ArrayList<Integer>();
			resources.add(resource_id);

			// The first entry of the returned list becomes the texture drawFlatPlane binds until a
			// text draw replaces it.
			textureIDs[0] = loadGLTexture(gl, hcontx, resources).get(0); 
		}
	}


	/**
	 * Lays out nw by nd grid points spanning fW along the first axis and fD along the second. With
	 * nw=3 and fW=10, fu_inc is 0.5, so the coordinates are 0, 5 and 10. nw and nd must be at
	 * least 2 for any cell to exist; with 1 the vertex count is 0 and the increment is infinite.
	 */
	private void CreatePlaneMesh(int nw, int nd, float fW, float fD, int nPlaneType) {

		int i = 0;
		int nVertex = 0;
		nMeshVertCount = (nw-1) * (nd-1) * 4;

		float fu_inc = 1.0f / (nw-1);
		float fv_inc = 1.0f / (nd-1);

		fb_vertexs = new float[nMeshVertCount * 3];
		fb_normal = new float[3];
		fb_textureUV = new float[nMeshVertCount * 2];

		switch(nPlaneType) {
		case 0: fb_normal[0] = 0.0f; fb_normal[1] = -1.0f; fb_normal[2] = 0.0f; 	break;
		case 1: fb_normal[0] = 0.0f; fb_normal[1] = 1.0f; 	fb_normal[2] = 0.0f; 	break;
		case 2: fb_normal[0] = 0.0f; fb_normal[1] = 0.0f; 	fb_normal[2] = -1.0f; 	break;
		case 3: fb_normal[0] = 0.0f; fb_normal[1] = 0.0f; 	fb_normal[2] = 1.0f; 	break;
		case 4: fb_normal[0] = -1.0f; fb_normal[1] = 0.0f; 	fb_normal[2] = 0.0f;	break;
		case 5: fb_normal[0] = 1.0f; fb_normal[1] = 0.0f; 	fb_normal[2] = 0.0f; 	break;
		}

		//vertex calculation, each grid cell is stored as a 4-vertex triangle strip
		switch (nPlaneType) {

		// Lies in the XZ plane at y=0. Each cell is ordered (j,i), (j+1,i), (j,i+1), (j+1,i+1), so
		// the strip forms triangles 0-1-2 and 2-1-3.
		case 0: //Bottom 
			for (i=0; i < (nd-1); i++) {
				for (int j=0; j < (nw-1); j++) {
					fb_vertexs[nVertex++] = j * fW * fu_inc; 	
					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = i * fD * fv_inc;

					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = i * fD * fv_inc;

					fb_vertexs[nVertex++] = j * fW * fu_inc; 
					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;

					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;
				}
			}
			break;

		// Same XZ plane as case 0 but with the two rows swapped, which reverses the strip winding
		// so the other side is front-facing.
		case 1: //top
			for (i=0; i < (nd-1); i++) {
				for (int j=0; j < (nw-1); j++) {
					fb_vertexs[nVertex++] = j * fW * fu_inc; 	
					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;

					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;

					fb_vertexs[nVertex++] = j * fW * fu_inc; 
					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = i * fD * fv_inc;

					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = i * fD * fv_inc;
				}
			}
			break;

		// Cases 2 and 3 lie in the XY plane at z=0, with fD along Y; case 2 starts on row i+1 and
		// case 3 on row i, so their windings are opposite.
		case 2: // back
			for (i=0; i < (nd-1); i++) {
				for (int j=0; j < (nw-1); j++) {
					fb_vertexs[nVertex++] = j * fW * fu_inc; 	
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;
					fb_vertexs[nVertex++] = 0;
					
					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;
					fb_vertexs[nVertex++] = 0;

					fb_vertexs[nVertex++] = j * fW * fu_inc;
					fb_vertexs[nVertex++] = i * fD * fv_inc;
					fb_vertexs[nVertex++] = 0;
					
					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = i * fD * fv_inc;
					fb_vertexs[nVertex++] = 0;
				}
			}
			break;

		case 3: // front
			for (i=0; i < (nd-1); i++) {
				for (int j=0; j < (nw-1); j++) {
					fb_vertexs[nVertex++] = j * fW * fu_inc; 	
					fb_vertexs[nVertex++] = i * fD * fv_inc;
					fb_vertexs[nVertex++] = 0;
					
					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = i * fD * fv_inc;
					fb_vertexs[nVertex++] = 0;
					
					fb_vertexs[nVertex++] = j * fW * fu_inc;
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;
					fb_vertexs[nVertex++] = 0;
					
					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;
					fb_vertexs[nVertex++] = 0;
				}
			}
			break;

		// Cases 4 and 5 lie in the YZ plane at x=0, with fW along Y and fD along Z; their first
		// and last vertex pairs are swapped, so their windings are opposite.
		case 4: //Right
			for (i=0; i < (nd-1); i++) {
				for (int j=0; j < (nw-1); j++) {

					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;

					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = i * fD * fv_inc;

					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = j * fW * fu_inc;
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;

					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = j * fW * fu_inc;
					fb_vertexs[nVertex++] = i * fD * fv_inc;
				}
			}
			break;

		case 5: //Left
			for (i=0; i < (nd-1); i++) {
				for (int j=0; j < (nw-1); j++) {

					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = i * fD * fv_inc;

					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = (j+1) * fW * fu_inc; 	
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;

					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = j * fW * fu_inc;
					fb_vertexs[nVertex++] = i * fD * fv_inc;

					fb_vertexs[nVertex++] = 0;
					fb_vertexs[nVertex++] = j * fW * fu_inc;
					fb_vertexs[nVertex++] = (i+1) * fD * fv_inc;
				}
			}
			break;
		}
	}


	/**
	 * Writes one U,V pair per vertex in CreatePlaneMesh's cell order, with U = j/sWidth and V =
	 * i/sHeight. Unless both map values are non-zero, both divisors stay 1. Each cell then spans
	 * one whole texture unit, so nw=5 gives U from 0 to 4.
	 */
	private void SetPlaneTexCoor(int nw, int nd, int nPlaneType, int height_map, int width_map) {

		int nEle=0, i, j;
		float sWidth = 1, sHeight = 1;

		if(height_map != 0 && width_map != 0) {
			// Integer shift, so nw=16 with width_map=2 gives sWidth=4, and the 15 cells span U
			// 0..3.75. If the shift exceeds the bits of nw, the result is 0 and the division below
			// yields infinity.
			sWidth = nw >> width_map ;
			sHeight = nd >> height_map;
		}
		
		switch (nPlaneType) {

		case 0: //bottom
			for (i=0; i < nd-1; i++) {
				for (j=0; j < nw-1; j++) {

					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = i/sHeight;

					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = i/sHeight;

					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;

					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;
				}
			}
			break;
		// Top reuses the bottom's UV order even though its vertex rows are swapped, so within each
		// cell V runs against the grid row: the vertex on row i+1 gets V = i/sHeight.
		case 1: //top
			for (i=0; i < nd-1; i++) {
				for (j=0; j < nw-1; j++) {

					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = i/sHeight;

					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = i/sHeight;

					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;

					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;
				}
			}
			break;
		// For left, front and right, the UV pairs follow each case's own vertex order, so every
		// vertex gets the coordinates of its own grid point.
		case 5: //left
			for (i=0; i < nd-1; i++) {
				for (j=0; j < nw-1; j++) {

					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = i/sHeight;

					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;
					
					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = i/sHeight;					
					
					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;				
				}
			}
			break;
		case 3: //front
			for (i=0; i < nd-1; i++) {
				for (j=0; j < nw-1; j++) {
					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = i/sHeight;

					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = i/sHeight;

					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;

					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;
				}
			}
			break;
		case 4: //right
			for (i=0; i < nd-1; i++) {
				for (j=0; j < nw-1; j++) {
					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;

					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = i/sHeight;

					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;

					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = i/sHeight;
				}
			}
			break;
		// Each back vertex gets the U,V of the opposite corner of its cell: the first vertex, at
		// (j, i+1), gets (j+1, i). With a single cell (nw=nd=2, no map shift), the image is turned
		// half a turn.
		case 2: //back
			for (i=0; i < nd-1; i++) {
				for (j=0; j < nw-1; j++) {
					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = i/sHeight;

					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = i/sHeight;

					fb_textureUV[nEle++] = (j+1)/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;

					fb_textureUV[nEle++] = j/sWidth;
					fb_textureUV[nEle++] = (i+1)/sHeight;
				}
			}
			break;
		}
	}

	/**
	 * Repaints the drawable, writes str over it, and uploads the bitmap as a new texture. This
	 * needs the resource path in the constructor: with resource_id -1 the drawable, paint and
	 * canvas are null, and the first use throws NullPointerException.
	 */
	private void LoadStringTexture(GL10 gl,  String str, int screen_height) {

		Rect bounds = new Rect();

		background.draw(canvas);
		// Bounds are measured before this call sets its text size below, so the width comes from
		// whatever size the Paint last had: 64 on the first call, then the size the previous call
		// chose.
		textPaint.getTextBounds(str, 0, str.length(), bounds);

		// Centers horizontally: a 512-pixel bitmap with 300-pixel-wide text gives x = 212 >> 1 =
		// 106.
		int x = 	(bitmap.getWidth() - bounds.width()) >> 1;

		// Heights 500 to 599 and 400 to 499 each get their own size and baseline; every other
		// height, 600 and up or below 400, takes the last branch.
		if(screen_height < 600 && screen_height >= 500) {
			// setTextSize persists on the shared Paint, so each range sets its own size.
			textPaint.setTextSize(64);
			canvas.drawText(str, x, 290, textPaint);
		}else if(screen_height < 500 && screen_height >= 400) {
			textPaint.setTextSize(100);
			canvas.drawText(str, x, 250, textPaint);
		}
		else {
			textPaint.setTextSize(125);
			canvas.drawText(str, x, 300, textPaint);
		}

		// Deleting before generating means repeated calls replace the texture rather than pile up
		// new ones.
		gl.glDeleteTextures(1, textureIDs,0);

		gl.glGenTextures(1, textureIDs,0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
        // Nearest filtering when shrinking and linear when enlarging; clamping makes UVs beyond 0
        // to 1 repeat the edge texels instead of tiling.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// Uploads the bitmap as mip level 0; GLUtils takes the format from the bitmap itself.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0); 	

	}

	/**
	 * When text is non-null, the text texture is rebuilt on every call before drawing.
	 * Position and Scaling must hold at least three values each.
	 */
	public void drawFlatPlane(GL10 gl, float Position[], float Scaling[], Material planeMaterial, String text, int screen_height) {

		if(text != null)  {
			LoadStringTexture(gl, text, screen_height);
		}

		// The push, and the pop at the end, keep this plane's translate and scale from affecting
		// later draws.
		gl.glPushMatrix();

		// One face per grid cell: 16 vertices give 4 strips.
		int nFace = nMeshVertCount >> 2;

		// Translate is issued before scale, so vertices are scaled about the grid's corner at the
		// origin first and then moved to Position.
		gl.glTranslatef(Position[0], Position[1], Position[2]);
		gl.glScalef(Scaling[0], Scaling[1], Scaling[2]);

		// Nothing here enables client arrays, so the vertex and UV pointers take effect only if
		// GL_VERTEX_ARRAY and GL_TEXTURE_COORD_ARRAY are already enabled.
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, getFloatBuffer(fb_vertexs));

		// With a null material, whatever material an earlier draw set stays in effect.
		if (planeMaterial != null) {
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, getFloatBuffer(planeMaterial.ambient));
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, getFloatBuffer(planeMaterial.diffuse));
			gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, getFloatBuffer(planeMaterial.specular));
			gl.glMaterialf (GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, planeMaterial.shininess);
		}

		if (resource_id != -1) {

			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, getFloatBuffer(fb_textureUV));
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIDs[0]);
		}

		// Each cell is its own strip starting at i*4, so cells are not stitched into one long
		// strip; the shared normal is set before each one.
		for (int i=0; i<nFace; i++) {

			gl.glNormal3f(fb_normal[0], fb_normal[1], fb_normal[2]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i*4, 4);
		}

		// Texturing is switched off after every draw, so a following draw must enable it again if
		// it needs it.
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glPopMatrix();
	}
	
	/**
	 * After this runs, no text texture may be built, since LoadStringTexture draws into and
	 * uploads this bitmap.
	 */
	public void CleanMemory() {
		
		if(bitmap != null)
			bitmap.recycle();	
	}
}
