/*
 * Renders a cricket batting practice scene with OpenGL ES 1.0 (GL10) and simulates the delivered
 * ball and the swung bat. Each movement of the ball is computed ahead as a list of points,
 * curve_lst. PitchMachineBeforeFireBall builds the delivery, BallHitGroundBeforeBounce the path
 * after the bounce, and BatHitBallBeforeBlock or BatHitBallBeforeSixORFour the path after contact.
 * BallCurvedFlyBackAndForth then moves the ball one point per call and reports status in the
 * shared BallbeenHitValue. The bat is posed by angles and shifts, and each pose change rebuilds a
 * flat outline in TransformPoly_Line, which TestBallBlocking tests against eight points of the
 * ball. ObjectLoadCreate must run before onSurfaceChanged, and setPolygon before any hit test,
 * because later calls use their fields without null checks.
 */
package telsavex.DemoCricketPractice;

import android.content.Context;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Constants such as TOP_SPEED, BAT_BOTMY, Eye_YPos, SPIN_BIAS, LANDING_PROPORTION and
 * LOWFLYCURVE_COEFF, and helpers such as getFloatBuffer and SavePixels, are inherited, since none
 * is declared here.
 */
public class OpenGLRenderer extends StaticAPIs implements GLSurfaceView.Renderer
{
    /**
     * width and height are set once, by the first onSurfaceChanged, and used for the viewport and
     * for the capture in onDrawFrame. spin_code is the spin chosen in BallHitGroundBeforeBounce;
     * while it is nonzero each frame turns the ball by 60 degrees, and SwingInit(true) sets it
     * back to 0.
     */
    private int width,height,spin_code=0;
    /**
     * Set by the first onSurfaceChanged so later calls return at once; a later size change is
     * ignored and the meshes are not set up twice.
     */
    private boolean bFirstChanged=false;
    /**
     * When set, the next frame is drawn without the bat, read back with SavePixels into
     * MainActivity.startbp, and the flag is cleared.
     */
    public boolean bCapture=false;
    private Context contxt;

    /**
     * One shared instance: BallCurvedFlyBackAndForth returns this same object on every call, so a
     * caller that keeps it sees later steps overwrite its values.
     */
    private BallbeenHitValue hit_values=new BallbeenHitValue();

    /**
     * Mutable point used in curve_lst, where x and y are absolute positions and z is the step that
     * BallCurvedFlyBackAndForth adds to ballinc_z.
     */
    public static class Vector3Pt
    {
        private float x,y,z;

        public Vector3Pt(float x, float y, float z)
        {
            this.x=x;
            this.y=y;
            this.z=z;
        }
    }
    /**
     * Texture resource ids filled in ObjectLoadCreate and passed to MeshInitSetting in
     * onSurfaceChanged: res_lst for the pitch box, res_lst1 for both bats, res_lst2 for the tube
     * and bracket, lst_crkball for the moving ball.
     */
    private ArrayList<Integer> res_lst=new ArrayList<>();
    private ArrayList<Integer> res_lst1=new ArrayList<>(),res_lst2=new ArrayList<>(),
            lst_crkball=new ArrayList<>();
    /**
     * Loaded in ObjectLoadCreate and given their GL setup in onSurfaceChanged; onDrawFrame draws
     * them without null checks, so both must have run.
     */
    private OBJToolkit.Mesh ball1_mesh,ball2_mesh,bat_mesh,ptube_mh,bracket_mh,pbox_mh,cricketbat_mesh,
            speaker_mesh,cross_mesh;
    /**
     * Given by SetSound; TestBallBlocking plays hit_sound on contact, so it must be set before the
     * first hit unless sound stays off.
     */
    private SoundPool sd;
    private int hit_sound;
    /**
     * Back_plane and cricket_plane are made in onSurfaceCreated and shadow_plane in
     * onSurfaceChanged; CleanMemory releases all three.
     */
    private FlatPlane Back_plane,cricket_plane,shadow_plane;
    /**
     * material is the grey default, line_mat plain white, sign_material the launch light that
     * FireBallSign recolors, and touchground_mat the faint ground marker.
     */
    private Material material,line_mat,sign_material,touchground_mat;

    /**
     * The ball starts at (ball_x, ball_y, ball_z) and every position is that point plus the
     * ballinc_* offsets. It travels toward negative z, across the bat plane near crkbat_z and on
     * to the camera at eye_pos. ballsize is the end height of a delivery curve and the ball's
     * depth offset in the hit test.
     */
    private final float ball_x=0.0f,ball_z=13.8f,ball_y=6.6f,eye_pos=-25.6f,
                        ballsize=0.16f;
    /**
     * ballinc_* are the ball's offsets from its launch point; crkbat_rot* are the bat's angles in
     * degrees, drawn as given and fed to TransformPoly_Line; crkbat_sht* shift the bat from
     * (crkbat_x, BAT_BOTMY, crkbat_z); delta* are per-call steps used by BallDropping;
     * touchground_x and touchground_z place the ground marker; pic_xzthe is an angle in radians;
     * land_ratio, fina_x and fina_y are kept from PitchMachineBeforeFireBall for the bounce and
     * for hit logging.
     */
    private float ballinc_x=0.0f,ballinc_y=0.0f,ballinc_z=0.0f,
                    crkbat_rotx,crkbat_roty,crkbat_rotz,
            crkbat_shtx,crkbat_shty,crkbat_shtz,
            deltax,deltay,deltaz,touchground_x,touchground_z,
            crkbat_z=-22.300001f,crkbat_x=0.9f,
            pic_xzthe,land_ratio,fina_x,fina_y;
    /**
     * bat_speed picks the step sizes of a swing; only 0 to 4 match a case, and any other value
     * gives no swing movement. rotate_deg is the ball's roll about z in degrees. rolling_start is
     * the curve index at which rolling begins, or -1 for none.
     */
    private int origspeed,  rotate_deg=0,
                bat_speed,rolling_start=-1;
    /**
     * Depth of each bat outline corner after rotation, written by TransformPoly_Line;
     * TestBallBlocking averages corners 0 and 2 to place the bat face in z.
     */
    private float[]  point_z=new float[4];
    /**
     * Keeps the context for loading and puts the bat in its resting pose; meshes, materials and
     * the hit outline come later from ObjectLoadCreate and setPolygon.
     */
    public OpenGLRenderer(Context ctx)
    {
        contxt=ctx;
        BatInitialPosition();
    }

    /**
     * bRolling makes onDrawFrame add 45 degrees of roll per frame. btouch_ground asks for the
     * ground marker on the next frame only, and onDrawFrame clears it.
     */
    private boolean bRolling=false,btouch_ground=false;
    /**
     * Raises the bat by lowering crkbat_rotz by 0.6 + 0.05 * delta degrees, 0.8 for delta 4, and
     * rebuilds the hit outline so the test matches the drawn bat. Ignored during a swing. The
     * limit is checked before the step, so rotz can end up to one step past -90.
     */
    public void crkBatGoUp(int delta)
    {
        if(crkbat_rotz<=-90.0f || !bSwingfinish) return;
        int i=delta;
        crkbat_rotz-=0.6f+i*0.05f;
        TransformPoly_Line(crkbat_rotx,crkbat_roty,crkbat_rotz,crkbat_shtx,crkbat_shty);
    }

    /**
     * Mirror of crkBatGoUp: raises crkbat_rotz by the same step, stopping at 0, and only while no
     * swing runs.
     */
    public void crkBatGoDown(int delta)
    {
        if(crkbat_rotz>=0.0f || !bSwingfinish) return;
        int i=delta;
        crkbat_rotz+=0.6f+i*0.05f;
        TransformPoly_Line(crkbat_rotx,crkbat_roty,crkbat_rotz,crkbat_shtx,crkbat_shty);
    }

    /**
     * Shifts the bat by 0.01 + 0.005 * delta in x, 0.03 for delta 4, until crkbat_shtx passes 1.3.
     * Unlike the up and down moves, it is also allowed during a swing.
     */
    public void crkBatGoLeft(int delta)
    {
        if(crkbat_shtx>1.3f) return;
        int i=delta;
        crkbat_shtx+=0.01f+i*0.005f;
        TransformPoly_Line(crkbat_rotx,crkbat_roty,crkbat_rotz,crkbat_shtx,crkbat_shty);
    }

    /**
     * Shifts the other way until crkbat_shtx falls below -crkbat_x, so the bat's base x, crkbat_x
     * + crkbat_shtx, ends at most one step below 0.
     */
    public void crkBatGoRight(int delta)
    {
        if(crkbat_shtx<-crkbat_x) return;
        int i=delta;
        crkbat_shtx-=0.01f+i*0.005f;
        TransformPoly_Line(crkbat_rotx,crkbat_roty,crkbat_rotz,crkbat_shtx,crkbat_shty);
    }

    /**
     * Raises bat_speed by one per call and returns true once it reaches TOP_SPEED, where it is
     * held.
     */
    public boolean SwingSpeedUp()
    {
        bat_speed++; if(bat_speed>=TOP_SPEED) {bat_speed=TOP_SPEED;return true;}
        return false;
    }

