/*
 * Mutable record of a view's position and size. The ID is fixed at construction, while the
 * coordinates and dimensions have setters so a stored record can be updated after a move or
 * resize.
 */
package cn.edu.vellelor.utils.domain;

/*
 * ViewUtils记录的组件属性：ID、坐标和宽高（像素）。
 */
public class ViewAttr {

	/**
	 * The ID has no setter, so it identifies the record for its whole life.
	 */
	private int vID;
	private float vX;
	private float vY;
	private int vWidth;
	private int vHeight;

	public ViewAttr(int vID, float vX, float vY, int vWidth, int vHeight) {
		super();
		this.vID = vID;
		this.vX = vX;
		this.vY = vY;
		this.vWidth = vWidth;
		this.vHeight = vHeight;
	}

	public int getvID() {
		return vID;
	}

	public float getvX() {
		return vX;
	}

	public void setvX(float vX) {
		this.vX = vX;
	}

	public float getvY() {
		return vY;
	}

	public void setvY(float vY) {
		this.vY = vY;
	}

	public int getvWidth() {
		return vWidth;
	}

	public void setvWidth(int vWidth) {
		this.vWidth = vWidth;
	}

	public int getvHeight() {
		return vHeight;
	}

	public void setvHeight(int vHeight) {
		this.vHeight = vHeight;
	}
}
