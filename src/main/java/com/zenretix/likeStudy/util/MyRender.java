package com.zenretix.likeStudy.util;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera's YUV420 planar frames (Y plane, then U, then V at half width and height) on a
 * GLSurfaceView: the three planes go up as luminance textures and a fragment shader turns them
 * into RGB. writeSample may be called from any thread; the latest frame is drawn.
 */
public class MyRender implements GLSurfaceView.Renderer {

	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;\n"
			+ "attribute vec2 aTexCoord;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  gl_Position = aPosition;\n"
			+ "  vTexCoord = aTexCoord;\n"
			+ "}\n";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "uniform sampler2D tY;\n"
			+ "uniform sampler2D tU;\n"
			+ "uniform sampler2D tV;\n"
			+ "varying vec2 vTexCoord;\n"
			+ "void main() {\n"
			+ "  float y = 1.164 * (texture2D(tY, vTexCoord).r - 0.0625);\n"
			+ "  float u = texture2D(tU, vTexCoord).r - 0.5;\n"
			+ "  float v = texture2D(tV, vTexCoord).r - 0.5;\n"
			+ "  gl_FragColor = vec4(y + 1.596 * v, y - 0.392 * u - 0.813 * v, y + 2.017 * u, 1.0);\n"
			+ "}\n";
	/** Full-screen quad as a triangle strip, with the picture's top row at the top. */
	private static final float[] VERTICES = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	private static final float[] TEX_COORDS = { 0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f };

	private final GLSurfaceView mTargetSurface;
	private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
	private final FloatBuffer texBuffer = floatBuffer(TEX_COORDS);
	private int program;
	private int positionHandle, texCoordHandle;
	private final int[] textures = new int[3];

	// the frame waiting to be drawn, guarded by this
	private ByteBuffer y, u, v;
	private int mVideoWidth, mVideoHeight;
	private boolean frameReady = false;

	public MyRender(GLSurfaceView surface) {
		mTargetSurface = surface;
		// must be set before setRenderer, which the callers do right after this constructor
		surface.setEGLContextClientVersion(2);
	}

	/**
	 * Takes one YUV420 frame of width x height and asks the view to draw it.
	 */
	public void writeSample(byte[] yuv420, int width, int height) {
		if (yuv420 == null || width <= 0 || height <= 0) {
			return;
		}
		int ySize = width * height;
		int cSize = (width / 2) * (height / 2);
		if (yuv420.length < ySize + 2 * cSize) {
			return;
		}
		synchronized (this) {
			if (width != mVideoWidth || height != mVideoHeight || y == null) {
				mVideoWidth = width;
				mVideoHeight = height;
				y = ByteBuffer.allocateDirect(ySize);
				u = ByteBuffer.allocateDirect(cSize);
				v = ByteBuffer.allocateDirect(cSize);
			}
			y.clear();
			y.put(yuv420, 0, ySize).position(0);
			u.clear();
			u.put(yuv420, ySize, cSize).position(0);
			v.clear();
			v.put(yuv420, ySize + cSize, cSize).position(0);
			frameReady = true;
		}
		mTargetSurface.requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
		texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
		GLES20.glGenTextures(3, textures, 0);
		for (int i = 0; i < 3; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		// frames come in through writeSample, so the view only redraws when one arrives
		mTargetSurface.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		synchronized (this) {
			// a new GL context has empty textures; the last frame is uploaded again
			frameReady = y != null;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		synchronized (this) {
			if (y == null) {
				return;
			}
			if (frameReady) {
				upload(0, y, mVideoWidth, mVideoHeight);
				upload(1, u, mVideoWidth / 2, mVideoHeight / 2);
				upload(2, v, mVideoWidth / 2, mVideoHeight / 2);
				frameReady = false;
			}
		}
		GLES20.glUseProgram(program);
		String[] samplers = { "tY", "tU", "tV" };
		for (int i = 0; i < 3; i++) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
		}
		GLES20.glEnableVertexAttribArray(positionHandle);
		GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);
		GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(positionHandle);
		GLES20.glDisableVertexAttribArray(texCoordHandle);
	}

	private void upload(int index, ByteBuffer plane, int width, int height) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
				GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
	}

	private static FloatBuffer floatBuffer(float[] values) {
		FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		fb.put(values).position(0);
		return fb;
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int prog = GLES20.glCreateProgram();
		GLES20.glAttachShader(prog, vs);
		GLES20.glAttachShader(prog, fs);
		GLES20.glLinkProgram(prog);
		return prog;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