    /**
     * Backswing pose: bat yawed to -80 and tilted to -45 with all shifts cleared;
     * CricketBatSwingTransformation starts from here.
     */
    private void CricketBatInitStatus()
    {
        crkbat_rotx=0.0f;
        crkbat_rotz=-45.0f;crkbat_roty=-80.0f;crkbat_shtx=0.0f;crkbat_shty=0.0f;crkbat_shtz=0.0f;
    }

    /**
     * Resting pose with the bat shifted 0.5 in x; it also brings the ball back to its launch
     * point. crkbat_shty and crkbat_shtz keep their values.
     */
    public void BatInitialPosition()
    {
        crkbat_rotx=0.0f;
        ballinc_z=0.0f;ballinc_y=0.0f;ballinc_x=0.0f;
        crkbat_shtx=0.5f;crkbat_roty=0.0f;crkbat_rotz=-20.0f;
    }

    /**
     * origspeed keeps the chosen value while SwingSpeedUp raises bat_speed from it.
     */
    public void setSwingSpeed(int speed)
    {
        origspeed=speed;bat_speed=origspeed;
    }

    /**
     * Backswing pose plus an outline built from the bat's unrotated corners.
     */
    public void SwingInitialStatus()
    {
        CricketBatInitStatus();setPolygon();
    }

    /**
     * Bat face corners in bat space: x across the blade from CRKBAT_TLX to CRKBAT_TRX, y along the
     * bat from the hand end, so corners 0 and 1 sit at the handle and 2 and 3 at the far end.
     * transform_poly is their projected outline, null until setPolygon runs, and TestBallBlocking
     * needs it.
     */
    private Point[] bat_poly_pts=new Point[4];
    private Polygon transform_poly=null;
    /**
     * Fills the corner array and builds an outline with no rotation: each corner moves right by
     * crkbat_x and its y becomes BAT_BOTMY - y, so corners farther along the bat get smaller y.
     */
    public void setPolygon()
    {
        bat_poly_pts[0]=new Point(CRKBAT_TLX,CRKHAND_LEN);bat_poly_pts[1]=new Point(CRKBAT_TRX,CRKHAND_LEN);
        bat_poly_pts[2]=new Point(CRKBAT_TLX,CRKHAND_LEN+CRKBAT_LEN);bat_poly_pts[3]=new Point(CRKBAT_TRX,CRKHAND_LEN+CRKBAT_LEN);
        transform_poly=Polygon.Builder().addVertex(new Point(bat_poly_pts[0].x+crkbat_x,BAT_BOTMY-bat_poly_pts[0].y))
                .addVertex(new Point(bat_poly_pts[1].x+crkbat_x,BAT_BOTMY-bat_poly_pts[1].y))
                .addVertex(new Point(bat_poly_pts[2].x+crkbat_x,BAT_BOTMY-bat_poly_pts[2].y))
                .addVertex(new Point(bat_poly_pts[3].x+crkbat_x,BAT_BOTMY-bat_poly_pts[3].y)).build();
    }

    /**
     * Loads each mesh from raw OBJ and MTL resources and builds the four materials. It needs no GL
     * context; the GL setup of the meshes waits for onSurfaceChanged. An IOException skips the
     * rest of the try block, so the meshes after the failing one stay null.
     */
    public void ObjectLoadCreate()
    {
        OBJToolkit toolkit=new OBJToolkit();
        try
        {
            res_lst.add(R.drawable.boytexture1);lst_crkball.add(R.drawable.cricket_red);

            res_lst1.add(R.drawable.bat_texture1);res_lst2.add(R.drawable.popup_bg);

            bat_mesh=toolkit.loadOBJ(contxt, null, R.raw.bat_obj, R.raw.bat_mtl);
            cricketbat_mesh=toolkit.loadOBJ(contxt, null, R.raw.cricket_bat, R.raw.bat_mtl);

            // Two separate meshes from the same sphere: ball1_mesh is the moving ball and
            // ball2_mesh the large light above the launch point.
            ball1_mesh=toolkit.loadOBJ(contxt, null, R.raw.sphere_obj, -1);
            ball2_mesh=toolkit.loadOBJ(contxt, null, R.raw.sphere_obj, -1);

            speaker_mesh=toolkit.loadOBJ(contxt,null,R.raw.speaker_obj,R.raw.speaker_mtl);
            cross_mesh=toolkit.loadOBJ(contxt, null, R.raw.cross_obj, R.raw.speaker_mtl);
            pbox_mh=toolkit.loadOBJ(contxt, null, R.raw.pitch_box_obj, R.raw.bat_mtl);
            bracket_mh=toolkit.loadOBJ(contxt, null, R.raw.bracket_obj, R.raw.bat_mtl);
            ptube_mh=toolkit.loadOBJ(contxt, null, R.raw.pitch_tube_obj, R.raw.bat_mtl);
        } catch (IOException e){}

        // Starts green; FireBallSign turns it yellow or red, and SwingInit and a scoring hit set
        // it back.
        sign_material=new Material(new float[] { 0.4f, 0.8f, 0.0f, 1.0f },
                                   new float[] { 0.4f, 0.8f, 0.0f, 1.0f },
                                   new float[] { 0.4f, 0.8f, 0.0f, 1.0f }, 100, 1.0f);
        material=new Material(new float[] { 0.65f, 0.65f, 0.65f, 1.0f },
                              new float[] { 0.65f, 0.65f, 0.65f, 1.0f },
                              new float[] { 0.65f, 0.65f, 0.65f, 1.0f }, 100, 1.0f);
        line_mat=new Material(new float[] { 1.0f, 1.0f, 1.0f, 1.0f },
                              new float[] { 1.0f, 1.0f, 1.0f, 1.0f },
                              new float[] { 1.0f, 1.0f, 1.0f, 1.0f }, 100, 1.0f);
        // Alpha 0.2 makes the ground-touch marker faint under the blending set in
        // touchGroundEffect.
        touchground_mat=new Material(new float[] { 0.66f, 0.61f, 0.44f, 0.2f },
                                     new float[] { 0.66f, 0.61f, 0.44f, 0.2f },
                                     new float[] { 0.66f, 0.61f, 0.44f, 0.2f }, 100, 1.0f);
    }

