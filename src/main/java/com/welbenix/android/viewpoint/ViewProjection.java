/*
 * Maps between camera-space points and screen pixels with a pinhole model: setPerspective derives
 * focal lengths from the field of view, project divides by depth and centres the result, and
 * unproject reverses that for a known depth. The static scratch arrays are shared by every
 * instance.
 */
package com.welbenix.android.viewpoint;

public class ViewProjection {
	private static final float[] scratchInput = new float[3];
	private static final float[] scratchUnprojected = new float[3];
	private static final float[] scratchProjected = new float[3];
	private static final float[] scratchUnprojectInput = new float[3];
	public static final float DEFAULT_FOV_RADIANS = (float) Math.toRadians(42.5);
	
	private int width = 0, height = 0;

	private float fovX, fovY, focalX = 0, focalY = 0;

	/**
	 * Sets only the size; focal lengths stay 0 until setPerspective is called.
	 */
	public ViewProjection(int width, int height) {
		setViewportSize(width, height);
	}

	public ViewProjection(int width, int height, float fovX, float fovY) {
		setPerspective(width, height, fovX, fovY);
	}

	public final void setViewportSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setPerspective(int width, int height, float fovX, float fovY) {
		this.width = width;
		this.height = height;
		// Focal length is half the size over the tangent of half the angle, so 800 pixels wide at
		// 90 degrees gives 400 / tan(45°) = 400.
		focalX = width / 2.0f / (float) Math.tan(fovX / 2.0f);
		focalY = height / 2.0f / (float) Math.tan(fovY / 2.0f);
		this.fovX = fovX;
		this.fovY = fovY;
	}

	public float getFovX() {
		return fovX;
	}

	public float getFovY() {
		return fovY;
	}

	public float getFocalY() {
		return focalY;
	}

	public void project(Vector3 input, Vector3 output, float offsetX, float offsetY) {
		input.copyTo(scratchInput);
		// Points in front of the camera have negative z, so dividing by -z keeps x positive to the
		// right.
		scratchProjected[0] = focalX * scratchInput[0] / -scratchInput[2];
		scratchProjected[1] = focalY * scratchInput[1] / -scratchInput[2];
		scratchProjected[2] = scratchInput[2];
		scratchProjected[0] = scratchProjected[0] + offsetX + width / 2.0f;
		// Screen y grows downward, so the projected y is negated before centring. With focalX 400
		// and width 800, the point (1, 0, -2) lands at x = 200 + 400 = 600, plus offsetX.
		scratchProjected[1] = -scratchProjected[1] + offsetY + height / 2.0f;
		output.copyFrom(scratchProjected);
	}

	public void unproject(Vector3 input, Vector3 output, float offsetX, float offsetY) {
		input.copyTo(scratchUnprojectInput);
		scratchUnprojectInput[1] = (scratchUnprojectInput[1] - height / 2.0f - offsetY) / -1;
		scratchUnprojectInput[0] = scratchUnprojectInput[0] - width / 2.0f - offsetX;
		scratchUnprojected[2] = scratchUnprojectInput[2];
		// Inverts the projection using the depth carried in input z, which must be the same z that
		// project produced.
		scratchUnprojected[1] = scratchUnprojectInput[2] / -1 * scratchUnprojectInput[1] / focalY;
		scratchUnprojected[0] = scratchUnprojectInput[2] / -1 * scratchUnprojectInput[0] / focalX;
		output.copyFrom(scratchUnprojected);
	}
}
