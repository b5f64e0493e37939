/*
 * Reads Wavefront-style OBJ text into lists of positions, normals, texture coordinates and faces,
 * taking it either from a file path or from an Android raw resource. Faces are split into groups,
 * with each usemtl line after the first starting a new group. When there is more than one group
 * and an MTL resource is given, each Ns line in the MTL closes a material built from the Ka, Kd,
 * Ks and Tr values read before it. Each group is flattened into its own vertex, normal,
 * texture-coordinate and index arrays and stored in a Mesh slot numbered in group order. Mesh.draw
 * later walks those slots in order, pairing slot k with material k and, when a texture list is
 * given, with texture k; SetBufferArrays must run before createBuffers so the slot arrays exist.
 */
package telsavex.DemoCricketPractice;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class OBJToolkit {
	/**
	 * Collects the lines of the file at the given path in order, reading while ready() reports
	 * buffered input; loadOBJ skips any null entries in the result.
	 */
	private ArrayList<String> parseOBJString(String fileName)
			throws IOException {
		 
		BufferedReader reader = new BufferedReader(new FileReader(new File(
				fileName)));
		ArrayList<String> list = new ArrayList<String>();
		 
		while (reader.ready()) {
			list.add(reader.readLine());
		}
 		reader.close();
		 
		return list;
	}

	/**
	 * Same line collection as parseOBJString, but from the raw resource with the given id.
	 */
	private ArrayList<String> parseOBJResource(Context mContext, int objFile)
			throws IOException {
		 
		InputStream file = mContext.getResources().openRawResource(objFile);
		BufferedReader reader = new BufferedReader(new InputStreamReader(file));
		ArrayList<String> list = new ArrayList<String>();
		while (reader.ready()) {
			list.add(reader.readLine());
		}
		reader.close();
		return list;
	}

	/**
	 * Reads the MTL raw resource line by line exactly as parseOBJResource does, for the material
	 * pass in loadOBJ.
	 */
	private ArrayList<String> parseMTLResource(Context mContext, int mtlFile)
			throws IOException {
		 
		InputStream file = mContext.getResources().openRawResource(mtlFile);
		BufferedReader reader = new BufferedReader(new InputStreamReader(file));
		ArrayList<String> list = new ArrayList<String>();
		while (reader.ready()) {
			list.add(reader.readLine());
		}
		reader.close();
		return list;
	}

	/**
	 * An objFile of -1 reads the path in file instead of a resource, and an mtlFile of -1 skips
	 * materials entirely; each f line is resolved against the v, vt and vn lines read before it,
	 * so those must come earlier in the text.
	 */
	public Mesh loadOBJ(Context mContext, String file, int objFile, int mtlFile)
			throws FileNotFoundException, IOException {

		ArrayList<Vector3f> tmp_pos = new ArrayList<Vector3f>();
		ArrayList<Vector2f> tmp_tex = new ArrayList<Vector2f>();
		ArrayList<Vector3f> tmp_nrm = new ArrayList<Vector3f>();
		ArrayList<ArrayList<Face>> group_lst = new ArrayList<ArrayList<Face>>();
		ArrayList<Face> tmp_faces = new ArrayList<Face>();
		ArrayList<StaticAPIs.Material> materials_lst = new ArrayList<StaticAPIs.Material>();
		ArrayList<String> objText;
		// Faces that appear before the first usemtl, and those after it, land in the same first
		// group, because only later usemtl lines close a group.
		boolean isfirstuse = true;
		Mesh mesh = new Mesh();
		if (objFile == -1)
			objText = parseOBJString(file);
		else
			objText = parseOBJResource(mContext, objFile);

		for (String line : objText) {
			if (line == null)
				continue;
			 
			if (line.startsWith("v ")) {
				 
				// Fields come from splitting on single spaces, so "v 1.0 2.0 3.0" gives x=1.0,
				// y=2.0, z=3.0 from fields 1 to 3.
				float x = Float.valueOf(line.split(" ")[1]);
				float y = Float.valueOf(line.split(" ")[2]);
				float z = Float.valueOf(line.split(" ")[3]);
				 
				Vector3f vector = new Vector3f(x, y, z);
				tmp_pos.add(vector);
			} else if (line.startsWith("vn ")) {
				 
				float x = Float.valueOf(line.split(" ")[1]);
				float y = Float.valueOf(line.split(" ")[2]);
				float z = Float.valueOf(line.split(" ")[3]);
				 
				Vector3f vector = new Vector3f(x, y, z);
				tmp_nrm.add(vector);
			} else if (line.startsWith("f ")) {
				 
				Face newFace = new Face();

				// Each token after "f" has the form v/vt/vn and counts from 1; for example "3/5/2"
				// picks position index 2, texture index 4 and normal index 1, and every token
				// needs a third, normal field.
				String[] vertIndexArray = line.split(" ");

				for (int i = 1; i < vertIndexArray.length; i++) {

					String[] vert = vertIndexArray[i].split("/");
					// Texture indices are used only once some vt line has been read; before that
					// each vertex gets the coordinate (0, 0) and the middle field is ignored.
					if (tmp_tex.size() > 0) {
						Vertex v = new Vertex(
								tmp_pos.get(Integer.valueOf(vert[0]) - 1),
								tmp_nrm.get(Integer.valueOf(vert[2]) - 1),
								tmp_tex.get(Integer.valueOf(vert[1]) - 1));
						 
						newFace.addVertex(v);
					} else {
						Vertex v = new Vertex(
								tmp_pos.get(Integer.valueOf(vert[0]) - 1),
								tmp_nrm.get(Integer.valueOf(vert[2]) - 1),
								new Vector2f(0.0f, 0.0f));
						 
						newFace.addVertex(v);
					}
				}
				tmp_faces.add(newFace);
			} else if (line.startsWith("vt ")) {
				 
				float x = Float.valueOf(line.split(" ")[1]);
				float y = Float.valueOf(line.split(" ")[2]);
				Vector2f vector = new Vector2f(x, y);
				
             	tmp_tex.add(vector);
			} else if (line.startsWith("usemtl ")) {
				// each material after the first starts a new face group
				if (isfirstuse) {
                  isfirstuse = false;
				}
				else {
					group_lst.add(tmp_faces);
					tmp_faces = new ArrayList<Face>();
				}
			}
		}
	 
		// The faces after the last usemtl, or all faces if there is none, form the final group, so
		// group_lst always has at least one entry.
		group_lst.add(tmp_faces);
		// A single-group mesh keeps an empty materials list, and draw then applies the material
		// its caller passes instead.
		if (group_lst.size() > 1 && mtlFile != -1) {
			ArrayList<String> mtlText;

			// These values carry over from one material to the next, so a material whose block
			// omits Ks reuses the previous material's specular colour.
			float ar = 0, ag = 0, ab = 0;
			float dr = 0, dg = 0, db = 0;
			float sr = 0, sg = 0, sb = 0;
			float transparency = 1.0f;
			mtlText = parseMTLResource(mContext, mtlFile);
			for (String line : mtlText) {

				if (line == null)
					continue;
				if (line.startsWith("Ka ")) {
					ar = Float.valueOf(line.split(" ")[1]);
					ag = Float.valueOf(line.split(" ")[2]);
					ab = Float.valueOf(line.split(" ")[3]);
				} else if (line.startsWith("Kd ")) {
					 
					dr = Float.valueOf(line.split(" ")[1]);
					dg = Float.valueOf(line.split(" ")[2]);
					db = Float.valueOf(line.split(" ")[3]);
				} else if (line.startsWith("Ks ")) {
					sr = Float.valueOf(line.split(" ")[1]);
					sg = Float.valueOf(line.split(" ")[2]);
					sb = Float.valueOf(line.split(" ")[3]);
				} else if (line.startsWith("Tr ")) {
					transparency = Float.valueOf(line.split(" ")[1]);
				} else if (line.startsWith("Ns ")) {
					 
					// Ns is treated as the last line of each material: it snapshots the current
					// colours with alpha 1 and truncates shininess to an int, so 96.078 becomes
					// 96. A block without an Ns line adds no material.
					float shininess = Float.valueOf(line.split(" ")[1]);
					StaticAPIs.Material m = new StaticAPIs.Material(new float[] { ar, ag, ab, 1.0f },
							new float[] { dr, dg, db, 1.0f }, new float[] {
									sr, sg, sb, 1.0f }, (int) shininess,
							transparency);
					materials_lst.add(m);
				}
			}
		}
		ArrayList<Vector3f> vertex_pos_lst = new ArrayList<Vector3f>();
		ArrayList<Vector2f> vertex_coord_lst = new ArrayList<Vector2f>();
		ArrayList<Vector3f> vertex_normal_lst = new ArrayList<Vector3f>();
		ArrayList<Integer> index_lst = new ArrayList<Integer>();

		// Slot k of the mesh receives group k, in the order the groups were closed.
		mesh.SetBufferArrays(group_lst.size());
		int k = 0;
		for (ArrayList<Face> faces : group_lst) {
			// Indices restart at 0 for each group and simply count vertices, so nothing is shared
			// between faces; two triangles give indices 0 to 5 and six entries in each attribute
			// list. Draw reads every three indices as one triangle.
			int index = 0;
			for (Face face : faces) {
				for (Vertex v : face.vertices) {
					 
					vertex_pos_lst.add(v.position);
					vertex_normal_lst.add(v.normal);
					vertex_coord_lst.add(v.textureCoord);
					index_lst.add(index);
					index++;
				}
			}
			// Each call passes the same materials list, which createBuffers stores again each
			// time.
			mesh.createBuffers(vector3fListToFloatArray(vertex_pos_lst),
					integerListToShortArray(index_lst),
					vector2fListToFloatArray(vertex_coord_lst),
					vector3fListToFloatArray(vertex_normal_lst), k,
					materials_lst);

			// The lists are reused for the next group and must be cleared here, or slot k+1 would
			// also hold group k's data.
			vertex_pos_lst.clear();
			vertex_normal_lst.clear();
			vertex_coord_lst.clear();
			index_lst.clear();

			k++;
		}

		return mesh;
	}
	/**
	 * Joins every component with ", ", leaving a trailing separator after the last z.
	 */
	public static String vector3fArrayToString(ArrayList<Vector3f> faces) {
		String lst = "";
		for (Vector3f vector : faces) {
			lst += (vector.x + ", ");
			lst += (vector.y + ", ");
			lst += (vector.z + ", ");
		}

		return lst;
	}
	/**
	 * Each cast keeps the low 16 bits; for example, 40000 becomes -25536, which draw reads back as
	 * 40000 through GL_UNSIGNED_SHORT. A group therefore holds at most 65536 vertices.
	 */
	public static short[] integerListToShortArray(ArrayList<Integer> lst) {
		short[] r = new short[lst.size()];
		int i = 0;
		for (int x : lst) {
			r[i] = (short) x;
			i++;
		}

		return r;
	}
	/**
	 * Interleaves the components as x, y, z per vector, so two vectors give a six-float array.
	 */
	public static float[] vector3fListToFloatArray(ArrayList<Vector3f> lst) {
		float[] r = new float[lst.size() * 3];
		int i = 0;
		for (Vector3f v : lst) {
			r[i++] = v.x;
			r[i++] = v.y;
			r[i++] = v.z;
		}

		return r;
	}

	/**
	 * Interleaves the components as u, v pairs, so the array length is twice the list size.
	 */
	public static float[] vector2fListToFloatArray(ArrayList<Vector2f> lst) {
		float[] r = new float[lst.size() * 2];
		int i = 0;
		for (Vector2f v : lst) {
			r[i++] = v.x;
			
			r[i++] = v.y;
		}

		return r;
	}

	/**
	 * An inner, non-static class, so each instance needs an enclosing OBJToolkit; add returns a
	 * new vector, while addAndSet changes this one and returns it.
	 */
	public class Vector3f {
		public float x, y, z;

		public Vector3f() {
			setTo(0f, 0f, 0f);
		}

		public Vector3f(float x, float y, float z) {
			setTo(x, y, z);
		}

		public void setTo(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}

		public float lengthSquared() {
			return (x * x + y * y + z * z);
		}

		public float length() {
			return (float) Math.sqrt(lengthSquared());
		}

		public Vector3f add(Vector3f rhs) {
			return new Vector3f(x + rhs.x, y + rhs.y, z + rhs.z);
		}

		public Vector3f addAndSet(Vector3f rhs) {
			x += rhs.x;
			y += rhs.y;
			z += rhs.z;
			return this;
		}
	}

	public class Vector2f {
		public float x, y;

		public Vector2f() {
			setTo(0f, 0f);
		}

		public Vector2f(float x, float y) {
			setTo(x, y);
		}

		public void setTo(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Holds references rather than copies, so every vertex built from the same OBJ position index
	 * shares one Vector3f object.
	 */
	public class Vertex {
		public Vector3f position;
		public Vector3f normal;
		public Vector2f textureCoord;

		public Vertex(Vector3f position, Vector3f normal, Vector2f textureCoord) {
			this.position = position;
			this.normal = normal;
			this.textureCoord = textureCoord;
		}
	}

	public class Face {
		ArrayList<Vertex> vertices;

		public Face() {
			vertices = new ArrayList<Vertex>();
		}

		public void addVertex(Vertex toAdd) {
			vertices.add(toAdd);
		}
	}
	/**
	 * Keeps parallel per-group buffer arrays indexed by slot; group_no stays -1 until
	 * SetBufferArrays runs, and until then draw's group loop does nothing.
	 */
	public class Mesh extends StaticAPIs {

		private ArrayList<Integer> res_lst, textures1;
		private int[] numOfIndices;
		private FloatBuffer[] verticesBuffer;
		private FloatBuffer[] mTextureBuffer;
		private FloatBuffer[] normalsBuffer;
		private ShortBuffer[] indicesBuffer;
		private ArrayList<Material> materials_lst;
		private int texture;
		public String texture_string;
 		private int group_no = -1;
 		public float x = 0.0f, y = 0.0f, z = 0.0f;
 		public float rx = 0.0f, ry = 0.0f, rz = 0.0f;
  		/**
  		 * A non-null list gives each group its own texture by position in the list. A non-zero
  		 * textureMTL loads one texture that draw binds for every group, but only when the list is
  		 * null.
  		 */
  		public void MeshInitSetting(GL10 gl, Context mContext,
				ArrayList<Integer> textureOBJ_list, int textureMTL) {

			res_lst = textureOBJ_list;
 			if (res_lst != null)
				textures1 = loadGLTexture(gl, mContext, res_lst);
 			if (textureMTL != 0)
				texture = loadGLTextureByInt(gl, mContext, textureMTL);

		}

		/**
		 * location, scale and angles each need three entries. The rotations about X, then Y, then
		 * Z skip zero angles, and the caller's mat is applied only when the mesh has no materials
		 * of its own.
		 */
		public void draw(GL10 gl, float[] location, float[] scale,
				float[] angles,Material mat) {
			gl.glPushMatrix();

			gl.glTranslatef(location[0], location[1], location[2]);

			if (angles[0] != 0) gl.glRotatef(angles[0], 1,0, 0);
			if (angles[1] != 0) gl.glRotatef(angles[1], 0,1, 0);
			if (angles[2] != 0) gl.glRotatef(angles[2], 0, 0,1);
			gl.glScalef(scale[0], scale[1], scale[2]);
			
			if (mTextureBuffer != null)
				gl.glEnable(GL10.GL_TEXTURE_2D);
			if(mat!=null&&materials_lst.size()==0){
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT,
						getFloatBuffer(mat.ambient));
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE,
						getFloatBuffer(mat.diffuse));
				gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR,
						getFloatBuffer(mat.specular));
				gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS,
						mat.shininess);
			}
			for (int k = 0; k < group_no; k++) {
				

				if(materials_lst.size()!=0){
					// Material k goes with group k, so the MTL must list materials in the same
					// order as the usemtl groups. A group past the last material keeps the one set.
					Material m = k < materials_lst.size() ? materials_lst.get(k) : null;
					if (m != null) {
						
						gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT,
								getFloatBuffer(m.ambient));
						gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE,
								getFloatBuffer(m.diffuse));
						gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR,
								getFloatBuffer(m.specular));
						gl.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS,
								m.shininess);
					}
				}
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer[k]);
				gl.glNormalPointer(GL10.GL_FLOAT, 0, normalsBuffer[k]);
				// With a texture list, only groups whose slot is within the list get texture
				// coordinates and a texture bound; later groups bind no texture of their own.
				if (res_lst != null) {
					if (k < res_lst.size())
                    	if (mTextureBuffer != null) {
                    		
							gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
									mTextureBuffer[k]);
							gl.glBindTexture(GL10.GL_TEXTURE_2D,
									textures1.get(k));
						}
				} else {
					if (mTextureBuffer != null) {
						

						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,
								mTextureBuffer[k]);

						gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);

					}
				}
				gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices[k],
						GL10.GL_UNSIGNED_SHORT, indicesBuffer[k]);

				// Resets the binding to 0 after each group, so a group that binds nothing does not
				// draw with the previous group's texture.
				gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			}
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glPopMatrix();
		}

		/**
		 * Replaces all slot arrays, discarding buffers from earlier createBuffers calls; it must
		 * run before any createBuffers for the new count.
		 */
		public void SetBufferArrays(int group_no) {

			this.group_no = group_no;

			verticesBuffer = new FloatBuffer[group_no];
			normalsBuffer = new FloatBuffer[group_no];
			mTextureBuffer = new FloatBuffer[group_no];
			indicesBuffer = new ShortBuffer[group_no];

			numOfIndices = new int[group_no];
		}

		/**
		 * A null textureCoords or normals array leaves that slot empty; loadOBJ always passes
		 * non-null arrays, even for a group with no vertices.
		 */
		public void createBuffers(float[] vertices, short[] indices,
				float[] textureCoords, float[] normals, int k,ArrayList<Material> materials_lst1) {
			  
			materials_lst = materials_lst1;
			verticesBuffer[k] = getFloatBuffer(vertices);
			numOfIndices[k] = indices.length;
			indicesBuffer[k] = getShortBuffer(indices);
			if (textureCoords != null)
				mTextureBuffer[k] = getFloatBuffer(textureCoords);
			if(normals !=null)
			normalsBuffer[k] = getFloatBuffer(normals);

		}
	}

}