    /**
     * crkswing_steps is the swing phase, 1 for the yaw in and 2 for the stroke. bSwingfinish is
     * true at rest and false while a swing runs, which locks crkBatGoUp and crkBatGoDown and makes
     * onDrawFrame draw the bat see-through.
     */
    private int crkswing_steps=0; private boolean bSwingfinish=true;
    /**
     * Advances the swing by one step per call and returns true when it ends. Passing spin 0
     * restarts at phase 1; any other value carries on the current phase. crkswing_steps starts at
     * 0, which matches no case, so the first call has to pass 0 for the bat to move. Phase 1 yaws
     * from the backswing toward 0; phase 2 picks a stroke from crkbat_rotz.
     */
    public boolean CricketBatSwingTransformation(int spin)
    {
        bSwingfinish=false;
        if(spin==0) crkswing_steps=1;
        switch(crkswing_steps)
        {
            case 1:
                // Per-step increments grow with speed: roty gains 2.5 at speed 0 up to 5.0 at
                // speed 4, so the yaw from -80 to 0 takes 32 calls at speed 0 and 16 at speed 4.
                switch(bat_speed)
                {
                    case 0:
                        crkbat_roty+=2.5f;crkbat_shty-=0.005f;crkbat_shtx+=0.005f;crkbat_shtz-=0.005f;
                        break;
                    case 1:
                        crkbat_roty+=2.78f;crkbat_shty-=0.0055f;crkbat_shtx+=0.0055f;crkbat_shtz-=0.0055f;
                        break;
                    case 2:
                        crkbat_roty+=3.3f;crkbat_shty-=0.0067f;crkbat_shtx+=0.0067f;crkbat_shtz-=0.0075f;
                        break;
                    case 3:
                        crkbat_roty+=4.17f;crkbat_shty-=0.0083f;crkbat_shtx+=0.0083f;crkbat_shtz-=0.0083f;
                        break;
                    case 4:
                        crkbat_roty+=5.0f;crkbat_shty-=0.01f;crkbat_shtx+=0.01f;crkbat_shtz-=0.01f;
                        break;
                    default:
                        break;
                }
                // Clamps the yaw to 0 and moves to phase 2 on the next call.
                if(crkbat_roty>=0.0f) {crkbat_roty=0.0f; ++crkswing_steps;}
                break;
            // crkbat_rotz below -55: keep yawing past 0 while the pitch eases back to 0 by 1.5 a
            // step; the swing ends at yaw 60, 12 calls from 0 at speed 4.
            case 2: if(crkbat_rotz<-55.0f) {
                        switch (bat_speed) {
                            case 0:
                                crkbat_roty += 2.5f;crkbat_shty -= 0.005f;crkbat_shtx += 0.005f;crkbat_shtz -= 0.005f;
                                break;
                            case 1:
                                crkbat_roty += 2.78f;crkbat_shty -= 0.0055f;crkbat_shtx += 0.0055f;crkbat_shtz -= 0.0055f;
                                break;
                            case 2:
                                crkbat_roty += 3.3f;crkbat_shty -= 0.0067f;crkbat_shtx += 0.0067f;crkbat_shtz -= 0.0075f;
                                break;
                            case 3:
                                crkbat_roty += 4.17f;crkbat_shty -= 0.0083f;crkbat_shtx += 0.0083f;crkbat_shtz -= 0.0083f;
                                break;
                            case 4:
                                crkbat_roty += 5.0f;crkbat_shty -= 0.01f;crkbat_shtx += 0.01f;crkbat_shtz -= 0.01f;break;
                            default:
                                break;
                        }
                        if(crkbat_rotx>0.0f) {crkbat_rotx-=1.5f;if(crkbat_rotx<0.0f) crkbat_rotx=0.0f;}
                        else if(crkbat_rotx<0.0f) {crkbat_rotx+=1.5f;if(crkbat_rotx>0.0f) crkbat_rotx=0.0f;}
                        if(crkbat_roty>=60.0f) bSwingfinish=true;
                    }
                    else if(crkbat_rotz<=-44.9f && crkbat_rotz>=-55.0f)
                    {
                         // crkbat_rotz from -55 to -44.9: the bat pitches down by the speed step.
                         // Once rotx reaches -40 the yaw grows instead of y dropping; the swing
                         // ends at rotx -60, 12 calls from 0 at speed 4.
                         if(crkbat_rotx<=-40.0f)
                         {
                             switch(bat_speed)
                             {
                                 case 0:
                                     crkbat_rotx-=2.5f;crkbat_roty+=1.0f;
                                 crkbat_shtx+=0.005f;crkbat_shtz-=0.005f;
                                     break;
                                 case 1:
                                     crkbat_rotx-=2.78f;crkbat_roty+=1.1f;crkbat_shtx+=0.0055f;crkbat_shtz-=0.0055f;
                                     break;
                                 case 2:
                                     crkbat_rotx-=3.3f;crkbat_roty+=1.3f;crkbat_shtx+=0.0067f;crkbat_shtz-=0.0075f;
                                     break;
                                 case 3:
                                     crkbat_rotx-=4.17f;crkbat_roty+=1.66f;crkbat_shtx+=0.0083f;crkbat_shtz-=0.0083f;
                                     break;
                                 case 4:crkbat_rotx-=5.0f;crkbat_roty+=2.0f;
                                 crkbat_shtx+=0.01f;crkbat_shtz-=0.01f;break;
                             }
                         }
                        else
                         {
                             switch(bat_speed)
                             {
                                 case 0:
                                     crkbat_rotx-=2.5f;crkbat_shty-=0.005f;crkbat_shtx+=0.005f;crkbat_shtz-=0.005f;
                                     break;
                                 case 1:
                                     crkbat_rotx-=2.78f;crkbat_shty-=0.0055f;crkbat_shtx+=0.0055f;crkbat_shtz-=0.0055f;
                                     break;
                                 case 2:
                                     crkbat_rotx-=3.3f;crkbat_shty-=0.0067f;crkbat_shtx+=0.0067f;crkbat_shtz-=0.0075f;
                                     break;
                                 case 3:
                                     crkbat_rotx-=4.17f;crkbat_shty-=0.0083f;crkbat_shtx+=0.0083f;crkbat_shtz-=0.0083f;
                                     break;
                                 case 4:crkbat_rotx-=5.0f;crkbat_shty-=0.01f;
                                     crkbat_shtx+=0.01f;crkbat_shtz-=0.01f;break;
                             }
                         }
                         if(crkbat_rotx<=-60.0f) bSwingfinish=true;
                    }
                    else
                    {
                        // Any other tilt: the bat pitches down while the yaw returns to 0 by 3 a
                        // step, and the swing ends at rotx -60.
                        switch(bat_speed)
                        {
                            case 0:
                                crkbat_rotx-=2.5f;crkbat_shty-=0.005f;crkbat_shtx+=0.005f;crkbat_shtz-=0.005f;
                                break;
                            case 1:
                                crkbat_rotx-=2.78f;crkbat_shty-=0.0055f;crkbat_shtx+=0.0055f;crkbat_shtz-=0.0055f;
                                break;
                            case 2:
                                crkbat_rotx-=3.3f;crkbat_shty-=0.0067f;crkbat_shtx+=0.0067f;crkbat_shtz-=0.0075f;
                                break;
                            case 3:
                                crkbat_rotx-=4.17f;crkbat_shty-=0.0083f;crkbat_shtx+=0.0083f;crkbat_shtz-=0.0083f;
                                break;
                            case 4:crkbat_rotx-=5.0f;crkbat_shty-=0.01f;
                                crkbat_shtx+=0.01f;crkbat_shtz-=0.01f;break;
                            default:
                                break;
                        }
                        if(crkbat_roty>0.0f) {crkbat_roty-=3.0f;if(crkbat_roty<0.0f) crkbat_roty=0.0f;}
                        else if(crkbat_roty<0.0f) {crkbat_roty+=3.0f;if(crkbat_roty>0.0f) crkbat_roty=0.0f;}
                        if(crkbat_rotx<=-60.0f) bSwingfinish=true;
                    }
                break;
            default: break;
        }
        // Rebuilt on every call, including after the swing ends, so TestBallBlocking tests the
        // latest pose.
        TransformPoly_Line(crkbat_rotx,crkbat_roty,crkbat_rotz,crkbat_shtx,crkbat_shty);
        return bSwingfinish;
    }

    /**
     * Draws one frame: advances the ball's roll, sets the camera, then draws the mute icon, pitch
     * machine, launch light, planes, ball, ground marker and bat in that order, and finally takes
     * a capture if asked. The vertex and texture arrays stay on for all draws; normals are on only
     * for the mute icon.
     */
    @Override
    public void onDrawFrame(GL10 gl)
    {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // Spin turns the ball 60 degrees a frame in the direction set by bLeftSpin, and a value at
        // a full turn resets to 0: 300 becomes 360, then 0 on the next frame.
        if(spin_code!=0)
        {
            if(bLeftSpin)
            {
                if(rotate_deg<=-360) rotate_deg=0;else rotate_deg-=60;
            }
            else
            {
                if(rotate_deg>=360) rotate_deg=0;else rotate_deg+=60;
            }
        }
        // Rolling adds 45 more each frame, on top of any spin step.
        if(bRolling)
        {
            if(rotate_deg>=360) rotate_deg=0;else rotate_deg+=45;
        }
        // Camera at (0, Eye_YPos, eye_pos) looking at the origin with y up, behind the bat at
        // crkbat_z.
        GLU.gluLookAt(gl, 0f,Eye_YPos, eye_pos,0.0f, 0.0f, 0.0f, 0f, 1.0f, 0.0f);
        gl.glEnable(GL10.GL_CULL_FACE);
        gl.glCullFace(GL10.GL_BACK);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
        gl.glFrontFace(GL10.GL_CCW);
        // The speaker and cross appear only when muted, and they are the only meshes drawn with
        // the normal array on.
        if(((MainActivity)MainActivity.activity).isMute)
        {
            speaker_mesh.draw(gl,new float[]{-5f,8.60f,13.8f},new float[]{2.0f,2.0f,1.0f},
                    new float[]{0.0f,180.0f,0.0f},material);
            cross_mesh.draw(gl,new float[]{-5f,9.20f,12.8f},new float[]{1.2f,1.2f,1f},
                    new float[]{0.0f,0f,0.0f},material);
        }
        gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
        pbox_mh.draw(gl,new float[]{0f,-2.1f,16.8f},new float[]{ 3.6f,2.4f,2.4f },
                new float[] { 0.0f, 0.0f, 0.0f }, line_mat);
        ptube_mh.draw(gl,new float[]{0.04f,-5.0f,15.400001f},new float[]{ 3.0f,3.0f,1.5f },
                new float[] { 0.0f, 180.0f, 0.0f }, line_mat);
        bracket_mh.draw(gl,new float[]{0f,0f,16.8f},new float[]{1.5f,1.8f,1.5f},
                new float[]{0.0f,0.0f,0.0f},line_mat);

        // Launch light: a sphere at six times scale, 3.75 above the launch point, colored by
        // sign_material.
        ball2_mesh.draw(gl,new float[]{ball_x,ball_y+3.75f,ball_z},new float[]{ 6.0f,6.0f,6.0f },
                new float[] { 0.0f,0.0f,0.0f }, sign_material);
        Back_plane.drawFlatPlane(gl,new float[]{-60.0f,0.0f,35},new float[]{12.0f,3.0f,7.0f},
                material,attached_str,height);
        cricket_plane.drawFlatPlane(gl,new float[]{-50.0f,0.0f,-25},new float[]{10.0f,1.0f,5.0f},
                material,null,-1);
        // Moving ball at the launch point plus offsets, rolled about z by rotate_deg.
        ball1_mesh.draw(gl,new float[]{ball_x+ballinc_x,ball_y+ballinc_y,ball_z+ballinc_z},
                new float[]{ 1.36f,1.36f,1.36f },new float[] { 0.0f,0.0f,rotate_deg }, line_mat);
        if(btouch_ground) { btouch_ground=false;touchGroundEffect(gl,touchground_mat); }
        // Skipped in the capture frame, so the saved image has no bat.
        if(!bCapture) {
            Material mat = new Material(new float[] { 1f,1f,1f,0.85f },
                    new float[] { 1f,1f,1f,0.85f },
                    new float[] { 1f,1f,1f,0.85f }, 100, 1.0f);

            // semi-transparent bat while swinging
            if(!bSwingfinish) { gl.glEnable(GL10.GL_BLEND); gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA); }
            // While swinging the bat uses a white material with alpha 0.85 under blending; at rest
            // it passes null to the mesh's draw.
            cricketbat_mesh.draw(gl,new float[]{crkbat_x+crkbat_shtx,BAT_BOTMY+crkbat_shty,crkbat_z+crkbat_shtz},
                               new float[]{1.1f,1.15f,1.18f},new float[]{crkbat_rotx,crkbat_roty,crkbat_rotz},
                               !bSwingfinish ? mat: null);
            if(!bSwingfinish) gl.glDisable(GL10.GL_BLEND);
        }
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glDisable(GL10.GL_CULL_FACE);

