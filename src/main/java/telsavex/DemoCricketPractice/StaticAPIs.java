/*
 * Holds shared game constants plus helpers for OpenGL ES 1.0 rendering and a styled warning
 * dialog. The buffer helpers turn Java arrays into direct NIO buffers rewound to position 0 for GL
 * calls, the texture loaders upload drawable resources as GL textures, and SavePixels reads a
 * framebuffer block back into a Bitmap. Only the constants, callforAlertDialog and Material are
 * static; the other helpers need an instance. The level constants fit together: ball levels 1 to
 * 21 plus an AI offset of 21, 42 or 63 reach at most 84, MAX_LEVEL.
 */
package telsavex.DemoCricketPractice;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class StaticAPIs 
{
	public final static float Z_Boundary = 29.74f;
	public final static float LANDING_PROPORTION = 0.833f;
	public final static float FLY_COEFF = 0.07f;
	public final static float BAT_BOTMY = 2.9f;
	public final static float Eye_YPos = 2.6f;
	public final static float CRKBAT_TRX = -0.18f;
	public final static float CRKBAT_TLX = 0.18f;
	public final static float CRKBAT_LEN = 2.0f;
	public final static float CRKHAND_LEN = 1.0f;
	
	public final static float HIGHFLYCURVE_COEFF = 0.7f;
	public final static float LOWFLYCURVE_COEFF = 0.5f;
	
	public final static int MAX_LEVEL = 84;
	public final static int TOP_SPEED = 4;
	public final static int MAX_BALL_NO = 20;
	public final static float STR_CURVE = 3.0f;
	public final static float FALB_SO_COEFF = 0.065f;
	public final static float SPIN_BIAS = 0.6f;
	public final static int DEMO_MAXLEVEL = 7;
	/**
	 * AI offsets are whole multiples of 21, the number of ball levels, so (level - 1) % 21 + 1
	 * recovers the ball level from any of the 84 levels.
	 */
	public final static int AI1 = 21;
	public final static int AI2 = 42;
	public final static int AI3 = 63;
	public final static int AI1_CRKMAX = 450;
	public final static int AI2_CRKMAX = 300;
	public final static int AI3_CRKMAX = 150;	
	
	/**
	 * Ball levels: each speed (SL slow, ME middle, FA fast) gets seven levels for the combinations
	 * of straight (ST), left spin (LS) and right spin (RS).
	 */
	public final static int STSL_BALL = 1;
	public final static int RSSL_BALL = 3;
	public final static int LSSL_BALL = 2;
	public final static int STLSSL_BALL = 4;
	public final static int STRSSL_BALL = 5;
	public final static int LSRSSL_BALL = 6;
	public final static int STLSRSSL_BALL = 7;
	public final static int STME_BALL = 8;
	public final static int LSME_BALL = 9;
	public final static int RSME_BALL = 10;
	public final static int STLSME_BALL = 11;
	public final static int STRSME_BALL = 12;
	public final static int LSRSME_BALL = 13;
	public final static int STLSRSME_BALL = 14;
	public final static int STFA_BALL = 15;
	public final static int LSFA_BALL = 16;
	public final static int RSFA_BALL = 17;
	public final static int STLSFA_BALL = 18;
	public final static int STRSFA_BALL = 19;
	public final static int LSRSFA_BALL = 20;
	public final static int STLSRSFA_BALL = 21;
	
	public final static int CRKGOAL_RANGE = 25;
	
	/**
	 * Most recently shown dialog; each callforAlertDialog call replaces it, and the confirm
	 * listener dismisses whatever it holds when clicked.
	 */
	private static AlertDialog dialog = null;
	
	/**
	 * Four bytes per float in a direct buffer with native byte order; rewinding to 0 after put
	 * lets the reader start at the first element.
	 */
	public FloatBuffer getFloatBuffer(float[] array)
	{
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer buff = byteBuffer.asFloatBuffer();
		buff.put(array);
		buff.position(0);
		return buff;
	}
	
	public ShortBuffer getShortBuffer(short[] array)
	{
	    ByteBuffer byteBuffer = ByteBuffer.allocateDirect(array.length * 2);
	    byteBuffer.order(ByteOrder.nativeOrder());
	    ShortBuffer buff = byteBuffer.asShortBuffer();
	    buff.put(array);
	    buff.position(0);
	    return buff;
	}
	
	/**
	 * Single bytes have no byte order, so none is set; the buffer is rewound like the others.
	 */
	public ByteBuffer getByteBuffer(byte[] array)
	{
	    ByteBuffer buff = ByteBuffer.allocateDirect(array.length * 2);
	    buff.put(array);
	    buff.position(0);
	    return buff;
	}
	
	/**
	 * Scales the first three components in place, so the caller's array changes too, then returns
	 * a new four-element array with dir[3] copied unchanged. A zero vector gives NaN components.
	 * Example: {3, 0, 4, 1} becomes {0.6, 0, 0.8, 1}.
	 */
	public float[] normalizeF(float[] dir)
    {
        float length;
        length = (float)Math.sqrt(dir[0] * dir[0] + dir[1] * dir[1] + dir[2] * dir[2]);
        dir[0] /= length;
        dir[1] /= length;
        dir[2] /= length;
        return (new float[]{dir[0], dir[1], dir[2], dir[3]});
    }

    /**
     * Cross product of the xyz parts; the fourth component is taken from v1. Example: {1,0,0,w}
     * cross {0,1,0,_} gives {0,0,1,w}.
     */
    public float[] crossF(float[] v1, float[] v2)
    {
        return (new float[]{v1[1]*v2[2]-v1[2]*v2[1], v1[2]*v2[0]-v1[0]*v2[2], v1[0]*v2[1]-v1[1]*v2[0], v1[3]});
    }
	
    /**
     * Needs a current GL context. For each resource id in ar, in order, decodes the bitmap, makes
     * one texture name with linear filtering and edge clamping, uploads it as level 0, and
     * recycles the bitmap once texImage2D has copied it to GL. Returned names line up with ar by
     * index; an empty list gives an empty result.
     */
    public ArrayList<Integer> loadGLTexture(GL10 gl, Context context, ArrayList<Integer> ar) 
	{	
    	ArrayList<Integer> textures = new ArrayList<Integer>();
    	//Get the texture from the Android resource directory
    	for(int i = 0; i < ar.size(); i++)
    	{
    		int []ret = new int[1];
    		Bitmap bitmap = BitmapFactory.decodeResource(
            		context.getResources(), ar.get(i));
    		//Generate one texture pointer, and bind it to the texture array.
    		gl.glGenTextures(1, ret, 0);
        	gl.glBindTexture(GL10.GL_TEXTURE_2D, ret[0]);
        	
        	//Create Linear Filtered Texture
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

            //Clamp texture coordinates to the edge
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

            //Use the Android GLUtils to specify a two-dimensional texture image from our bitmap
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

            //Clean up
            bitmap.recycle();
        	
            textures.add(ret[0]);
    	}
        return textures;
	}
    
    /**
     * Single-resource form of loadGLTexture with the same settings, returning the one texture
     * name.
     */
    public int loadGLTextureByInt(GL10 gl, Context context, int id) 
	{	
    	//Get the texture from the Android resource directory
    	int []ret = new int[1];
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
		//Generate one texture pointer, and bind it to the texture array.
		gl.glGenTextures(1, ret, 0);
    	gl.glBindTexture(GL10.GL_TEXTURE_2D, ret[0]);
    	
    	//Create Linear Filtered Texture
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        //Clamp texture coordinates to the edge
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        //Use the Android GLUtils to specify a two-dimensional texture image from our bitmap
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        //Clean up
        bitmap.recycle();
    	
        return ret[0];
	}
    
    /**
     * Reads a w by h block starting at (x, y) of the current GL framebuffer. GL's first row is the
     * bottom one, so row i is written to row h - i - 1 to get a top-down Bitmap.
     */
    public Bitmap SavePixels(int x, int y, int w, int h, GL10 gl)
    {
        int bSurface[] = new int[w * h];
        int bSurface2[] = new int[w * h];
        IntBuffer ib = IntBuffer.wrap(bSurface);
        ib.position(0);
        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

        // Swap red and blue channels and flip the image vertically
        for (int i = 0; i < h; i++)
        {
        	for (int j = 0; j < w; j++)
        	{
        		// Example: pix 0xAABBGGRR gives pb 0xBB and pr 0x00RR0000, so pix1 is 0xAARRGGBB,
        		// the ARGB order that Bitmap.Config.ARGB_8888 takes from int arrays.
        		int pix = bSurface[i * w + j];
        		int pb = (pix >> 16) & 0xff;
        		int pr = (pix << 16) & 0x00ff0000;
        		int pix1 = (pix & 0xff00ff00) | pr | pb;
        		bSurface2[(h - i - 1) * w + j] = pix1;
        	}
        }
        return Bitmap.createBitmap(bSurface2, w, h, Bitmap.Config.ARGB_8888);
    }
    
    /**
     * Builds a dark dialog with one confirm button, then restyles title, message and buttons
     * through the framework view ids looked up below. With cancelable and outside-touch cancel
     * both off, only the button closes it. cnt must be able to show dialogs, such as an Activity.
     */
    public static void callforAlertDialog(Context cnt, String str)
	{
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(cnt, AlertDialog.THEME_HOLO_DARK);
    	alertDialogBuilder.setCancelable(false);
    	dialog = alertDialogBuilder.setTitle(R.string.warn)
			    	.setMessage(str)
			    	.setPositiveButton(cnt.getString(R.string.level_confirm),null)
			    	.show();
    	
    	dialog.setCanceledOnTouchOutside(false);
    	
    	// These look up framework view ids by name at run time. The casts and calls below assume
    	// each lookup finds a view in the dialog, but the title divider, which some platform
    	// versions' dialog layouts lack.
    	int titleID = cnt.getResources().getIdentifier("alertTitle","id", "android");
    	int messageID = cnt.getResources().getIdentifier("message","id", "android");
    	int dividerID = cnt.getResources().getIdentifier("titleDivider","id", "android");
    	
    	View textViewTitle = dialog.findViewById(titleID);
    	View textViewMessage = dialog.findViewById(messageID);
    	View textViewDiv = dialog.findViewById(dividerID);
    	
    	TextView tt = (TextView)textViewTitle;
    	tt.setTextSize(20);
    	TextView tt1 = (TextView)textViewMessage;
    	tt1.setTextSize(24);
    	tt1.setGravity(Gravity.CENTER_HORIZONTAL);
    	int button1ID = cnt.getResources().getIdentifier("button1", "id", "android");
    	Button btn1 = (Button)dialog.findViewById(button1ID);
    	btn1.setTextColor(Color.GREEN);
    	btn1.setTextSize(24);
    	int button2ID = cnt.getResources().getIdentifier("button2", "id", "android");
    	Button btn2 = (Button)dialog.findViewById(button2ID);
    	btn2.setTextColor(Color.GREEN);
    	btn2.setTextSize(24);

    	tt.setTextColor(Color.YELLOW);
    	if (textViewDiv != null)
    		textViewDiv.setBackgroundColor(Color.RED);
    	tt1.setTextColor(Color.CYAN);
    	
    	// Replaces the button's own click handling with one that dismisses the dialog held in the
    	// static field.
    	btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) 
            {
            	dialog.dismiss();
            }
          });
	}

	/**
	 * Lighting material values for rendering; the arrays are stored as given, not copied, so later
	 * changes by the caller show up here.
	 */
	public static class Material
	{
		public float[] ambient;
		public float[] diffuse;
		public float[] specular;
		public int shininess;
		public float transparent;
		
		public Material(float []amb_c, float[] diff_c, float[] spec_c, int nShiny, float transparent_value)
		{
			ambient = amb_c;
			diffuse = diff_c;
			specular = spec_c;
			transparent = transparent_value;
			shininess = nShiny;
		}
	}
}