        // Reads the frame just drawn and hands the image to MainActivity.
        if(bCapture)
        {
            bCapture=false;
            ((MainActivity)MainActivity.activity).startbp=SavePixels(0,0,width,height,gl);
        }
    }

    /**
     * Draws the ground marker as five single triangles, since a three-vertex fan is one triangle,
     * around (touchground_x, touchground_z) and blended by the alpha of mat. Two sit at z + 0.3,
     * one either side of x; one is centered at z - 0.4; two lie between at z - 0.1.
     */
    private void touchGroundEffect(GL10 gl,Material mat)
    {
        float tx=touchground_x,ty=0.3f,tz=touchground_z,
                x_1=0.2f+tx,x_2=0.4f+tx,x_3=0.3f+tx,
                 y_1=0.3f,y_2=0.3f,y_3=-0.2f,
                z_1=0.3f+tz,z_2=0.3f+tz,z_3=0.3f+tz;
        float tx_1=-0.4f+tx,tx_2=-0.2f+tx,tx_3=-0.3f+tx,
                ty_1=0.3f,ty_2=0.3f,ty_3=-0.2f,
                tz_1=0.3f+tz,tz_2=0.3f+tz,tz_3=0.3f+tz;
        float hx=-0.1f+tx,hx_1=0.1f+tx,hx_2=tx,
                hy=0.3f,hy_1=0.3f,hy_2=-0.2f,
                hz=-0.4f+tz,hz_1=-0.4f+tz,hz_2=-0.4f+tz;
        float mz=-0.1f+tz;

        float vert[]={ x_1,y_1,z_1,x_2,y_2,z_2,x_3,y_3,z_3 };
        float vert1[]={ tx_1,ty_1,tz_1,tx_2,ty_2,tz_2,tx_3,ty_3,tz_3 };
        float vert2[]={ hx,hy,hz,hx_1,hy_1,hz_1,hx_2,hy_2,hz_2 };
        float vert3[]={ tx_2,ty,mz,tx,ty,mz,hx,hy_2,mz };
        float vert4[]={ tx,ty,mz,x_1,ty,mz,hx_1,hy_2,mz };

        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T,GL10.GL_CLAMP_TO_EDGE);
        gl.glPushMatrix();
        gl.glLineWidth(1.0f);
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,GL10.GL_AMBIENT,getFloatBuffer(mat.ambient));
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,GL10.GL_DIFFUSE,getFloatBuffer(mat.diffuse));
        gl.glMaterialfv(GL10.GL_FRONT_AND_BACK,GL10.GL_SPECULAR,getFloatBuffer(mat.specular));
        gl.glMaterialf(GL10.GL_FRONT_AND_BACK,GL10.GL_SHININESS,mat.shininess);
        gl.glVertexPointer(3,GL10.GL_FLOAT,0,getFloatBuffer(vert));
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN,0,3);
        gl.glVertexPointer(3,GL10.GL_FLOAT,0,getFloatBuffer(vert1));
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN,0,3);
        gl.glVertexPointer(3,GL10.GL_FLOAT,0,getFloatBuffer(vert2));
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN,0,3);
        gl.glVertexPointer(3,GL10.GL_FLOAT,0,getFloatBuffer(vert3));
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN,0,3);
        gl.glVertexPointer(3,GL10.GL_FLOAT,0,getFloatBuffer(vert4));
        gl.glDrawArrays(GL10.GL_TRIANGLE_FAN,0,3);
        gl.glDisable(GL10.GL_BLEND);
        gl.glPopMatrix();
    }

    /**
     * Sets up the projection once, then gives each mesh its textures, which needs the GL context,
     * so ObjectLoadCreate must already have run. The field of view widens slightly with screen
     * height: 58 degrees above 600 pixels, 57 from 501 to 600, 56 at 500 or less; a 720-pixel
     * screen gets 58.
     */
    @Override
    public void onSurfaceChanged(GL10 gl,int w,int h)
    {
        if(bFirstChanged) return;else bFirstChanged=true;
        width=w;height=h;
        gl.glViewport(0,0,width,height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        if(height>600) GLU.gluPerspective(gl,58.0f,(float)width/(float)height,0.1f,100.0f);
        else if(height>500 && height<=600) GLU.gluPerspective(gl,57.0f,(float)width/(float)height,0.1f,100.0f);
        else GLU.gluPerspective(gl,56.0f,(float)width/(float)height,0.1f,100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        // shadow_plane is made here, and CleanMemory releases it, so that call needs this one
        // first.
        shadow_plane=new FlatPlane(gl,contxt,2,2,5.0f,5.0f,1,0,0,-1);
        ball1_mesh.MeshInitSetting(gl,contxt,lst_crkball,0);speaker_mesh.MeshInitSetting(gl,contxt,null,R.drawable.yellowcolor);
        cross_mesh.MeshInitSetting(gl,contxt,null,R.drawable.crosscolor);
        bat_mesh.MeshInitSetting(gl,contxt,res_lst1,0);cricketbat_mesh.MeshInitSetting(gl,contxt,res_lst1,0);
        pbox_mh.MeshInitSetting(gl,contxt,res_lst,0);ptube_mh.MeshInitSetting(gl,contxt,res_lst2,0);
        bracket_mh.MeshInitSetting(gl,contxt,res_lst2,0);
    }

    /**
     * Turns val.x and val.y in place into atan(v / 1.75) in degrees, so x = 1.75 gives 45. z is
     * untouched and the same object is returned.
     */
    private Vector3Pt Transfer2RotateDegree(Vector3Pt val,Vector3Pt v3)
    {
        val.x=(float)Math.toDegrees(Math.atan(val.x/1.75f));
        val.y=(float)Math.toDegrees(Math.atan(val.y/1.75f));
        return val;
    }

    /**
     * Sets the ball 7.1 below its launch height of 6.6, at y = -0.5, under the ground and out of
     * view.
     */
    public void DisappearBall()
    {
        ballinc_y=-7.10f; ballinc_z=0; ballinc_x=0;//move to outside
    }

    /**
     * Colors the launch light by val: 20 or less green, 21 to 40 yellow, above 40 red. All three
     * light terms share one array, so a change to one element changes all three.
     */
    public void FireBallSign(int val)
    {
        if(val<=20)
        {
            sign_material.ambient=new float[] {0.4f,0.8f,0.0f,1.0f};
        }
        else if(val<=40)
        {
            sign_material.ambient=new float[] {1.0f,1.0f,0.0f,1.0f};
        }
        else
        {
            sign_material.ambient=new float[] {1.0f,0.0f,0.0f,1.0f};
        }
        sign_material.diffuse=sign_material.ambient;sign_material.specular=sign_material.ambient;
    }

    /**
     * Moves the ball one step with the deltas set by BatSnickHitCalculate and returns false once
     * it has settled at 0.18 or lower. Above 0.5 it falls by deltay, and a step that would cross
     * 0.5 stops at 0.49 instead; below 0.5 it sinks 0.01 a call, so from 0.49 it takes about 31
     * calls to reach 0.18. x and z move by deltax and deltaz on every call.
     */
    public boolean BallDropping()
    {
        boolean bret=true;
        if(ball_y+ballinc_y<0.5f)
        {
            ballinc_y-=0.01f;
        }
        else
        {
            ballinc_y-=deltay;
            if(ball_y+ballinc_y<0.5f) ballinc_y=-6.1099997f;
        }
        // Below 0.25 the ball starts rolling in onDrawFrame.
        if(ball_y+ballinc_y<0.25f) bRolling=true;
        ballinc_x+=deltax; ballinc_z+=deltaz;
        // Floors the height at 0.13, since 6.6 - 6.47 = 0.13; at that height the method returns
        // false.
        if(ball_y+ballinc_y<0.13f) ballinc_y=-6.47f;//touch ground
        if(!(ball_y+ballinc_y>0.18f)) bret=false;
        return bret;
    }

    /**
     * Sets the steps BallDropping uses from fly_side and hit_strength. Most sides first kick the
     * ball up or sideways by 0.3 per strength level, or down by 0.05 per level, then deltax is a
     * tenth of the x offset and deltay spreads the height above 0.28 over ten steps. A height of
     * 7.2 gives deltay (7.2 - 0.08 - 0.2) / 10 = 0.692. Strengths above 3 match no inner case and
     * give no kick.
     */
    public void BatSnickHitCalculate()
    {
        // Default forward step; only side 8 replaces it.
        deltaz=0.1f;
        switch(hit_values.fly_side)
        {
            case 0:
                switch(hit_values.hit_strength)
                {
                    case 0: ballinc_y+=0.3f;break;
                    case 1: ballinc_y+=0.6f;break;
                    case 2: ballinc_y+=0.9f;break;
                    case 3: ballinc_y+=1.2f;break;
                }
                deltay=(ball_y+ballinc_y-ballsize/2-0.2f)/10.0f;
                // For sides 0 and 1 the x drift reverses once the bat's yaw reaches 90.
                if(crkbat_roty<90.0f) deltax=ballinc_x/10.0f;
                else deltax=-ballinc_x/10.0f;
                break;
            case 1: switch(hit_values.hit_strength)
                    {
                        case 0: ballinc_y-=0.05f;break;
                        case 1: ballinc_y-=0.10f;break;
                        case 2: ballinc_y-=0.15f;break;
                        case 3: ballinc_y-=0.2f;break;
                    }
                if(crkbat_roty<90.0f) deltax=ballinc_x/10.0f;
                else deltax=-ballinc_x/10.0f;
                break;
            case 2:switch(hit_values.hit_strength)
                    {
                        case 0:ballinc_x+=0.3f;break;
                        case 1:ballinc_x+=0.6f;break;
                        case 2:ballinc_x+=0.9f;break;
                        case 3:ballinc_x+=1.2f;break;
                    }
                    deltax=ballinc_x/10.0f;
                    break;
            case 3:switch(hit_values.hit_strength)
                    {
                        case 0:ballinc_x-=0.3f;break;
                        case 1:ballinc_x-=0.6f;break;
                        case 2:ballinc_x-=0.9f;break;
                        case 3:ballinc_x-=1.2f;break;
                    }
                    deltax=ballinc_x/10.0f;
                    break;
            case 4:switch(hit_values.hit_strength)
                    {
                        case 0: ballinc_y+=0.3f;ballinc_x+=0.3f;break;
                        case 1: ballinc_y+=0.6f;ballinc_x+=0.6f;break;
                        case 2: ballinc_y+=0.9f;ballinc_x+=0.9f;break;
                        case 3: ballinc_y+=1.2f;ballinc_x+=1.2f;break;
                    }
                    deltax=ballinc_x/10.0f;
                    break;
            case 5:switch(hit_values.hit_strength)
                    {
                        case 0: ballinc_y-=0.05f;ballinc_x+=0.3f;break;
                        case 1: ballinc_y-=0.1f;ballinc_x+=0.6f;break;
                        case 2: ballinc_y-=0.15f;ballinc_x+=0.9f;break;
                        case 3: ballinc_y-=0.2f;ballinc_x+=1.2f;break;
                    }
                    deltax=ballinc_x/10.0f;
                    break;
            case 6:switch(hit_values.hit_strength)
                    {
                        case 0: ballinc_y+=0.3f;ballinc_x-=0.3f;break;
                        case 1: ballinc_y+=0.6f;ballinc_x-=0.6f;break;
                        case 2: ballinc_y+=0.9f;ballinc_x-=0.9f;break;
                        case 3: ballinc_y+=1.2f;ballinc_x-=1.2f;break;
                    }
                    deltax=ballinc_x/10.0f;
                    break;
            case 7:switch(hit_values.hit_strength)
                    {
                        case 0: ballinc_y-=0.05f;ballinc_x-=0.4f;break;
                        case 1: ballinc_y-=0.1f;ballinc_x-=0.6f;break;
                        case 2: ballinc_y-=0.15f;ballinc_x-=0.9f;break;
                        case 3: ballinc_y-=0.2f;ballinc_x-=1.2f;break;
                    }
                    deltax=ballinc_x/10.0f;
                    break;
            // Side 8 goes straight with no drift: strengths 1 to 3 set deltaz to 0.4, 0.6 or 0.8
            // and return after deltay; strength 0 keeps 0.1 and reaches the shared line below.
            case 8:deltax=0.0f;
                    switch(hit_values.hit_strength)
                    {
                        case 1: deltaz=0.4f;
                            deltay=(ball_y+ballinc_y-ballsize/2-0.2f)/10.0f;
                            return;
                        case 2: deltaz=0.6f;
                            deltay=(ball_y+ballinc_y-ballsize/2-0.2f)/10.0f;
                            return;
                        case 3: deltaz=0.8f;
                            deltay=(ball_y+ballinc_y-ballsize/2-0.2f)/10.0f;
                            return;
                    }
                    break;
        }
        deltay=(ball_y+ballinc_y-ballsize/2-0.2f)/10.0f;
    }

    /**
     * The current path, one point per animation step; each builder below clears and refills it,
     * and BallCurvedFlyBackAndForth reads it by index.
     */
    private ArrayList<Vector3Pt> curve_lst=new ArrayList<>();
    /**
     * Result of a hit or a step. ret_value from BallCurvedFlyBackAndForth is 0 while flying, 1 for
     * a scoring hit and 2 for weak contact from TestBallBlocking, 3 when a hit path ends or the
     * ball ends beyond ball_z + 15.94, 5 once past the camera and 6 on a ground touch. fly_side,
     * hit_type and hit_strength come from analysisHit, hit_speed is bat_speed at contact,
     * hit_bat_position the ball's distance from the bat edge, and hit_grade (strength - 3) *
     * (speed + 1) * position.
     */
    public static class BallbeenHitValue
    {
        public int ret_value;
        public int hit_type;
        public int hit_strength;
        public int hit_speed;
        public int hit_bat_position;
        public int fly_side;
        public int hit_grade;
        public void SetValues(int side,int type,int strength)
        { fly_side=side; hit_type=type; hit_strength=strength; }
    }

    /**
     * Moves the ball to point count of curve_lst and reports what happened; count must be a valid
     * index. x and y are set from the point and z advances by its step. On the last point it
     * decides between out of range, the end of a hit path, or a ground touch that shows the
     * marker; on other points it tests the bat over the z distance just covered.
     */
    public BallbeenHitValue BallCurvedFlyBackAndForth(int count)
    {
        float last_z=ballinc_z+ball_z;
        hit_values.ret_value=0;
        ballinc_x=curve_lst.get(count).x-ball_x;
        ballinc_z+=curve_lst.get(count).z;
        ballinc_y=curve_lst.get(count).y-ball_y;
        float tmp_z=ballinc_z+ball_z;
        // Rolling begins at the index chosen by BatHitBallBeforeBlock; -1 never matches a valid
        // index.
        if(rolling_start==count) bRolling=true;
        if(curve_lst.size()-1==count)
        {
            if(ballinc_z+ball_z>ball_z+15.94f) { hit_values.ret_value=3; }
            /*
            * out of field*/
            else if(bHitting) {  bHitting=false; hit_values.ret_value=3; }
            else {  touchground_z=tmp_z; touchground_x=ballinc_x+ball_x; btouch_ground=true;
                    hit_values.ret_value=6;  }
            /*
            * touch ground*/
        }
        else
        {
            // last_z - tmp_z is the distance moved toward the bat this step, positive on the way
            // in.
            hit_values.ret_value=TestBallBlocking(last_z-tmp_z);
            // No contact with the ball within one unit past the camera plane, z from -25.6 down to
            // -26.6, means it went by.
            if(hit_values.ret_value==0 && tmp_z<=eye_pos && tmp_z>eye_pos-1.0f) hit_values.ret_value=5;
            // A hit type counts only at grade 10 or more; lower grades reset it to 0.
            if(hit_values.hit_type>0 && hit_values.hit_grade<10) hit_values.hit_type=0;
        }
        return hit_values;
    }

    /**
     * Set when a hit path is built and cleared when its last point is reached, so that end reports
     * 3 instead of a ground touch.
     */
    private boolean bHitting=false;
    /**
     * Builds a short, low path back toward the machine. The ball travels dest_z = 7 + grade / 4, 9
     * for grade 8, turned sideways by the bat yaw plus grade / 2 for sides 2 and 4, or minus it
     * for 3 and 6. The first third of the points sink in equal steps from the current height
     * toward 0.18 and the rest roll at 0.18; orig_num 30 gives rolling_start 10.
     */
    public void BatHitBallBeforeBlock(MainActivity.BallFactor ft)
    {
        if(curve_lst.size()!=0) curve_lst.clear();
        bHitting=true;float dest_x,dest_z=7.0f+(hit_values.hit_grade/2.0f)/2.0f,yaw_shift=0;
        float real_crk_roty=crkbat_roty;
        switch (hit_values.fly_side)
        {
            case 2: case 4:
                yaw_shift=(float)hit_values.hit_grade/2;
                break;
            case 3: case 6:
                yaw_shift=-(float)hit_values.hit_grade/2;
                break;
        }
        real_crk_roty+=yaw_shift;
        dest_x= ballinc_x+ball_x+CalculateXGap(dest_z,real_crk_roty);
        // A straight hit from x = 0 yields exactly 0; the target then moves 0.5 to one side, at
        // random for sides 1, 5, 7 and 8.
        if(dest_x==0.0f)
        {
            Random rd=new Random();
            switch (hit_values.fly_side)
            {
                case 1: case 5: case 7: case 8:
                    int rom=rd.nextInt(2);
                    dest_x=-0.5f; if(rom==0) dest_x=0.5f;
                    break;
                case 2: case 4:
                    dest_x=0.5f; break;
                case 3: case 6:
                    dest_x=-0.5f; break;
            }
        }
        rolling_start=ft.orig_num/3;
        float del_y=(ball_y+ballinc_y-0.18f)/rolling_start,
                del_z=dest_z/ft.orig_num,del_x=dest_x/ft.orig_num;
        int count=0;
        while(count<rolling_start)
        {
            Vector3Pt v3pt=new Vector3Pt(0.0f,0.0f,0.0f);
            v3pt.z=del_z; v3pt.y=ball_y+ballinc_y-del_y*count; v3pt.x=del_x*count+ball_x+ballinc_x;
            curve_lst.add(v3pt); count++;
        }
        while(count<ft.orig_num)
        {
            Vector3Pt v3pt=new Vector3Pt(0.0f,0.0f,0.0f); v3pt.z=del_z; v3pt.y=0.18f;
            v3pt.x=del_x*count+ball_x+ballinc_x; curve_lst.add(v3pt); count++;
        }
    }

    /**
     * Builds a lofted path. dest_z = 10 + grade / 2, 14 at grade 8. The lift angle is the bat
     * pitch plus grade / 2 when gravity equals LOWFLYCURVE_COEFF, else plus 35 + grade / 4; high_y
     * = dest_z * tan(angle) * gravity raises the middle of the curve, which ends at ballsize. At
     * 45 degrees and grade 8, high_y is 14 * gravity.
     */
    public void BatHitBallBeforeSixORFour(MainActivity.BallFactor ft, float gravity)
    {
        if(curve_lst.size()!=0) curve_lst.clear();
        bHitting=true;
        float dest_x,dest_z=10.0f+(hit_values.hit_grade/2.0f);
        float real_crk_roty=crkbat_roty,real_crk_rotx=crkbat_rotx,yaw_shift=0;
        switch (hit_values.fly_side)
        {
            case 0: case 8: yaw_shift=0.0f; break;
            case 2: case 4: yaw_shift=(float)hit_values.hit_grade/2; break;
            case 3: case 6: yaw_shift=-(float)hit_values.hit_grade/2; break;
        }
        real_crk_roty+=yaw_shift;
        if(gravity==LOWFLYCURVE_COEFF)
        {
            real_crk_rotx+=hit_values.hit_grade/2.0f;
        }
        else
        {
            real_crk_rotx+=35+(float)hit_values.hit_grade/4;
        }
        float angle=(float)Math.toRadians(real_crk_rotx),
                cos=(float)Math.cos(angle),sin=(float)Math.sin(angle),
                high_z=Math.abs(dest_z)/cos*sin,high_y=high_z*gravity;
        dest_x= ballinc_x+ball_x+CalculateXGap(dest_z,real_crk_roty);
        // Same fallback when the target x is exactly 0; sides 1, 5 and 7 keep 0 here.
        if(dest_x==0.0f)
        {
            Random rd=new Random();
            switch (hit_values.fly_side)
            {
                case 0: int rom=rd.nextInt(2);
                        dest_x=-0.5f; if(rom==0) dest_x=0.5f; break;
                case 2: case 4: dest_x=0.5f; break;
                case 3: dest_x=-0.5f; break;
                case 6: dest_x=-0.5f; break;
                case 8: int rom1=rd.nextInt(2);
                         dest_x=-0.5f; if(rom1==0) dest_x=0.5f; break;
            }
        }
        CalculateXYZPoint(ft,high_y,dest_z,dest_x,ballsize);
    }

    /**
     * Builds the post-bounce path toward the batsman. The length comes from land_ratio, and the
     * height from the pitch angle's size (already in radians) scaled by (coeff + 1). The spin
     * code moves the target 0.6 to one side, either always or at random, and sets the spin
     * direction drawn in onDrawFrame. Spin codes 3 and 4 turn only about half the time; for code
     * 6, one value in three turns each way. Needs PitchMachineBeforeFireBall to have set
     * land_ratio, pic_xzthe and fina_* first; a land_ratio of 0 would divide by zero.
     */
    public void BallHitGroundBeforeBounce(MainActivity.BallFactor ft,int spin)
    {
        spin_code=spin;
        if(curve_lst.size()!=0) curve_lst.clear();
        // The bounce length varies inversely with land_ratio.
        float fina_z=0.22898337f/land_ratio*-40.4f,high_y;
        float angle=Math.abs(pic_xzthe),
                cos=(float)Math.cos(angle),sin=(float)Math.sin(angle);
        high_y=(Math.abs(fina_z)/cos*sin);
        high_y*=(ft.coeff+1.0f);high_y+=fina_y*1.4f;
        // bLeftSpin is cleared for each delivery and set only by the cases that add SPIN_BIAS.
        float target_x=fina_x;bLeftSpin=false;
        switch(spin_code)
        {
            case 1:target_x+=SPIN_BIAS;bLeftSpin=true;break;
            case 2:target_x-=SPIN_BIAS;break;
            case 3:if(GenerateRandomNumber()%2!=0) {target_x+=SPIN_BIAS;bLeftSpin=true;} break;
            case 4:if(GenerateRandomNumber()%2!=0) {target_x-=SPIN_BIAS;} break;
            case 5:if(GenerateRandomNumber()%2!=0) {target_x-=SPIN_BIAS;}
                else {target_x+=SPIN_BIAS;bLeftSpin=true;} break;
            // Of the values 1 to 10, four give side 1 (bLeftSpin), three give side 0 and three
            // give side 2, which leaves the target unchanged.
            case 6:int side=GenerateRandomNumber()%3;
                   if(side==0) {target_x-=SPIN_BIAS;}
                   else if(side==1) {target_x+=SPIN_BIAS;bLeftSpin=true;}
                   break;
        }

        // The x target is scaled by 1.4 like the fina_y lift above, and the curve ends at height
        // fina_y.
        CalculateXYZPoint(ft,high_y,fina_z,target_x*1.4f,fina_y);
    }

    /**
     * Builds the delivery from the launch point to the bat. land_ratio is a random 90 to 100 times
     * LANDING_PROPORTION over 100, and cpt_dst is that share of the machine-to-bat z distance,
     * -36.1, so it is negative and the ball moves toward negative z. y follows
     * QuadraticSingleCurves from 6.6 through 6.3 down to ballsize.
     */
    public void PitchMachineBeforeFireBall(MainActivity.BallFactor ft, float ty,float ya)
    {
        land_ratio=new Random().nextInt(11)+90; land_ratio*=LANDING_PROPORTION; land_ratio/=100.0f;
        float cpt_dst=crkbat_z-ball_z; cpt_dst*=land_ratio;
        fina_x=ty; fina_y=ya;
        if(curve_lst.size()!=0) curve_lst.clear();ballinc_y=0; ballinc_x=0; ballinc_z=0;
        // Slope angle in radians, negative because cpt_dst is; the bounce uses its absolute value.
        pic_xzthe=(float)Math.atan(ball_y/cpt_dst);
        // t steps evenly from 0 at the first point to 1 at the last, so orig_num 11 gives 0.1;
        // orig_num must be at least 2.
        float et=1.0f/(ft.orig_num-1);
        deltaz=cpt_dst/ft.realfly_num;
        for(int count=0;count<ft.orig_num;++count)
        {
            Vector3Pt v3pt=new Vector3Pt(0.0f,0.0f,0.0f);
            v3pt.y=QuadraticSingleCurves(ball_y,6.3f,ballsize,count*et);
            float step_factor=ft.coeff;
            // The factor coeff * (points left - 1) + 1 shrinks to 1 on the last point, so the ball
            // slows: with coeff 0.1 and 11 points the first step is 2 * deltaz and the last 1 *
            // deltaz.
            step_factor*=ft.orig_num-count-1;step_factor+=1.0f;
            v3pt.z=step_factor*deltaz;
            curve_lst.add(v3pt);
        }
    }

    /**
     * Fills curve_lst from the ball's current spot to (target_x, hand) across orig_num points. y
     * follows QuadraticSingleCurves with the middle control point lifted by high_y. x moves in
     * equal steps and reaches target_x on the last point. z uses the same shrinking step as the
     * delivery. orig_num must be at least 2.
     */
    private void CalculateXYZPoint(MainActivity.BallFactor ft, float high_y,float fina_z,float target_x,float hand)
    {
        float step_z=fina_z/ft.realfly_num;
        float start_y=ball_y+ballinc_y,start_x=ball_x+ballinc_x,
        cen_y=(hand+start_y)/2.0f+high_y;
        float et=1.0f/(ft.orig_num-1),step_x=(target_x-start_x)/ft.orig_num;
        for(int count=0;count<ft.orig_num;++count)
        {
            Vector3Pt v3pt=new Vector3Pt(0.0f,0.0f,0.0f);
            v3pt.y=QuadraticSingleCurves(start_y,cen_y,hand,count*et);
            v3pt.x=step_x*(count+1)+start_x;
            float step_factor=ft.coeff;
            step_factor*=ft.orig_num-count-1;step_factor+=1.0f;
            v3pt.z=step_factor*step_z;
            curve_lst.add(v3pt);
        }
    }

    /**
     * Sideways distance at depth high_z for a yaw of thew degrees, |high_z| * tan(thew): 45 gives
     * high_z itself, 0 gives 0, and the sign follows the angle.
     */
    private float CalculateXGap(float high_z,float thew)
    {
        float angle=(float)Math.toRadians(thew),
                cos=(float)Math.cos(angle),sin=(float)Math.sin(angle);
        return Math.abs(high_z)/cos*sin;
    }

    /**
     * Uniform integer from 1 to 10 inclusive, from a new Random on each call.
     */
    private int GenerateRandomNumber()
    {
        int floor=1,ceiling=10,ran;
        Random rd=new Random();
        ran=rd.nextInt(ceiling)+floor;
        return ran;
    }

    /**
     * Tests the ball against the bat while it crosses the bat plane and returns 0 for no contact,
     * 1 for a scoring hit and 2 for weak contact. On contact it fills hit_values, pulls the ball
     * to the bat face and plays the hit sound; a scoring hit also resets the light and logs the
     * delivery target.
     */
    private int TestBallBlocking(float dist_z)
    {
        Point[] ball_poly_pts=new Point[8];
        float center_x,center_y=ball_y+ballinc_y,center_z=ball_z+ballinc_z; int bret=0;
        float min=10.0f;
        for(int count=0;count<4;++count)
            if(transform_poly.vertex_list.get(count).x<min) min=transform_poly.vertex_list.get(count).x;
        center_x=ball_x+ballinc_x;
        // start_z is the ball's front, ballsize ahead of its center, and end_pz where that front
        // will be after moving dist_z; start 2.0 and dist 0.5 give 1.5, so a face at 1.7 counts as
        // crossed.
        float start_z=center_z-ballsize,end_pz=start_z-dist_z;
        // Bat face depth: the mean depth of corners 0 and 2 plus the bat's base z and its z shift.
        float bat_face_z=(point_z[0]+point_z[2])/2.0f+crkbat_z+crkbat_shtz;
        // blocking is only tested while the ball crosses the bat plane
        if(!(end_pz<=bat_face_z && start_z>=bat_face_z)) return bret;

        // eight points on the outline of the ball, counter-clockwise from the right
        float right_x=center_x+0.055999998f,left_x=center_x-0.055999998f,
                top_y=center_y+0.055999998f,bottom_y=center_y-0.055999998f;
        ball_poly_pts[0]=new Point(center_x+0.08f,center_y);
        ball_poly_pts[1]=new Point(right_x,top_y);
        ball_poly_pts[2]=new Point(center_x,center_y+0.08f);
        ball_poly_pts[3]=new Point(left_x,top_y);
        ball_poly_pts[4]=new Point(center_x-0.08f,center_y);
        ball_poly_pts[5]=new Point(left_x,bottom_y);
        ball_poly_pts[6]=new Point(center_x,center_y-0.08f);
        ball_poly_pts[7]=new Point(right_x,bottom_y);

        // one bit per outline point lying inside the bat
        int hit_bits=0;
        for(int count=0;count<8;++count)
        {
            // Point k sets bit k, so 0x03 means the right and upper-right points touched.
            if(transform_poly.inBoundingBox(ball_poly_pts[count])) hit_bits|=(0x01<<count);
        }

        // hit_bat_position is 1.5 times the distance from the ball center to the larger x of
        // corners 0 and 2, truncated: 1.0 gives 1 and 0.5 gives 0.
        float tmp_val;
        if(transform_poly.vertex_list.get(0).x>transform_poly.vertex_list.get(2).x)
            tmp_val=transform_poly.vertex_list.get(0).x-center_x; else tmp_val=
                transform_poly.vertex_list.get(2).x-center_x;
        hit_values.hit_bat_position=(int)(tmp_val*3.0f/2.0f);

        if(hit_bits!=0 && analysisHit(hit_bits))
        {
            // Places the ball so its front sits exactly at the bat face.
            ballinc_z=bat_face_z-ball_z+ballsize;
            // With strength 5, speed 2 and position 2 the grade is 2 * 3 * 2 = 12; strength 3 or
            // lower with a non-negative position gives 0 or less.
            hit_values.hit_grade=(hit_values.hit_strength-3)*(hit_values.hit_speed+1)
                    *hit_values.hit_bat_position;
            // Edges and clean hits sound under the same mute check.
            boolean bSound=!((MainActivity)MainActivity.activity).isMute
                    || ((MainActivity)MainActivity.activity).isMuteCrowd;
            // Weak contact: the grade is raised to 1 and the sound is quiet.
            if(hit_values.hit_grade<=0)
            {
                hit_values.hit_grade=1;
                if(bSound)
                    sd.play(hit_sound,0.15f,0.15f,0,0,1.0f);
                bret=2;
            }
            else
            {
                if(bSound)
                {
                    // Louder with grade, 0.2 plus 0.01 per grade: 0.32 for grade 12.
                    float volume=hit_values.hit_grade*0.01f+0.2f;
                    sd.play(hit_sound,volume,volume,0,0,1.0f);
                }
                // A scoring hit turns the launch light green and passes the delivery target,
                // fina_x and fina_y, to MainActivity.writeCrkAIListData.
                sign_material.ambient=new float[] {0.4f,0.8f,0.0f,1.0f};
                sign_material.diffuse=sign_material.ambient;sign_material.specular=sign_material.ambient;
                ((MainActivity)MainActivity.activity).writeCrkAIListData(fina_x,fina_y);
                bret=1;
            }
        }

        return bret;
    }

    /**
     * Maps the eight-bit contact pattern to fly_side, hit_type and hit_strength and returns false
     * for any pattern not listed, which TestBallBlocking treats as no contact. hit_speed is set
     * first, even for an unlisted pattern. 0x03, the right and upper-right points, gives side 0,
     * type 0, strength 1.
     */
    private boolean analysisHit(int val)
    {
        boolean bret=true;
        hit_values.hit_speed=bat_speed;
        switch(val)
        {
            case 0x01:
            case 0x02:
                hit_values.SetValues(0,0,0);
                    break;
            case 0x03: hit_values.SetValues(0,0,1); break;
            case 0x04: hit_values.SetValues(1,0,0); break;
            case 0x06: hit_values.SetValues(0,0,1); break;
            case 0x07: hit_values.SetValues(0,0,2); break;
            case 0x08: hit_values.SetValues(2,0,0); break;
            case 0x0C: hit_values.SetValues(2,0,1); break;
            case 0x0E: hit_values.SetValues(1,0,2); break;
            case 0x10: hit_values.SetValues(2,0,0); break;
            case 0x18: hit_values.SetValues(2,0,1); break;
            case 0x1C: hit_values.SetValues(2,0,2); break;
            case 0x1E: hit_values.SetValues(2,0,3); break;
            case 0x1F: hit_values.SetValues(1,0,4); break;
            case 0x20: hit_values.SetValues(2,1,0); break;
            case 0x30: hit_values.SetValues(2,1,1); break;
            case 0x38: hit_values.SetValues(2,2,2); break;
            case 0x3C: hit_values.SetValues(2,0,3); break;
            case 0x3D: hit_values.SetValues(2,0,4); break;
            case 0x3F: hit_values.SetValues(2,0,5); break;
            case 0x40: hit_values.SetValues(1,1,0); break;
            case 0x60: hit_values.SetValues(2,1,1); break;
            case 0x70: hit_values.SetValues(2,1,2); break;
            case 0x78: hit_values.SetValues(2,1,3); break;
            case 0x7C: hit_values.SetValues(2,2,4); break;
            case 0x7E: hit_values.SetValues(2,0,5); break;
            case 0x7F: hit_values.SetValues(2,0,6); break;
            case 0x80: hit_values.SetValues(0,1,0); break;
            case 0x81: hit_values.SetValues(0,1,1); break;
            case 0x83: hit_values.SetValues(0,2,2); break;
            case 0x87: hit_values.SetValues(0,0,3); break;
            case 0x8F: hit_values.SetValues(0,0,4); break;
            case 0x9C: hit_values.SetValues(0,0,3); break;
            case 0x9F: hit_values.SetValues(0,0,5); break;
            case 0xBF: hit_values.SetValues(1,0,6); break;
            case 0xC0: hit_values.SetValues(0,1,1); break;
            case 0xC1: hit_values.SetValues(0,1,2); break;
            case 0xC3: hit_values.SetValues(0,1,3); break;
            case 0xC7: hit_values.SetValues(0,2,4); break;
            case 0xCF: hit_values.SetValues(2,0,5); break;
            case 0xDF: hit_values.SetValues(0,0,6); break;
            case 0xE0: hit_values.SetValues(1,1,2); break;
            case 0xE1: hit_values.SetValues(0,1,3); break;
            case 0xE3: hit_values.SetValues(0,1,4); break;
            case 0xE7: hit_values.SetValues(0,1,5); break;
            case 0xEF: hit_values.SetValues(0,2,6); break;
            case 0xF0: hit_values.SetValues(2,1,3); break;
            case 0xF1: hit_values.SetValues(1,1,4); break;
            case 0xF7: hit_values.SetValues(0,1,6); break;
            case 0xF8: hit_values.SetValues(2,1,4); break;
            case 0xF9: hit_values.SetValues(2,1,5); break;
            case 0xFB: hit_values.SetValues(1,1,6); break;
            case 0xFC: hit_values.SetValues(2,1,5); break;
            case 0xFD: hit_values.SetValues(2,1,6); break;
            case 0xFE: hit_values.SetValues(2,2,6); break;
            case 0xFF: hit_values.SetValues(1,2,7); break;
            default: bret=false;
        }

        return bret;
    }

    /**
     * Stored for the back plane, which onDrawFrame draws with it; Obj3DInitial sets it too.
     */
    public void SetAttachedString(String str)
    {
        attached_str=str;
    }

    /**
     * Sets fixed GL state and two positional lights (w = 1), one at (0, 17, 0) and one farther
     * along z at (0, 17, 30), then builds the textured back and field planes, which need the GL
     * context.
     */
    @Override
    public void onSurfaceCreated(GL10 gl,EGLConfig config)
    {
        gl.glClearColor(0f, 0f, 0f, 1.0f);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearDepthf(1.0f);
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_POINT_SMOOTH_HINT,GL10.GL_NICEST);
        gl.glDisable(GL10.GL_DITHER);
        gl.glEnable(GL10.GL_LIGHT1);

        float ambient[] = { 0.5f, 0.5f, 0.5f, 1 };
        float diffuse[] = { 0.5f, 0.5f, 0.5f, 1 };
        float specular[] = { 0.5f, 0.5f, 0.5f, 1 };
        float position[] = { 0f, 17f, 0f, 1 };

        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, FloatBuffer.wrap(ambient));
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, FloatBuffer.wrap(diffuse));
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_SPECULAR, FloatBuffer.wrap(specular));
        gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, FloatBuffer.wrap(position));
        gl.glEnable(GL10.GL_LIGHT2);
        float ambient1[] = { 0.8f, 0.8f, 0.8f, 1 };
        float diffuse1[] = { 0.8f, 0.8f, 0.8f, 1 };
        float specular1[] = { 0.8f, 0.8f, 0.8f, 1 };
        float position1[] = { 0f, 17f, 30f, 1 };
        gl.glLightfv(GL10.GL_LIGHT2, GL10.GL_AMBIENT, FloatBuffer.wrap(ambient1));
        gl.glLightfv(GL10.GL_LIGHT2, GL10.GL_DIFFUSE, FloatBuffer.wrap(diffuse1));
        gl.glLightfv(GL10.GL_LIGHT2, GL10.GL_SPECULAR, FloatBuffer.wrap(specular1));
        gl.glLightfv(GL10.GL_LIGHT2, GL10.GL_POSITION, FloatBuffer.wrap(position1));
        gl.glEnable(GL10.GL_LIGHTING);
        Back_plane=new FlatPlane(gl,contxt,2,2,10.0f,10.0f,2,0,0,R.drawable.field1);
        cricket_plane=new FlatPlane(gl,contxt,2,2,10.0f,10.0f,1,0,0,R.drawable.field_cricket);
    }

    /**
     * When true, onDrawFrame turns the ball by -60 a frame instead of +60.
     */
    private boolean bLeftSpin=false;
    /**
     * Resets for a new delivery: bat to the backswing pose with an unrotated outline, ball to the
     * launch point, no rolling, light green and bat corner depths 0. bSpinout true also clears the
     * spin.
     */
    public void SwingInit(boolean bSpinout)
    {
        if(bSpinout) { spin_code=0; bLeftSpin=false; }
        bRolling=false;
        rolling_start=-1;
        SwingInitialStatus();
        ballinc_y=0.0f;ballinc_x=0.0f;ballinc_z=0.0f;
        sign_material.ambient=new float[] {0.4f,0.8f,0.0f,1.0f};
        sign_material.diffuse=sign_material.ambient;sign_material.specular=sign_material.ambient;
        for(int count=0;count<4;++count) point_z[count]=0.0f;
    }

    /**
     * Rotates the four bat corners by the pitch, yaw and roll angles and rebuilds transform_poly
     * in the screen plane, offset by crkbat_x + x and by y. Row a gives each corner's depth into
     * point_z, and rows b and c give its x and y; only the corners' x and y are used. With all
     * angles 0, b = (1, 0) and c = (0, 1) and a's used terms are 0, so point_z is all 0 and the
     * outline is setPolygon's shifted by x and y.
     */
    private void TransformPoly_Line(float rotx,float roty,float rotz,float x,float y)
    {
        Point[] tmp_pt=new Point[4];
        float theta=(float)Math.sin(Math.toRadians(-rotx));//Pitch
        float phi=(float)Math.sin(Math.toRadians(-roty));//yaw
        float gammar=(float)Math.sin(Math.toRadians(rotz));
        float costheta=(float)Math.cos(Math.toRadians(-rotx));
        float cosphi=(float)Math.cos(Math.toRadians(-roty));
        float cosgammar=(float)Math.cos(Math.toRadians(rotz));

        float a[]=new float[3];
        a[0]=cosgammar*phi*costheta+gammar*theta;
        a[1]=gammar*phi*costheta+cosgammar*theta;
        a[2]=cosphi*costheta;

        point_z[0]=bat_poly_pts[0].x*a[0]+bat_poly_pts[0].y*a[1];
        point_z[1]=bat_poly_pts[1].x*a[0]+bat_poly_pts[1].y*a[1];
        point_z[2]=bat_poly_pts[2].x*a[0]+bat_poly_pts[2].y*a[1];
        point_z[3]=bat_poly_pts[3].x*a[0]+bat_poly_pts[3].y*a[1];

        float b[]=new float[3];
        b[0]=cosgammar*cosphi;
        b[1]=gammar*cosphi;
        b[2]=-phi;
        float c[]=new float[3];
        c[0]=cosgammar*phi*theta-gammar*costheta;
        c[1]=gammar*phi*theta+cosgammar*costheta;
        c[2]=cosphi*theta;
        tmp_pt[0]=new Point(bat_poly_pts[0].x*b[0]+bat_poly_pts[0].y*b[1],
                bat_poly_pts[0].x*c[0]+bat_poly_pts[0].y*c[1]);
        tmp_pt[1]=new Point(bat_poly_pts[1].x*b[0]+bat_poly_pts[1].y*b[1],
                bat_poly_pts[1].x*c[0]+bat_poly_pts[1].y*c[1]);
        tmp_pt[2]=new Point(bat_poly_pts[2].x*b[0]+bat_poly_pts[2].y*b[1],
                bat_poly_pts[2].x*c[0]+bat_poly_pts[2].y*c[1]);
        tmp_pt[3]=new Point(bat_poly_pts[3].x*b[0]+bat_poly_pts[3].y*b[1],
                bat_poly_pts[3].x*c[0]+bat_poly_pts[3].y*c[1]);

        // x becomes the bat's base x plus the shift; y is added after flipping around BAT_BOTMY.
        x=crkbat_x+x;
        transform_poly=Polygon.Builder().addVertex(new Point(tmp_pt[0].x+x,BAT_BOTMY-tmp_pt[0].y+y))
                .addVertex(new Point(tmp_pt[1].x+x,BAT_BOTMY-tmp_pt[1].y+y))
                .addVertex(new Point(tmp_pt[2].x+x,BAT_BOTMY-tmp_pt[2].y+y))
                .addVertex(new Point(tmp_pt[3].x+x,BAT_BOTMY-tmp_pt[3].y+y)).build();
    }

    private String attached_str=null;
    /**
     * A non-null string also resets the swing while keeping the spin. Each call stops rolling,
     * stores the string for the back plane (null clears it) and resets MainActivity's block
     * counter.
     */
    public void Obj3DInitial(String setsignstr)
    {
        if(setsignstr!=null) SwingInit(false);
        bRolling=false;attached_str=setsignstr;
        ((MainActivity)MainActivity.activity).resetBlockNumber();
    }

    /**
     * Releases the three planes; onSurfaceCreated and onSurfaceChanged must have run first, or the
     * fields are null.
     */
    public void CleanMemory()
    {
        Back_plane.CleanMemory();
        cricket_plane.CleanMemory();
        shadow_plane.CleanMemory();
    }

    /**
     * Sound pool and sample id for hits; must be set before the first contact unless sound stays
     * off.
     */
    public void SetSound(SoundPool pp,int id)
    {
        sd=pp;hit_sound=id;
    }

    /**
     * Blends from x at t = 0 to z at t = 1 as (1-t)^2 x + (1-t) t y + t^2 z, with coeff as t. At t
     * = 0.5 each term is a quarter, so 6.6, 6.3 and 0.16 give 3.265.
     */
    private float QuadraticSingleCurves(float x,float y,float z,float coeff)
    {
        float inv=1.0f-coeff;
        float ret=inv*inv*x;
        ret+=inv*coeff*y;ret+=coeff*coeff*z;
        return ret;
    }
}
